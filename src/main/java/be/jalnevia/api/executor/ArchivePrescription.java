/*
 * A request to archive one prescription, named by its RID, together with the Command interface a
 * service implements to handle it.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;

public class ArchivePrescription {

    public final Prescription.RID rid;

    public ArchivePrescription(Prescription.RID rid) {
        this.rid = rid;
    }

    public interface Command<Request extends ArchivePrescription> {
        void archive(Request request);
    }
}
