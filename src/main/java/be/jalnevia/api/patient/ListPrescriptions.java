/*
 * Defines the request for listing prescriptions and the response shapes returned for each
 * prescription. A request carries a page, an optional reservation filter and sort keys, and a
 * Command turns it into a PartialResult of responses. Each response is either Encrypted, exposing
 * ciphertext and key, or PlainText, exposing the content; each has a field-backed Simple form
 * built on AbstractSimpleResponse and a Wrapper form that delegates to another response. An
 * Encrypted.Simple becomes a PlainText.Simple when decrypted text is passed to
 * prescriptionContent(String), which copies the shared fields into a new object.
 */
package be.jalnevia.api.patient;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.PrescriptionContent;
import be.jalnevia.api.Registered;
import be.jalnevia.api.executor.Executor;
import be.jalnevia.api.executor.ExecutorViewer;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.prescriber.VisionOtherPrescribers;
import be.jalnevia.api.reservation.ContactPreference;
import be.jalnevia.api.reservation.Reserved;
import be.jalnevia.api.series.Page;
import be.jalnevia.api.series.PartialResult;
import be.jalnevia.api.series.SortedBy;

import java8.util.Optional;
import java8.util.function.Function;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

public class ListPrescriptions {

    @Valid
    @NotNull(message = "required")
    public Page page = Page.first();
    /**
     * Left null unless given; neither reserved nor sortedBy carries a validation annotation.
     */
    public Reserved reserved;
    public SortedBy<Prescription.Attribute>[] sortedBy;

    public ListPrescriptions() {
    }

    public ListPrescriptions(Page page) {
        this.page = page;
    }

    /**
     * Field initializers run before the constructor body, so this constructor and the sortedBy one
     * keep page at Page.first().
     */
    public ListPrescriptions(Reserved reserved) {
        this.reserved = reserved;
    }

    public ListPrescriptions(SortedBy<Prescription.Attribute>[] sortedBy) {
        this.sortedBy = sortedBy;
    }

    /**
     * Unlike the single-argument constructors, this one replaces the default page, so passing a
     * null page here fails validation.
     */
    public ListPrescriptions(Page page, Reserved reserved,SortedBy<Prescription.Attribute>[] sortedBy) {
        this.reserved = reserved;
        this.page = page;
        this.sortedBy = sortedBy;
    }

    public interface Response extends Registered {

        Prescription.Type type();

        Patient.ID patient();

        Prescriber.ID prescriber();

        LocalDate expirationDate();

        LocalDateTime creationDate();

        ExecutorViewer visibleToExecutors();

        VisionOtherPrescribers visionOtherPrescribers();

        Prescription.Status status();

        boolean feedbackAllowed();

        Optional<Reservation> reservation();

        /**
         * Reservation details shown alongside a listed prescription; ReservationWrapper adapts the
         * reservation domain object to this view and Simple holds the values in fields.
         */
        interface Reservation {

            Executor.ID executorId();

            be.jalnevia.api.reservation.Reservation.Status status();

            LocalDateTime creationDateTime();

            boolean hasUpdates();

            String feedbackToPatient();

            String email();

            String phoneNumber();

            ContactPreference contactPreference();

            class Simple implements Reservation {

                public Executor.ID executorId;
                public be.jalnevia.api.reservation.Reservation.Status status;
                public LocalDateTime creationDateTime;
                public boolean hasUpdates;
                public String feedbackToPatient;
                public String email;
                public String phoneNumber;
                public ContactPreference contactPreference;

                @Override
                public Executor.ID executorId() {
                    return executorId;
                }

                @Override
                public be.jalnevia.api.reservation.Reservation.Status status() {
                    return status;
                }

                @Override
                public LocalDateTime creationDateTime() {
                    return creationDateTime;
                }

                @Override
                public boolean hasUpdates() {
                    return hasUpdates;
                }

                @Override
                public String feedbackToPatient() {
                    return feedbackToPatient;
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
            }

        }

        /**
         * Response whose content is still encrypted, carried as bytes together with the key as a
         * string.
         */
        interface Encrypted extends Response {

            byte[] encryptedPrescriptionContent();

            String encryptionKey();

            class Wrapper extends AbstractWrapper<Response.Encrypted> implements Response.Encrypted {

