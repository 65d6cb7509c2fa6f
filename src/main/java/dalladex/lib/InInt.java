/*
 * Declares a Bean Validation constraint for Integer fields and parameters, kept at runtime so its
 * validator can read the allowed values by reflection and report the message on a mismatch.
 */
package dalladex.lib;

import static java.lang.annotation.ElementType.FIELD;
import static java.lang.annotation.ElementType.PARAMETER;
import static java.lang.annotation.RetentionPolicy.RUNTIME;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated Integer must be null or one of values (checked by InConstraintValidator).
 */
@Documented
@Constraint(validatedBy = InConstraintValidator.class)
@Target({FIELD, PARAMETER})
@Retention(RUNTIME)
public @interface InInt {
    // The accepted numbers, listed at each use, e.g. @InInt(values = {0, 1, 2}).
    int[] values();

    // message, groups and payload are the three attributes the Bean Validation standard requires
    // of every constraint annotation.
    String message() default "value is not one of the allowed values";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
