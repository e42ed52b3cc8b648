/*
 * Keeps one expiration-date string per thread; a thread that never set one reads null from the
 * getter.
 */
package be.jalnevia.api;

@Deprecated
public class ThreadLocals {
    private static final ThreadLocal<String> expirationDate = new ThreadLocal<>();

    @Deprecated
    public static String expirationDate() {
        return expirationDate.get();
    }

    @Deprecated
    public static void expirationDate(String dt) {
        expirationDate.set(dt);
    }
}
