/*
 * Marker interface extending LMCamera without adding members.
 */
package dalladex.lib;

public interface TripCamera extends LMCamera {
}
