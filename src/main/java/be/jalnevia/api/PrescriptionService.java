/*
 * Declares the whole service in two forms: Simplified, whose commands carry encrypted content with
 * key ids, and Ciphering.Simplified, whose commands carry plain text. Each form is built from the
 * per-command Command interfaces of the prescriber and patient packages, plus the executor
 * package's matching Simplified interface. CipheringPrescriptionService implements
 * Ciphering.Simplified over a Simplified target and converts from one form to the other.
 * Ciphering.Simplified.Wrapper is a base that forwards every call, so a decorator can change
 * single commands.
 */
package be.jalnevia.api;

import be.jalnevia.api.executor.ArchivePrescription;
import be.jalnevia.api.executor.GetPrescriptionAndPutInProcess;
import be.jalnevia.api.executor.GetPrescriptionStatus;
import be.jalnevia.api.executor.GetProfile;
import be.jalnevia.api.executor.UpdateProfile;
import be.jalnevia.api.prescriber.CreatePrescription;
import be.jalnevia.api.series.PartialResult;

/**
 * Every command of prescribers, executors and patients in one service.
 */
public interface PrescriptionService {

    /**
     * The service behind the API: content travels encrypted, with the id of its key.
     */
    interface Simplified extends
            be.jalnevia.api.executor.PrescriptionService.Simplified,
            CreatePrescription.Command<Prescription.Encrypted.Specification, CreatePrescription<Prescription.Encrypted.Specification>, Prescription.Encrypted>,
            be.jalnevia.api.prescriber.GetPrescription.Command<be.jalnevia.api.prescriber.GetPrescription, Prescription.Encrypted>,
            be.jalnevia.api.prescriber.ListPrescriptions.Command<be.jalnevia.api.prescriber.ListPrescriptions, be.jalnevia.api.prescriber.ListPrescriptions.Response.Encrypted>,
            be.jalnevia.api.patient.ListPrescriptions.Command<be.jalnevia.api.patient.ListPrescriptions, be.jalnevia.api.patient.ListPrescriptions.Response.Encrypted> {
    }

    /**
     * Groups the plain-text counterpart of Simplified, so both forms can share the name
     * Simplified.
     */
    interface Ciphering {

        /**
         * The same commands with readable content.
         */
        interface Simplified extends
                be.jalnevia.api.executor.PrescriptionService.Ciphering.Simplified,
                CreatePrescription.Command<Prescription.PlainText.Specification, CreatePrescription<Prescription.PlainText.Specification>, Prescription.PlainText>,
                be.jalnevia.api.prescriber.GetPrescription.Command<be.jalnevia.api.prescriber.GetPrescription, Prescription.PlainText>,
                be.jalnevia.api.prescriber.ListPrescriptions.Command<be.jalnevia.api.prescriber.ListPrescriptions, be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText>,
                be.jalnevia.api.patient.ListPrescriptions.Command<be.jalnevia.api.patient.ListPrescriptions, be.jalnevia.api.patient.ListPrescriptions.Response.PlainText> {

            /**
             * Forwards every call to target. Subclasses override the commands they change.
             */
            class Wrapper implements PrescriptionService.Ciphering.Simplified {
                /**
                 * This field is protected so that subclasses can call the next layer directly from
                 * the commands they override.
                 */
                protected final PrescriptionService.Ciphering.Simplified target;

                public Wrapper(PrescriptionService.Ciphering.Simplified target) {
                    this.target = target;
                }

                @Override
                public Prescription.PlainText add(CreatePrescription<Prescription.PlainText.Specification> request) {
                    return target.add(request);
                }

                @Override
                public Prescription.PlainText get(be.jalnevia.api.prescriber.GetPrescription request) {
                    return target.get(request);
                }

                /**
                 * The get, getAndPutInProcess, update, getProfile, archive and getStatus methods
                 * come from the executor package's Ciphering.Simplified. The interface's own
                 * extends list adds only the create, get and list commands of the prescriber and
                 * patient packages. The two get overloads are chosen by the request's static type,
                 * because the prescriber and executor GetPrescription are separate classes.
                 */
                @Override
                public Prescription.PlainText get(be.jalnevia.api.executor.GetPrescription request) {
                    return target.get(request);
                }

                @Override
                public Prescription.PlainText getAndPutInProcess(GetPrescriptionAndPutInProcess request) {
                    return target.getAndPutInProcess(request);
                }

                /**
                 * Only the prescriber listing returns ListPrescriptions.PartialResult; the
                 * executor and patient listings return series.PartialResult.
                 */
                @Override
                public be.jalnevia.api.prescriber.ListPrescriptions.PartialResult<be.jalnevia.api.prescriber.ListPrescriptions.Response.PlainText> list(be.jalnevia.api.prescriber.ListPrescriptions request) {
                    return target.list(request);
                }

                @Override
                public PartialResult<be.jalnevia.api.executor.ListPrescriptions.Response.PlainText> list(be.jalnevia.api.executor.ListPrescriptions request) {
                    return target.list(request);
                }

                @Override
                public PartialResult<be.jalnevia.api.patient.ListPrescriptions.Response.PlainText> list(be.jalnevia.api.patient.ListPrescriptions request) {
                    return target.list(request);
                }

                @Override
                public void update(UpdateProfile request) {
                    target.update(request);
                }

                @Override
                public GetProfile.Response getProfile(GetProfile request) {
                    return target.getProfile(request);
                }

                @Override
                public void archive(ArchivePrescription request) {
                    target.archive(request);
                }

                @Override
                public GetPrescriptionStatusResponse getStatus(GetPrescriptionStatus request) {
                    return target.getStatus(request);
                }
            }
        }
    }
}
