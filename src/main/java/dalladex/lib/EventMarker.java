/*
 * Marker interface with no members; it only adds a type.
 */
package dalladex.lib;

public interface EventMarker {

}
