/*
 * A request for the status of one prescription by RID. Its Command returns a
 * GetPrescriptionStatusResponse subtype, which callers read through status().
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.GetPrescriptionStatusResponse;
import be.jalnevia.api.Prescription;

public class GetPrescriptionStatus {

    public final Prescription.RID rid;

    public GetPrescriptionStatus(Prescription.RID rid) {
        this.rid = rid;
    }

    public interface Command<Request extends GetPrescriptionStatus, Response extends GetPrescriptionStatusResponse> {
        Response getStatus(Request request);
    }
}
