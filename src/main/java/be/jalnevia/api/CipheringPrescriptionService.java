/*
 * Sits between a caller and a PrescriptionService.Simplified target. On add it gzips the UTF-8
 * content and enciphers it through the content factory for the prescription's patient and type,
 * then sends the bytes together with the key id as a string. The target's prescriptions and
 * listing entries come back wrapped, and each read of their content turns the stored key id back
 * into a key, deciphers, gunzips and decodes UTF-8. Update, profile, archive and status calls pass
 * through unchanged. The target and the factory are the only state, and both are fixed at
 * construction.
 */
package be.jalnevia.api;

import be.jalnevia.api.executor.ArchivePrescription;
import be.jalnevia.api.executor.GetPrescriptionAndPutInProcess;
import be.jalnevia.api.executor.GetPrescriptionStatus;
import be.jalnevia.api.executor.GetProfile;
import be.jalnevia.api.executor.UpdateProfile;
import be.jalnevia.api.prescriber.CreatePrescription;
import be.jalnevia.api.series.PartialResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import java8.util.function.Function;

import static be.jalnevia.api.crypto.Message.Cipher.Key.ID.keyID;
import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * Gzips and enciphers content on its way to the target, and deciphers what comes back. A listed
 * entry deciphers only when its content is read.
 */
public class CipheringPrescriptionService implements PrescriptionService.Ciphering.Simplified {
    /**
     * Works with encrypted content plus a key id, and never sees plain text.
     */
    private final PrescriptionService.Simplified target;
    /**
     * Used in both directions: create(bytes).encrypt(...) on add, and create(bytes,
     * keyID).decrypt() in decipher.
     */
    private final PrescriptionContent.Factory factory;

    public CipheringPrescriptionService(PrescriptionService.Simplified target, PrescriptionContent.Factory factory) {
        this.target = target;
        this.factory = factory;
    }

    /**
     * A null content reaches the target with neither content nor key id.
     */
    @Override
    public Prescription.PlainText add(CreatePrescription<Prescription.PlainText.Specification> request) {
        // The encrypted specification is built from the caller's plain specification, and its
        // patient and type are read again for encryption just below.
        Prescription.Encrypted.Specification specification = new Prescription.Encrypted.Specification(request.customizations);
        if (request.customizations.content != null) {
            // Compression comes before encryption, and decipher undoes the two in the reverse
            // order. Swapping the order here without swapping it in decipher would make stored
            // content unreadable.
            PrescriptionContent.Encrypted content = factory.create(compress(request.customizations.content.getBytes(UTF_8)))
                    .encrypt(specification.patient.id(), specification.type);
            specification.encryptedContent = content.bytes();
            // The key is stored as its string form, and decipher rebuilds it with keyID(key).
            specification.encryptionKeyId = content.key().toString();
        }
        return new PlainPrescription(target.add(new CreatePrescription<>(specification)));
    }

    @Override
    public Prescription.PlainText get(be.jalnevia.api.prescriber.GetPrescription request) {
        return new PlainPrescription(target.get(request));
    }

    @Override
    public Prescription.PlainText get(be.jalnevia.api.executor.GetPrescription request) {
        return new PlainPrescription(target.get(request));
    }

    @Override
    public Prescription.PlainText getAndPutInProcess(GetPrescriptionAndPutInProcess request) {
        return new PlainPrescription(target.getAndPutInProcess(request));
    }

    @Override
    public be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> list(be.jalnevia.api.prescriber.ListPrescriptions request) {
        be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted> result = target.list(request);
        // The entries are mapped lazily into PlainPrescriberEntry. The target result's hasHidden
        // value is then copied onto the wrapped result; the executor and patient lists below
        // return the mapped result with no such step.
        return be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple.wrap(result.map(
                new Function<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted, be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText>() {
                    @Override
                    public be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText apply(be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted it) {
                        return new PlainPrescriberEntry(it);
                    }
                })).hasHidden(result.hasHidden());
    }

    @Override
    public PartialResult<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText> list(be.jalnevia.api.executor.ListPrescriptions request) {
        // Each executor entry becomes a PlainExecutorEntry, which deciphers only when
        // prescriptionContent() is read.
        return target.list(request).map(new Function<be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted, be.jalnevia.api.executor.ListPrescriptions.Response.PlainText>() {
            @Override
            public be.jalnevia.api.executor.ListPrescriptions.Response.PlainText apply(be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted it) {
                return new PlainExecutorEntry(it);
            }
        });
    }

