/*
 * Declares a Bean Validation constraint for maps. The message, groups and payload members are the
 * three members the validation framework requires on every constraint annotation.
 */
package dalladex.lib;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.Payload;

/**
 * The annotated map must contain every key in values; ContainsKeysValidator checks it.
 */
@Documented
@Constraint(validatedBy = ContainsKeysValidator.class)
@Target({ElementType.FIELD, ElementType.METHOD, ElementType.PARAMETER})
@Retention(RetentionPolicy.RUNTIME)
public @interface ContainsKeys {
    // Keys that must all be present. Order and duplicates here make no difference to a containment
    // check.
    String[] values();

    String message() default "map does not contain the required keys";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};
}
