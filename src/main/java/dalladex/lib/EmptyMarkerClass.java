/*
 * Declares a public class with no fields, methods or constructors.
 */
package dalladex.lib;

public class EmptyMarkerClass {
}
