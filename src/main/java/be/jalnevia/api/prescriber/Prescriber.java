/*
 * Prescriber ids and the prescriber as a key owner. Simple carries a PrescriberType and an ID and
 * can only be made through prescriber(type, id). Its process method hands it to the
 * Prescription.OnContent overload for prescribers. The example and the test build prescribers with
 * different types and ids to see who can decipher which content.
 */
package be.jalnevia.api.prescriber;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.projections.SearchResult;
import be.jalnevia.api.text.ExtendableString;

public interface Prescriber extends SearchResult.Prescriber {
    class ID extends ExtendableString {
        private ID(String it) {
            super(it);
        }

        public static ID prescriberID(String it) {
            return construct(it, ID::new);
        }
    }

    /**
     * As a key owner, this prescriber by its id and type.
     */
    class Simple extends SearchResult.Prescriber.Simple implements Prescriber, Message.Cipher.Key.Owner<Prescription.OnContent> {
        private Simple(PrescriberType type, ID id) {
            super(type);
            // id is not declared in this class, so it is a field inherited from
            // SearchResult.Prescriber.Simple, and it is assigned here after super(type).
            this.id = id;
        }

        public static Prescriber.Simple prescriber(PrescriberType type, ID id) {
            return new Prescriber.Simple(type, id);
        }

        @Override
        public void process(Prescription.OnContent processor) {
            processor.process(this);
        }
    }
}
