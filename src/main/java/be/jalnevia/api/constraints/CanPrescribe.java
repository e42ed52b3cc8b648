/*
 * Declares a Bean Validation constraint for classes and fields, bound to the nested Validator
 * interface. A failed check reports the permission message key held in CANNOT_PRESCRIBE unless
 * message is overridden.
 */
package be.jalnevia.api.constraints;

import be.jalnevia.api.prescriber.Prescriber;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.ConstraintValidator;
import javax.validation.Payload;

@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE, ElementType.FIELD})
@javax.validation.Constraint(validatedBy = CanPrescribe.Validator.class)
public @interface CanPrescribe {
    String CANNOT_PRESCRIBE = "error.permission.required.to.prescribe.medication";

    String message() default CANNOT_PRESCRIBE;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    // Fixes the validated value type to Prescriber, so the constraint applies only where the
    // annotated element yields a Prescriber.
    interface Validator extends ConstraintValidator<CanPrescribe, Prescriber> {}
}
