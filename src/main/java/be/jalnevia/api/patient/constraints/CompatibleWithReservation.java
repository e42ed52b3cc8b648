package be.jalnevia.api.patient.constraints;

import be.jalnevia.api.Prescription;
import be.jalnevia.api.patient.PutVisionExecutors;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.ConstraintValidator;
import javax.validation.Payload;

/**
 * The new viewer must keep the prescription's reservation visible. Only the service behind the API
 * knows the reservation, so it supplies the validator.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
@javax.validation.Constraint(validatedBy = CompatibleWithReservation.Validator.class)
public @interface CompatibleWithReservation {
    String message() default Prescription.vision_incompatible_with_reservation;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    interface Validator extends ConstraintValidator<CompatibleWithReservation, PutVisionExecutors.Request> {}
}
