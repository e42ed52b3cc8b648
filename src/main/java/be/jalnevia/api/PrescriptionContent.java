/*
 * Wraps a crypto Message as prescription content together with the key registry. Plain content is
 * encrypted under a new key registered for a fixed set of owners, and encrypted content is
 * decrypted by looking its key id up in the same registry. The nested Factory builds either form
 * from raw bytes so that all share one registry.
 */
package be.jalnevia.api;

import be.jalnevia.api.crypto.Cipher;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.executor.Executor;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.PrescriberType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class PrescriptionContent <M extends Message> {
    protected final Message.Cipher.Key.DB<Prescription.OnContent> keyRegistry;
    protected final M target;
    /**
     * Static and package-private, so it applies to every encrypt call in the process; its default
     * false adds the two prescriber-type owners.
     */
    static boolean useLegacyOwners;

    public PrescriptionContent(M target, Message.Cipher.Key.DB<Prescription.OnContent> keyRegistry) {
        this.keyRegistry = keyRegistry;
        this.target = target;
    }

    /**
     * Equality and hashCode look only at the wrapped message, not at the registry or an encrypted
     * key id, so two contents with equal messages are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PrescriptionContent)) return false;
        PrescriptionContent<?> that = (PrescriptionContent<?>) o;
        return target.equals(that.target);
    }

    @Override
    public int hashCode() {
        return Objects.hash(target);
    }

    public byte[] bytes() {
        return target.bytes();
    }

    public static class PlainText extends PrescriptionContent<Message.PlainText> {
        public PlainText(Message.PlainText target, Message.Cipher.Key.DB<Prescription.OnContent> keyRegistry) {
            super(target, keyRegistry);
        }

        /**
         * With the flag false, the key gets four owners: all executors, the patient, DOCTOR and
         * HOSPITAL. With it true, only the first two. The new key's id travels with the result so
         * decrypt can find it.
         */
        public Encrypted encrypt(Patient.ID patient, Prescription.Type prescription) {
            List<Message.Cipher.Key.Owner<Prescription.OnContent>> owners = new ArrayList<>();
            owners.add(Executor.All.all());
            owners.add(patient);
            if (!useLegacyOwners){
                owners.add(PrescriberType.DOCTOR);
                owners.add(PrescriberType.HOSPITAL);
            }

            // The key is created and stored in the registry before enciphering, so the registry
            // already knows it when the Encrypted is returned.
            Message.Cipher.Key key = keyRegistry.create(prescription, owners.toArray(new Message.Cipher.Key.Owner[0]));
            return new Encrypted(target.encipher(key), keyRegistry, key.id());
        }
    }

    public static class Encrypted extends PrescriptionContent<Message.Encrypted> {
        private final Message.Cipher.Key.ID key;

        public Encrypted(Message.Encrypted target, Message.Cipher.Key.DB<Prescription.OnContent> keyRegistry, Message.Cipher.Key.ID key) {
            super(target, keyRegistry);
            this.key = key;
        }

        /**
         * A key id missing from the registry becomes Cipher.Undecipherable, with the lookup
         * failure kept as its cause.
         */
        public PlainText decrypt() {
            try {
                return new PlainText(target.decrypt(keyRegistry.get(key)), keyRegistry);
            } catch (Message.Cipher.Key.NotFound e) {
                throw new Cipher.Undecipherable(e);
            }
        }

        public Message.Cipher.Key.ID key() {
            return key;
        }

        /**
         * Encrypted content built from a timestamped message; it adds no behavior of its own.
         */
        public static class Timestamped extends Encrypted {
            public Timestamped(Message.Encrypted.Timestamped target, Message.Cipher.Key.DB<Prescription.OnContent> keyRegistry, Message.Cipher.Key.ID key) {
                super(target, keyRegistry, key);
            }
        }
    }

    /**
     * Builds content of each kind from raw bytes through the message factory, always with this
     * factory's registry.
     */
    public static class Factory {
        private final Message.Factory messageFactory;
        private final Message.Cipher.Key.DB<Prescription.OnContent> keyRegistry;

        public Factory(Message.Factory messageFactory, Message.Cipher.Key.DB<Prescription.OnContent> keyRegistry) {
            this.messageFactory = messageFactory;
            this.keyRegistry = keyRegistry;
        }

        public PlainText create(byte[] bytes) {
            return new PlainText(messageFactory.plain(bytes), keyRegistry);
        }

        public Encrypted create(byte[] bytes, Message.Cipher.Key.ID key) {
            return new Encrypted(messageFactory.encrypted(bytes), keyRegistry, key);
        }

        public Encrypted.Timestamped timestamped(byte[] bytes, Message.Cipher.Key.ID key) {
            return new Encrypted.Timestamped(messageFactory.timestamped(bytes), keyRegistry, key);
        }
    }
}
