package be.jalnevia.api.series;

import javax.validation.constraints.Min;

/**
 * One page of a series: index counts from 0, size is the number of items on a page.
 */
public class Page {
    @Min(0)
    public int index;
    @Min(1)
    public int size = 20;

    public static Page first() {
        return new Page();
    }
}