    @Override
    public PartialResult<be.jalnevia.api.patient.ListPrescriptions.Response.PlainText> list(be.jalnevia.api.patient.ListPrescriptions request) {
        // Each patient entry becomes a PlainPatientEntry, which deciphers only when
        // prescriptionContent() is read.
        return target.list(request).map(new Function<be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted, be.jalnevia.api.patient.ListPrescriptions.Response.PlainText>() {
            @Override
            public be.jalnevia.api.patient.ListPrescriptions.Response.PlainText apply(be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted it) {
                return new PlainPatientEntry(it);
            }
        });
    }

    @Override
    public void update(UpdateProfile request) {
        target.update(request);
    }

    @Override
    public GetProfile.Response getProfile(GetProfile request) {
        return target.getProfile(request);
    }

    @Override
    public void archive(ArchivePrescription request) {
        target.archive(request);
    }

    @Override
    public GetPrescriptionStatusResponse getStatus(GetPrescriptionStatus request) {
        return target.getStatus(request);
    }

    /**
     * A key with no content reads as "".
     */
    private String decipher(String key, byte[] content) {
        // A null key gives null and skips decryption. Otherwise the result passes through decrypt,
        // then decompress, then UTF-8 decoding, which undoes add's order of UTF-8 encoding,
        // compression and encryption.
        return key == null ? null : new String(decompress(factory.create(content, keyID(key)).decrypt().bytes()), UTF_8);
    }

    private byte[] compress(byte[] bytes) {
        // The GZIPOutputStream is closed by the inner try before out.toByteArray(), because
        // closing it writes the gzip trailer. Reading out any earlier would give a truncated
        // stream that decompress would reject.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(bytes);
            }
            return out.toByteArray();
        } catch (IOException e) {
            // ByteArrayOutputStream does not do real I/O, so the checked IOException is only
            // rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

    private byte[] decompress(byte[] bytes) {
        // Null input becomes an empty array, so decipher turns it into "".
        if (bytes == null) return new byte[0];
        // The GZIPInputStream constructor reads the gzip header, so input that is not gzip fails
        // here with an IOException, which is rethrown as a RuntimeException.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
            byte[] buffer = new byte[1024];
            int i;
            // read returns -1 at the end of the stream. With a 1024-byte buffer it never returns 0
            // before that, so the loop stops only at the end. For example, 2500 gunzipped bytes
            // arrive in reads of up to 1024 bytes until -1.
            while ((i = in.read(buffer)) > 0) {
                out.write(buffer, 0, i);
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Deciphers on each read of content(), which is null where the key or the content is missing.
     */
    private class PlainPrescription extends Prescription.Wrapper<Prescription.Encrypted> implements Prescription.PlainText {
        PlainPrescription(Prescription.Encrypted target) {
            super(target);
        }

        @Override
        public String content() {
            // The content is checked before the key, so a prescription with no encrypted content
            // gives null even when it has a key id.
            return target.encryptedContent() == null ? null : decipher(target.encryptionKey(), target.encryptedContent());
        }
    }

    /**
     * Unlike PlainPrescription, this does not check the content for null first. A key with no
     * content goes on to decipher, where it reads as "".
     */
    private class PlainPrescriberEntry extends be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted.Wrapper implements be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText {
        PlainPrescriberEntry(be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted target) {
            super(target);
        }

        @Override
        public String prescriptionContent() {
            return decipher(encryptionKey(), encryptedPrescriptionContent());
        }
    }

    /**
     * Behaves like the prescriber entry, for executor listings.
     */
    private class PlainExecutorEntry extends be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted.Wrapper implements be.jalnevia.api.executor.ListPrescriptions.Response.PlainText {
        PlainExecutorEntry(be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted target) {
            super(target);
        }

        @Override
        public String prescriptionContent() {
            return decipher(encryptionKey(), encryptedPrescriptionContent());
        }
    }

    /**
     * Behaves like the prescriber entry, for patient listings.
     */
    private class PlainPatientEntry extends be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted.Wrapper implements be.jalnevia.api.patient.ListPrescriptions.Response.PlainText {
        PlainPatientEntry(be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted target) {
            super(target);
        }

        @Override
        public String prescriptionContent() {
            return decipher(encryptionKey(), encryptedPrescriptionContent());
        }
    }
}
