/*
 * Models a result that may be incomplete: its items come as a stream or list, and hasMore reports
 * whether further items exist beyond them. Simple builds a fresh stream from a supplier on each
 * read, so filter and map return new lazy results without consuming the source. Wrapper delegates
 * each call to another result, and buffered snapshots a result into memory.
 */
package be.jalnevia.api.series;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.function.Supplier;
import java8.util.stream.Collector;
import java8.util.stream.Collectors;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

public interface PartialResult<T> {

    Stream<T> stream();

    List<T> list();

    boolean hasMore();

    PartialResult<T> filter(Predicate<? super T> filter);

    <C> PartialResult<C> map(Function<? super T, ? extends C> mapper);

    <R, A> R collect(Collector<? super T, A, R> collector);

    public static class Simple<T> implements PartialResult<T> {
        /**
         * Called again on every stream(), list() or collect() call, so the result can be read more
         * than once provided the supplier returns a fresh stream each time.
         */
        private final Supplier<Stream<T>> supplier;
        /**
         * Stays false until hasMore(boolean) sets it.
         */
        private boolean hasMore;

        public static <T> Simple<T> of(Supplier<Stream<T>> supplier) {
            return new Simple<T>(supplier);
        }

        @SafeVarargs
        public static <T> Simple<T> of(T... values) {
                    return new Simple<T>(new Supplier<Stream<T>>() {
                        @Override
                        public Stream<T> get() {
                            // The varargs array is captured, so each new stream reads the array's
                            // current contents.
                            return StreamSupport.stream(Arrays.asList(values));
                        }
                    });
        }

        public static <T> PartialResult<T> empty() {
            return new Simple<T>(new Supplier<Stream<T>>() {
                @Override
                public Stream<T> get() {
                    return StreamSupport.stream(Collections.<T> emptyList());
                }
            });
        }

        /**
         * Drains the source stream once and keeps the items in a list, so the returned result
         * replays them without calling the source's supplier again; hasMore is copied at this
         * moment.
         */
        public static <T> PartialResult<T> buffered(PartialResult<T> result) {
            final List<T> buffer = result.stream().collect(Collectors.<T>toList());
            return of(new Supplier<Stream<T>>() {
                @Override
                public Stream<T> get() {
                    return StreamSupport.stream(buffer);
                }
            }).hasMore(result.hasMore());
        }

        public Simple(Supplier<Stream<T>> supplier) {
            this.supplier = supplier; 
        }

        /**
         * Mutates this instance and returns it, so the factories here can chain it directly after
         * of(...).
         */
        public PartialResult<T> hasMore(boolean hasMore) {
            this.hasMore = hasMore;
            return this;
        }

        @Override
        public Stream<T> stream() {
            return supplier.get();
        }

        @Override
        public List<T> list() {
            return supplier.get().collect(Collectors.<T>toList());
        }

        @Override
        public boolean hasMore() {
            return hasMore;
        }

        /**
         * Lazy: the mapper runs again on each new stream, and hasMore is copied now, so later
         * hasMore(...) calls on this result do not reach the mapped one.
         */
        @Override
        public <C> PartialResult<C> map(final Function<? super T, ? extends C> mapper) {
            return of(new Supplier<Stream<C>>() {
                @Override
                public Stream<C> get() {
                    return stream().map(mapper);
                }
            }).hasMore(this.hasMore);
        }

        @Override
        public PartialResult<T> filter(final Predicate<? super T> filter) {
            return of(new Supplier<Stream<T>>() {
                @Override
                public Stream<T> get() {
                    return stream().filter(filter);
                }
            }).hasMore(this.hasMore);
        }

        @Override
        public <R, A> R collect(Collector<? super T, A, R> collector) {
            return stream().collect(collector);
        }
    }

    /**
     * Forwards each call to the target result, reading its stream and hasMore afresh every time.
     */
    public static class Wrapper<T> implements PartialResult<T> {

        private final PartialResult<T> target;

        public Wrapper(PartialResult<T> target) {
            this.target = target;
        }

        @Override
        public Stream<T> stream() {
            return target.stream();
        }

        @Override
        public List<T> list() {
            return target.stream().collect(Collectors.<T>toList());
        }

        @Override
        public boolean hasMore() {
            return target.hasMore();
        }

        /**
         * As in Simple, the new result is lazy over this wrapper's stream, but it takes the
         * target's hasMore value as it stands at this call.
         */
        @Override
        public PartialResult<T> filter(final Predicate<? super T> filter) {
            return Simple.of(new Supplier<Stream<T>>() {
                @Override
                public Stream<T> get() {
                    return Wrapper.this.stream().filter(filter);
                }
            }).hasMore(this.hasMore());
        }

        @Override
        public <C> PartialResult<C> map(final Function<? super T, ? extends C> mapper) {
            return Simple.of(new Supplier<Stream<C>>() {
                @Override
                public Stream<C> get() {
                    return Wrapper.this.stream().map(mapper);
                }
            }).hasMore(this.hasMore());
        }

        @Override
        public <R, A> R collect(Collector<? super T, A, R> collector) {
            return stream().collect(collector);
        }
    }
}
