/*
 * Empty interface with no methods or constants.
 */
package dalladex.lib;

public interface MarkerInterfaceA {
}
