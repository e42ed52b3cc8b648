/*
 * Describes one validation failure by its name, property path, use case, offending value and
 * localised messages, and assembles it step by step. Simple's Builder writes straight into a
 * single Simple instance, and build hands out that same instance, so setters called after build
 * still change the returned violation. Wrapper forwards each accessor to another violation, so a
 * subclass can override single accessors and keep the rest. The two static toViolation functions
 * turn builders into violations and violations into their names, for use in stream map calls.
 */
package be.jalnevia.api.constraints;

import be.jalnevia.api.text.LocalisedMessage;

import java.util.ArrayList;
import java.util.List;

import java8.util.function.Function;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

public interface Violation {
    String name();

    String propertyPath();

    String usecase();

    <T> T value();

    Stream<LocalisedMessage> translations();


    interface PropertyPathFactory {
        String propertyPath(String name);
    }

    interface ValueFactory {
        Object violationValue(String name);
    }

    class Simple implements Violation {
        /**
         * Translations only accumulate: each translation call on the builder appends one, and none
         * is removed.
         */
        private final List<LocalisedMessage> translations = new ArrayList<>();
        private String name;
        private String propertyPath;
        private String usecase;
        private Object value;

        public static Builder violation(String name) {
            return new Builder().name(name);
        }

        @Override
        public String name() {
            return name;
        }

        @Override
        public String propertyPath() {
            return propertyPath;
        }

        @Override
        public String usecase() {
            return usecase;
        }

        /**
         * The cast is unchecked, so a caller that asks for the wrong type gets a
         * ClassCastException where it uses the value rather than here.
         */
        @Override
        public <T> T value() {
            return (T) value;
        }

        @Override
        public Stream<LocalisedMessage> translations() {
            return StreamSupport.stream(translations);
        }

        /**
         * Prints only the path and the name, with nothing between the two parts, e.g.
         * propertyPath='dose'name='required'.
         */
        @Override
        public String toString() {
            return "Violation{" +
                    "propertyPath='" + propertyPath + '\'' +
                    "name='" + name + '\'' +
                    '}';
        }

        public static class Builder {
            private final Simple violation = new Simple();

            public Builder name(String name) {
                violation.name = name;
                return this;
            }

            /**
             * Returns the builder's own instance rather than a copy, so building twice gives the
             * same object.
             */
            public Violation build() {
                return violation;
            }

            public static Function<Builder, Violation> toViolation() {
                return new Function<Builder, Violation>() {
                    @Override
                    public Violation apply(Builder builder) {
                        return builder.build();
                    }
                };
            }

            public Builder on(String propertyPath) {
                this.violation.propertyPath = propertyPath;
                return this;
            }

            public Builder of(String usecase) {
                violation.usecase = usecase;
                return this;
            }

            public Builder value(Object value) {
                violation.value = value;
                return this;
            }

            public Builder translation(LocalisedMessage translation) {
                violation.translations.add(translation);
                return this;
            }
        }

        /**
         * Maps a violation to its name string, e.g. for stream map over ValidationReport.stream().
         */
        public static Function<Violation, String> toViolation() {
            return new Function<Violation, String>() {
                @Override
                public String apply(Violation violation) {
                    return violation.name();
                }
            };
        }
    }

    /**
     * Each accessor delegates on every call, so the wrapper reflects later changes made to a
     * Simple target through its builder.
     */
    class Wrapper implements Violation {
        private final Violation target;

        public Wrapper(Violation target) {
            this.target = target;
        }

        @Override
        public String name() {
            return target.name();
        }

        @Override
        public String propertyPath() {
            return target.propertyPath();
        }

        @Override
        public String usecase() {
            return target.usecase();
        }

        @Override
        public <T> T value() {
            return target.value();
        }

        @Override
        public Stream<LocalisedMessage> translations() {
            return target.translations();
        }
    }
}
