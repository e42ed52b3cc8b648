package be.jalnevia.api;

import be.jalnevia.api.crypto.AESCipher;
import be.jalnevia.api.crypto.InmemKeyDB;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.executor.Executor;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.Prescriber;

import java8.util.function.Supplier;

/**
 * Runs the ciphering suite over the project's InmemKeyDB and AESCipher. The identity a task runs
 * as is the registry's owner.
 */
public class InmemPrescriptionContentCipheringTest extends AbstractPrescriptionContentCipheringTest {
    private final AESCipher cipher = new AESCipher();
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
}
