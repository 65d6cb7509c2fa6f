/*
 * Creates plain TCP sockets for a link client, checking that client's closed flag first. Every
 * overload goes through the no-argument createSocket, so one check covers all paths; the others
 * then optionally bind a local address and connect. Once closed is set, each call fails with
 * IOException instead of returning a socket.
 */
package dalladex.lib;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.SocketFactory;

/**
 * Plain sockets for an HttpLinkClient. A socket is refused once the client is closed, so no new
 * connection to the camera is opened after shutdown.
 */
public class LinkSocketFactory extends SocketFactory {
    private final HttpLinkClient client;

    public LinkSocketFactory(HttpLinkClient client) {
        this.client = client;
    }

    @Override
    public Socket createSocket() throws IOException {
        // The flag is read on every call, so closing the client takes effect for the next socket
        // request without rebuilding the factory.
        if (client.closed) {
            throw new IOException("link is closed");
        }
        return new Socket();
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = createSocket();
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = createSocket();
        // Binding before connect pins the local address and port; port 0 lets the system choose a
        // free one.
        socket.bind(new InetSocketAddress(localHost, localPort));
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = createSocket();
        socket.connect(new InetSocketAddress(host, port));
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = createSocket();
        socket.bind(new InetSocketAddress(localAddress, localPort));
        socket.connect(new InetSocketAddress(address, port));
        return socket;
    }
}
