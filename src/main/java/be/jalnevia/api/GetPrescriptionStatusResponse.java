/*
 * Pairs a prescription's status with the executor tied to it. Simple is a mutable holder whose
 * fields stay null until set; each setter returns this, so a response is built in one chain, e.g.
 * response().status(s).executor(e).
 */
package be.jalnevia.api;

import be.jalnevia.api.executor.Executor;

public interface GetPrescriptionStatusResponse {

    Prescription.Status status();

    Executor executor();

    class Simple implements GetPrescriptionStatusResponse {

        private Prescription.Status status;
        private Executor executor;

        public static GetPrescriptionStatusResponse.Simple response() {
            return new GetPrescriptionStatusResponse.Simple();
        }

        @Override
        public Prescription.Status status() {
            return status;
        }

        public GetPrescriptionStatusResponse.Simple status(Prescription.Status status) {
            this.status = status;
            return this;
        }

        @Override
        public Executor executor() {
            return executor;
        }

        public GetPrescriptionStatusResponse.Simple executor(Executor executor) {
            this.executor = executor;
            return this;
        }
    }
}
