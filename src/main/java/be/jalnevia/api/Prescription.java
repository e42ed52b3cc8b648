/*
 * Models a prescription as the read-only Prescription interface, with plain-text and encrypted
 * subtypes. Each subtype comes as a mutable Simple bean built through setters, plus a Wrapper that
 * forwards every accessor to another instance. Input arrives in Specification classes whose Bean
 * Validation annotations check the required fields before a prescription is built. The Status enum
 * holds the allowed status transitions and backs two field constraints, ShouldBe and ShouldNotBe.
 * Identifier-like values (RID, Type, Product.Code) are ExtendableString subclasses that can only
 * be made through their static factories.
 */
package be.jalnevia.api;

import be.jalnevia.api.executor.Executor;
import be.jalnevia.api.executor.ExecutorViewer;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.prescriber.PrescriberType;
import be.jalnevia.api.prescriber.VisionOtherPrescribers;
import be.jalnevia.api.reservation.Reservation;
import be.jalnevia.api.text.ExtendableString;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import java8.util.Optional;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;
import javax.validation.constraints.NotNull;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

public interface Prescription extends Registered, GetPrescriptionStatusResponse {
    /**
     * Message keys for errors. status_should_be_x and status_should_not_be_x hold a %s placeholder
     * and are the default messages of ShouldBe and ShouldNotBe.
     */
    String not_found = "error.prescription.rid.unknown";
    String status_should_be_x = "status.should.be.%s";
    String status_should_not_be_x = "status.should.not.be.%s";
    String status_should_not_be_x_legacy = "error.request.prescription.status";
    String not_status_with_updater = "error.request.prescription.status2";
    String illegal_access = "error.getPrescription.illegalaccess";
    String delivery_in_progress = "prescription.not.available.for.delivery";
    String vision_incompatible_with_reservation = "error.vision.reservation.notcompatible1";
    String reserved = "reserved";
    String expired = "error.prescription.expired";
    String in_process = "error.updatePrescriptionStatus.locked";

    String expirationdate_required = "error.validation.expirationdate1";
    String expirationdate_too_far_in_future = "error.validation.expirationdate2";
    String expirationdate_already_passed = "error.validation.expirationdate3";
    String expirationdate_invalid_format = "error.validation.expirationdate4";

    String mandate_required = "error.missing.patient.relation";

    String permission_required_to_prescribe = "error.permission.required.to.prescribe.medication";

    /**
     * The constructor is private, so prescriptionID is the only way in; it passes the raw id and
     * the constructor reference to ExtendableString.construct, which decides how the instance is
     * made.
     */
    class RID extends ExtendableString {
        private RID(String it) {
            super(it);
        }

        public static RID prescriptionID(String id) {
            return construct(id, RID::new);
        }
    }

    enum Attribute {prescriptionDate, reservationModificationDate}

    Prescriber prescriber();

    Patient patient();

    Type type();

    LocalDateTime creationDate();

    LocalDate expirationDate();

    boolean feedbackAllowed();

    ExecutorViewer visibleToExecutors();
    VisionOtherPrescribers visionOtherPrescribers();

    Status status();

    Actor.ID statusUpdater();

    Executor executor();
    /**
     * Unlike the other accessors, this is Optional, so a prescription with no reservation is
     * expressed as empty rather than null.
     */
    Optional<Reservation> reservation();

    /**
     * Same private-constructor pattern as RID: instances come only from prescriptionType through
     * construct.
     */
    class Type extends ExtendableString {
        private Type(String it) {
            super(it);
        }

        public static Type prescriptionType(String it) {
            return construct(it, Type::new);
        }
    }

    interface Product {
        /**
         * Product code value; only productCode creates it, and it is carried in
         * Specification.productCode.
         */
        class Code extends ExtendableString {
            private Code(String it) {
                super(it);
            }

            public static Code productCode(String it) {
                return construct(it, Code::new);
            }
        }
    }

    /**
     * Prescription whose content is exposed directly as a String.
     */
    interface PlainText extends Prescription {
        String content();

