/*
 * Receiver for built events, an integer result, and error reports.
 */
package dalladex.lib;

public interface EventSink {
  Event createEvent(Event.EventBuilder builder);

  void setResult(int result);

  void onError(String message, Throwable throwable);
}
