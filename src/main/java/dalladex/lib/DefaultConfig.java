/*
 * Empty subclass of EmptyMarkerClass, adding no fields or methods.
 */
package dalladex.lib;

public class DefaultConfig extends EmptyMarkerClass {

}
