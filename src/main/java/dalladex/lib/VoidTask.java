/*
 * Declares a single method that takes no arguments and returns nothing.
 */
package dalladex.lib;

public interface VoidTask {
    void execute();
}
