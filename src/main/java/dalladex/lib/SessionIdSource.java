/*
 * Supplies an integer session id through its single method.
 */
package dalladex.lib;

public interface SessionIdSource {

	int getSessionId();
}
