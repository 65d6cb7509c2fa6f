/*
 * An empty class with no fields, constructors or methods declared.
 */
package dalladex.lib;

public class EmptyPlaceholder {}
