/*
 * Holds the metadata of one prescription listing entry in public mutable fields and returns it
 * through the ListPrescriptions.Response accessors. A subclass either fills the fields one by one
 * after the no-arg constructor or copies all nine values from another Response through the copy
 * constructor. The copy constructor is how ListPrescriptions.Response.PlainText.Simple takes over
 * the metadata of an encrypted entry.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.viewer.AllViewer;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

class AbstractSimpleResponse implements ListPrescriptions.Response {

    public Prescription.RID rid;
    public Prescription.Type type;
    public Patient.ID patient;
    public Prescriber.ID prescriber;
    public LocalDateTime creationDate;
    public LocalDate expirationDate;
    /**
     * Defaults to AllViewer.all(), so an entry built with the no-arg constructor whose viewer is
     * never set reports visibility to all viewers rather than null. The copy constructor
     * overwrites this with whatever the source returns, null included.
     */
    public ExecutorViewer visibleTo = AllViewer.all();
    public Prescription.Status status;
    public boolean feedbackAllowed;

    public AbstractSimpleResponse() {
    }

    /**
     * Reads only the nine shared Response accessors, so data that exists only on the source's
     * subtype, such as encrypted bytes and key, is not carried over. References are assigned as
     * they are, so the new entry shares the source's objects.
     */
    public AbstractSimpleResponse(ListPrescriptions.Response from) {
        feedbackAllowed = from.feedbackAllowed();
        creationDate = from.creationDate();
        expirationDate = from.expirationDate();
        prescriber = from.prescriber();
        visibleTo = from.visibleTo();
        patient = from.patient();
        status = from.status();
        type = from.type();
        rid = from.rid();
    }

    @Override
    public Prescription.RID rid() {
        return rid;
    }

    @Override
    public Prescription.Type type() {
        return type;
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
    public LocalDateTime creationDate() {
        return creationDate;
    }

    @Override
    public LocalDate expirationDate() {
        return expirationDate;
    }

    @Override
    public ExecutorViewer visibleTo() {
        return visibleTo;
    }

    @Override
    public Prescription.Status status() {
        return status;
    }

    @Override
    public boolean feedbackAllowed() {
        return feedbackAllowed;
    }
}
