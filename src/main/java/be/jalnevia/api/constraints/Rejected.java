/*
 * An unchecked IllegalArgumentException that carries the failing ValidationReport, so a catcher
 * can read each violation through report().
 */
package be.jalnevia.api.constraints;

public class Rejected extends IllegalArgumentException {
    private ValidationReport report;

    public Rejected(ValidationReport report) {
        this.report = report;
    }

    public ValidationReport report() {
        return report;
    }

    @Override
    public String toString() {
        return "Rejected{" +
                "report=" + report +
                '}';
    }
}
