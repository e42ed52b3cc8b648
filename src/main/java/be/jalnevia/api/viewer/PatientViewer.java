/*
 * A field-free viewer that hands itself to the visitor's on(...) overload for this class.
 */
package be.jalnevia.api.viewer;

public class PatientViewer implements be.jalnevia.api.executor.ExecutorViewer {

    @Override
    public void visit(Visitor visitor) {
        visitor.on(this);
    }

    public static PatientViewer patient() {
        return new PatientViewer();
    }
}
