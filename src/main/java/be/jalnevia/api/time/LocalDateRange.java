/*
 * A mutable pair of dates. Either bound may stay null, and nothing here checks their order.
 */
package be.jalnevia.api.time;

import org.threeten.bp.LocalDate;

public class LocalDateRange {
    public LocalDate from;
    public LocalDate to;
}
