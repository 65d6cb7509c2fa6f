/*
 * Classifies integer HTTP status codes into a client-error group and a temporary-server-error
 * group, maps them to fixed readable messages, and keeps retry delay schedules alongside.
 * getErrorMessage first tests isClientError, then isTemporaryServerError, and only then switches
 * on the exact code, so a code gets a specific message only if it is in the matched group and has
 * its own case. The methods keep no state between calls.
 */
package dalladex.lib;

import java.net.HttpURLConnection;

public class HttpErrors {

    // Retry delays in milliseconds; 86400000 is one day
    public interface RetryDelays {
        /**
         * Seven entries, each one day apart; interface fields are implicitly public, static and
         * final, though the array contents can still be changed.
         */
        static final int dailyDelays[] = new int[] {86400000, 86400000, 86400000, 86400000, 86400000, 86400000, 86400000};
        /**
         * Nine steps: 4 minutes, then 5 hours, then seven one-day waits.
         */
        static final int mixedDelays[] = new int[] { 4 * 60 * 1000, 5 * 60*60*1000, 86400000, 86400000, 86400000, 86400000, 86400000, 86400000, 86400000};
        /**
         * Ten steps: 5 minutes, 20 minutes, 5 hours, then seven one-day waits.
         */
        static final int longDelays[] = new int[] {5 * 60 * 1000, 20 * 60*1000, 5 * 60*60*1000, 86400000, 86400000, 86400000, 86400000, 86400000, 86400000, 86400000};
    }

    /**
     * Any code outside both groups, such as 504, falls through to "UNKNOWN ERROR".
     */
    public static String getErrorMessage(int code) {
      String error;

        if (isClientError(code)){
            switch (code){
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    error = "Server authentication failed, hawk credentials might be incorrect";
                    break;
                case HttpURLConnection.HTTP_FORBIDDEN:
                    error = "Client attempting a prohibited action";
                    break;
                case HttpURLConnection.HTTP_NOT_FOUND:
                    error = "The requested resource could not be found but may be available in the future. Subsequent requests by the client are permissible.";
                    break;
                case HttpURLConnection.HTTP_BAD_METHOD:
                    error = "The requested method is not supported";
                    break;
                case HttpURLConnection.HTTP_CONFLICT:
                    error = "The request could not be processed because of conflict in the current state of the API in the server";
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    error = "Internal Server Error";
                    break;
                case HttpURLConnection.HTTP_NOT_IMPLEMENTED:
                    error = "Requested method not implemented in the server";
                    break;
                // Client-group codes without their own case land here, for example 402 or 407.
                default:
                    error = "CLIENT ERROR OR API FAILURE";
                    break;
            }
        } else if (isTemporaryServerError(code)){
            switch (code){
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                    error = "The server was acting as a gateway or proxy and received an invalid response from the upstream server.";
                    break;
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    error = "Server busy to handle the request";
                    break;
                // Reached by -1, the only temporary code without its own case.
                default:
                    error = "SERVER TEMPORARILY UNAVAILABLE";
                    break;
            }
        } else {
            error = "UNKNOWN ERROR";
        }
        return error;
    }

    /**
     * Exact membership test against eleven fixed status constants, not a numeric range, so 408 or
     * 410 return false.
     */
    public static boolean isClientError(int code){
        return (code == HttpURLConnection.HTTP_BAD_REQUEST ||
                code == HttpURLConnection.HTTP_UNAUTHORIZED ||
                code == HttpURLConnection.HTTP_PAYMENT_REQUIRED ||
                code == HttpURLConnection.HTTP_FORBIDDEN ||
                code == HttpURLConnection.HTTP_NOT_FOUND ||
                code == HttpURLConnection.HTTP_BAD_METHOD ||
                code == HttpURLConnection.HTTP_NOT_ACCEPTABLE ||
                code == HttpURLConnection.HTTP_PROXY_AUTH ||
                code == HttpURLConnection.HTTP_CONFLICT ||
                code == HttpURLConnection.HTTP_INTERNAL_ERROR ||
                code == HttpURLConnection.HTTP_NOT_IMPLEMENTED);
    }

    public static boolean isTemporaryServerError(int code){
        // -1 is the value HttpURLConnection.getResponseCode returns when no valid HTTP response
        // could be read, so it is grouped with the gateway and unavailable codes.
        return (code == -1 ||
                code == HttpURLConnection.HTTP_BAD_GATEWAY ||
                code == HttpURLConnection.HTTP_UNAVAILABLE);
    }
}
