/*
 * Marks anything that carries a prescription RID. Simple.toRID returns a function that reads that
 * RID, to map listing results onto their RIDs.
 */
package be.jalnevia.api;

import java8.util.function.Function;

public interface Registered {
    Prescription.RID rid();

    class Simple {
        /**
         * For mapping listing results to their RIDs.
         */
        public static Function<Registered, Prescription.RID> toRID() {
            return new Function<Registered, Prescription.RID>() {
                @Override
                public Prescription.RID apply(Registered it) {
                    return it.rid();
                }
            };
        }
    }
}
