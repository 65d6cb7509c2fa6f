/*
 * Marker interface with no members.
 */
package dalladex.lib;

public interface TripEventListener2 {
}
