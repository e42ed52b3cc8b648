/*
 * Checks double dispatch over three viewer kinds: visit on each viewer must land on the matching
 * on overload of a single ExecutorViewer.Visitor, and the executor viewer hands over its executor
 * and type fields.
 */
package be.jalnevia.api;

import be.jalnevia.api.executor.ExecutorViewer;
import be.jalnevia.api.viewer.AllViewer;
import be.jalnevia.api.viewer.PatientViewer;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import static java.util.Arrays.asList;
import static org.junit.jupiter.api.Assertions.assertEquals;

public class ViewerTest {

    @Test
    public void eachViewerReachesItsOwnVisitorMethod() {
        final List<String> visited = new ArrayList<>();
        // The Visitor comes from the executor package's ExecutorViewer, while the third overload
        // takes the viewer package's ExecutorViewer, a different type with the same simple name.
        ExecutorViewer.Visitor visitor = new ExecutorViewer.Visitor() {
            @Override
            public void on(AllViewer viewer) {
                visited.add("all");
            }

            @Override
            public void on(PatientViewer viewer) {
                visited.add("patient");
            }

            @Override
            public void on(be.jalnevia.api.viewer.ExecutorViewer viewer) {
                visited.add("executor " + viewer.executor + " " + viewer.type);
            }
        };

        AllViewer.all().visit(visitor);
        PatientViewer.patient().visit(visitor);
        // Built from "e" and "pharmacy", which the visitor reads back as the viewer's executor and
        // type fields.
        be.jalnevia.api.viewer.ExecutorViewer.executor("e", "pharmacy").visit(visitor);

        // The list also checks that each visit happened once and in call order.
        assertEquals(asList("all", "patient", "executor e pharmacy"), visited);
    }
}
