/*
 * Checks that CipheringPrescriptionService, wrapped around a mocked PrescriptionService.Simplified
 * target, enciphers plain-text content before it reaches the target and deciphers content that
 * comes back, while other commands and answers pass through unchanged. A real AESCipher and an
 * in-memory key registry built from the cipher's spec feed one PrescriptionContent.Factory. The
 * service and the test helpers share that factory, so ciphertext built in a test can be read by
 * the service, and ciphertext the service sends can be read back by the test. The helpers gzip
 * content before encrypting it and gunzip it after decrypting, which matches the form the tests
 * expect the service to use. Before each test, setup sets the registry owner and stubs both list
 * variants to return empty results.
 */
package be.jalnevia.api.prescription;

import be.jalnevia.api.CipheringPrescriptionService;
import be.jalnevia.api.GetPrescriptionStatusResponse;
import be.jalnevia.api.Prescription;
import be.jalnevia.api.PrescriptionContent;
import be.jalnevia.api.PrescriptionService;
import be.jalnevia.api.Registered;
import be.jalnevia.api.crypto.AESCipher;
import be.jalnevia.api.crypto.InmemKeyDB;
import be.jalnevia.api.crypto.Message;
import be.jalnevia.api.executor.ArchivePrescription;
import be.jalnevia.api.executor.GetPrescriptionAndPutInProcess;
import be.jalnevia.api.executor.GetPrescriptionStatus;
import be.jalnevia.api.executor.GetProfile;
import be.jalnevia.api.executor.ListPrescriptions;
import be.jalnevia.api.executor.UpdateProfile;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.CreatePrescription;
import be.jalnevia.api.prescriber.GetPrescription;
import be.jalnevia.api.series.PartialResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import java8.util.function.Supplier;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mockito.ArgumentCaptor;

import static be.jalnevia.api.Prescription.RID.prescriptionID;
import static be.jalnevia.api.Prescription.Type.prescriptionType;
import static be.jalnevia.api.crypto.Message.Cipher.Key.ID.keyID;
import static be.jalnevia.api.patient.Patient.ID.patientID;
import static be.jalnevia.api.prescriber.Prescriber.ID.prescriberID;
import static be.jalnevia.api.prescriber.Prescriber.Simple.prescriber;
import static be.jalnevia.api.prescriber.PrescriberType.DOCTOR;
import static java.nio.charset.StandardCharsets.UTF_8;
import static java.util.Arrays.asList;
import static java.util.Collections.emptyList;
import static java8.util.stream.Collectors.toList;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.mockito.ArgumentCaptor.forClass;
import static org.mockito.Mockito.any;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;

public class CipheringPrescriptionServiceTest {
    /**
     * A single cipher instance supplies both the key spec for the registry and the cipher for the
     * message factory, so keys the registry holds fit the cipher that uses them.
     */
    private AESCipher                        cipher      = new AESCipher();
    private InmemKeyDB                       keyRegistry = new InmemKeyDB(cipher.toSpec());
    /**
     * The service and the helpers below use this same factory instance, so a key created by either
     * side is found in the same registry when the other side decrypts.
     */
    private PrescriptionContent.Factory      factory     = new PrescriptionContent.Factory(new Message.Factory(cipher, null), keyRegistry);
    /**
     * The target is a Mockito mock, so any call that is not stubbed returns null or a default; the
     * tests stub only the calls whose answers they inspect.
     */
    private PrescriptionService.Simplified   target      = mock(PrescriptionService.Simplified.class);
    private CipheringPrescriptionService     service     = new CipheringPrescriptionService(target, factory);

    @BeforeEach
    public void setup() {
        // JUnit 5 creates a new test instance for each test method by default, so the fields above
        // start fresh and this owner is set again every time.
        keyRegistry.owner = prescriber(DOCTOR, prescriberID("-"));
        mockDefaultBehaviors();
    }

