/*
 * Wraps the specification sent to create a prescription; bean validation rejects a null one and
 * cascades into it, and Command turns such a request into a prescription of type P.
 */
package be.jalnevia.api.prescriber;

import be.jalnevia.api.Prescription;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

public class CreatePrescription<T extends Prescription.Specification> {
    @NotNull
    @Valid
    public final T customizations;

    public CreatePrescription(T customizations) {
        this.customizations = customizations;
    }

    public interface Command<S extends Prescription.Specification, R extends CreatePrescription<S>, P extends Prescription> {
        P add(R request);
    }
}
