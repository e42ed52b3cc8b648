/*
 * Describes a reservation profile result as two ExecutorProfile parts: the reservation feature and
 * the communication channel specification.
 */
package be.jalnevia.api.patient;

import be.jalnevia.api.ExecutorProfile;

public class GetReservationProfile {

    public interface Response {

        ExecutorProfile.ReservationFeature reservationFeature();

        ExecutorProfile.CommunicationChannelSpecification communicationChannelSpecification();

    }

}