        /**
         * Adds content with no validation annotation, so a null content passes validation of this
         * specification.
         */
        class Specification extends Prescription.Specification {
            public String content;
        }

        /**
         * Mutable plain-text prescription: the shared fields come from Abstract's setters and
         * content from setContent.
         */
        class Simple extends Prescription.Abstract implements PlainText {
            private String content;

            @Override
            public String content() {
                return content;
            }

            public void setContent(String content) {
                this.content = content;
            }
        }

        /**
         * Delegates content() to the wrapped plain-text prescription along with all inherited
         * accessors, so overriding one accessor in a subclass changes only that value.
         */
        class Wrapper extends Prescription.Wrapper<PlainText> implements PlainText {
            public Wrapper(Prescription.PlainText target) {
                super(target);
            }

            @Override
            public String content() {
                return target.content();
            }
        }
    }

    /**
     * Prescription whose content is held as encrypted bytes together with a key reference.
     */
    interface Encrypted extends Prescription {
        byte[] encryptedContent();

        String encryptionKey();

        class Specification extends Prescription.Specification {
            @NotNull public byte[] encryptedContent;
            @NotNull public String encryptionKeyId;

            public Specification() {
            }

            /**
             * Copies only the shared fields; overload resolution is by static type, so an
             * Encrypted.Specification passed through a Prescription.Specification variable lands
             * here and its encrypted fields are dropped.
             */
            public Specification(Prescription.Specification spec) {
                super(spec);
            }

            /**
             * Copies shared fields through super, then the encrypted content reference and key id;
             * the byte array is shared, not cloned.
             */
            public Specification(Prescription.Encrypted.Specification spec) {
                super(spec);
                this.encryptedContent = spec.encryptedContent;
                this.encryptionKeyId = spec.encryptionKeyId;
            }
        }

        /**
         * Mutable encrypted prescription, typically started with encrypted() and chained with
         * rid(...).
         */
        class Simple extends Abstract implements Prescription.Encrypted {
            private byte[] encryptedContent;
            private String encryptionKey;

            public static Encrypted.Simple encrypted() {
                return new Encrypted.Simple();
            }

            /**
             * Narrows the return type so chaining keeps the Encrypted.Simple type; the cast holds
             * because Abstract.rid returns this.
             */
            public Encrypted.Simple rid(Prescription.RID rid) {
                return (Encrypted.Simple) super.rid(rid);
            }

            @Override
            public byte[] encryptedContent() {
                return encryptedContent;
            }

            @Override
            public String encryptionKey() {
                return encryptionKey;
            }

            /**
             * Stores the caller's array itself, so later writes to that array show through
             * encryptedContent().
             */
            public void setEncryptedContent(byte[] encryptedContent) {
                this.encryptedContent = encryptedContent;
            }

            public void setEncryptionKey(String encryptionKey) {
                this.encryptionKey = encryptionKey;
            }
        }

        /**
         * Forwards both encrypted accessors and all inherited ones to the target.
         */
        class Wrapper extends Prescription.Wrapper<Encrypted> implements Prescription.Encrypted {
            public Wrapper(Prescription.Encrypted target) {
                super(target);
            }

            @Override
            public byte[] encryptedContent() {
                return target.encryptedContent();
            }

            @Override
            public String encryptionKey() {
                return target.encryptionKey();
            }
        }
    }

    /**
     * Lifecycle states of a prescription; only NotDelivered and InProcess have outgoing
     * transitions.
     */
    enum Status {
        NotDelivered,
        InProcess,
        Delivered,
        Revoked,
        Archived,
        Expired;

        /**
         * Maps a status to the statuses it may move to; a status without an entry can only stay as
         * it is.
         */
        private static final Map<Status, List<Status>> transitionMap;

        static {
            // NotDelivered can go only to InProcess, and InProcess can go back to NotDelivered or
            // on to Delivered. Delivered, Revoked, Archived and Expired have no entry.
            transitionMap = new HashMap<Status, List<Status>>() {{
                put(Status.NotDelivered, Collections.singletonList(Status.InProcess));
                put(Status.InProcess, Arrays.asList(Status.NotDelivered, Status.Delivered));
            }};
        }

