/*
 * Probes whether a host and port accept TCP connections, for logging only. Each attempt opens a
 * fresh socket with a 500 ms connect timeout, then either logs success and returns or logs the
 * exception and tries again. There are at most two attempts, and nothing is returned, so callers
 * learn nothing of the outcome.
 */
package dalladex.lib;

import android.content.Context;

import java.net.InetSocketAddress;
import java.net.Socket;

public class ConnectionChecker {
    // Tries up to two times to open a socket to the client and logs the outcome
    public static void checkConnection(Context context, String host, int port) {
        InetSocketAddress address = new InetSocketAddress(host, port);
        for (int attempt = 0; attempt < 2; attempt++) {
            Socket socket = new Socket();
            try {
                socket.connect(address, 500);
                LMLogger.getInstance(context)
                        .logMessage("LMNetworkUtil", "checkConnectionWithClient",
                                "successfully connected to: " + host, 2);
            } catch (Exception e) {
                LMLogger.getInstance(context)
                        .logError("LMNetworkUtil", "checkConnectionWithClient",
                                "exception in socket connect to: " + host + ", attemptCount: " + attempt
                                        + ", with exception: ", 2, e);
                // The continue still runs the finally block, so each failed socket is closed
                // before the next attempt; after a second failure the loop just ends.
                continue;
            } finally {
                StreamUtils.closeQuietly(socket);
            }
            return;
        }
    }
}
