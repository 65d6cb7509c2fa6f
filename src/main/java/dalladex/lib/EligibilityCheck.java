/*
 * A single-method test of whether a DallaDex context meets some condition.
 */
package dalladex.lib;

public interface EligibilityCheck {
  boolean matches(DallaDex context);
}
