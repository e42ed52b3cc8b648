/*
 * Adapts a reservation domain object to the list-response Reservation view by delegating each
 * accessor to it on every call, with two renamings: executor becomes executorId and
 * newInfoForPatient becomes hasUpdates.
 */
package be.jalnevia.api.patient;

import be.jalnevia.api.executor.Executor;
import be.jalnevia.api.reservation.ContactPreference;

import org.threeten.bp.LocalDateTime;

class ReservationWrapper implements ListPrescriptions.Response.Reservation {

    private final be.jalnevia.api.reservation.Reservation target;

    /**
     * Package-private, so only code in this package, such as PrescriptionWrapper, can create it.
     */
    ReservationWrapper(be.jalnevia.api.reservation.Reservation target) {

        this.target = target;
    }

    @Override
    public Executor.ID executorId() {
        return target.executor();
    }

    @Override
    public be.jalnevia.api.reservation.Reservation.Status status() {
        return target.status();
    }

    @Override
    public LocalDateTime creationDateTime() {
        return target.creationDateTime();
    }

    @Override
    public boolean hasUpdates() {
        // Reports whether the reservation holds new information for the patient.
        return target.newInfoForPatient();
    }

    @Override
    public String feedbackToPatient() {
        return target.feedbackToPatient();
    }

    @Override
    public String email() {
        return target.email();
    }

    @Override
    public String phoneNumber() {
        return target.phoneNumber();
    }

    @Override
    public ContactPreference contactPreference() {
        return target.contactPreference();
    }
}
