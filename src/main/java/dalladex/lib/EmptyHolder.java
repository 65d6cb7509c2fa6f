/*
 * Final class with no members; it cannot be subclassed.
 */
package dalladex.lib;

public final class EmptyHolder {}
