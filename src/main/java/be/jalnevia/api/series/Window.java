package be.jalnevia.api.series;

import javax.validation.constraints.Min;

/**
 * Starts a series at offset, counted from 0.
 */
public class Window {
    @Min(0)
    public int offset;

    public static Window offset(int offset) {
        Window it = new Window();
        it.offset = offset;
        return it;
    }
}
