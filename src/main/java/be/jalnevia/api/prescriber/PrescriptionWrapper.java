/*
 * Presents a prescription as a listing response by forwarding each accessor to the wrapped
 * prescription at call time, so the view shows the prescription as it is when read. Encrypted adds
 * the content bytes and key, mapped from the encrypted prescription's own accessors.
 */
package be.jalnevia.api.prescriber;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.projections.SearchResult;

import org.threeten.bp.LocalDate;

abstract class PrescriptionWrapper<T extends Prescription> implements ListPrescriptions.Response {
    protected final T target;

    PrescriptionWrapper(T target) {
        this.target = target;
    }

    @Override
    public Prescription.RID rid() {
        return target.rid();
    }

    @Override
    public Prescription.Status status() {
        return target.status();
    }

    @Override
    public SearchResult.Prescriber prescriber() {
        return target.prescriber();
    }

    @Override
    public LocalDate creationDate() {
        // Narrowed with toLocalDate() because the response exposes only a LocalDate.
        return target.creationDate().toLocalDate();
    }

    @Override
    public LocalDate expirationDate() {
        return target.expirationDate();
    }

    @Override
    public VisionOtherPrescribers visionOtherPrescribers() {
        return target.visionOtherPrescribers();
    }

    public static class Encrypted extends PrescriptionWrapper<Prescription.Encrypted> implements ListPrescriptions.Response.Encrypted {
        public Encrypted(Prescription.Encrypted prescription) {
            super(prescription);
        }

        @Override
        public byte[] encryptedPrescriptionContent() {
            // Named differently on each side: the prescription's encryptedContent is returned as
            // the response's encryptedPrescriptionContent.
            return target.encryptedContent();
        }

        @Override
        public String encryptionKey() {
            return target.encryptionKey();
        }
    }
}
