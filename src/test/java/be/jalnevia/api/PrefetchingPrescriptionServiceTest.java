/*
 * Exercises PrefetchingPrescriptionService stacked on CipheringPrescriptionService and an
 * in-memory server, with an AES cipher and an in-memory key store. Before each test, add stores
 * two prescriptions for one patient: content a from the dentist, then b from a doctor, with the
 * key store's owner and the server's prescriber switched to each prescriber in turn. The tests
 * list them as prescriber, patient and executor and compare the deciphered contents. They also
 * check that content which can't be deciphered fails only when it is read, and, with a mocked
 * target, that the hasMore flag of the wrapped result is kept.
 */
package be.jalnevia.api;

import be.jalnevia.api.crypto.AESCipher;
import be.jalnevia.api.crypto.Cipher;
import be.jalnevia.api.crypto.InmemKeyDB;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.CreatePrescription;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.series.PartialResult;
import be.jalnevia.api.stubs.InmemPrescriptionServer;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import static be.jalnevia.api.Prescription.Type.prescriptionType;
import static be.jalnevia.api.patient.Patient.ID.patientID;
import static be.jalnevia.api.prescriber.Prescriber.ID.prescriberID;
import static be.jalnevia.api.prescriber.Prescriber.Simple.prescriber;
import static be.jalnevia.api.prescriber.PrescriberType.DENTIST;
import static be.jalnevia.api.prescriber.PrescriberType.DOCTOR;
import static java.util.Arrays.asList;
import static java8.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

/**
 * PrefetchingPrescriptionService over CipheringPrescriptionService, over the stand-in server. A
 * dentist prescribes "a", then a doctor "b", for one patient.
 */
public class PrefetchingPrescriptionServiceTest {
    private final AESCipher cipher = new AESCipher();
    /**
     * The tests switch its owner field; with the dentist as owner, the doctor's content can't be
     * deciphered, as list_throwsUndecipherableOnlyWhenThatContentIsRead shows.
     */
    private final InmemKeyDB keys = new InmemKeyDB(cipher.toSpec());
    private final InmemPrescriptionServer server = new InmemPrescriptionServer();
    /**
     * Requests pass from the prefetching service to the ciphering service, which uses the key
     * store and the cipher, and from there to the in-memory server.
     */
    private final PrefetchingPrescriptionService service = new PrefetchingPrescriptionService(
            new CipheringPrescriptionService(server, new PrescriptionContent.Factory(new Message.Factory(cipher, null), keys)));
    private final Patient.ID patient = patientID("85073003328");
    private final Prescriber.Simple dentist = prescriber(DENTIST, prescriberID("d"));

    @BeforeEach
    public void prescribe() {
        // Order matters: the list tests expect a before b, the order in which they were added.
        add(dentist, "a");
        add(prescriber(DOCTOR, prescriberID("-")), "b");
    }

    @Test
    public void list_deciphersInOrder() {
        be.jalnevia.api.prescriber.ListPrescriptions request = new be.jalnevia.api.prescriber.ListPrescriptions();
        request.patient = patient;
        // The prescriber list needs request.patient set, because the server filters on it; the
        // contents come back deciphered, a then b.
        assertEquals(asList("a", "b"), service.list(request).stream()
                .map(be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText.Simple.toPrescriptionContent()).collect(toList()));

        // The patient list request names no patient: the server uses its own patient field, so
        // that field and the key store's owner are switched to the patient before listing.
        keys.owner = patient;
        server.patient = patient;
        assertEquals(asList("a", "b"), service.list(new be.jalnevia.api.patient.ListPrescriptions()).stream()
                .map(be.jalnevia.api.patient.ListPrescriptions.Response.PlainText.Simple.toPrescriptionContent()).collect(toList()));
    }

    @Test
    public void list_throwsUndecipherableOnlyWhenThatContentIsRead() {
        // With the dentist as key owner, the dentist's a still deciphers but the doctor's b does
        // not.
        keys.owner = dentist;
        // The test expects listing itself not to throw even though one entry can't be deciphered.
        final List<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText> listed =
                service.list(be.jalnevia.api.executor.ListPrescriptions.list(patient)).list();

        assertEquals("a", listed.get(0).prescriptionContent());
        // Undecipherable is expected only when the second entry's prescriptionContent() is read,
        // not when the list is built.
        assertThrows(Cipher.Undecipherable.class, new Executable() {
            @Override
            public void execute() {
                listed.get(1).prescriptionContent();
            }
        });
    }

    @Test
    public void list_keepsHasMoreOfTheTarget() {
        // A mocked target that answers with empty results marked hasMore tests the prefetching
        // layer alone, with no ciphering or server involved.
        PrescriptionService.Ciphering.Simplified target = mock(PrescriptionService.Ciphering.Simplified.class);
        when(target.list(any(be.jalnevia.api.executor.ListPrescriptions.class)))
                .thenReturn(PartialResult.Simple.<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText>of().hasMore(true));
        when(target.list(any(be.jalnevia.api.patient.ListPrescriptions.class)))
                .thenReturn(PartialResult.Simple.<be.jalnevia.api.patient.ListPrescriptions.Response.PlainText>of().hasMore(true));
        PrefetchingPrescriptionService prefetching = new PrefetchingPrescriptionService(target);

        // Both the executor list and the patient list must pass hasMore through, even though their
        // results hold no items.
        assertTrue(prefetching.list(be.jalnevia.api.executor.ListPrescriptions.list(patient)).hasMore());
        assertTrue(prefetching.list(new be.jalnevia.api.patient.ListPrescriptions()).hasMore());
    }

    /**
     * Sets the key store's owner and the server's prescriber to the given prescriber before
     * adding, so the stored record names that prescriber and its content is enciphered while that
     * prescriber owns the keys.
     */
    private void add(Prescriber.Simple prescriber, String content) {
        keys.owner = prescriber;
        server.prescriber = prescriber;
        Prescription.PlainText.Specification specification = new Prescription.PlainText.Specification();
        specification.patient = new Patient.Simple(patient);
        specification.type = prescriptionType("P0");
        specification.content = content;
        // The plain-text specification goes to the prefetching service, which hands it down to be
        // enciphered and stored.
        service.add(new CreatePrescription<>(specification));
    }
}