    private void mockDefaultBehaviors() {
        // Streams can be consumed only once, so the result wraps a supplier that builds a new
        // empty stream on each call instead of holding one stream.
        when(target.list(any(ListPrescriptions.class)))
                .thenReturn(PartialResult.Simple.of(new Supplier<Stream<ListPrescriptions.Response.Encrypted>>() {
                    @Override
                    public Stream<ListPrescriptions.Response.Encrypted> get() {
                        return StreamSupport.stream(emptyList());
                    }
                }));
        // The prescriber-side list has its own result type, so the same empty supplier is wrapped
        // in the prescriber PartialResult; without this stub the mock would return null to any
        // test that does not stub it.
        when(target.list(any(be.jalnevia.api.prescriber.ListPrescriptions.class)))
                .thenReturn(be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple
                        .wrap(PartialResult.Simple.of(new Supplier<Stream<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted>>() {
                            @Override
                            public Stream<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted> get() {
                                return StreamSupport.stream(emptyList());
                            }
                        })));
    }
    @Test
    public void add_acceptsNullTreatment() {
        service.add(addRequest(null));

        // forClass needs the raw CreatePrescription class because generic types are erased; the
        // captor is assigned to the parameterized type through an unchecked conversion.
        ArgumentCaptor<CreatePrescription<Prescription.Encrypted.Specification>> args = forClass(CreatePrescription.class);
        verify(target).add(args.capture());

        // A null treatment must reach the target with neither content nor key id.
        assertNull(args.getValue().customizations.encryptedContent);
        assertNull(args.getValue().customizations.encryptionKeyId);
    }
    @Test
    public void add_enciphersTreatment() {
        // The captured specification is decrypted with its own key id and gunzipped by the helper;
        // getting "t" back shows the service compressed the content and encrypted it under a key
        // that the shared registry knows.
        service.add(addRequest("t"));

        ArgumentCaptor<CreatePrescription<Prescription.Encrypted.Specification>> args = forClass(CreatePrescription.class);
        verify(target).add(args.capture());

        assertEquals("t", treatment(args.getValue().customizations));
    }
    @Test
    public void add_deciphersResponseFromTarget() {
        // The test builds the ciphertext itself and stores the key id as a string, the same form
        // the target would return, so the service has to look the key up and decrypt it.
        PrescriptionContent.Encrypted treatment = treatment("t");

        Prescription.Encrypted.Simple response = new Prescription.Encrypted.Simple();
        response.setEncryptedContent(treatment.bytes());
        response.setEncryptionKey(treatment.key().toString());

        when(target.add(any(CreatePrescription.class))).thenReturn(response);

        // addRequest() sends "-" as content, but the stubbed response carries "t", so the result
        // must come from the response and not from the request.
        assertEquals("t", service.add(addRequest()).content());
    }
    @Test
    public void listAsPrescriber_delegatesToTarget() {
        // A mock request is enough here because only the forwarding of the same object is
        // verified.
        be.jalnevia.api.prescriber.ListPrescriptions request = mock(be.jalnevia.api.prescriber.ListPrescriptions.class);
        service.list(request);

        verify(target).list(request);
    }
    @Test
    public void listAsPrescriber_returnsResponseFromTarget() {
        be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted> expected =
                be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple.wrap(
                        PartialResult.Simple.of(
                                be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted.Simple
                                        .response(prescriptionID("p"))
                                        .prescriptionContent(treatment("t"))));
        when(target.list(any(be.jalnevia.api.prescriber.ListPrescriptions.class))).thenReturn(expected);

        PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> actual = service.list(mock(be.jalnevia.api.prescriber.ListPrescriptions.class));

        // Record ids are compared in order before and after deciphering, so the service must keep
        // the entries and their order; the second assertion then checks the decrypted content.
        assertEquals(
                expected.stream().map(Registered.Simple.toRID()).collect(toList()),
                actual.stream().map(Registered.Simple.toRID()).collect(toList()));
        assertEquals(
                asList("t"),
                actual.stream().map(be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText.Simple.toPrescriptionContent()).collect(toList()));
    }
    @Test
    public void listAsPrescriber_returnsResponseFromTarget_withoutContent() {
        // emptyTreatment carries a valid key but null bytes, and the test expects "" rather than
        // null for that entry, so a missing content in a prescriber list is turned into an empty
        // string.
        be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted> expected =
                be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple.wrap(
                        PartialResult.Simple.of(
                                be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted.Simple
                                        .response(prescriptionID("p"))
                                        .prescriptionContent(emptyTreatment())));
        when(target.list(any(be.jalnevia.api.prescriber.ListPrescriptions.class))).thenReturn(expected);

        PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> actual = service.list(mock(be.jalnevia.api.prescriber.ListPrescriptions.class));

        assertEquals(
                expected.stream().map(Registered.Simple.toRID()).collect(toList()),
                actual.stream().map(Registered.Simple.toRID()).collect(toList()));
        assertEquals(
                asList(""),
                actual.stream().map(be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText.Simple.toPrescriptionContent()).collect(toList()));
    }
    @Test
    public void listAsExecutor_delegatesToTarget() {
        ListPrescriptions request = mock(ListPrescriptions.class);
        service.list(request);

        verify(target).list(request);
    }
    @Test
    public void listAsExecutor_returnsResponseFromTarget() {
        // The executor list is built from an array, not a supplier; the single entry is a record
        // with id "p" whose content decrypts to "t".
        PartialResult<ListPrescriptions.Response.Encrypted> expected = PartialResult.Simple.of(new ListPrescriptions.Response.Encrypted[]{ListPrescriptions.Response.Encrypted.Simple.response(prescriptionID("p")).prescriptionContent(treatment("t"))});
        when(target.list(any(ListPrescriptions.class))).thenReturn(expected);

        PartialResult<ListPrescriptions.Response.PlainText> actual = service.list(mock(ListPrescriptions.class));

        assertEquals(
                expected.stream().map(Registered.Simple.toRID()).collect(toList()),
                actual.stream().map(Registered.Simple.toRID()).collect(toList()));
        assertEquals(
                asList("t"),
                actual.stream().map(ListPrescriptions.Response.PlainText.Simple.toContent()).collect(toList()));
    }

