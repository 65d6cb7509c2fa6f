/*
 * Pairs a key and value with retry and failure counters, both starting at zero.
 */
package dalladex.lib;

public class RetryState {
  public final String key;
  public final String value;
  public int retryCount;
  public int failureCount;
  
  public RetryState(String key, String value) {
    this.key = key;
    this.value = value;
    this.retryCount = 0;
    this.failureCount = 0;
  }
}
