/*
 * Presents a Prescription.Encrypted domain object as an encrypted list response without copying
 * it: each accessor calls the prescription when invoked, so results follow its current state.
 * Patient and prescriber are reduced to their ids, the content and key pass through, and any
 * reservation is wrapped in a ReservationWrapper.
 */
package be.jalnevia.api.patient;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.executor.ExecutorViewer;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.prescriber.VisionOtherPrescribers;

import java8.util.Optional;
import java8.util.function.Function;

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
    public Patient.ID patient() {
        // The response exposes only identifiers, so the patient object is reduced to its id here,
        // and the prescriber likewise below.
        return target.patient().id();
    }

    @Override
    public Prescriber.ID prescriber() {
        return target.prescriber().id();
    }

    @Override
    public Prescription.Type type() {
        return target.type();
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
    public boolean feedbackAllowed() {
        return target.feedbackAllowed();
    }

    @Override
    public ExecutorViewer visibleToExecutors() {
        return target.visibleToExecutors();
    }

    @Override
    public VisionOtherPrescribers visionOtherPrescribers() {
        return target.visionOtherPrescribers();
    }

    @Override
    public Prescription.Status status() {
        return target.status();
    }

    @Override
    public LocalDateTime creationDate() {
        return target.creationDate();
    }

    @Override
    public Optional<Reservation> reservation() {
        // An empty reservation stays empty; a present one is wrapped anew on each call, so two
        // calls give distinct but equivalent wrappers.
        return target.reservation().map(new Function<be.jalnevia.api.reservation.Reservation, ListPrescriptions.Response.Reservation>() {
            @Override
            public ListPrescriptions.Response.Reservation apply(be.jalnevia.api.reservation.Reservation reservation) {
                return new ReservationWrapper(reservation);
            }
        });
    }

}