    @Test
    public void get_delegatesToTarget() {
        GetPrescription request = mock(GetPrescription.class);
        service.get(request);

        verify(target).get(request);
    }
    @Test
    public void getAsPrescriber_returnsPlainPrescription() {
        PrescriptionContent.Encrypted treatment = treatment("t");
        Prescription.Encrypted.Simple response = new Prescription.Encrypted.Simple();
        response.setEncryptedContent(treatment.bytes());
        response.setEncryptionKey(treatment.key().toString());

        when(target.get(any(GetPrescription.class))).thenReturn(response);

        Prescription.PlainText prescription = service.get(mock(GetPrescription.class));

        assertEquals("t", prescription.content());
    }
    @Test
    public void getAsPrescriber_returnsPrescription_withoutEncryptionKey() {
        Prescription.Encrypted.Simple response = new Prescription.Encrypted.Simple();
        // Only the ciphertext is set and the key stays unset, and the expected content is null, so
        // the service does not try to decrypt without a key.
        response.setEncryptedContent(treatment("t").bytes());

        when(target.get(any(GetPrescription.class))).thenReturn(response);

        Prescription.PlainText prescription = service.get(mock(GetPrescription.class));

        assertNull(prescription.content());
    }
    @Test
    public void getAsPrescriber_returnsPrescription_withoutEncryptedContent() {
        Prescription.Encrypted.Simple response = new Prescription.Encrypted.Simple();
        // Only a key id string is set and there is no ciphertext, and the expected content is
        // again null, which contrasts with the "" expected from the prescriber list.
        response.setEncryptionKey("-");

        when(target.get(any(GetPrescription.class))).thenReturn(response);

        Prescription.PlainText prescription = service.get(mock(GetPrescription.class));

        assertNull(prescription.content());
    }
    @Test
    public void getAsExecutor_returnsPlainPrescription() {
        PrescriptionContent.Encrypted treatment = treatment("t");
        Prescription.Encrypted.Simple prescription = new Prescription.Encrypted.Simple();
        prescription.setEncryptedContent(treatment.bytes());
        prescription.setEncryptionKey(treatment.key().toString());

        // The executor GetPrescription is a different type from the prescriber one imported above,
        // so it is stubbed separately by its full name.
        when(target.get(any(be.jalnevia.api.executor.GetPrescription.class))).thenReturn(prescription);

        Prescription.PlainText plainPrescription = service.get(mock(be.jalnevia.api.executor.GetPrescription.class));

        assertEquals("t", plainPrescription.content());
    }
    @Test
    public void getAndPutInProcess_returnsPlainPrescription() {
        PrescriptionContent.Encrypted treatment = treatment("t");
        Prescription.Encrypted.Simple prescription = new Prescription.Encrypted.Simple();
        prescription.setEncryptedContent(treatment.bytes());
        prescription.setEncryptionKey(treatment.key().toString());
        GetPrescriptionAndPutInProcess request = GetPrescriptionAndPutInProcess.of(prescriptionID("p"));

        // The stub matches on the exact request through equals, so if the service forwarded some
        // other request that is not equal, the mock would return null and the assertion would
        // fail.
        when(target.getAndPutInProcess(request)).thenReturn(prescription);

        assertEquals("t", service.getAndPutInProcess(request).content());
    }
    @Test
    public void listAsPatient_returnsResponseFromTarget() {
        PartialResult<be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted> expected = PartialResult.Simple.of(new be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted[]{
                be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted.Simple.response(prescriptionID("p")).prescriptionContent(treatment("t"))});
        when(target.list(any(be.jalnevia.api.patient.ListPrescriptions.class))).thenReturn(expected);

        // The patient list takes a real, newly built request rather than a mock, and the stub
        // accepts any request of that type.
        PartialResult<be.jalnevia.api.patient.ListPrescriptions.Response.PlainText> actual = service.list(new be.jalnevia.api.patient.ListPrescriptions());

        assertEquals(
                asList("t"),
                actual.stream().map(be.jalnevia.api.patient.ListPrescriptions.Response.PlainText.Simple.toPrescriptionContent()).collect(toList()));
    }
    @Test
    public void listAsPrescriber_keepsHasHiddenAndHasMore() {
        // hasMore is set on the inner result and hasHidden on the prescriber wrapper, so the test
        // checks that the service carries both flags over when it builds the deciphered result.
        when(target.list(any(be.jalnevia.api.prescriber.ListPrescriptions.class))).thenReturn(
                be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple.wrap(
                        PartialResult.Simple.<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted>of().hasMore(true)).hasHidden(true));

        be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> actual =
                service.list(new be.jalnevia.api.prescriber.ListPrescriptions());

        assertTrue(actual.hasHidden());
        assertTrue(actual.hasMore());
    }
    @Test
    public void executorCommands_reachTargetAndAnswer() {
        UpdateProfile update = new UpdateProfile();
        ArchivePrescription archive = new ArchivePrescription(prescriptionID("p"));
        GetPrescriptionStatus status = new GetPrescriptionStatus(prescriptionID("p"));
        // The profile and status answers hold no encrypted content; assertSame checks that the
        // service hands back the target's own objects rather than copies.
        GetProfile.Response profile = GetProfile.Response.Simple.profile();
        GetPrescriptionStatusResponse statusResponse = GetPrescriptionStatusResponse.Simple.response().status(Prescription.Status.InProcess);
        when(target.getProfile(any(GetProfile.class))).thenReturn(profile);
        // The status stub matches the request by equals, so the service must forward this request;
        // update and archive are only verified, since they return nothing the test reads.
        when(target.getStatus(status)).thenReturn(statusResponse);

        service.update(update);
        service.archive(archive);

        verify(target).update(update);
        verify(target).archive(archive);
        assertSame(profile, service.getProfile(GetProfile.request()));
        assertSame(statusResponse, service.getStatus(status));
    }

