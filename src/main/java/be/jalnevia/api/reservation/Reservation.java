/*
 * Describes a reservation of an encrypted prescription by an executor: its status, contact
 * details, new-information flags for patient and executor, and timestamps. The interface also
 * holds the message keys for reservation errors and a NULL reservation with every field unset. Its
 * Status enum ranks statuses and backs a bean-validation constraint. Simple implements it with
 * fluent setters that each return the same instance.
 */
package be.jalnevia.api.reservation;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.executor.Executor;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Arrays;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

import org.threeten.bp.LocalDateTime;

public interface Reservation {
    /**
     * Message keys; the two status keys carry a %s placeholder for String.format, while the others
     * are used as they stand.
     */
    String status_should_be_x = "reservation.status.should.be.%s";
    String status_should_not_be_x = "reservation.status.should.not.be.%s";
    String not_found = "reservation.not.found";
    String supports_reservations = "supports.reservations";
    String invalid_executor_id_format = "error.validation.vision.invalid.message";
    String prescription_status_invalid = "prescription.status.invalid.for.reservation";

    /**
     * A Simple with nothing set: all references are null and both flags are false.
     */
    Reservation NULL = new Simple();

    Prescription.Encrypted prescription();

    Executor.ID executor();

    LocalDateTime creationDateTime();

    boolean newInfoForPatient();

    boolean newInfoForExecutor();

    Status status();

    String feedbackToPatient();

    LocalDateTime updateDateTime();

    String email();

    String phoneNumber();

    ContactPreference contactPreference();

    /**
     * Each status carries a label and a rank; only the rank drives ordering through comparator().
     */
    enum Status {
        REQUESTED_WITHOUT_COMMITMENT("requested without commitment", 0),
        REQUESTED("requested", 2),
        ACCEPTED("accepted", 2),
        REJECTED("rejected", 1),
        CANCELLATION_REQUESTED("cancellation requested", 2),
        CANCELLED("cancelled", 0),
        FULFILLED("fulfilled", 0);

        private String humanReadable;
        /**
         * Sort rank: 0 for requested without commitment, cancelled and fulfilled; 1 for rejected;
         * 2 for requested, accepted and cancellation requested.
         */
        private int rank;

        Status(String humanReadable, int rank) {
            this.humanReadable = humanReadable;
            this.rank = rank;
        }
        /**
         * Returns a fresh comparator ordering by rank ascending, so REJECTED (1) sorts before
         * ACCEPTED (2). Statuses of equal rank, such as REQUESTED and ACCEPTED, compare as 0 and
         * keep their input order under a stable sort.
         */
        public static java.util.Comparator<Status> comparator() {
            return new Comparator();
        }

        public String humanReadable() {
            return humanReadable;
        }

        /**
         * Field constraint allowing only the listed statuses; message, groups and payload are the
         * members bean validation expects of any constraint.
         */
        @Inherited
        @Documented
        @Retention(RetentionPolicy.RUNTIME)
        @Target(ElementType.FIELD)
        @Constraint(validatedBy = ShouldBeOneOf.Validator.class)
        public @interface ShouldBeOneOf {
            String message() default status_should_not_be_x;

            /**
             * Required member: the statuses the annotated field may hold.
             */
            Reservation.Status[] status();

            Class<?>[] groups() default {};

            Class<? extends Payload>[] payload() default { };

            class Validator implements ConstraintValidator<ShouldBeOneOf, Reservation.Status> {
                private Reservation.Status[] expected;

                @Override
                public void initialize(ShouldBeOneOf constraintAnnotation) {
                    this.expected = constraintAnnotation.status();
                }

                @Override
                public boolean isValid(Reservation.Status status, ConstraintValidatorContext context) {
                    // Null passes, so a required status also needs @NotNull. Example: with status
                    // = {REQUESTED, ACCEPTED}, CANCELLED fails and ACCEPTED passes.
                    return status == null || Arrays.asList(expected).contains(status);
                }
            }
        }

        /**
         * Shares its simple name with java.util.Comparator, which is why the enum refers to the
         * JDK interface by its full name.
         */
        private static class Comparator implements java.util.Comparator<Status> {
            @Override
            public int compare(Status x, Status y) {
                return Integer.compare(x.rank, y.rank);
            }
        }
    }

    enum Attribute { modificationDate }

    /**
     * Mutable implementation: getters return the private fields, and each setter assigns one field
     * and returns this. An unset boolean reads false and anything else reads null.
     */
    class Simple implements Reservation {
        private LocalDateTime creationDateTime;
        private LocalDateTime updateDateTime;
        private String feedbackToPatient;
        private String email;
        private String phoneNumber;
        private ContactPreference contactPreference;
        private Prescription.Encrypted prescription;
        private boolean newInfoForPatient;
        private boolean newInfoForExecutor;
        private Executor.ID executor;
        private Status status;

        /**
         * Starts a reservation with only the prescription set.
         */
        public static Simple reservation(Prescription.Encrypted prescription) {
            return new Simple().prescription(prescription);
        }

        /**
         * Starts a reservation with only the executor set.
         */
        public static Simple reservation(Executor.ID executorId) {
            return new Simple().executor(executorId);
        }

        @Override
        public Prescription.Encrypted prescription() {
            return prescription;
        }

        @Override
        public Executor.ID executor() {
            return executor;
        }

        @Override
        public LocalDateTime creationDateTime() {
            return creationDateTime;
        }

        @Override
        public boolean newInfoForPatient() {
            return newInfoForPatient;
        }

        @Override
        public boolean newInfoForExecutor() {
            return newInfoForExecutor;
        }

        @Override
        public Status status() {
            return status;
        }

        @Override
        public String feedbackToPatient() {
            return feedbackToPatient;
        }

        @Override
        public LocalDateTime updateDateTime() {
            return updateDateTime;
        }

        @Override
        public String email() {
            return email;
        }

        @Override
        public String phoneNumber() {
            return phoneNumber;
        }

        @Override
        public ContactPreference contactPreference() {
            return contactPreference;
        }

        public Simple creationDateTime(LocalDateTime creationDateTime) {
            this.creationDateTime = creationDateTime;
            return this;
        }

        public Simple executor(Executor.ID executorId) {
            this.executor = executorId;
            return this;
        }

        public Simple prescription(Prescription.Encrypted prescription) {
            this.prescription = prescription;
            return this;
        }

        public Simple status(Status status) {
            this.status = status;
            return this;
        }

        public Simple feedbackToPatient(String feedbackToPatient) {
            this.feedbackToPatient = feedbackToPatient;
            return this;
        }

        public Simple newInfoForPatient(boolean newInfoForPatient) {
            this.newInfoForPatient = newInfoForPatient;
            return this;
        }

        public Simple newInfoForExecutor(boolean newInfoForExecutor) {
            this.newInfoForExecutor = newInfoForExecutor;
            return this;
        }

        public Simple email(String email) {
            this.email = email;
            return this;
        }

        public Simple phoneNumber(String phoneNumber) {
            this.phoneNumber = phoneNumber;
            return this;
        }

        public Simple contactPreference(ContactPreference contactPreference) {
            this.contactPreference = contactPreference;
            return this;
        }
    }
}
