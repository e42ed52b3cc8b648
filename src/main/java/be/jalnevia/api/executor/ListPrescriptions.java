/*
 * Request for one page of a patient's prescriptions, optionally for a mandate holder, checked by
 * bean validation annotations. The Command answers with a PartialResult of Response entries.
 * Entries come in two forms: Encrypted carries ciphertext and a key, and PlainText carries the
 * content as a string. Each form has a field-backed Simple and a Wrapper that delegates to another
 * entry. Encrypted.Simple can produce a PlainText.Simple by copying its metadata, which ties the
 * encrypted listing to the plain one that PrescriptionService.Ciphering returns.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.PrescriptionContent;
import be.jalnevia.api.Registered;
import be.jalnevia.api.constraints.SSIN;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.series.Page;
import be.jalnevia.api.series.PartialResult;

import java8.util.function.Function;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

public class ListPrescriptions {

    /**
     * Required: a null patient fails validation with the message "required", and a set value must
     * pass the SSIN constraint.
     */
    @SSIN
    @NotNull(message = "required")
    public Patient.ID patient;
    /**
     * Optional because it has no NotNull, but when set it is held to the same SSIN constraint as
     * patient.
     */
    @SSIN
    public Patient.ID mandateHolder;

    /**
     * Defaults to the first page, so the no-arg and one-arg constructors request page one. The
     * three-arg constructor overwrites the default, and passing null there fails validation.
     */
    @Valid
    @NotNull(message = "required")
    public Page page = Page.first();

    /**
     * Goes through the deprecated one-arg constructor, so mandateHolder stays null and page stays
     * Page.first().
     */
    public static ListPrescriptions list(Patient.ID patient) {
        return new ListPrescriptions(patient);
    }

    public ListPrescriptions() {
    }

    @Deprecated
    public ListPrescriptions(Patient.ID patient) {
        this.patient = patient;
    }

    /**
     * Leaves mandateHolder null by passing null to the full constructor.
     */
    public ListPrescriptions(Patient.ID patient, Page page) {
        this(patient, null, page);
    }

    public ListPrescriptions(Patient.ID patient, Patient.ID mandateHolder, Page page) {
        this.patient = patient;
        this.mandateHolder = mandateHolder;
        this.page = page;
    }

    /**
     * Chainable, e.g. list(patient).mandateHolder(holder) asks for page one on behalf of holder.
     */
    public ListPrescriptions mandateHolder(Patient.ID mandateHolder) {
        this.mandateHolder = mandateHolder;
        return this;
    }

    public interface Command<Request extends ListPrescriptions, Response extends ListPrescriptions.Response> {
        PartialResult<Response> list(Request request);
    }

    public interface Response extends Registered {

        Prescription.Type type();

        Patient.ID patient();

        Prescriber.ID prescriber();

        LocalDateTime creationDate();

        LocalDate expirationDate();

        ExecutorViewer visibleTo();

        Prescription.Status status();

        boolean feedbackAllowed();

        interface Encrypted extends Response {

            byte[] encryptedPrescriptionContent();

            String encryptionKey();

            /**
             * Field-backed encrypted entry. The metadata comes from AbstractSimpleResponse, and
             * the ciphertext and key are set directly or through prescriptionContent.
             */
            class Simple extends AbstractSimpleResponse implements Encrypted {

                public byte[] encryptedPrescriptionContent;
                public String encryptionKey;

                /**
                 * Only the RID is set. The other metadata is null, feedbackAllowed is false and
                 * visibleTo is the all-viewers default, until the caller fills the fields.
                 */
                public static Encrypted.Simple response(Prescription.RID rid) {
                    Encrypted.Simple it = new Encrypted.Simple();
                    it.rid = rid;
                    return it;
                }

                /**
                 * Copies nothing: the returned PrescriptionWrapper reads each value from the
                 * prescription on every call.
                 */
                public static Encrypted response(Prescription.Encrypted target) {
                    return new PrescriptionWrapper(target);
                }

                @Override
                public byte[] encryptedPrescriptionContent() {
                    return encryptedPrescriptionContent;
                }

                @Override
                public String encryptionKey() {
                    return encryptionKey;
                }

                /**
                 * Stores the key as its toString text next to the raw bytes. A null argument, or a
                 * null key(), throws NullPointerException before any field changes.
                 */
                public Encrypted.Simple prescriptionContent(PrescriptionContent.Encrypted encryptedPrescriptionContent) {
                    this.encryptionKey = encryptedPrescriptionContent.key().toString();
                    this.encryptedPrescriptionContent = encryptedPrescriptionContent.bytes();
                    return this;
                }

                /**
                 * Leaves this entry unchanged and returns a new PlainText.Simple. That entry
                 * copies this entry's metadata through the copy constructor and then receives the
                 * given content. The encrypted bytes and key are not carried over.
                 */
                public PlainText.Simple prescriptionContent(String prescriptionContent) {
                    return new PlainText.Simple(this).prescriptionContent(prescriptionContent);
                }

            }

            /**
             * Delegates every accessor to target, so a subclass can override only the values it
             * wants to change.
             */
            class Wrapper extends AbstractWrapper<Encrypted> implements Encrypted {

                public Wrapper(Encrypted target) {
                    super(target);
                }

                @Override
                public byte[] encryptedPrescriptionContent() {
                    return target.encryptedPrescriptionContent();
                }

                @Override
                public String encryptionKey() {
                    return target.encryptionKey();
                }

            }

        }

        interface PlainText extends Response {

            String prescriptionContent();

            class Simple extends AbstractSimpleResponse implements PlainText {

                public String prescriptionContent;

                /**
                 * The only constructor takes an Encrypted source, so a plain entry is always built
                 * from an encrypted one's metadata, with its content set afterwards.
                 */
                public Simple(Encrypted from) {
                    super(from);
                }

                @Override
                public String prescriptionContent() {
                    return prescriptionContent;
                }

                public PlainText.Simple prescriptionContent(String prescriptionContent) {
                    this.prescriptionContent = prescriptionContent;
                    return this;
                }

                /**
                 * Gives a java8.util Function that maps an entry to its content, for use in a
                 * stream map over plain entries. A null entry throws NullPointerException.
                 */
                public static Function<PlainText, String> toContent() {
                    return new Function<PlainText, String>() {
                        @Override
                        public String apply(PlainText it) {
                            return it.prescriptionContent();
                        }
                    };
                }

            }

            class Wrapper extends AbstractWrapper<PlainText> implements PlainText {

                public Wrapper(Response.PlainText target) {
                    super(target);
                }

                @Override
                public String prescriptionContent() {
                    return target.prescriptionContent();
                }

            }

        }

        /**
         * Forwards the nine accessors shared by both forms to target, and subclasses add the
         * form-specific ones. target is final and package-visible, so subclasses read it directly.
         * A null target fails with NullPointerException on the first accessor call.
         */
        abstract class AbstractWrapper<T extends Response> implements Response {

            final T target;

            public AbstractWrapper(T target) {
                this.target = target;
            }

            @Override
            public Prescription.RID rid() {
                return target.rid();
            }

            @Override
            public Prescription.Type type() {
                return target.type();
            }

            @Override
            public Patient.ID patient() {
                return target.patient();
            }

            @Override
            public Prescriber.ID prescriber() {
                return target.prescriber();
            }

            @Override
            public LocalDateTime creationDate() {
                return target.creationDate();
            }

            @Override
            public LocalDate expirationDate() {
                return target.expirationDate();
            }

            @Override
            public ExecutorViewer visibleTo() {
                return target.visibleTo();
            }

            @Override
            public Prescription.Status status() {
                return target.status();
            }

            @Override
            public boolean feedbackAllowed() {
                return target.feedbackAllowed();
            }
        }

    }
}