        /**
         * Staying in the same status always passes. Otherwise the target must be in this status's
         * list. For example, InProcess.transitionsTo(Delivered) is true,
         * NotDelivered.transitionsTo(Delivered) is false, and Revoked.transitionsTo(NotDelivered)
         * is false through the empty list. A null argument yields false.
         */
        public boolean transitionsTo(Status status) {
            return this == status ||
                    Optional.ofNullable(transitionMap.get(this))
                            .orElse(Collections.emptyList())
                            .contains(status);
        }

        /**
         * True only for NotDelivered and InProcess, the two statuses with map entries, so it must
         * be kept in step with transitionMap.
         */
        public boolean notFinal() {
            return transitionMap.containsKey(this);
        }

        /**
         * Field constraint requiring the field to equal one given status.
         */
        @Inherited @Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
        @Constraint(validatedBy = ShouldBe.Validator.class)
        public @interface ShouldBe {
            String message() default status_should_be_x;

            Status status();
            Class<?>[] groups() default {};
            Class<? extends Payload>[] payload() default {};

            /**
             * Plain identity check against the annotated status, so a null field fails this
             * constraint.
             */
            class Validator implements ConstraintValidator<ShouldBe, Status> {
                private Status expected;

                @Override
                public void initialize(ShouldBe constraintAnnotation) {
                    expected = constraintAnnotation.status();
                }

                @Override
                public boolean isValid(Status status, ConstraintValidatorContext context) {
                    return status == expected;
                }
            }
        }

        /**
         * Field constraint rejecting any of the listed statuses.
         */
        @Inherited @Documented @Retention(RetentionPolicy.RUNTIME) @Target(ElementType.FIELD)
        @Constraint(validatedBy = ShouldNotBe.Validator.class)
        public @interface ShouldNotBe {
            String message() default status_should_not_be_x;

            Status[] status();
            Class<?>[] groups() default {};
            Class<? extends Payload>[] payload() default {};

            /**
             * Only membership in the exclusion list fails, so a null field passes this constraint.
             */
            class Validator implements ConstraintValidator<ShouldNotBe, Status> {
                private List<Status> exclusions;

                @Override
                public void initialize(ShouldNotBe constraintAnnotation) {
                    exclusions = Arrays.asList(constraintAnnotation.status());
                }

                @Override
                public boolean isValid(Status status, ConstraintValidatorContext context) {
                    return !exclusions.contains(status);
                }
            }
        }
    }

    abstract class Specification {
        @NotNull public Patient patient;
        @NotNull(message = expirationdate_required) public LocalDate expirationDate;

        /**
         * Primitive, so an omitted value reads as false.
         */
        public boolean feedbackAllowed;
        @NotNull public Type type;
        public Product.Code productCode;

        public ExecutorViewer visibleToExecutor;
        public VisionOtherPrescribers visionOtherPrescribers;

        public Specification() {

        }

        /**
         * Shallow copy of every base field; the referenced objects are shared with the source
         * spec.
         */
        public Specification(Specification spec) {
            this.type = spec.type;
            this.patient = spec.patient;
            this.productCode = spec.productCode;
            this.expirationDate = spec.expirationDate;
            this.feedbackAllowed = spec.feedbackAllowed;
            this.visibleToExecutor = spec.visibleToExecutor;
            this.visionOtherPrescribers = spec.visionOtherPrescribers;
        }
    }

    /**
     * Concrete, mutable base for the Simple classes. Fields stay null (or false) until their
     * setters run, and no setter checks its argument.
     */
    class Abstract implements Prescription {
        private LocalDateTime creationDate;
        private LocalDate expirationDate;

        private VisionOtherPrescribers visionOtherPrescribers;
        private ExecutorViewer visibleToExecutors;
        private boolean feedbackAllowed;
        private Reservation reservation;
        private Actor.ID statusUpdater;
        private Prescriber prescriber;
        private Executor executor;
        private Patient patient;
        private Status status;
        private Type type;
        private RID rid;

        public void setRid(RID rid) {
            this.rid = rid;
        }

