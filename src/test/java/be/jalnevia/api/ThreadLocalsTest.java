/*
 * Checks that an expiration date set through ThreadLocals in the test thread can't be seen from a
 * second thread, which reads null, while the test thread still reads its own value.
 */
package be.jalnevia.api;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

@SuppressWarnings("deprecation")
public class ThreadLocalsTest {

    @Test
    public void anotherThreadDoesNotSeeTheValue() throws InterruptedException {
        ThreadLocals.expirationDate("2026-12-31");
        // Starts as "unread", so a null after the join shows the other thread ran and read null.
        final AtomicReference<String> seen = new AtomicReference<>("unread");
        Thread other = new Thread(new Runnable() {
            @Override
            public void run() {
                seen.set(ThreadLocals.expirationDate());
            }
        });
        other.start();
        // join makes the other thread's write visible here before the assertions.
        other.join();

        assertNull(seen.get());
        assertEquals("2026-12-31", ThreadLocals.expirationDate());
    }
}
