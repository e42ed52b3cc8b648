/*
 * Request to fulfil the reservation on one prescription, identified by a required RID, with an
 * optional message of at most 500 characters. It is built through the of factories and passed to a
 * Command's update.
 */
package be.jalnevia.api.executor;

import be.jalnevia.api.Prescription;

import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

public class FulfillReservation {

    @NotNull
    public Prescription.RID rid;

    @Size(max = 500)
    public String message;

    public static FulfillReservation of(Prescription.RID rid) {
        return new FulfillReservation().rid(rid);
    }

    public static FulfillReservation of(Prescription.RID rid, String message) {
        return new FulfillReservation().rid(rid).message(message);
    }

    /**
     * This chained setter is private, so outside code sets the RID through of or the public field,
     * while message stays chainable.
     */
    private FulfillReservation rid(Prescription.RID rid) {
        this.rid = rid;
        return this;
    }

    public FulfillReservation message(String message) {
        this.message = message;
        return this;
    }

    public interface Command<Request extends FulfillReservation> {
        void update(Request request);
    }
}