        /**
         * Fluent form of setRid that returns this; Encrypted.Simple relies on that for its cast.
         */
        public Abstract rid(RID rid) {
            setRid(rid);
            return this;
        }

        public void setPrescriber(Prescriber prescriber) {
            this.prescriber = prescriber;
        }

        public void setPatient(Patient patient) {
            this.patient = patient;
        }

        public void setCreationDate(LocalDateTime creationDate) {
            this.creationDate = creationDate;
        }

        public void setExpirationDate(LocalDate expirationDate) {
            this.expirationDate = expirationDate;
        }

        public void setFeedbackAllowed(boolean feedbackAllowed) {
            this.feedbackAllowed = feedbackAllowed;
        }

        public void setVisibleToExecutors(ExecutorViewer visibleToExecutors) {
            this.visibleToExecutors = visibleToExecutors;
        }

        public void setVisionOtherPrescribers(VisionOtherPrescribers visionOtherPrescribers) {
            this.visionOtherPrescribers = visionOtherPrescribers;
        }

        public void setReservation(Reservation reservation) {
            this.reservation = reservation;
        }

        public void setStatusUpdater(Actor.ID statusUpdater) {
            this.statusUpdater = statusUpdater;
        }

        public void setType(Type type) {
            this.type = type;
        }

        @Override public RID rid() {
            return rid;}
        @Override public Prescriber prescriber() {
            return prescriber;}
        @Override public Patient patient() {
            return patient;}
        @Override public Type type() {
            return type;}
        @Override public LocalDateTime creationDate() {
            return creationDate;}
        @Override public LocalDate expirationDate() {
            return expirationDate;}
        @Override public boolean feedbackAllowed() {
            return feedbackAllowed;}
        @Override public ExecutorViewer visibleToExecutors() {
            return visibleToExecutors;}
        @Override public VisionOtherPrescribers visionOtherPrescribers() {
            return visionOtherPrescribers;
        }
        @Override public Status status() {
            return status;}
        @Override public Actor.ID statusUpdater() {
            return statusUpdater;}
        @Override public Executor executor(){return executor;}
        /**
         * Stored nullable and wrapped on each call, so an unset reservation gives an empty
         * Optional.
         */
        @Override public Optional<Reservation> reservation(){return Optional.ofNullable(reservation);}

        public void setStatus(Status status) {
            this.status = status;
        }

        public void setExecutor(Executor executor) {
            this.executor = executor;
        }
    }

    /**
     * Decorator base: holds a fixed target and forwards each accessor to it, so a subclass
     * overrides only what it changes.
     */
    class Wrapper<T extends Prescription> implements Prescription {
        protected final T target;

        public Wrapper(T target) {
            this.target = target;
        }

        @Override public RID rid() {
            return target.rid();}
        @Override public Prescriber prescriber() {
            return target.prescriber();}
        @Override public Patient patient() {
            return target.patient();}
        @Override public Type type() {
            return target.type();}
        @Override public LocalDateTime creationDate() {
            return target.creationDate();}
        @Override public LocalDate expirationDate() {
            return target.expirationDate();}
        @Override public boolean feedbackAllowed() {
            return target.feedbackAllowed();}
        @Override public ExecutorViewer visibleToExecutors() {
            return target.visibleToExecutors();}
        @Override public VisionOtherPrescribers visionOtherPrescribers() {
            return target.visionOtherPrescribers();
        }
        @Override public Status status() {
            return target.status();}
        @Override public Actor.ID statusUpdater() {
            return target.statusUpdater();
        }
        @Override public Executor executor(){return target.executor();}
        @Override public Optional<Reservation> reservation(){return target.reservation();}
    }

    /**
     * Marker interface with no members.
     */
    interface Predicate {
    }

    /**
     * One process overload per owner kind. Java picks the overload from the argument's
     * compile-time type, so the same object passed through a broader type can reach a different
     * overload.
     */
    interface OnContent {
        void process(Patient.ID owner);
        void process(Executor.ID owner);
        void process(Executor.All owner);
        void process(PrescriberType owner);

        void process(Prescriber owner);
    }
}
