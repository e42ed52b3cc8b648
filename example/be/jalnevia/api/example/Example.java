/*
 * Runs one prescription flow from start to end against InmemPrescriptionServer. A doctor adds two
 * prescriptions for a patient and reads them back, and an executor lists them, puts the first in
 * process and reads its status. The patient then lists them, and a dentist tries to read the
 * doctor's listing. Every call goes through a PrefetchingPrescriptionService built over a
 * CipheringPrescriptionService, so this code writes and reads content as plain text. Each actor's
 * section depends on the keys.owner and server fields being set just before it.
 */
package be.jalnevia.api.example;

import be.jalnevia.api.CipheringPrescriptionService;
import be.jalnevia.api.PrefetchingPrescriptionService;
import be.jalnevia.api.Prescription;
import be.jalnevia.api.PrescriptionContent;
import be.jalnevia.api.crypto.AESCipher;
import be.jalnevia.api.crypto.Cipher;
import be.jalnevia.api.crypto.InmemKeyDB;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.executor.GetPrescriptionAndPutInProcess;
import be.jalnevia.api.executor.GetPrescriptionStatus;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.CreatePrescription;
import be.jalnevia.api.prescriber.GetPrescription;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.stubs.InmemPrescriptionServer;

import org.threeten.bp.LocalDate;

import static be.jalnevia.api.Prescription.Type.prescriptionType;
import static be.jalnevia.api.executor.Executor.ID.executorId;
import static be.jalnevia.api.patient.Patient.ID.patientID;
import static be.jalnevia.api.prescriber.Prescriber.ID.prescriberID;
import static be.jalnevia.api.prescriber.Prescriber.Simple.prescriber;
import static be.jalnevia.api.prescriber.PrescriberType.DENTIST;
import static be.jalnevia.api.prescriber.PrescriberType.DOCTOR;

/**
 * A caller's part: a doctor prescribes, an executor delivers, the patient and another dentist
 * list, all over the in-memory stand-in of the prescription server.
 */
public class Example {

    public static void main(String[] args) {
        // One AESCipher serves two roles: it enciphers messages, and through toSpec it derives the
        // secrets that InmemKeyDB hands out.
        AESCipher cipher = new AESCipher();
        InmemKeyDB keys = new InmemKeyDB(cipher.toSpec());
        // The null second argument is the timestamp extractor, which the test's factory(null) also
        // leaves out.
        PrescriptionContent.Factory factory = new PrescriptionContent.Factory(new Message.Factory(cipher, null), keys);
        InmemPrescriptionServer server = new InmemPrescriptionServer();
        // The layers are prefetching, then ciphering, then server. The ciphering layer gzips and
        // enciphers content on its way to server.
        PrefetchingPrescriptionService service = new PrefetchingPrescriptionService(new CipheringPrescriptionService(server, factory));
        Patient.ID patient = patientID("85073003328");

        Prescriber.Simple doctor = prescriber(DOCTOR, prescriberID("doctor-1"));
        // Each section begins by pointing keys.owner at its actor.
        keys.owner = doctor;
        server.prescriber = doctor;
        // first is kept because its rid is used by the later get, getAndPutInProcess and getStatus
        // calls.
        Prescription.PlainText first = service.add(request(patient, "Amoxicillin 500 mg, three times a day for 7 days"));
        // The result is dropped, because this call only adds a second entry for the listings.
        service.add(request(patient, "Paracetamol 1 g, at most four times a day"));
        // content() deciphers at this point, when it is read, rather than when get returns.
        System.out.println("doctor got back " + first.rid() + ": " + service.get(new GetPrescription(first.rid())).content());
        // The fully qualified names are needed because the prescriber, executor and patient
        // packages each have their own ListPrescriptions class. This request object is reused in
        // the dentist section.
        be.jalnevia.api.prescriber.ListPrescriptions asPrescriber = new be.jalnevia.api.prescriber.ListPrescriptions();
        asPrescriber.patient = patient;
        for (be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText it : service.list(asPrescriber).list())
            System.out.println("doctor lists " + it.rid() + ": " + it.prescriptionContent());

        // The executor section changes only keys.owner and leaves server as it is.
        keys.owner = executorId("pharmacy-1");
        for (be.jalnevia.api.executor.ListPrescriptions.Response.PlainText it : service.list(be.jalnevia.api.executor.ListPrescriptions.list(patient)).list())
            System.out.println("executor lists " + it.rid() + ": " + it.prescriptionContent());
        // The status is read after this call, so it is read once getAndPutInProcess has run.
        System.out.println("executor puts in process " + first.rid() + ": " + service.getAndPutInProcess(GetPrescriptionAndPutInProcess.of(first.rid())).content());
        System.out.println("status of " + first.rid() + ": " + service.getStatus(new GetPrescriptionStatus(first.rid())).status());

        keys.owner = patient;
        server.patient = patient;
        for (be.jalnevia.api.patient.ListPrescriptions.Response.PlainText it : service.list(new be.jalnevia.api.patient.ListPrescriptions()).list())
            System.out.println("patient lists " + it.rid() + ": " + it.prescriptionContent());

        // server.prescriber is still the doctor here; only the key owner changes to a dentist with
        // another id.
        keys.owner = prescriber(DENTIST, prescriberID("dentist-2"));
        // The same asPrescriber request is used, so the dentist gets the listing for the same
        // patient.
        for (be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText it : service.list(asPrescriber).list()) {
            try {
                // Listing entries decipher only when prescriptionContent() is called, so
                // Cipher.Undecipherable is thrown here, inside the try, and not by list.
                System.out.println("other dentist reads " + it.rid() + ": " + it.prescriptionContent());
            } catch (Cipher.Undecipherable e) {
                System.out.println("other dentist can't read " + it.rid());
            }
        }

        // The prefetching pool's threads don't end by themselves.
        System.exit(0);
    }

    /**
     * Builds the add request: the patient wrapped in Patient.Simple, type "P0", the given content,
     * and an expiration three months after today's date. Because it uses LocalDate.now(), the date
     * depends on the day the example runs.
     */
    private static CreatePrescription<Prescription.PlainText.Specification> request(Patient.ID patient, String content) {
        Prescription.PlainText.Specification specification = new Prescription.PlainText.Specification();
        specification.patient = new Patient.Simple(patient);
        specification.type = prescriptionType("P0");
        specification.expirationDate = LocalDate.now().plusMonths(3);
        specification.content = content;
        return new CreatePrescription<>(specification);
    }
}
