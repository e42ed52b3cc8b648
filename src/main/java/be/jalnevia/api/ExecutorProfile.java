/*
 * Models one executor's profile: its identifier, whether reservations are enabled and which
 * communication channel applies. It is the response type of both the reservation-profile lookup
 * and the profile lookup. Default fixes everything but the identifier, Simple is a mutable holder
 * filled by chained setters, and Wrapper forwards each accessor to another profile so a subclass
 * can override only some answers. ReservationFeature.Equals lets bean validation require that a
 * field holds one given feature value.
 */
package be.jalnevia.api;

import be.jalnevia.api.executor.Executor;
import be.jalnevia.api.executor.GetProfile;
import be.jalnevia.api.patient.GetReservationProfile;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

public interface ExecutorProfile extends GetReservationProfile.Response, GetProfile.Response {

    /**
     * Interface fields are implicitly public static final, so this key is a shared constant for
     * all implementations.
     */
    String illegal_access = "illegal.access.executor.profile";

    Executor.ID executorId();

    @Override
    ReservationFeature reservationFeature();

    @Override
    CommunicationChannelSpecification communicationChannelSpecification();

    enum ReservationFeature {
        disabled,
        enabled;

        @Inherited
        @Documented
        @Retention(RetentionPolicy.RUNTIME)
        @Target({ ElementType.FIELD })
        @Constraint(validatedBy = Equals.Validator.class)
        public @interface Equals {
            ReservationFeature expected();

            String message() default "status.mismatch";

            Class<?>[] groups() default {};

            Class<? extends Payload>[] payload() default {};

            // Stores expected once in initialize, then compares with equals on each check. An enum
            // annotation attribute can never be null, so a null field value fails rather than
            // passing; a null field annotated with expected = enabled is reported invalid.
            class Validator implements ConstraintValidator<Equals, Object> {

                /**
                 * Typed as Object so any field type can be checked; enum equals is identity, so a
                 * field of any other type never matches.
                 */
                private Object expected;

                @Override
                public void initialize(Equals constraintAnnotation) {
                    this.expected = constraintAnnotation.expected();
                }

                @Override
                public boolean isValid(Object actual, ConstraintValidatorContext context) {
                    return expected.equals(actual);
                }
            }
        }
    }

    enum CommunicationChannelSpecification {
        ANY,
        PHONE_NUMBER,
        EMAIL
    }

    /**
     * Fixed profile for one executor: reservations always enabled and channel ANY, whatever
     * identifier is given.
     */
    class Default implements ExecutorProfile {

        private final Executor.ID executorId;

        /**
         * Static factory with the same effect as the constructor.
         */
        public static ExecutorProfile.Default get(Executor.ID executorId) {
            return new Default(executorId);
        }

        public Default(Executor.ID executorId) {
            this.executorId = executorId;
        }

        @Override
        public Executor.ID executorId() {
            return executorId;
        }

        @Override
        public ReservationFeature reservationFeature() {
            return ReservationFeature.enabled;
        }

        @Override
        public CommunicationChannelSpecification communicationChannelSpecification() {
            return CommunicationChannelSpecification.ANY;
        }
    }

    /**
     * Every field starts null, so an accessor returns null until its setter has been called.
     */
    class Simple implements ExecutorProfile {

        private CommunicationChannelSpecification communicationChannelSpecification;
        private Executor.ID executorId;
        private ReservationFeature reservationFeature;

        public static ExecutorProfile.Simple profile() {
            return new ExecutorProfile.Simple();
        }

        @Override
        public Executor.ID executorId() {
            return executorId;
        }

        @Override
        public ReservationFeature reservationFeature() {
            return reservationFeature;
        }

        @Override
        public CommunicationChannelSpecification communicationChannelSpecification() {
            return communicationChannelSpecification;
        }

        /**
         * Each setter returns this so a profile is built in one expression, e.g.
         * profile().executorId(id).reservationFeature(ReservationFeature.enabled).
         */
        public Simple communicationChannelSpecification(CommunicationChannelSpecification communicationChannelSpecification) {
            this.communicationChannelSpecification = communicationChannelSpecification;
            return this;
        }

        public Simple reservationFeature(ReservationFeature reservationFeature) {
            this.reservationFeature = reservationFeature;
            return this;
        }

        public Simple executorId(Executor.ID executorId) {
            this.executorId = executorId;
            return this;
        }
    }

    /**
     * Reads from target on every call rather than copying, so later changes to a mutable target
     * such as Simple show through the wrapper.
     */
    class Wrapper implements ExecutorProfile {

        private final ExecutorProfile target;

        /**
         * A null target is accepted here and only fails when an accessor is first called.
         */
        public Wrapper(ExecutorProfile target) {
            this.target = target;
        }

        @Override
        public Executor.ID executorId() {
            return target.executorId();
        }

        @Override
        public ReservationFeature reservationFeature() {
            return target.reservationFeature();
        }

        @Override
        public CommunicationChannelSpecification communicationChannelSpecification() {
            return target.communicationChannelSpecification();
        }
    }
}