    private PrescriptionContent.Encrypted treatment(String it) {
        // The text is encoded as UTF-8 bytes, gzipped, wrapped by the factory, and then encrypted
        // for patient "-" and prescription type "-"; treatment(Specification) below reverses these
        // steps.
        return factory.create(compress(it.getBytes(UTF_8))).encrypt(patientID("-"), prescriptionType("-"));
    }
    private PrescriptionContent.Encrypted emptyTreatment() {
        // Encrypting "-" is done only to get a key that the registry knows; the returned content
        // pairs that key with null bytes, which stands for an entry that has a key but no content.
        PrescriptionContent.Encrypted treatment = treatment("-");
        return factory.create(null, treatment.key());
    }

    /**
     * The specification gets patient "-" and the given content, which may be null, as
     * add_acceptsNullTreatment requires.
     */
    private CreatePrescription addRequest(String treatment) {
        Prescription.PlainText.Specification specification = new Prescription.PlainText.Specification();
        specification.content = treatment;
        specification.patient = new Patient.Simple(patientID("-"));
        return new CreatePrescription(specification);
    }
    private CreatePrescription addRequest() {
        return addRequest("-");
    }

    private String treatment(Prescription.Encrypted.Specification prescription) {
        // The factory rebuilds the encrypted content from the raw bytes and the key id string,
        // decrypt yields the gzipped bytes, and gunzipping and decoding as UTF-8 give back the
        // original text.
        return new String(decompress(factory.create(prescription.encryptedContent, keyID(prescription.encryptionKeyId)).decrypt().bytes()), UTF_8);
    }

    private byte[] compress(byte[] bytes) {
        // IOException is checked, so it is rethrown as a RuntimeException, which lets the helpers
        // be called inline without throws clauses.
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream()) {
            // the gzip stream must be closed before reading the buffer so the trailer is written
            try (GZIPOutputStream out = new GZIPOutputStream(baos)) {
                out.write(bytes);
            }
            return baos.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
    /**
     * The compressed input is read into a growing output buffer until the gzip stream is
     * exhausted.
     */
    private byte[] decompress(byte[] bytes) {
        try (ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes))) {
                byte[] buffer = new byte[1024];
                int    i;
                // read returns -1 at the end of the stream and may return fewer than 1024 bytes on
                // any call; for example, 2500 decompressed bytes can arrive as 1024, 1024 and 452,
                // and only the i bytes just read are copied.
                while ((i = in.read(buffer)) > 0) {
                    out.write(buffer, 0, i);
                }
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
