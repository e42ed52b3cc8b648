package be.jalnevia.api.constraints;

import be.jalnevia.api.patient.Patient;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * A Belgian social security number: 11 digits, the last two a check on the first nine. A null id
 * passes.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
@javax.validation.Constraint(validatedBy = SSIN.Validator.class)
public @interface SSIN {
    String message() default Constraint.valid;

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    class Validator implements ConstraintValidator<SSIN, Patient.ID> {
        @Override
        public boolean isValid(Patient.ID patient, ConstraintValidatorContext context) {
            if (patient == null) return true;
            String ssin = patient.toString();
            if (ssin == null || !ssin.matches("[0-9]{11}")) return false;
            long number = Long.parseLong(ssin.substring(0, 9));
            int check = Integer.parseInt(ssin.substring(9));
            // Births from 2000 on put a 2 in front of the nine digits.
            return check == 97 - number % 97 || check == 97 - (2000000000L + number) % 97;
        }
    }
}
