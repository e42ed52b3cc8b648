/*
 * Abstract JUnit suite for the access rules of PrescriptionContent encryption, run against
 * whatever key registry, cipher and identity switching a subclass supplies. Before each test,
 * setup builds a fresh factory from cipher() and keyRegistry(). Each test encrypts "Hello World!"
 * while acting as one prescriber, then tries to decrypt while acting as another prescriber, an
 * executor or a patient. It expects either the original text back or a Cipher.Undecipherable. The
 * three abstract as methods carry the acting identity. Encryption and decryption must run inside
 * them so that the subclass can put that identity in place.
 */
package be.jalnevia.api;

import be.jalnevia.api.crypto.Cipher;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.executor.Executor;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.prescriber.PrescriberType;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import java8.util.function.Supplier;

import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static be.jalnevia.api.Prescription.Type.prescriptionType;
import static be.jalnevia.api.executor.Executor.ID.executorId;
import static be.jalnevia.api.patient.Patient.ID.patientID;
import static be.jalnevia.api.prescriber.Prescriber.ID.prescriberID;
import static be.jalnevia.api.prescriber.Prescriber.Simple.prescriber;
import static be.jalnevia.api.prescriber.PrescriberType.DENTIST;
import static be.jalnevia.api.prescriber.PrescriberType.DOCTOR;
import static be.jalnevia.api.prescriber.PrescriberType.HOSPITAL;
import static be.jalnevia.api.prescriber.PrescriberType.MIDWIFE;
import static be.jalnevia.api.prescriber.PrescriberType.NURSE;
import static be.jalnevia.api.prescriber.PrescriberType.PHYSIOTHERAPIST;
import static java.nio.charset.StandardCharsets.UTF_8;

public abstract class AbstractPrescriptionContentCipheringTest {

    /**
     * Rebuilt by setup before every test, so no state carries over between tests through the
     * factory.
     */
    private PrescriptionContent.Factory factory;

    @BeforeEach
    public void setup() {
        // The registry is fetched once per test, before the factory exists, and the same instance
        // is handed to it.
        Message.Cipher.Key.DB<Prescription.OnContent> keyRegistry = keyRegistry();
        // The extractor hands the Message factory the result of unmarshal, which drops the first
        // byte. For example, {77, 5, 6} becomes {5, 6}.
        factory = new PrescriptionContent.Factory(new Message.Factory(cipher(), new Message.Encrypted.Timestamped.Extractor() {
            @Override
            public byte[] encrypted(byte[] it) {
                return unmarshal(it);
            }
        }), keyRegistry);
    }

    /**
     * Subclass hook that supplies the key store the factory uses for prescription content.
     */
    public abstract Message.Cipher.Key.DB<Prescription.OnContent> keyRegistry();
    /**
     * Subclass hook that supplies the cipher wrapped by the Message factory.
     */
    public abstract Message.Cipher cipher();

