/*
 * An executor request made of two public fields, which stay null unless they are set. A service
 * takes it through Command.update, which returns nothing.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.ExecutorProfile;

/**
 * Sets the two settings that GetProfile reports.
 */
public class UpdateProfile {

    public ExecutorProfile.ReservationFeature reservationFeature;
    public ExecutorProfile.CommunicationChannelSpecification communicationChannelSpecification;

    public interface Command<Request extends UpdateProfile> {
        void update(Request request);
    }
}
