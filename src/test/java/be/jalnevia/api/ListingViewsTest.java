/*
 * Wraps one encrypted prescription record in the executor, patient, prescriber and reservation
 * listing views, then changes the record or its reservation and asserts that the views report the
 * new values. JUnit makes a fresh test instance for each test method, so the record field and
 * whatever a test sets on it never carry over into another test. The last test instead turns an
 * executor's encrypted listing entry into a plain-text one and checks that the rid and status it
 * shares with it carry over.
 */
package be.jalnevia.api;

import be.jalnevia.api.executor.ListReservations;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.reservation.Reservation;

import org.junit.jupiter.api.Test;
import org.threeten.bp.LocalDate;
import org.threeten.bp.LocalDateTime;

import static be.jalnevia.api.Prescription.RID.prescriptionID;
import static be.jalnevia.api.executor.Executor.ID.executorId;
import static be.jalnevia.api.patient.Patient.ID.patientID;
import static be.jalnevia.api.prescriber.Prescriber.ID.prescriberID;
import static be.jalnevia.api.prescriber.Prescriber.Simple.prescriber;
import static be.jalnevia.api.prescriber.PrescriberType.DOCTOR;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The listing views over a stored record read through to it: a change to the record after the view
 * is made shows in the view.
 */
public class ListingViewsTest {
    /**
     * Only the rid is set here; the tests fill in patient, prescriber, reservation or creation
     * date after the views exist, which is what shows the read-through.
     */
    private final Prescription.Encrypted.Simple record = Prescription.Encrypted.Simple.encrypted().rid(prescriptionID("p"));

    @Test
    public void executorAndPatientViews() {
        be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted executor =
                be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted.Simple.response(record);
        be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted patient =
                be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted.Simple.response(record);
        // Set after both views were built, so the assertions below pass only if the views read the
        // record at call time rather than at construction.
        record.setPatient(new Patient.Simple(patientID("pa")));
        record.setPrescriber(prescriber(DOCTOR, prescriberID("pr")));

        assertEquals(patientID("pa"), executor.patient());
        assertEquals(prescriberID("pr"), executor.prescriber());
        assertEquals(patientID("pa"), patient.patient());
        assertEquals(prescriberID("pr"), patient.prescriber());
        // No reservation has been set on the record yet, so the optional is empty; the next step
        // sets one and reads it through this same view.
        assertFalse(patient.reservation().isPresent());

        // newInfoForPatient(true) here is what the view is expected to give back as hasUpdates()
        // below.
        record.setReservation(Reservation.Simple.reservation(executorId("e")).newInfoForPatient(true));
        assertEquals(executorId("e"), patient.reservation().get().executorId());
        assertTrue(patient.reservation().get().hasUpdates());
    }

    @Test
    public void prescriberView_givesTheCreationDate() {
        // The record holds a date and a time of day; the prescriber view is expected to give only
        // the calendar date, dropping the 21:30.
        record.setCreationDate(LocalDateTime.of(2026, 12, 17, 21, 30));

        assertEquals(LocalDate.of(2026, 12, 17),
                be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted.Simple.wrapper(record).creationDate());
    }

    @Test
    public void reservationView() {
        // The reservation wraps the record, and its status changes after the view is built; the
        // view must then give ACCEPTED, and the record's rid both directly and through its
        // prescription.
        Reservation.Simple reservation = Reservation.Simple.reservation(record);
        ListReservations.Response view = ListReservations.Response.Simple.response(reservation);
        reservation.status(Reservation.Status.ACCEPTED);

        assertEquals(prescriptionID("p"), view.rid());
        assertEquals(Reservation.Status.ACCEPTED, view.status());
        assertEquals(prescriptionID("p"), view.prescription().rid());
    }

    @Test
    public void plainTextCopy_keepsTheSharedFields() {
        be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted.Simple encrypted =
                be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted.Simple.response(prescriptionID("p"));
        // Fields set directly on the encrypted entry; of these, only rid and status are checked on
        // the plain copy.
        encrypted.encryptionKey = "k";
        encrypted.status = Prescription.Status.InProcess;

        // prescriptionContent("t") turns the encrypted entry into a plain-text one that holds t as
        // its content.
        be.jalnevia.api.executor.ListPrescriptions.Response.PlainText plain = encrypted.prescriptionContent("t");

        assertEquals(prescriptionID("p"), plain.rid());
        assertEquals(Prescription.Status.InProcess, plain.status());
        assertEquals("t", plain.prescriptionContent());
    }
}
