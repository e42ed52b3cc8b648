/*
 * Decorates a ciphering prescription service so that the content of listed prescriptions is read
 * in parallel on a shared pool of ten threads before the caller sees it. Each list overload gets a
 * page from the target, then hands back a partial result whose stream replaces every item with a
 * prefetched wrapper. Each wrapper reads prescriptionContent once in its constructor, on a pool
 * thread, and keeps either the text or the Cipher.Undecipherable it threw. prefetch submits all
 * items first and then waits on the futures in order, so items keep their source order. Any other
 * failure from a task reaches the consumer as a RuntimeException.
 */
package be.jalnevia.api;

import be.jalnevia.api.crypto.Cipher;
import be.jalnevia.api.series.PartialResult;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import java8.util.function.Function;
import java8.util.function.Functions;
import java8.util.function.Supplier;
import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

public class PrefetchingPrescriptionService extends PrescriptionService.Ciphering.Simplified.Wrapper {


    /**
     * Static, so every instance and every listing share the same ten threads; further tasks wait
     * in the pool's unbounded queue until a thread is free.
     */
    private static final ExecutorService threadpool = Executors.newFixedThreadPool(10);

    public PrefetchingPrescriptionService(PrescriptionService.Ciphering.Simplified target) {
        super(target);
    }

    @Override
    public be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> list(be.jalnevia.api.prescriber.ListPrescriptions request) {
        final be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> result = super.list(request);
        // Unlike the other two overloads, this one fetches through super.list and passes the
        // result to wrap together with a supplier; the identity map only widens the item type from
        // the wrapper class back to PlainText.
        return be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple.wrap(
                result,
                new Supplier<PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText>>() {
                    @Override
                    public PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> get() {
                        // Each get() starts a fresh round of deciphering over result's stream.
                        // hasMore is copied from result unchanged.
                        return PartialResult.Simple.of(PrefetchedListPrescriptionsAsPrescriberItem.stream(result))
                                .hasMore(result.hasMore()).map(Functions.<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText>identity());
                    }
                });
    }

    @Override
    public PartialResult<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText> list(final be.jalnevia.api.executor.ListPrescriptions request) {
        // The listing call runs here, so its hasMore is known. Every get() deciphers again.
        final PartialResult<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText> result = target.list(request);
        // The page request runs once here, but the supplier is called on each stream request, so
        // reading the stream twice submits every item to the pool twice.
        return PartialResult.Simple.of(new Supplier<Stream<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText>>() {
            @Override
            public Stream<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText> get() {
                // Each wrapper is constructed inside a pool task, so the content read happens off
                // the caller's thread.
                return prefetch(result.stream(), new Function<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText, be.jalnevia.api.executor.ListPrescriptions.Response.PlainText>() {
                    @Override
                    public be.jalnevia.api.executor.ListPrescriptions.Response.PlainText apply(be.jalnevia.api.executor.ListPrescriptions.Response.PlainText plainText) {
                        return new PrefetchedListPrescriptionsAsExecutorItem(plainText);
                    }
                });
            }
        }).hasMore(result.hasMore());
    }

    @Override
    public PartialResult<be.jalnevia.api.patient.ListPrescriptions.Response.PlainText> list(final be.jalnevia.api.patient.ListPrescriptions request) {
        // Same shape as the executor overload: the page and its hasMore are taken now, and items
        // are read in parallel each time the stream is requested.
        final PartialResult<be.jalnevia.api.patient.ListPrescriptions.Response.PlainText> result = target.list(request);
        return PartialResult.Simple.of(new Supplier<Stream<be.jalnevia.api.patient.ListPrescriptions.Response.PlainText>>() {
            @Override
            public Stream<be.jalnevia.api.patient.ListPrescriptions.Response.PlainText> get() {
                return prefetch(result.stream(), new Function<be.jalnevia.api.patient.ListPrescriptions.Response.PlainText, be.jalnevia.api.patient.ListPrescriptions.Response.PlainText>() {
                    @Override
                    public be.jalnevia.api.patient.ListPrescriptions.Response.PlainText apply(be.jalnevia.api.patient.ListPrescriptions.Response.PlainText plainText) {
                        return new PrefetchedListPrescriptionsAsPatientItem(plainText);
                    }
                });
            }
        }).hasMore(result.hasMore());
    }

