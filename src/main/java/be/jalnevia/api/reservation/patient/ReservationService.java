/*
 * Gathers the add-reservation, cancel-reservation and contact-details command interfaces into one
 * service type, leaving each request type as a bounded type parameter.
 */
package be.jalnevia.api.reservation.patient;

import be.jalnevia.api.patient.AddReservation;
import be.jalnevia.api.patient.CancelReservation;
import be.jalnevia.api.patient.UpdateContactDetails;

public interface ReservationService<AR extends AddReservation,
        LAR extends AddReservation,
        C extends CancelReservation,
        CL extends CancelReservation.Legacy,
        UCP extends UpdateContactDetails> extends AddReservation.Command<AR, LAR>, CancelReservation.Command<C, CL>, UpdateContactDetails.Command<UCP> {

    /**
     * Binds every type parameter to its base type, for callers that need no subtypes.
     */
    public static interface Simplified extends ReservationService<AddReservation, AddReservation, CancelReservation, CancelReservation.Legacy, UpdateContactDetails> {
        
    }
    
    
}
