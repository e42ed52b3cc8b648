/*
 * Adapts a Prescription.Encrypted to an Encrypted listing entry without copying: each accessor
 * reads from the prescription when it is called. Patient and prescriber are reduced to their IDs,
 * the ciphertext comes from encryptedContent, and visibility comes from visibleToExecutors.
 * Instances come from Encrypted.Simple.response(Prescription.Encrypted), which
 * ReservationWrapper.prescription calls.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.Prescriber;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

class PrescriptionWrapper implements ListPrescriptions.Response.Encrypted {

    private final Prescription.Encrypted target;

    public PrescriptionWrapper(Prescription.Encrypted target) {
        this.target = target;
    }

    @Override
    public Prescription.RID rid() {
        return target.rid();
    }

    @Override
    public Prescription.Type type() {
        return target.type();
    }

    /**
     * Requires the prescription's patient to be non-null at call time. Otherwise calling id()
     * throws NullPointerException, and the same holds for prescriber below.
     */
    @Override
    public Patient.ID patient() {
        return target.patient().id();
    }

    @Override
    public Prescriber.ID prescriber() {
        return target.prescriber().id();
    }

    @Override
    public LocalDateTime creationDate() {
        return target.creationDate();
    }

    @Override
    public LocalDate expirationDate() {
        return target.expirationDate();
    }

    @Override
    public byte[] encryptedPrescriptionContent() {
        return target.encryptedContent();
    }

    @Override
    public String encryptionKey() {
        return target.encryptionKey();
    }

    @Override
    public ExecutorViewer visibleTo() {
        // Maps the prescription's executor visibility onto this entry's visibleTo.
        return target.visibleToExecutors();
    }

    @Override
    public Prescription.Status status() {
        return target.status();
    }

    @Override
    public boolean feedbackAllowed() {
        return target.feedbackAllowed();
    }

}
