/*
 * Declares the prescriber projection used in results: an ID plus a prescriber type. Simple fixes
 * the type at construction and lets the ID be set afterwards through a fluent setter, so id()
 * returns null until id(...) is called.
 */
package be.jalnevia.api.projections;

import be.jalnevia.api.prescriber.PrescriberType;

public interface SearchResult {

    interface Prescriber {
        be.jalnevia.api.prescriber.Prescriber.ID id();

        PrescriberType type();

        class Simple implements Prescriber {
            private final PrescriberType type;
            protected be.jalnevia.api.prescriber.Prescriber.ID id;

            /**
             * Shortcut for the constructor, for chaining straight into id(...).
             */
            public static Simple type(PrescriberType type) {
                return new Simple(type);
            }

            public Simple(PrescriberType type) {
                this.type = type;
            }

            public Prescriber.Simple id(be.jalnevia.api.prescriber.Prescriber.ID id) {
                this.id = id;
                return this;
            }

            @Override
            public be.jalnevia.api.prescriber.Prescriber.ID id() {
                return id;
            }

            @Override
            public PrescriberType type() {
                return type;
            }
        }
    }
}
