/*
 * Double-dispatch view of who may see an entry: visit hands the Visitor one of three viewer kinds,
 * each through its own on overload.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.viewer.AllViewer;
import be.jalnevia.api.viewer.PatientViewer;

public interface ExecutorViewer {

    void visit(Visitor v);

    interface Visitor {
        void on(AllViewer viewer);

        void on(PatientViewer viewer);

        /**
         * The qualified name points at the viewer package's class, which shares this interface's
         * simple name.
         */
        void on(be.jalnevia.api.viewer.ExecutorViewer viewer);
    }

}
