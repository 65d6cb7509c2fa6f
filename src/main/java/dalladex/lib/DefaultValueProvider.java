/*
 * Always returns 1, whatever session id source is passed, including null.
 */
package dalladex.lib;

public final class DefaultValueProvider {

  public static int getDefault(SessionIdSource sessionIdSource)
  {
    return 1;
  }

}
