/*
 * Holds one listed prescription as plain mutable fields whose getters return them unchanged, so
 * the Encrypted and PlainText Simple responses can share them. It is filled field by field after
 * the no-argument constructor, or from any other Response through the copy constructor, which is
 * how an encrypted response is turned into a plain-text one.
 */
package be.jalnevia.api.patient;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.executor.ExecutorViewer;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.prescriber.VisionOtherPrescribers;
import be.jalnevia.api.viewer.AllViewer;

import java8.util.Optional;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

class AbstractSimpleResponse implements ListPrescriptions.Response {

    public Prescription.RID rid;
    public Patient.ID patient;
    public Prescriber.ID prescriber;
    public Prescription.Type type;
    public Prescription.Status status;
    public LocalDate expirationDate;
    public LocalDateTime creationDate;
    /**
     * These defaults apply only with the no-argument constructor; the copy constructor overwrites
     * both with whatever the source returns.
     */
    public ExecutorViewer visibleToExecutors = AllViewer.all();
    public VisionOtherPrescribers visionOtherPrescribers = VisionOtherPrescribers.OPEN;
    public boolean feedbackAllowed;
    /**
     * Has no initializer, so it stays null until assigned; the copy constructor takes the source's
     * Optional as it is.
     */
    public Optional<Reservation> reservation;

    public AbstractSimpleResponse() {
    }

    /**
     * Copies each Response accessor, including rid from Registered, so the new object answers as
     * from did at the time of the copy; later reassignments inside from are not seen.
     */
    public AbstractSimpleResponse(ListPrescriptions.Response from) {
        this.rid = from.rid();
        patient = from.patient();
        creationDate = from.creationDate();
        prescriber = from.prescriber();
        status = from.status();
        type = from.type();
        expirationDate = from.expirationDate();
        feedbackAllowed = from.feedbackAllowed();
        visibleToExecutors = from.visibleToExecutors();
        visionOtherPrescribers = from.visionOtherPrescribers();
        reservation = from.reservation();
    }

    @Override
    public Prescription.RID rid() {
        return rid;
    }

    @Override
    public Patient.ID patient() {
        return patient;
    }

    @Override
    public Prescriber.ID prescriber() {
        return prescriber;
    }

    @Override
    public Prescription.Type type() {
        return type;
    }

    @Override
    public LocalDate expirationDate() {
        return expirationDate;
    }

    @Override
    public boolean feedbackAllowed() {
        return feedbackAllowed;
    }

    @Override
    public ExecutorViewer visibleToExecutors() {
        return visibleToExecutors;
    }

    @Override
    public VisionOtherPrescribers visionOtherPrescribers() {
        return visionOtherPrescribers;
    }

    @Override
    public Prescription.Status status() {
        return status;
    }

    @Override
    public LocalDateTime creationDate() {
        return creationDate;
    }

    @Override
    public Optional<Reservation> reservation() {
        return reservation;
    }

}
