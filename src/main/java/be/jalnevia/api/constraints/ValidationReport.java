/*
 * Collects validation violations and turns them into control flow. A report is built from a list
 * or from Violation builders, and ifRejectedThrow either throws Rejected carrying the report or
 * returns the report for chaining. Simple keeps its violations in a list, and stream exposes that
 * list.
 */
package be.jalnevia.api.constraints;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import java8.util.function.Supplier;
import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

public interface ValidationReport {
    Stream<Violation> stream();

    ValidationReport ifRejectedThrow();

    void orElse(Runnable task);

    <T> T orElse(Supplier<T> task);


    class Simple implements ValidationReport {
        /**
         * Starts as the empty list, so a report from empty() or the no-argument constructor passes
         * ifRejectedThrow; violations() replaces the list rather than appending to it.
         */
        private List<Violation> violations = Collections.emptyList();

        public static ValidationReport empty() {
            return new Simple();
        }

        public static ValidationReport from(List<Violation> violations) {
            return new Simple(violations);
        }


        /**
         * Builds each builder into its violation in argument order; passing no builders yields a
         * report with no violations.
         */
        public static ValidationReport from(Violation.Simple.Builder... violations) {
            return from(
                    StreamSupport.stream(Arrays.asList(violations))
                            .map(Violation.Simple.Builder.toViolation())
                            .collect(Collectors.toList())
            );
        }

        public Simple() {

        }

        public Simple(List<Violation> violations) {
            this.violations = violations;
        }

        @Override
        public void orElse(Runnable task) {
            task.run();
        }

        @Override
        public <T> T orElse(Supplier<T> task) {
            return task.get();
        }

        @Override
        public ValidationReport ifRejectedThrow() {
            // Throws with this report attached as soon as one violation is present; otherwise
            // returns this same report so calls can chain.
            if (!this.violations.isEmpty())
                throw new Rejected(this);
            return this;
        }

        @Override
        public Stream<Violation> stream() {
            return StreamSupport.stream(violations);
        }

        public void violations(Violation.Simple.Builder... violations) {
            this.violations = StreamSupport.stream(Arrays.asList(violations))
                    .map(Violation.Simple.Builder.toViolation())
                    .collect(Collectors.toList());
        }

        @Override
        public String toString() {
            return "ValidationReport{" +
                    "violations=" + violations +
                    '}';
        }
    }
}
