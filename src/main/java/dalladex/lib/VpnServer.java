/*
 * Listens on a TCP port and hands each accepted socket to a NativeVpnConnection, keeping one
 * connection at a time. The constructor binds the socket and starts a background thread that loops
 * in acceptConnections while running is true.
 */
package dalladex.lib;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class VpnServer implements NativeVpnConnection.ConnectionCallback {
    public NativeVpnConnection connection;
    /**
     * Read by the accept thread at each loop pass. Clearing it ends the loop only after the
     * blocking accept returns or throws.
     */
    public volatile boolean running = true;
    public Context context;
    public LMLogger logger;
    public volatile ServerSocket serverSocket;
    public Thread thread;

    /**
     * Fails with IOException if the port cannot be bound. In that case no thread is started.
     */
    public VpnServer(Context context, int port) throws IOException {
        this.context = context;
        this.logger = LMLogger.getInstance(context);

        this.serverSocket = new ServerSocket(port);

        this.thread = NamedThreadFactory.getInstance().newNamedThread( () -> acceptConnections(), "VpnServer");
        this.thread.start();
    }

    public final void acceptConnections(){
        while (running){
            try {
                LMLogger.logWarning("VpnServer", "start", "Waiting for new connection!");
                Socket socket = this.serverSocket.accept();
                // Under the instance monitor, a new socket closes and replaces any current
                // connection, so at most one stays open.
                synchronized (this){
                    if(connection != null)
                        connection.close();
                    connection = null;
                    connection = new NativeVpnConnection(context, socket, this);
                }
            }catch (Exception exp){
                LMLogger.logInfo("VpnServer", "start", "stacktrace=" + DeviceUtils.stackTraceToString(exp));
            }
        }
        logger.logMessage("VpnServer", "start", "VpnServer thread done", Log.VERBOSE);
    }

}