    @Test
    public void createPlainTreatment() {
        // Creating from bytes alone yields plain content whose bytes come back unchanged, with no
        // identity context needed.
        PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(UTF_8));
        Assertions.assertEquals("Hello World!", string( plainText.bytes()));
    }

    @Test
    public void encipherTreatment() {
        PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(UTF_8));
        Prescriber.Simple prescriber = prescriber(DOCTOR, prescriberID("-"));

        // Encryption runs as a prescriber so the subclass can bind the acting identity. The
        // assertion only checks that the result no longer decodes to the input text.
        PrescriptionContent.Encrypted encrypted = as(prescriber, new Supplier<PrescriptionContent.Encrypted>() {
            @Override
            public PrescriptionContent.Encrypted get() {
                return plainText.encrypt(patientID("-"), prescriptionType("P0"));
            }
        });
        Assertions.assertNotEquals("Hello World!", string(encrypted.bytes()));
    }

    @Test
    public void decipherAsOriginalPhysician() {
        decipherAsOriginalPrescriber(DOCTOR);
    }

    /**
     * The same prescriber ID encrypts and decrypts. Decryption rebuilds the content through
     * factory.create(bytes, key) rather than calling decrypt on the encrypted object, so the
     * stored bytes plus key must be enough.
     */
    private void decipherAsOriginalPrescriber(PrescriberType type) {
        PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(UTF_8));
        Prescriber.Simple prescriber = prescriber(type, prescriberID("prescriber"));
        PrescriptionContent.Encrypted encrypted = as(prescriber, new Supplier<PrescriptionContent.Encrypted>() {
            @Override
            public PrescriptionContent.Encrypted get() {
                return plainText.encrypt(patientID("-"), prescriptionType("P0"));
            }
        });
        as(prescriber, new Runnable() {
            @Override
            public void run() {
                Assertions.assertEquals("Hello World!",
                        string(factory.create(encrypted.bytes(), encrypted.key()).decrypt().bytes()));
            }
        });
    }

    @Test
    public void decipherAsOriginalDentist() {
        decipherAsOriginalPrescriber(DENTIST);
    }

    @Test
    public void decipherAsOriginalMidwife() {
        decipherAsOriginalPrescriber(MIDWIFE);
    }

    @Test
    public void decipherAsOriginalNurse() {
        decipherAsOriginalPrescriber(NURSE);
    }

    @Test
    public void decipherAsOriginalPhysioTherapist() {
        decipherAsOriginalPrescriber(PHYSIOTHERAPIST);
    }

    @Test
    public void decipherAsOriginalHospital() {
        decipherAsOriginalPrescriber(HOSPITAL);
    }

    @Test
    public void decipherAsAnyPhysician() {
        decipherAsAnyPrescriberOfType(DOCTOR);
    }

    /**
     * Encrypts as ID "-" and then decrypts as two different IDs, "x" and "y", of the same type,
     * and both must succeed. This is used for DOCTOR and HOSPITAL, in contrast to the rejection
     * helper below.
     */
    private void decipherAsAnyPrescriberOfType(PrescriberType type) {
        PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(UTF_8));
        Prescriber.Simple prescriber = prescriber(type, prescriberID("-"));
        PrescriptionContent.Encrypted encrypted = as(prescriber, new Supplier<PrescriptionContent.Encrypted>() {
            @Override
            public PrescriptionContent.Encrypted get() {
                return plainText.encrypt(patientID("-"), prescriptionType("P0"));
            }
        });
        // Each decryption gets its own as block so the identity change happens between the two
        // attempts.
        as(prescriber(type, prescriberID("x")), new Runnable() {
            @Override
            public void run() {
                Assertions.assertEquals("Hello World!", string(encrypted.decrypt().bytes()));
            }
        });
        as(prescriber(type, prescriberID("y")), new Runnable() {
            @Override
            public void run() {
                Assertions.assertEquals("Hello World!", string(encrypted.decrypt().bytes()));
            }
        });
    }

    @Test
    public void decipherAsAnotherDentist_rejected() {
        decipherAsAnotherPrescriber_rejected(DENTIST);
    }

    /**
     * Encrypts as ID "-" and decrypts as ID "?" of the same type, which must throw
     * Cipher.Undecipherable. This is used for DENTIST, MIDWIFE, NURSE and PHYSIOTHERAPIST.
     */
    private void decipherAsAnotherPrescriber_rejected(PrescriberType type) {
        PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(UTF_8));
        Prescriber.Simple prescriber = prescriber(type, prescriberID("-"));
        PrescriptionContent.Encrypted encrypted = as(prescriber, new Supplier<PrescriptionContent.Encrypted>() {
            @Override
            public PrescriptionContent.Encrypted get() {
                return plainText.encrypt(patientID("-"), prescriptionType("P0"));
            }
        });
        as(prescriber(type, prescriberID("?")), new Runnable() {
            @Override
            public void run() {
                // The assertion sits inside the as block, so the expected exception is caught
                // before it reaches the subclass's identity wrapper.
                Assertions.assertThrows(Cipher.Undecipherable.class, new Executable() {
                    @Override
                    public void execute() throws Throwable {
                        encrypted.decrypt();
                    }
                });
            }
        });
    }

    @Test
    public void decipherAsAnotherMidwife_rejected() {
        decipherAsAnotherPrescriber_rejected(MIDWIFE);
    }

    @Test
    public void decipherAsAnotherNurse_rejected() {
        decipherAsAnotherPrescriber_rejected(NURSE);
    }

    @Test
    public void decipherAsAnotherPhysioTherapist_rejected() {
        decipherAsAnotherPrescriber_rejected(PHYSIOTHERAPIST);
    }

    @Test
    public void decipherAsAnyHospital() {
        decipherAsAnyPrescriberOfType(HOSPITAL);
    }

    @Test
    public void decipherHospitalPrescriptionAsAnyAmbulant() {
        decipherPrescriptionBetweenAmbulantAndHospital(HOSPITAL, DOCTOR);
    }

    /**
     * Both sides use ID "-" and only the type differs. It is called in both directions, HOSPITAL
     * to DOCTOR and DOCTOR to HOSPITAL.
     */
    private void decipherPrescriptionBetweenAmbulantAndHospital(PrescriberType from, PrescriberType to) {
        PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(UTF_8));
        Prescriber.Simple prescriber = prescriber(from, prescriberID("-"));
        PrescriptionContent.Encrypted encrypted = as(prescriber, new Supplier<PrescriptionContent.Encrypted>() {
            @Override
            public PrescriptionContent.Encrypted get() {
                return plainText.encrypt(patientID("-"), prescriptionType("P0"));
            }
        });
        as(prescriber(to, prescriberID("-")), new Runnable() {
            @Override
            public void run() {
                Assertions.assertEquals("Hello World!", string(encrypted.decrypt().bytes()));
            }
        });
    }

    @Test
    public void decipherAmbulantPrescriptionAsAnyHospital() {
        decipherPrescriptionBetweenAmbulantAndHospital(DOCTOR, HOSPITAL);
    }

    /**
     * Content written by a dentist must open for doctors "x" and "y", even though other dentists
     * are rejected by the helper above.
     */
    @Test
    public void decipherAsPhysician_whenPrescribedByDentist() {
        PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(UTF_8));
        Prescriber.Simple prescriber = prescriber(DENTIST, prescriberID("-"));
        PrescriptionContent.Encrypted encrypted = as(prescriber, new Supplier<PrescriptionContent.Encrypted>() {
            @Override
            public PrescriptionContent.Encrypted get() {
                return plainText.encrypt(patientID("-"), prescriptionType("P0"));
            }
        });
        as(prescriber(DOCTOR, prescriberID("x")), new Runnable() {
            @Override
            public void run() {
                Assertions.assertEquals("Hello World!", string(encrypted.decrypt().bytes()));
            }
        });
        as(prescriber(DOCTOR, prescriberID("y")), new Runnable() {
            @Override
            public void run() {
                Assertions.assertEquals("Hello World!", string(encrypted.decrypt().bytes()));
            }
        });
    }

    /**
     * Any executor ID, here "x" and "y", must be able to decrypt what a doctor encrypted.
     */
    @Test
    public void decipherAsAnyExecutor() {
        PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(UTF_8));
        Prescriber.Simple prescriber = prescriber(DOCTOR, prescriberID("-"));
        PrescriptionContent.Encrypted encrypted = as(prescriber, new Supplier<PrescriptionContent.Encrypted>() {
            @Override
            public PrescriptionContent.Encrypted get() {
                return plainText.encrypt(patientID("-"), prescriptionType("P0"));
            }
        });
        as(executorId("x"), new Runnable() {
            @Override
            public void run() {
                Assertions.assertEquals("Hello World!", string(encrypted.decrypt().bytes()));
            }
        });
        as(executorId("y"), new Runnable() {
            @Override
            public void run() {
                Assertions.assertEquals("Hello World!", string(encrypted.decrypt().bytes()));
            }
        });
    }

    /**
     * The content was encrypted for patient "-", so patient "?" must be refused.
     */
    @Test
    public void decipherAsUnknownPatient_rejected() {
        PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(UTF_8));
        Prescriber.Simple prescriber = prescriber(DOCTOR, prescriberID("-"));
        PrescriptionContent.Encrypted encrypted = as(prescriber, new Supplier<PrescriptionContent.Encrypted>() {
            @Override
            public PrescriptionContent.Encrypted get() {
                return plainText.encrypt(patientID("-"), prescriptionType("P0"));
            }
        });
        // This uses patientID directly, not the overridable patient(String) hook.
        as(patientID("?"), new Runnable() {
            @Override
            public void run() {
                Assertions.assertThrows(Cipher.Undecipherable.class, new Executable() {
                    @Override
                    public void execute() throws Throwable {
                        encrypted.decrypt();
                    }
                });
            }
        });
    }

    /**
     * A second patient ID, "o", that differs from the encrypting patient "-" must also be refused.
     */
    @Test
    public void decipherAsOtherPatient_rejected() {
        PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(UTF_8));
        Prescriber.Simple prescriber = prescriber(DOCTOR, prescriberID("-"));
        PrescriptionContent.Encrypted encrypted = as(prescriber, new Supplier<PrescriptionContent.Encrypted>() {
            @Override
            public PrescriptionContent.Encrypted get() {
                return plainText.encrypt(patientID("-"), prescriptionType("P0"));
            }
        });
        as(patientID("o"), new Runnable() {
            @Override
            public void run() {
                Assertions.assertThrows(Cipher.Undecipherable.class, new Executable() {
                    @Override
                    public void execute() throws Throwable {
                        encrypted.decrypt();
                    }
                });
            }
        });
    }

    @Test
    public void decipherAsOriginalPatient() {
        PrescriptionContent.PlainText plainText = factory.create("Hello World!".getBytes(UTF_8));
        // Goes through the overridable patient(String) hook, and the same value serves both for
        // encryption and for acting as that patient.
        Patient.ID patient = patient("patient");
        Prescriber.Simple prescriber = prescriber(DOCTOR, prescriberID("-"));
        PrescriptionContent.Encrypted encrypted = as(prescriber, new Supplier<PrescriptionContent.Encrypted>() {
            @Override
            public PrescriptionContent.Encrypted get() {
                return plainText.encrypt(patient, prescriptionType("P0"));
            }
        });
        as(patient, new Runnable() {
            @Override
            public void run() {
                Assertions.assertEquals("Hello World!", string(encrypted.decrypt().bytes()));
            }
        });
    }

    /**
     * Default patient factory for decipherAsOriginalPatient. A subclass may override it to return
     * a different ID for the name given.
     */
    protected Patient.ID patient(String patient) {
        return patientID(patient);
    }

    /**
     * Adapts a Runnable to the Supplier overload by returning null, so each subclass implements
     * identity switching only once per identity kind.
     */
    private void as(Prescriber.Simple prescriber, Runnable task) {
        as(prescriber, new Supplier<Object>() {
            @Override
            public Object get() {
                task.run();
                return null;
            }
        });
    }

    /**
     * The implementation must run the task while the prescriber is the acting identity and return
     * the task's result. encipherTreatment and the helpers rely on that value being the encrypted
     * content.
     */
    protected abstract <T> T as(Prescriber.Simple prescriber, Supplier<T> task);

    /**
     * Same Runnable-to-Supplier adapter as above, for executor identities.
     */
    private void as(Executor.ID executor, Runnable task) {
        as(executor, new Supplier<Object>() {
            @Override
            public Object get() {
                task.run();
                return null;
            }
        });
    }

    /**
     * The implementation must run the task with the executor as the acting identity and return its
     * result.
     */
    protected abstract <T> T as(Executor.ID executor, Supplier<T> task);

    /**
     * Same adapter as above, for patient identities.
     */
    private void as(Patient.ID patient, Runnable task) {
        as(patient, new Supplier<Object>() {
            @Override
            public Object get() {
                task.run();
                return null;
            }
        });
    }

    /**
     * The implementation must run the task with the patient as the acting identity and return its
     * result.
     */
    protected abstract <T> T as(Patient.ID patient, Supplier<T> task);

    /**
     * Decodes as UTF-8 to match the encoding used for the input. For ciphertext the resulting
     * string only serves the inequality check.
     */
    private String string(byte[] enciphered) {
        return new String(enciphered, UTF_8);
    }

    /**
     * Prepends one byte to the payload, so {5, 6} becomes {77, 5, 6}. unmarshal reverses this.
     */
    private byte[] marshal(byte[] bytes) {
        try {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                out.write(77);
                out.write(bytes);
                return out.toByteArray();
            }
        } catch (IOException e) {
            // OutputStream.write(byte[]) and close are declared to throw IOException, so the
            // checked exception is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    /**
     * Copies everything after the first byte. The input needs at least one byte, because for an
     * empty array the length argument is -1 and ByteArrayOutputStream.write throws
     * IndexOutOfBoundsException.
     */
    private byte[] unmarshal(byte[] bytes) {
        try {
            try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
                out.write(bytes, 1, bytes.length - 1);
                return out.toByteArray();
            }
        } catch (IOException e) {
            // This is rethrown unchecked because the extractor's encrypted method declares no
            // checked exceptions.
            throw new RuntimeException(e);
        }
    }

}
