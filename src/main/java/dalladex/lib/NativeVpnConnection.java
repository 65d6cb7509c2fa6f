/*
 * Wraps a connected socket as a file descriptor and hands it to a native tunnel loop that runs on
 * its own named thread. The constructor initialises and starts the native side, then starts that
 * thread. When jni_run returns, runTunnelLoop closes the descriptor and the socket. close() stops
 * the native side, waits for the thread, calls jni_done, closes the resources and clears the
 * owning VpnServer's connection field. The callback passed in must therefore be a VpnServer.
 */
package dalladex.lib;

import android.content.Context;
import android.os.ParcelFileDescriptor;

import androidx.annotation.Keep;

import java.io.IOException;
import java.net.Socket;

@Keep
class NativeVpnConnection {

    private static final String TAG = "NativeVpnConnection";

    private final Socket socket;
    private final ConnectionCallback callback;
    private final Context context;
    private final LMLogger logger;
    private final ParcelFileDescriptor pfd;
    /**
     * Volatile, and checked under the instance lock in close, so teardown runs at most once.
     */
    private volatile boolean closed = false;
    private Thread thread;

    static {
        // A load failure here is not caught, so it propagates out of class initialisation.
        System.loadLibrary("android-vpn-resolver-lib");
    }

    public interface ConnectionCallback {
    }

    public NativeVpnConnection(Context context, final Socket socket, ConnectionCallback callback)
    {
        this.context = context;
        this.logger = LMLogger.getInstance(context);
        this.socket = socket;
        this.callback = callback;
        this.pfd = ParcelFileDescriptor.fromSocket(socket);
        // Initialisation and start run on the calling thread, in this order, before the tunnel
        // thread is created.
        jni_init(5);
        jni_start();
        /* Call this method on dedicated thread */
        this.thread = NamedThreadFactory.getInstance().newNamedThread(new DispatchRunnable4(this, socket, 0), "NativeVpnConnection");
        this.thread.start();
    }

    private void runTunnelLoop(Socket socket) {
        // Blocks until the native call returns. The descriptor and socket are closed only after
        // that.
        jni_run(pfd.getFd());
        safeClosePfd(pfd);
        safeCloseSocket(socket);
    }

    private void safeClosePfd(ParcelFileDescriptor pfd) {
        if (pfd == null) {
            return;
        }
        try {
            pfd.close();
        }
        catch (IOException e) {
            LMLogger.logStackTrace(e);
        }
    }

    private void safeCloseSocket(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        }
        catch (IOException e) {
            LMLogger.logStackTrace(e);
        }
    }

    public synchronized void close() {
        if (closed) {
            return;
        }
        closed = true;
        // The native side is stopped before this method waits on the tunnel thread.
        jni_stop();
        // Interruptions are logged and the join is retried, so jni_done never runs while the
        // tunnel thread is still alive.
        while (thread != null && thread.isAlive()) {
            try {
                logger.logMessage(TAG, "close", "joining tunnel thread", 2);
                thread.join();
            }
            catch (InterruptedException e) {
                logger.logError(TAG, "close", "ignoring interruption", 2,
                        null);
            }
        }
        logger.logMessage(TAG, "close", "tunnel thread close done", 2);
        thread = null;
        jni_done();
        // runTunnelLoop also closes these after jni_run returns, so they may already be closed by
        // this point.
        safeClosePfd(pfd);
        safeCloseSocket(socket);
        // The cast requires the callback to be a VpnServer; any other type throws
        // ClassCastException here, after the native teardown has already run.
        VpnServer server = (VpnServer) callback;
        synchronized (server) {
            server.connection = null;
        }
    }

    /**
     * Runs the blocking tunnel loop on whichever thread calls it.
     */
    public static void runTunnel(NativeVpnConnection conn, Socket socket) {
        conn.runTunnelLoop(socket);
    }

    /**
     * Forwards a message to LMLogger and folds the priority into the method label, so priority 4
     * is logged as native_log[4].
     */
    public void log(int priority, String message) {
        if (logger == null) {
            return;
        }
        logger.logMessage(TAG, "native_log[" + priority + "]", message, 2);
    }

    /* These methods are implemented in native JNI code */
    private native void jni_init(int context);

    private native void jni_start();

    private native void jni_run(int pfd);

    private native void jni_stop();

    private native void jni_done();
}
