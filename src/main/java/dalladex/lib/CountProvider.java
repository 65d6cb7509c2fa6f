/*
 * Extends Recorder with a getter for an integer count.
 */
package dalladex.lib;

public interface CountProvider extends Recorder {
   int getCount();
}
