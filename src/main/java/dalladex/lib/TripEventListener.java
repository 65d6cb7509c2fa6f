/*
 * Empty interface that declares no methods.
 */
package dalladex.lib;

public interface TripEventListener {
}
