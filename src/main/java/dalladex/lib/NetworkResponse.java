/*
 * Pairs a status code with a body string; toString prints both, e.g. NetworkResponse{body='ok',
 * code=200}. The no-argument constructor leaves body null and the code 0.
 */
package dalladex.lib;

public class NetworkResponse {

	public String body;
	public int statusCode;

	public NetworkResponse(int statusCode, String body) {
		this.statusCode = statusCode;
		this.body = body;
	}

	@Override
	public String toString() {
		return "NetworkResponse{" +
			  "body='" + body + '\'' +
			  ", code=" + statusCode +
			  '}';
	}

	public NetworkResponse() {
	}
}
