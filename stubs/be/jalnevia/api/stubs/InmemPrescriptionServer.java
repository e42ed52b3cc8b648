/*
 * Stand-in for the remote prescription server, which can't be had here. It keeps prescriptions in
 * memory. Who is signed in is a plain setting: a sign-in service is not rebuilt.
 */
package be.jalnevia.api.stubs;

import be.jalnevia.api.GetPrescriptionStatusResponse;
import be.jalnevia.api.Prescription;
import be.jalnevia.api.PrescriptionService;
import be.jalnevia.api.executor.ArchivePrescription;
import be.jalnevia.api.executor.GetPrescriptionAndPutInProcess;
import be.jalnevia.api.executor.GetPrescriptionStatus;
import be.jalnevia.api.executor.GetProfile;
import be.jalnevia.api.executor.UpdateProfile;
import be.jalnevia.api.patient.Patient;
import be.jalnevia.api.prescriber.CreatePrescription;
import be.jalnevia.api.prescriber.Prescriber;
import be.jalnevia.api.series.PartialResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import java8.util.function.Function;
import java8.util.function.Predicate;
import java8.util.function.Supplier;
import java8.util.stream.Stream;
import java8.util.stream.StreamSupport;

import org.threeten.bp.LocalDateTime;

import static be.jalnevia.api.Prescription.RID.prescriptionID;

public class InmemPrescriptionServer implements PrescriptionService.Simplified {
    /**
     * The prescriber signed in, who adds prescriptions.
     */
    public Prescriber prescriber;
    /**
     * The patient signed in, whose prescriptions the patient's list gives.
     */
    public Patient.ID patient;

    private final AtomicInteger sequence = new AtomicInteger();
    private final Map<Prescription.RID, Prescription.Encrypted.Simple> prescriptions = new LinkedHashMap<>();
    private final GetProfile.Response.Simple profile = GetProfile.Response.Simple.profile();

    @Override
    public Prescription.Encrypted add(CreatePrescription<Prescription.Encrypted.Specification> request) {
        Prescription.Encrypted.Specification specification = request.customizations;
        Prescription.Encrypted.Simple it = Prescription.Encrypted.Simple.encrypted().rid(prescriptionID("rid-" + sequence.incrementAndGet()));
        it.setPrescriber(prescriber);
        it.setPatient(specification.patient);
        it.setType(specification.type);
        it.setCreationDate(LocalDateTime.now());
        it.setExpirationDate(specification.expirationDate);
        it.setFeedbackAllowed(specification.feedbackAllowed);
        it.setVisibleToExecutors(specification.visibleToExecutor);
        it.setVisionOtherPrescribers(specification.visionOtherPrescribers);
        it.setStatus(Prescription.Status.NotDelivered);
        it.setEncryptedContent(specification.encryptedContent);
        it.setEncryptionKey(specification.encryptionKeyId);
        prescriptions.put(it.rid(), it);
        return it;
    }

    @Override
    public Prescription.Encrypted get(be.jalnevia.api.prescriber.GetPrescription request) {
        return find(request.rid);
    }

    @Override
    public Prescription.Encrypted get(be.jalnevia.api.executor.GetPrescription request) {
        return find(request.rid);
    }

    @Override
    public Prescription.Encrypted getAndPutInProcess(GetPrescriptionAndPutInProcess request) {
        Prescription.Encrypted.Simple it = find(request.rid);
        if (!it.status().transitionsTo(Prescription.Status.InProcess))
            throw new IllegalStateException(String.format(Prescription.status_should_not_be_x, it.status()));
        it.setStatus(Prescription.Status.InProcess);
        return it;
    }

    @Override
    public be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted> list(be.jalnevia.api.prescriber.ListPrescriptions request) {
        return be.jalnevia.api.prescriber.ListPrescriptions.PartialResult.Simple.wrap(of(request.patient).map(
                new Function<Prescription.Encrypted, be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted>() {
                    @Override
                    public be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted apply(Prescription.Encrypted it) {
                        return be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted.Simple.wrapper(it);
                    }
                }));
    }

    @Override
    public PartialResult<be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted> list(be.jalnevia.api.executor.ListPrescriptions request) {
        return of(request.patient).map(new Function<Prescription.Encrypted, be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted>() {
            @Override
            public be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted apply(Prescription.Encrypted it) {
                return be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted.Simple.response(it);
            }
        });
    }

    @Override
    public PartialResult<be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted> list(be.jalnevia.api.patient.ListPrescriptions request) {
        return of(patient).map(new Function<Prescription.Encrypted, be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted>() {
            @Override
            public be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted apply(Prescription.Encrypted it) {
                return be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted.Simple.response(it);
            }
        });
    }

    @Override
    public void update(UpdateProfile request) {
        profile.reservationFeature(request.reservationFeature)
                .communicationChannelSpecification(request.communicationChannelSpecification);
    }

    @Override
    public GetProfile.Response getProfile(GetProfile request) {
        return profile;
    }

    @Override
    public void archive(ArchivePrescription request) {
        find(request.rid).setStatus(Prescription.Status.Archived);
    }

    @Override
    public GetPrescriptionStatusResponse getStatus(GetPrescriptionStatus request) {
        Prescription.Encrypted.Simple it = find(request.rid);
        return GetPrescriptionStatusResponse.Simple.response().status(it.status()).executor(it.executor());
    }

    private Prescription.Encrypted.Simple find(Prescription.RID rid) {
        Prescription.Encrypted.Simple it = prescriptions.get(rid);
        if (it == null) throw new IllegalArgumentException(Prescription.not_found);
        return it;
    }

    /**
     * The kept prescriptions of one patient, in the order they were added.
     */
    private PartialResult<Prescription.Encrypted> of(final Patient.ID patient) {
        return PartialResult.Simple.of(new Supplier<Stream<Prescription.Encrypted>>() {
            @Override
            public Stream<Prescription.Encrypted> get() {
                return StreamSupport.<Prescription.Encrypted>stream(prescriptions.values()).filter(new Predicate<Prescription.Encrypted>() {
                    @Override
                    public boolean test(Prescription.Encrypted it) {
                        return it.patient().id().equals(patient);
                    }
                });
            }
        });
    }
}
