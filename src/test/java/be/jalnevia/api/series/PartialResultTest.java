/*
 * Checks PartialResult.Simple: map and filter change the items but keep the hasMore flag, an empty
 * result has no items and no more, and buffered reads a supplier-backed source once however often
 * its list is read.
 */
package be.jalnevia.api.series;

import java.util.concurrent.atomic.AtomicInteger;

import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.function.Supplier;
import java8.util.stream.RefStreams;
import java8.util.stream.Stream;

import org.junit.jupiter.api.Test;

import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class PartialResultTest {

    @Test
    public void mapAndFilter_carryHasMore() {
        // Three items, marked as having more beyond them.
        PartialResult<Integer> result = PartialResult.Simple.of(1, 2, 3).hasMore(true);

        PartialResult<Integer> doubled = result.map(new Function<Integer, Integer>() {
            @Override
            public Integer apply(Integer it) {
                return it * 2;
            }
        });
        PartialResult<Integer> odd = result.filter(new Predicate<Integer>() {
            @Override
            public boolean test(Integer it) {
                return it % 2 == 1;
            }
        });

        // Doubling gives 2, 4, 6 and keeping the odd ones gives 1, 3; both still report hasMore.
        assertEquals(asList(2, 4, 6), doubled.list());
        assertTrue(doubled.hasMore());
        assertEquals(asList(1, 3), odd.list());
        assertTrue(odd.hasMore());
        // empty gives an empty list and hasMore false.
        assertEquals(emptyList(), PartialResult.Simple.empty().list());
        assertFalse(PartialResult.Simple.empty().hasMore());
    }

    @Test
    public void buffered_readsItsSourceOnce() {
        final AtomicInteger reads = new AtomicInteger();
        // Each get counts the call and builds a fresh stream, so reads tells how often the source
        // was consumed.
        PartialResult<String> source = PartialResult.Simple.of(new Supplier<Stream<String>>() {
            @Override
            public Stream<String> get() {
                reads.incrementAndGet();
                return RefStreams.of("a", "b");
            }
        }).hasMore(true);

        // buffered is expected to pull from source once and keep the items it got.
        PartialResult<String> buffered = PartialResult.Simple.buffered(source);

        assertEquals(asList("a", "b"), buffered.list());
        assertEquals(asList("a", "b"), buffered.list());
        // Two list calls read the supplier only once, and hasMore is carried over from the source
        // as well.
        assertEquals(1, reads.get());
        assertTrue(buffered.hasMore());
    }
}
