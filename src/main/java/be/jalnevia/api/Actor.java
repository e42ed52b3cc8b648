/*
 * Gives an actor a typed string id, which can only be built through actorID because the
 * constructor is private.
 */
package be.jalnevia.api;

import be.jalnevia.api.text.ExtendableString;

public interface Actor {
    class ID extends ExtendableString {
        private ID(String it) {
            super(it);
        }

        public static ID actorID(String it) {
            return construct(it, ID::new);
        }
    }
}
