/*
 * Single-method callback that receives an EventSink to act on.
 */
package dalladex.lib;

public interface Callback2 {
  void handle(EventSink parameter);
}
