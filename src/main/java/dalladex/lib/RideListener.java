package dalladex.lib;

/**
 * Receives the data a ride's recorder hands on through handle.
 */
public interface RideListener extends Callback2 {
}
