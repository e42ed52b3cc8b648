/*
 * Carries an executor identifier and type in final public fields and hands itself to a visitor's
 * on(...) overload for this class.
 */
package be.jalnevia.api.viewer;

import be.jalnevia.api.executor.Executor;

public class ExecutorViewer implements be.jalnevia.api.executor.ExecutorViewer {

    public final Executor.ID executor;
    public final Executor.Type type;
    
    public ExecutorViewer(Executor.ID executor, Executor.Type type) {
        this.executor = executor;
        this.type = type;
    }
    
    /**
     * Double dispatch: passing this selects the visitor's overload for this exact class.
     */
    @Override
    public void visit(Visitor visitor) {
        visitor.on(this);
    }

    public static ExecutorViewer executor(final Executor.ID id, final Executor.Type type) {
        return new ExecutorViewer(id, type);
    }

    public static ExecutorViewer executor(final String id, final String type) {
                return executor(Executor.ID.executorId(id), Executor.Type.executorType(type));
            }
}
