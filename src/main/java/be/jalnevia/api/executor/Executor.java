/*
 * Executor identities. ID is one executor, named by a typed string, and All stands for every
 * executor. Both are key owners, and process hands the object to a Prescription.OnContent
 * processor, so the processor's overload for that exact type runs. Type is a plain typed string
 * with nothing else attached.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.text.ExtendableString;

public interface Executor {
    /**
     * As a key owner, one executor by its id.
     */
    class ID extends ExtendableString implements Message.Cipher.Key.Owner<Prescription.OnContent> {
        private ID(String it) {
            super(it);
        }

        public static ID executorId(String it) {
            return construct(it, ID::new);
        }

        @Override
        public void process(Prescription.OnContent processor) {
            // Here this has the static type ID, so the call picks the processor's overload for ID.
            processor.process(this);
        }
    }

    class Type extends ExtendableString {
        private Type(String it) {
            super(it);
        }

        public static Type executorType(String it) {
            return construct(it, Type::new);
        }
    }

    /**
     * As a key owner, every executor.
     */
    class All implements Message.Cipher.Key.Owner<Prescription.OnContent> {
        /**
         * Instances come only from all(), and each call makes a new one. All does not override
         * equals, so two results are equal only if they are the same object.
         */
        private All() {
        }

        public static All all() {
            return new All();
        }

        @Override
        public void process(Prescription.OnContent processor) {
            processor.process(this);
        }
    }
}
