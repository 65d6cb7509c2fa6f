/*
 * Empty marker interface with no members; it declares no behavior.
 */
package dalladex.lib;

public interface Marker3 {}
