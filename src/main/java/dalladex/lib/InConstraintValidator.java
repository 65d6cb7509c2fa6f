/*
 * Validates InInt by accepting an Integer only when it appears in the annotation's values.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;

@Keep
public class InConstraintValidator implements ConstraintValidator<InInt, Integer> {

  private int[] values;

  @Override
  public final void initialize(InInt constraintAnnotation) {
    this.values = constraintAnnotation.values();
  }

  @Override
  public final boolean isValid(Integer value, ConstraintValidatorContext context) {
    // Null passes, which leaves null checks to @NotNull.
    if (value == null) {
      return true;
    }
    // A linear scan; for example, values {1, 3} accept 3 and reject 2, and an empty array rejects
    // every non-null value.
    for (int v : values) {
      if (Integer.valueOf(v).equals(value)) {
        return true;
      }
    }
    return false;
  }
}
