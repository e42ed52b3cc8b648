/*
 * A patient and its typed id. The ID is also a key owner, and process passes it to the
 * Prescription.OnContent overload for patient ids. Simple holds one id fixed at construction;
 * CipheringPrescriptionService reads that id through specification.patient.id() when it enciphers
 * content for the patient.
 */
package be.jalnevia.api.patient;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.text.ExtendableString;

public interface Patient {
    ID id();

    class ID extends ExtendableString implements Message.Cipher.Key.Owner<Prescription.OnContent> {
        private ID(String it) {
            super(it);
        }

        public static ID patientID(String it) {
            return construct(it, ID::new);
        }

        @Override
        public void process(Prescription.OnContent processor) {
            processor.process(this);
        }
    }

    class Simple implements Patient {
        private final ID id;

        public Simple(ID id) {
            this.id = id;
        }

        @Override
        public ID id() {
            return id;
        }
    }
}
