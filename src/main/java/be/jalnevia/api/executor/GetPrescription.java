/*
 * An executor-side request to fetch one prescription by RID, with the Command a service implements
 * to answer it.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;

public class GetPrescription {

    public final Prescription.RID rid;

    public GetPrescription(Prescription.RID rid) {
        this.rid = rid;
    }

    public interface Command<Request extends GetPrescription, Response extends Prescription> {
        Response get(Request request);
    }
}
