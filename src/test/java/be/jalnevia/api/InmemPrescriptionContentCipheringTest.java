/*
 * Plugs one AESCipher and one InmemKeyDB into the inherited ciphering suite and adds three tests
 * of its own. Each as(...) override sets the registry's owner and then runs the task. The owner
 * stays set after the task returns, until the next call changes it. The factory helper builds a
 * content factory around the shared cipher and registry with a chosen timestamp extractor. The
 * encrypted helper enciphers "Hello" for a fixed patient and type.
 */
package be.jalnevia.api;

import be.jalnevia.api.crypto.AESCipher;
import be.jalnevia.api.crypto.Cipher;
import be.jalnevia.api.crypto.InmemKeyDB;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.executor.Executor;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.Prescriber;

import java.nio.ByteBuffer;
import java.util.Arrays;

import java8.util.function.Supplier;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static be.jalnevia.api.Prescription.Type.prescriptionType;
import static be.jalnevia.api.patient.Patient.ID.patientID;
import static be.jalnevia.api.prescriber.Prescriber.ID.prescriberID;
import static be.jalnevia.api.prescriber.Prescriber.Simple.prescriber;
import static be.jalnevia.api.prescriber.PrescriberType.DOCTOR;
import static be.jalnevia.api.prescriber.PrescriberType.HOSPITAL;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/**
 * Runs the ciphering suite over the project's InmemKeyDB and AESCipher. The identity a task runs
 * as is the registry's owner.
 */
public class InmemPrescriptionContentCipheringTest extends AbstractPrescriptionContentCipheringTest {
    private final AESCipher cipher = new AESCipher();
    /**
     * This field depends on cipher, which is initialised first because field initialisers run in
     * textual order.
     */
    private final InmemKeyDB keyRegistry = new InmemKeyDB(cipher.toSpec());

    @Override
    public Message.Cipher.Key.DB<Prescription.OnContent> keyRegistry() {
        return keyRegistry;
    }

    @Override
    public Message.Cipher cipher() {
        return cipher;
    }

    @Override
    protected <T> T as(Prescriber.Simple prescriber, Supplier<T> task) {
        keyRegistry.owner = prescriber;
        return task.get();
    }

    @Override
    protected <T> T as(Executor.ID executor, Supplier<T> task) {
        keyRegistry.owner = executor;
        return task.get();
    }

    @Override
    protected <T> T as(Patient.ID patient, Supplier<T> task) {
        keyRegistry.owner = patient;
        return task.get();
    }

    @Test
    public void legacyOwners_leaveOutOtherDoctorsAndHospitals() {
        // This changes a setting outside the test, so the finally block switches back to
        // withSpeccedOwners even when an assertion fails. Without that, later tests would run
        // under the legacy owners.
        PrescriptionContentHook.withLegacyOwners();
        try {
            // Encrypts as one doctor. Each reader below has a different id, one a doctor and one a
            // hospital.
            keyRegistry.owner = prescriber(DOCTOR, prescriberID("-"));
            final PrescriptionContent.Encrypted encrypted = encrypted(factory(null));
            for (Prescriber.Simple reader : Arrays.asList(prescriber(DOCTOR, prescriberID("x")), prescriber(HOSPITAL, prescriberID("h")))) {
                // The owner is switched before decrypt, so decryption runs as the reader.
                keyRegistry.owner = reader;
                assertThrows(Cipher.Undecipherable.class, new Executable() {
                    @Override
                    public void execute() {
                        encrypted.decrypt();
                    }
                });
            }
        } finally {
            PrescriptionContentHook.withSpeccedOwners();
        }
    }

    @Test
    public void timestamped_deciphersWhatTheExtractorGives() {
        keyRegistry.owner = prescriber(DOCTOR, prescriberID("-"));
        PrescriptionContent.Encrypted encrypted = encrypted(factory(null));
        // Prepends one extra byte to the ciphertext, so n encrypted bytes become n + 1. The
        // extractor below copies from index 1 to the end and gives back the original n bytes.
        byte[] stamped = ByteBuffer.allocate(encrypted.bytes().length + 1).put((byte) 77).put(encrypted.bytes()).array();
        PrescriptionContent.Factory factory = factory(new Message.Encrypted.Timestamped.Extractor() {
            @Override
            public byte[] encrypted(byte[] bytes) {
                return Arrays.copyOfRange(bytes, 1, bytes.length);
            }
        });

        // The key from the first encryption is reused, so only the extracted bytes decide whether
        // "Hello" comes back.
        assertEquals("Hello", new String(factory.timestamped(stamped, encrypted.key()).decrypt().bytes(), UTF_8));
    }

    @Test
    public void timestamped_deciphersTheWholeBytesWhereExtractionFails() {
        keyRegistry.owner = prescriber(DOCTOR, prescriberID("-"));
        PrescriptionContent.Encrypted encrypted = encrypted(factory(null));
        // This extractor always throws ExtractionFailed, so the unstamped bytes passed in below
        // are deciphered whole and still give "Hello".
        PrescriptionContent.Factory factory = factory(new Message.Encrypted.Timestamped.Extractor() {
            @Override
            public byte[] encrypted(byte[] bytes) {
                throw new Message.Encrypted.Timestamped.ExtractionFailed();
            }
        });

        assertEquals("Hello", new String(factory.timestamped(encrypted.bytes(), encrypted.key()).decrypt().bytes(), UTF_8));
    }

    /**
     * A null extractor gives the same kind of factory that Example builds.
     */
    private PrescriptionContent.Factory factory(Message.Encrypted.Timestamped.Extractor extractor) {
        return new PrescriptionContent.Factory(new Message.Factory(cipher, extractor), keyRegistry);
    }

    private PrescriptionContent.Encrypted encrypted(PrescriptionContent.Factory factory) {
        return factory.create("Hello".getBytes(UTF_8)).encrypt(patientID("-"), prescriptionType("P0"));
    }
}