                public Wrapper(Response.Encrypted target) {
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

            /**
             * Field-backed encrypted response; its static factories return either a nearly blank
             * instance or a live view over a domain prescription.
             */
            class Simple extends AbstractSimpleResponse implements Response.Encrypted {

                public byte[] encryptedPrescriptionContent;
                public String encryptionKey;


                /**
                 * Sets only rid, so the other fields keep their defaults: visibleToExecutors is
                 * AllViewer.all(), visionOtherPrescribers is OPEN, feedbackAllowed is false and
                 * the rest, reservation included, are null.
                 */
                public static Response.Encrypted.Simple response(Prescription.RID rid) {
                    Response.Encrypted.Simple it = new Response.Encrypted.Simple();
                    it.rid = rid;
                    return it;
                }

                /**
                 * Returns a PrescriptionWrapper rather than a Simple, so each accessor reads the
                 * given prescription at call time instead of copying it.
                 */
                static public Response.Encrypted response(Prescription.Encrypted encrypted) {
                    return new PrescriptionWrapper(encrypted);
                }

                @Override
                public byte[] encryptedPrescriptionContent() {
                    return this.encryptedPrescriptionContent;
                }

                @Override
                public String encryptionKey() {
                    return this.encryptionKey;
                }


                /**
                 * Stores the key in its toString() form and the content bytes as returned, then
                 * returns this for chaining.
                 */
                public Response.Encrypted.Simple prescriptionContent(PrescriptionContent.Encrypted it) {
                    this.encryptionKey = it.key().toString();
                    this.encryptedPrescriptionContent = it.bytes();
                    return this;
                }

                /**
                 * Leaves this object unchanged and builds a new PlainText.Simple from its shared
                 * fields; the encrypted bytes and key are not carried over because
                 * PlainText.Simple has no fields for them.
                 */
                public Response.PlainText.Simple prescriptionContent(String prescriptionContent) {
                    return new Response.PlainText.Simple(this).prescriptionContent(prescriptionContent);
                }

            }

        }


        interface PlainText extends Response {

            String prescriptionContent();


            /**
             * Wraps a PlainText response; the shared accessors come from AbstractWrapper, and only
             * the content is delegated here.
             */
            class Wrapper extends AbstractWrapper<Response.PlainText> implements Response.PlainText {
                public Wrapper(Response.PlainText target) {
                    super(target);
                }

                @Override
                public String prescriptionContent() {
                    return target.prescriptionContent();
                }
            }

            class Simple extends AbstractSimpleResponse implements Response.PlainText {

                public String prescriptionContent;

                /**
                 * This is the only constructor, so a PlainText.Simple always starts from an
                 * Encrypted response's fields; its content stays null until
                 * prescriptionContent(String) is called.
                 */
                public Simple(Response.Encrypted from) {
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
                 * Creates a new Function on each call that reads prescriptionContent() from any
                 * PlainText, for use with java8.util mapping calls.
                 */
                public static Function<PlainText, String> toPrescriptionContent() {
                    return new Function<PlainText, String>() {
                        @Override
                        public String apply(PlainText it) {
                            return it.prescriptionContent();
                        }
                    };
                }
            }

        }

        /**
         * Delegates the common Response accessors to target on each call, so the format-specific
         * Wrapper subclasses only add their own accessors.
         */
        abstract class AbstractWrapper<T extends Response> implements Response {

            /**
             * Package-visible and final so the nested Wrapper subclasses can read it; it is set
             * once, in the constructor.
             */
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
            public ExecutorViewer visibleToExecutors() {
                return target.visibleToExecutors();
            }

            @Override
            public VisionOtherPrescribers visionOtherPrescribers() {
                return target.visionOtherPrescribers();
            }

            @Override
            public Prescription.Status status() {
                return target.status();
            }

            @Override
            public boolean feedbackAllowed() {
                return target.feedbackAllowed();
            }

            @Override
            public Optional<Reservation> reservation() {
                return target.reservation();
            }

        }

    }

    /**
     * Generic over request and response types, so an implementation can, for example, return
     * Encrypted responses for its own subtype of ListPrescriptions.
     */
    public interface Command<Request extends ListPrescriptions,
            Response extends ListPrescriptions.Response> {

        PartialResult<Response> list(Request request);
    }

}
