/*
 * Checks which prescription status transitions are allowed, which statuses count as not final, and
 * the order the reservation status comparator gives.
 */
package be.jalnevia.api;

import be.jalnevia.api.reservation.Reservation;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.Test;

import static be.jalnevia.api.Prescription.Status.Archived;
import static be.jalnevia.api.Prescription.Status.Delivered;
import static be.jalnevia.api.Prescription.Status.Expired;
import static be.jalnevia.api.Prescription.Status.InProcess;
import static be.jalnevia.api.Prescription.Status.NotDelivered;
import static be.jalnevia.api.Prescription.Status.Revoked;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

public class StatusTest {

    @Test
    public void prescriptionTransitions() {
        // Delivered may transition to itself.
        assertTrue(Delivered.transitionsTo(Delivered));
        assertTrue(NotDelivered.transitionsTo(InProcess));
        assertTrue(InProcess.transitionsTo(Delivered));
        assertTrue(InProcess.transitionsTo(NotDelivered));
        // A direct step from NotDelivered to Delivered is refused, though NotDelivered to
        // InProcess and InProcess to Delivered are both allowed; Delivered can't go back to
        // NotDelivered.
        assertFalse(NotDelivered.transitionsTo(Delivered));
        assertFalse(Delivered.transitionsTo(NotDelivered));
        // A null target is refused with false rather than an exception.
        assertFalse(NotDelivered.transitionsTo(null));
    }

    @Test
    public void onlyNotDeliveredAndInProcessAreNotFinal() {
        assertTrue(NotDelivered.notFinal());
        assertTrue(InProcess.notFinal());
        // The other four statuses are all expected to be final.
        for (Prescription.Status status : Arrays.asList(Delivered, Revoked, Archived, Expired)) {
            assertFalse(status.notFinal());
        }
    }

    @Test
    public void reservationStatusesSortByRank() {
        List<Reservation.Status> statuses = Arrays.asList(Reservation.Status.REQUESTED, Reservation.Status.REJECTED, Reservation.Status.CANCELLED);

        // Sorting REQUESTED, REJECTED, CANCELLED with the comparator gives CANCELLED, REJECTED,
        // REQUESTED, here the reverse of the input order.
        Collections.sort(statuses, Reservation.Status.comparator());

        assertEquals(Arrays.asList(Reservation.Status.CANCELLED, Reservation.Status.REJECTED, Reservation.Status.REQUESTED), statuses);
    }
}
