/*
 * Defines the request for listing a patient's prescriptions (filters, window and sort keys) and
 * the response shapes a listing returns. A Command takes the request and yields a PartialResult,
 * whose Simple class adds a hasHidden flag on top of a series result it delegates to. Responses
 * come in plain-text and encrypted forms. The Simple classes keep their values in public fields
 * filled through fluent setters, while the Wrapper classes forward every accessor to another
 * response. Encrypted.Simple can produce a PlainText.Simple that carries the shared fields across.
 */
package be.jalnevia.api.prescriber;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.PrescriptionContent;
import be.jalnevia.api.Registered;
import be.jalnevia.api.constraints.SSIN;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.projections.SearchResult;
import be.jalnevia.api.series.SortedBy;
import be.jalnevia.api.series.Window;
import be.jalnevia.api.time.LocalDateRange;

import java.util.List;

import java8.util.function.Function;
import java8.util.function.Functions;
import java8.util.function.Supplier;
import java8.util.stream.Collectors;
import java8.util.stream.RefStreams;
import java8.util.stream.Stream;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

import org.threeten.bp.LocalDate;

public class ListPrescriptions {
    /**
     * Bean validation rejects a missing patient with the message key "required", applies the SSIN
     * constraint, and cascades into the ID itself.
     */
    @SSIN @Valid @NotNull(message = "required")
    public Patient.ID patient;
    public Prescription.Status[] status;
    public LocalDateRange between;
    public LocalDateRange expiringBetween;
    public Prescriber.ID prescriberId;

    @Valid
    public Window window = Window.offset(0);

    /**
     * Null until the first key is added; sortedBy(...) keeps it ordered with the most recently
     * added key first.
     */
    public SortedBy<Prescription.Attribute>[] sortedBy;

    /**
     * Prepends the given key to the existing ones and returns this for chaining. It builds a
     * one-element stream of the new key, followed by a stream of the old array, or an empty stream
     * when the array is null. It then flattens the two and copies the resulting list back into an
     * array. Example: with sortedBy = [b], sortedBy(a) gives [a, b], and on a fresh request it
     * gives [a]. Calling sortedBy(x) and then sortedBy(y) therefore leaves [y, x].
     */
    public ListPrescriptions sortedBy(SortedBy<Prescription.Attribute> sortedBy) {
        this.sortedBy = (SortedBy[]) ((List) RefStreams.of(new Stream[]{
                RefStreams.of(sortedBy),
                this.sortedBy == null ? RefStreams.empty() : RefStreams.of(this.sortedBy)
        }).flatMap((Function) Functions.identity()).collect(Collectors.toList())).toArray(new SortedBy[0]);
        return this;
    }

    /**
     * Adds a hasHidden flag on top of the series partial result.
     */
    public interface PartialResult<T extends Response> extends be.jalnevia.api.series.PartialResult<T> {
        boolean hasHidden();

        /**
         * Delegates the series methods to a wrapped result through the Wrapper base and keeps the
         * hidden flag itself; the flag starts false.
         */
        class Simple<T extends Response> extends be.jalnevia.api.series.PartialResult.Wrapper<T> implements PartialResult<T> {
            private boolean hidden;

            /**
             * The flag is not taken from target here, because a plain series result has none; it
             * stays false until hasHidden(true) is called.
             */
            public static <T extends Response> PartialResult.Simple<T> wrap(be.jalnevia.api.series.PartialResult<T> target) {
                return new PartialResult.Simple<>(target);
            }

            /**
             * Builds the delegate from factory rather than from target; target only supplies its
             * hasHidden value.
             */
            public static <T extends Response> PartialResult.Simple<T> wrap(PartialResult<T> target, Supplier<be.jalnevia.api.series.PartialResult<T>> factory) {
                return new PartialResult.Simple<>(target, factory);
            }

            public Simple(be.jalnevia.api.series.PartialResult<T> target) {
                super(target);
            }

            /**
             * super must run first, so the factory is called before the flag is copied; target
             * itself is never delegated to.
             */
            public Simple(PartialResult<T> target, Supplier<be.jalnevia.api.series.PartialResult<T>> factory) {
                super(factory.get());
                hasHidden(target.hasHidden());
            }

            @Override
            public boolean hasHidden() {
                return hidden;
            }

            /**
             * Fluent setter; returns this so it can chain after wrap(...).
             */
            public PartialResult.Simple<T> hasHidden(boolean it) {
                this.hidden = it;
                return this;
            }
        }
    }

    /**
     * Accessors shared by every listed prescription, whichever form its content takes; rid() comes
     * from Registered.
     */
    public interface Response extends Registered {
        Prescription.Status status();

        SearchResult.Prescriber prescriber();

        LocalDate creationDate();

        LocalDate expirationDate();

        VisionOtherPrescribers visionOtherPrescribers();

        interface PlainText extends Response {
            String prescriptionContent();

            class Simple extends AbstractSimpleResponse implements PlainText {
                public String prescriptionContent;

                /**
                 * Creates a response carrying only rid; every other field stays null until set
                 * through the public fields or setters.
                 */
                public static PlainText.Simple response(Prescription.RID rid) {
                    PlainText.Simple it = new PlainText.Simple();
                    it.rid = rid;
                    return it;
                }

                /**
                 * Only reachable through response(rid) inside this class, so outside code uses
                 * that or the copying constructor.
                 */
                private Simple() {}