    // Collecting into a list submits every transformation to the pool before any result is awaited.
    private static <F, T> Stream<T> prefetch(Stream<F> stream, Function<F, T> transformer) {
        // The second stream yields results in submission order, blocking on each future in turn.
        // With three items taking 3, 1 and 2 seconds, the first arrives after about 3 seconds and
        // the other two at once, instead of 6 seconds one by one.
        return StreamSupport.stream(stream
                .map(toFuture(transformer))
                .collect(Collectors.toList()))
                .map(new Function<Future<T>, T>() {
                    @Override
                    public T apply(Future<T> future) {
                        // Both checked exceptions are wrapped unchecked because Function.apply
                        // cannot declare them. The wrappers catch Cipher.Undecipherable
                        // themselves, so an ExecutionException here carries some other exception
                        // thrown by the transformer.
                        try {
                            return future.get();
                        } catch (InterruptedException e) {
                            throw new RuntimeException(e);
                        } catch (ExecutionException e) {
                            throw new RuntimeException(e);
                        }
                    }
                });
    }

    /**
     * Makes each application submit the call to the shared pool and return its future at once; the
     * item is captured as a final parameter so the Callable can reach it.
     */
    private static <F, T> Function<F, Future<T>> toFuture(final Function<F, T> factory) {
        return new Function<F, Future<T>>() {
            @Override
            public Future<T> apply(final F prescription) {
                return threadpool.submit(new Callable<T>() {
                    @Override
                    public T call() throws Exception {
                        return factory.apply(prescription);
                    }
                });
            }
        };
    }

    /**
     * Holds a snapshot of one item's content taken at construction, so later calls to
     * prescriptionContent return the stored value or error without reading the target again.
     */
    private static class PrefetchedListPrescriptionsAsPrescriberItem extends be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText.Wrapper {

        /**
         * Stays set when reading fails but is never returned then, because prescriptionContent
         * throws first.
         */
        private String prescriptionContent = "non decipherable";
        /**
         * Non-null only when reading failed; the same exception instance is rethrown on every
         * call.
         */
        private Cipher.Undecipherable exception;

        public PrefetchedListPrescriptionsAsPrescriberItem(be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText target) {
            super(target);
            try {
                this.prescriptionContent = target.prescriptionContent();
            } catch (Cipher.Undecipherable exception) {
                this.exception = exception;
            }
        }

        @Override
        public String prescriptionContent() {
            // The error is raised on the caller's thread when content is asked for, not while the
            // stream is being consumed.
            if (exception != null) throw exception;
            return prescriptionContent;
        }

        /**
         * Returns a supplier rather than a stream, so each get() takes target.stream() again and
         * submits a fresh batch of tasks.
         */
        public static Supplier<Stream<PrefetchedListPrescriptionsAsPrescriberItem>> stream(final be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> target) {
            return new Supplier<Stream<PrefetchedListPrescriptionsAsPrescriberItem>>() {
                @Override
                public Stream<PrefetchedListPrescriptionsAsPrescriberItem> get() {
                    return prefetch(target.stream(), PrefetchedListPrescriptionsAsPrescriberItem.wrap());
                }
            };
        }

        /**
         * Wraps the constructor as a Function so it can be passed to prefetch.
         */
        public static Function<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText, PrefetchedListPrescriptionsAsPrescriberItem> wrap() {
            return new Function<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText, PrefetchedListPrescriptionsAsPrescriberItem>() {
                @Override
                public PrefetchedListPrescriptionsAsPrescriberItem apply(be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText plainText) {
                    return new PrefetchedListPrescriptionsAsPrescriberItem(plainText);
                }
            };
        }
    }

    /**
     * Same snapshot behaviour as the prescriber item, for the executor listing type; it needs no
     * stream or wrap helpers because the executor overload builds its function inline.
     */
    private static class PrefetchedListPrescriptionsAsExecutorItem extends be.jalnevia.api.executor.ListPrescriptions.Response.PlainText.Wrapper {

        private String prescriptionContent = "non decipherable";
        private Cipher.Undecipherable exception;

        public PrefetchedListPrescriptionsAsExecutorItem(be.jalnevia.api.executor.ListPrescriptions.Response.PlainText target) {
            super(target);
            try {
                this.prescriptionContent = target.prescriptionContent();
            } catch (Cipher.Undecipherable exception) {
                this.exception = exception;
            }
        }

        @Override
        public String prescriptionContent() {
            if (exception != null) throw exception;
            return prescriptionContent;
        }
    }

    /**
     * Same snapshot behaviour for the patient listing type, built by the inline function in the
     * patient overload.
     */
    private static class PrefetchedListPrescriptionsAsPatientItem extends be.jalnevia.api.patient.ListPrescriptions.Response.PlainText.Wrapper {

        private String prescriptionContent = "non decipherable";
        private Cipher.Undecipherable exception;

        public PrefetchedListPrescriptionsAsPatientItem(be.jalnevia.api.patient.ListPrescriptions.Response.PlainText target) {
            super(target);
            try {
                this.prescriptionContent = target.prescriptionContent();
            } catch (Cipher.Undecipherable exception) {
                this.exception = exception;
            }
        }

        @Override
        public String prescriptionContent() {
            if (exception != null) throw exception;
            return prescriptionContent;
        }
    }
}
