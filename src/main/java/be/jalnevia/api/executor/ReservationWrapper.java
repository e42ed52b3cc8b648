/*
 * Adapts a Reservation to a ListReservations.Response, reading each value from the reservation
 * when asked. The RID and visibility come from the reservation's prescription, the timestamps come
 * from the reservation's creation and update times, and the prescription entry is wrapped through
 * Encrypted.Simple.response.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.reservation.ContactPreference;
import be.jalnevia.api.reservation.Reservation;

import org.threeten.bp.LocalDateTime;

class ReservationWrapper implements ListReservations.Response {

    private final Reservation target;

    public ReservationWrapper(Reservation target) {
        this.target = target;
    }

    /**
     * Requires the reservation's prescription to be non-null at call time, as visibleTo and
     * prescription do too.
     */
    @Override
    public Prescription.RID rid() {
        return target.prescription().rid();
    }

    @Override
    public ExecutorViewer visibleTo() {
        return target.prescription().visibleToExecutors();
    }

    @Override
    public Reservation.Status status() {
        return target.status();
    }

    @Override
    public LocalDateTime createdOn() {
        return target.creationDateTime();
    }

    @Override
    public LocalDateTime updatedOn() {
        return target.updateDateTime();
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

    /**
     * Each call builds a new PrescriptionWrapper around the reservation's prescription. Repeated
     * calls therefore return distinct objects that read the same prescription.
     */
    @Override
    public ListPrescriptions.Response.Encrypted prescription() {
        return ListPrescriptions.Response.Encrypted.Simple.response(target.prescription());
    }

}