                /**
                 * Copies the shared fields from an encrypted response; the plain content stays
                 * null for the caller to set.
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
                 * Same effect as prescriptionContent(String): both set the one field and return
                 * this.
                 */
                public PlainText.Simple content(String prescriptionContent) {
                    this.prescriptionContent = prescriptionContent;
                    return this;
                }

                /**
                 * Extracts the text from any PlainText, for mapping a stream or list of responses
                 * to their contents.
                 */
                public static Function<PlainText, String> toPrescriptionContent() {
                    return new Function<PlainText, String>() {
                        @Override
                        public String apply(PlainText it) {
                            return it.prescriptionContent();
                        }};
                }
            }

            class Wrapper extends AbstractWrapper<PlainText> implements PlainText {
                public Wrapper(PlainText target) {
                    super(target);
                }

                @Override
                public String prescriptionContent() {
                    return target.prescriptionContent();
                }
            }
        }

        interface Encrypted extends Response {
            byte[] encryptedPrescriptionContent();

            String encryptionKey();

            class Simple extends AbstractSimpleResponse implements Encrypted {
                public byte[] encryptedPrescriptionContent;
                public String encryptionKey;

                /**
                 * Like PlainText.Simple.response, sets only rid; content, key and the shared
                 * fields start null.
                 */
                public static Encrypted.Simple response(Prescription.RID rid) {
                    Encrypted.Simple it = new Encrypted.Simple();
                    it.rid = rid;
                    return it;
                }

                /**
                 * Returns a live view over the prescription, not a Simple: each accessor reads
                 * from the prescription when it is called.
                 */
                public static Encrypted wrapper(Prescription.Encrypted prescription) {
                    return new PrescriptionWrapper.Encrypted(prescription);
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
                 * Stores the key in its string form and the content bytes, both taken from the one
                 * encrypted value, then returns this.
                 */
                public Encrypted.Simple prescriptionContent(PrescriptionContent.Encrypted encrypted) {
                    encryptionKey = encrypted.key().toString();
                    encryptedPrescriptionContent = encrypted.bytes();
                    return this;
                }

                /**
                 * Leaves this object unchanged and returns a new PlainText.Simple with this
                 * response's shared fields and the given text; the encrypted bytes and key are not
                 * carried over.
                 */
                public PlainText.Simple prescriptionContent(String prescriptionContent) {
                    return new PlainText.Simple(this).prescriptionContent(prescriptionContent);
                }
            }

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

        /**
         * Base for typed wrappers: keeps the target under its own type T, so subclasses can call
         * T's extra accessors, and forwards the six shared accessors to it.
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
            public LocalDate creationDate() {
                return target.creationDate();
            }

            @Override
            public LocalDate expirationDate() {
                return target.expirationDate();
            }

            @Override
            public Prescription.Status status() {
                return target.status();
            }

            @Override
            public SearchResult.Prescriber prescriber() {
                return target.prescriber();
            }

            @Override
            public VisionOtherPrescribers visionOtherPrescribers() {
                return target.visionOtherPrescribers();
            }
        }

        /**
         * Holds the shared values in public fields that the accessors return as they are;
         * subclasses add their content fields.
         */
        abstract class AbstractSimpleResponse implements Response {
            public Prescription.RID rid;
            public SearchResult.Prescriber prescriber;
            public Prescription.Status status;
            public LocalDate creationDate;
            public LocalDate expirationDate;
            public VisionOtherPrescribers visionOtherPrescribers;

            public AbstractSimpleResponse() {}

            /**
             * Reads each accessor of from once, so values changed behind from afterwards are not
             * reflected here.
             */
            public AbstractSimpleResponse(Response from) {
                visionOtherPrescribers = from.visionOtherPrescribers();
                expirationDate = from.expirationDate();
                creationDate = from.creationDate();
                prescriber = from.prescriber();
                status = from.status();
                rid = from.rid();
            }

            @Override
            public Prescription.RID rid() {
                return rid;
            }

            @Override
            public Prescription.Status status() {
                return status;
            }

            @Override
            public SearchResult.Prescriber prescriber() {
                return prescriber;
            }

            @Override
            public LocalDate creationDate() {
                return creationDate;
            }

            @Override
            public LocalDate expirationDate() {
                return expirationDate;
            }

            @Override
            public VisionOtherPrescribers visionOtherPrescribers() {
                return visionOtherPrescribers;
            }
        }

        /**
         * Concrete forwarding response over any Response; unlike AbstractWrapper, its target is
         * typed only as Response.
         */
        class Wrapper implements Response {
            protected final Response target;

            public Wrapper(Response target) {
                this.target = target;
            }

            @Override
            public Prescription.RID rid() {
                return target.rid();
            }

            @Override
            public Prescription.Status status() {
                return target.status();
            }

            @Override
            public SearchResult.Prescriber prescriber() {
                return target.prescriber();
            }

            @Override
            public LocalDate creationDate() {
                return target.creationDate();
            }

            @Override
            public LocalDate expirationDate() {
                return target.expirationDate();
            }

            @Override
            public VisionOtherPrescribers visionOtherPrescribers() {
                return target.visionOtherPrescribers();
            }
        }
    }

    /**
     * Implementations fix the concrete request and response types; the result is a partial series
     * that also carries the hidden flag.
     */
    public interface Command<Request extends ListPrescriptions, Response extends ListPrescriptions.Response> {
        PartialResult<Response> list(Request request);
    }
}
