/*
 * Request that reuses GetPrescription's RID-based construction but has its own Command. That
 * Command's getAndPutInProcess returns the prescription, and the separate request type gives this
 * call a signature distinct from a plain read.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;

public class GetPrescriptionAndPutInProcess extends GetPrescription {

    public GetPrescriptionAndPutInProcess(Prescription.RID prescription) {
        super(prescription);
    }

    public static GetPrescriptionAndPutInProcess of(Prescription.RID prescription) {
        return new GetPrescriptionAndPutInProcess(prescription);
    }

    public interface Command<Request extends GetPrescriptionAndPutInProcess, Response extends Prescription> {
        Response getAndPutInProcess(Request request);
    }
}
