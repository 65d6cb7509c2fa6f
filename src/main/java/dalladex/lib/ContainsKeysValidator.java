/*
 * Bean Validation check for the ContainsKeys constraint: initialize copies the annotation's
 * required key names, and isValid then accepts a map only if it contains each of them.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import java.util.Map;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

@Keep
public class ContainsKeysValidator implements
        ConstraintValidator<ContainsKeys, Map<?, ?>> {

    public String[] requiredKeys;

    @SuppressWarnings("never")
    @Override
    public void initialize(ContainsKeys containsKeys) {
        this.requiredKeys = containsKeys.values();
    }

    @Override
    public boolean isValid(
            Map<?, ?> map,
            ConstraintValidatorContext cxt) {

        // A null map counts as valid, and with an empty requiredKeys array any non-null map passes
        // too.
        if (map == null) {
            return true;
        }

        for (String key : requiredKeys) {
            if (!map.containsKey(key)) {
                return false;
            }
        }

        return true;
    }
}
