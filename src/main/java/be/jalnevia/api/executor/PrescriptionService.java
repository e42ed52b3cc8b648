/*
 * Bundles seven executor commands into one service, whose eleven type parameters choose the
 * request and response type of each command. GetPrescription and GetPrescriptionAndPutInProcess
 * share the single Prescription parameter, so both return the same prescription type. Simplified
 * binds every parameter to the base types with encrypted prescriptions and Encrypted list entries.
 * Ciphering fixes prescriptions to Prescription.PlainText and list entries to
 * ListPrescriptions.Response.PlainText, leaves the other request types open, and its own
 * Simplified closes them.
 */
package be.jalnevia.api.executor;

/**
 * The type parameters reuse the simple names of the classes they are bounded by and shadow them
 * inside this interface. That is why each bound and each extended Command is written with its
 * fully qualified name.
 */
public interface PrescriptionService<
        Prescription extends be.jalnevia.api.Prescription,
        GetPrescription extends be.jalnevia.api.executor.GetPrescription,
        GetPrescriptionAndPutInProcess extends be.jalnevia.api.executor.GetPrescriptionAndPutInProcess,
        ListPrescriptions extends be.jalnevia.api.executor.ListPrescriptions,
        ListPrescriptionsResponse extends be.jalnevia.api.executor.ListPrescriptions.Response,
        UpdateProfile extends be.jalnevia.api.executor.UpdateProfile,
        GetProfile extends be.jalnevia.api.executor.GetProfile,
        GetProfileResponse extends be.jalnevia.api.executor.GetProfile.Response,
        ArchivePrescription extends be.jalnevia.api.executor.ArchivePrescription,
        GetPrescriptionStatus extends be.jalnevia.api.executor.GetPrescriptionStatus,
        GetPrescriptionStatusResponse extends be.jalnevia.api.GetPrescriptionStatusResponse>
        extends be.jalnevia.api.executor.GetPrescription.Command<GetPrescription, Prescription>,
        be.jalnevia.api.executor.GetPrescriptionAndPutInProcess.Command<GetPrescriptionAndPutInProcess, Prescription>,
        be.jalnevia.api.executor.ListPrescriptions.Command<ListPrescriptions, ListPrescriptionsResponse>,
        be.jalnevia.api.executor.UpdateProfile.Command<UpdateProfile>,
        be.jalnevia.api.executor.GetProfile.Command<GetProfile, GetProfileResponse>,
        be.jalnevia.api.executor.ArchivePrescription.Command<ArchivePrescription>,
        be.jalnevia.api.executor.GetPrescriptionStatus.Command<GetPrescriptionStatus, GetPrescriptionStatusResponse> {

    // Binds all eleven parameters in order. The implementation returns Prescription.Encrypted from
    // both get commands and ListPrescriptions.Response.Encrypted entries, each with ciphertext and
    // key.
    interface Simplified extends
            be.jalnevia.api.executor.PrescriptionService<

                    be.jalnevia.api.Prescription.Encrypted,
                    be.jalnevia.api.executor.GetPrescription,
                    be.jalnevia.api.executor.GetPrescriptionAndPutInProcess,
                    be.jalnevia.api.executor.ListPrescriptions,
                    be.jalnevia.api.executor.ListPrescriptions.Response.Encrypted,
                    be.jalnevia.api.executor.UpdateProfile,
                    be.jalnevia.api.executor.GetProfile,
                    be.jalnevia.api.executor.GetProfile.Response,
                    be.jalnevia.api.executor.ArchivePrescription,
                    be.jalnevia.api.executor.GetPrescriptionStatus,
                    be.jalnevia.api.GetPrescriptionStatusResponse>
    {
    }

    // Takes seven parameters in an order different from the outer interface (ListPrescriptions
    // comes first, before GetPrescription). They are mapped by position onto the outer eleven,
    // with the prescription, list entry and both status types fixed.
    interface Ciphering<
            ListPrescriptions extends be.jalnevia.api.executor.ListPrescriptions,
            GetPrescription extends be.jalnevia.api.executor.GetPrescription,
            GetPrescriptionAndPutInProcess extends be.jalnevia.api.executor.GetPrescriptionAndPutInProcess,
            UpdateProfile extends be.jalnevia.api.executor.UpdateProfile,
            GetProfile extends be.jalnevia.api.executor.GetProfile,
            GetProfileResponse extends be.jalnevia.api.executor.GetProfile.Response,
            ArchivePrescription extends be.jalnevia.api.executor.ArchivePrescription>

            extends be.jalnevia.api.executor.PrescriptionService<
                    be.jalnevia.api.Prescription.PlainText,
                    GetPrescription,
                    GetPrescriptionAndPutInProcess,
                    ListPrescriptions,
                    be.jalnevia.api.executor.ListPrescriptions.Response.PlainText,
                    UpdateProfile,
                    GetProfile,
                    GetProfileResponse,
                    ArchivePrescription,
                    be.jalnevia.api.executor.GetPrescriptionStatus,
                    be.jalnevia.api.GetPrescriptionStatusResponse> {

        /**
         * Binds Ciphering's seven parameters to the base request and profile types, in Ciphering's
         * own order.
         */
        interface Simplified extends
                be.jalnevia.api.executor.PrescriptionService.Ciphering<
                        be.jalnevia.api.executor.ListPrescriptions,
                        be.jalnevia.api.executor.GetPrescription,
                        be.jalnevia.api.executor.GetPrescriptionAndPutInProcess,
                        be.jalnevia.api.executor.UpdateProfile,
                        be.jalnevia.api.executor.GetProfile,
                        be.jalnevia.api.executor.GetProfile.Response,
                        be.jalnevia.api.executor.ArchivePrescription>
        {
        }

    }

}
