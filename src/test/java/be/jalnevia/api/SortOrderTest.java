/*
 * Checks that sort keys added one by one, to a prescriber prescription list and to a reservation
 * list request, are kept newest first in the public sortedBy array.
 */
package be.jalnevia.api;

import be.jalnevia.api.executor.ListReservations;
import be.jalnevia.api.reservation.Reservation;
import be.jalnevia.api.series.SortedBy;

import org.junit.jupiter.api.Test;

import static be.jalnevia.api.series.SortedBy.sortedBy;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;

/**
 * The newest sort key comes first, the earlier ones follow.
 */
public class SortOrderTest {

    @Test
    public void prescriptions() {
        SortedBy<Prescription.Attribute> first = sortedBy(Prescription.Attribute.prescriptionDate, SortedBy.Direction.ascending);
        SortedBy<Prescription.Attribute> second = sortedBy(Prescription.Attribute.reservationModificationDate, SortedBy.Direction.descending);

        // first was added before second, so the array reads second, first; attribute and direction
        // do not change this order.
        assertArrayEquals(new Object[]{second, first},
                new be.jalnevia.api.prescriber.ListPrescriptions().sortedBy(first).sortedBy(second).sortedBy);
    }

    @Test
    public void reservations() {
        SortedBy<Reservation.Attribute> first = sortedBy(Reservation.Attribute.modificationDate, SortedBy.Direction.ascending);
        // Both keys use modificationDate and differ only in direction, yet both are kept: the
        // later key does not replace the earlier one.
        SortedBy<Reservation.Attribute> second = sortedBy(Reservation.Attribute.modificationDate, SortedBy.Direction.descending);

        assertArrayEquals(new Object[]{second, first}, ListReservations.Request.request().sortedBy(first).sortedBy(second).sortedBy);
    }
}
