package be.jalnevia.api.viewer;

/**
 * Marker viewer with no state.
 */
public class AllViewer implements be.jalnevia.api.executor.ExecutorViewer {

    public static AllViewer all() {
        return new AllViewer();
    }
    
    /**
     * Builds a new viewer, as all() does, typed as the executor-package interface.
     */
    public static be.jalnevia.api.executor.ExecutorViewer allExecutors() {
        return new AllViewer();
    }

    @Override
    public void visit(Visitor visitor) {
        visitor.on(this);
    }
}
