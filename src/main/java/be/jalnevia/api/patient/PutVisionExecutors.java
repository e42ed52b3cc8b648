/*
 * Contract for changing which executors may see a prescription: the request names the prescription
 * and the new viewer, and both are required.
 */
package be.jalnevia.api.patient;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.executor.ExecutorViewer;
import be.jalnevia.api.patient.constraints.CompatibleWithReservation;

import javax.validation.constraints.NotNull;

public interface PutVisionExecutors<R extends PutVisionExecutors.Request> {

    void update(R request);

    @CompatibleWithReservation
    class Request {
        @NotNull
        public Prescription.RID prescription;
        @NotNull
        public ExecutorViewer viewer;
    }

}
