/*
 * Models the executor profile query. The GetProfile request carries no data: request() creates one
 * through the private constructor, and subclasses go through the protected constructor. Response
 * exposes the reservation feature and the communication channel specification. Simple starts empty
 * through profile() and fills each value through a chained setter.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.ExecutorProfile;

public class GetProfile {

    private GetProfile() {
    }

    /**
     * The argument is never read. Because the no-arg constructor is private, subclasses need this
     * constructor.
     */
    protected GetProfile(GetProfile target) {
    }

    public static GetProfile request() {
        return new GetProfile();
    }

    /**
     * Response is bounded by GetProfile.Response, so an implementation may return Simple or its
     * own Response type.
     */
    public interface Command<Request extends GetProfile, Response extends GetProfile.Response> {

        Response getProfile(Request request);
    }

    public interface Response {

        ExecutorProfile.ReservationFeature reservationFeature();

        ExecutorProfile.CommunicationChannelSpecification communicationChannelSpecification();

        class Simple implements Response {

            private ExecutorProfile.CommunicationChannelSpecification communicationChannelSpecification;
            private ExecutorProfile.ReservationFeature reservationFeature;

            private Simple() {
            }

            /**
             * Both fields start null, so each getter returns null until its setter is called, e.g.
             * profile().reservationFeature(f) still reports a null channel specification.
             */
            public static Simple profile() {
                return new Simple();
            }

            @Override
            public ExecutorProfile.ReservationFeature reservationFeature() {
                return reservationFeature;
            }

            public Simple reservationFeature(ExecutorProfile.ReservationFeature reservationFeature) {
                this.reservationFeature = reservationFeature;
                return this;
            }

            @Override
            public ExecutorProfile.CommunicationChannelSpecification communicationChannelSpecification() {
                return communicationChannelSpecification;
            }

            public Simple communicationChannelSpecification(
                    ExecutorProfile.CommunicationChannelSpecification communicationChannelSpecification) {
                this.communicationChannelSpecification = communicationChannelSpecification;
                return this;
            }

        }

    }

}
