/*
 * Extends the NanoHTTPD library server with an API session wrapper, a per-thread current session
 * and JSON reply helpers. The library's serve(IHTTPSession) wraps each incoming session, stores it
 * in a thread-local and calls serve(ApiSession), which subclasses override; the session is removed
 * again when that call returns. While it runs, makeBody reads that same session's body on the same
 * thread. The two invoke methods run a command under a CommandLock in exclusive or shared mode,
 * and makeSSLSocketFactory builds TLS sockets from a PKCS12 key store in the assets.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLServerSocketFactory;

/**
 * NanoHTTPD (2.3.1) as the SDK's servers use it: each session is handed to serve(ApiSession)
 * with the client's API version (header server-api-version) and its form fields, and JSON replies
 * are built with the helpers below.
 */
public abstract class NanoHTTPD extends fi.iki.elonen.NanoHTTPD {
    public static final Response.Status INTERNAL_ERROR = Response.Status.INTERNAL_ERROR;

    public final Context context;
    /**
     * Handlers chosen by the "method" header, keyed by the lower-case method name.
     */
    public final Map<String, ApiPoint> routes = new HashMap<>();
    /**
     * Lets makeBody reach the session being served without it being passed in, because serve and
     * makeBody run on the same thread.
     */
    private final ThreadLocal<ApiSession> currentSession = new ThreadLocal<>();

    public NanoHTTPD(int port, Context context) {
        super(port);
        this.context = context;
    }

    /**
     * A session of this server.
     */
    public interface ApiSession extends IHTTPSession {
        /** The client's API version from the server-api-version header, 0 when absent. */
        int getApiVersion();

        /** A form field of a parsed body, or null. */
        @Nullable
        String getFormField(String name);
    }

    @Override
    public Response serve(IHTTPSession session) {
        // A session that is already an ApiSession is used as is; any other is wrapped so every
        // override sees getApiVersion and getFormField.
        ApiSession wrapped = session instanceof ApiSession ? (ApiSession) session : new Session(session);
        currentSession.set(wrapped);
        try {
            return serve(wrapped);
        } finally {
            // Removed in finally so a reused thread does not carry a stale session into its next
            // request, even when serve throws.
            currentSession.remove();
        }
    }

    /**
     * The default for subclasses that do not override it: every request gets 404 Not Found.
     */
    public Response serve(ApiSession session) {
        return newFixedLengthResponse(Response.Status.NOT_FOUND, MIME_PLAINTEXT, "Not Found");
    }

    /**
     * Reads the current session's POST body (postData) into the given type.
     */
    public <T> T makeBody(Class<T> type, Gson gson) throws IOException, ResponseException {
        ApiSession session = currentSession.get();
        // Thrown when called outside serve, or on a thread other than the one serving.
        if (session == null) {
            throw new IOException("no session being served");
        }
        Map<String, String> files = new HashMap<>();
        // For a non-multipart POST the library stores the raw body under the key postData, so a
        // body such as {"a":1} is then parsed into type by Gson.
        session.parseBody(files);
        return gson.fromJson(files.get("postData"), type);
    }

    public Response plainTextResponse(Response.IStatus status, String message) {
        return newFixedLengthResponse(status, MIME_PLAINTEXT, message);
    }

    public Response jsonResponse(Object body) {
        try {
            return newFixedLengthResponse(Response.Status.OK, "application/json",
                    DeviceUtils.jsonMapper.writeValueAsString(body));
        } catch (IOException e) {
            // e is a Throwable, so this resolves to the Throwable overload, not back to this
            // method, and the reply becomes a 500 carrying the error message.
            return jsonResponse(e);
        }
    }

    public Response jsonResponse(Throwable throwable) {
        // String.valueOf turns a null message into the text "null", giving {"error":"null"}
        // instead of a JSON null.
        return newFixedLengthResponse(INTERNAL_ERROR, "application/json",
                DeviceUtils.jsonMapper.createObjectNode()
                        .put("error", String.valueOf(throwable.getMessage())).toString());
    }

    /**
     * Runs a command that may not overlap any other use of the lock, and returns its response.
     */
    public <T> T invokeSinglyAcquiredCommand(TripHeaderWrapper request, CommandLock lock, Supplier<T> command) {
        // The release sits in finally so a command that throws still frees the lock.
        lock.acquireExclusive();
        try {
            return command.get();
        } finally {
            lock.releaseExclusive();
        }
    }

    /**
     * Runs a command that may overlap other concurrent uses of the lock, but no exclusive one.
     */
    public <T> T invokeConcurrentAcquiredCommand(TripHeaderWrapper request, CommandLock lock, Supplier<T> command) {
        // The same pairing in shared mode: finally keeps each acquire matched by a release when
        // the command throws.
        lock.acquireShared();
        try {
            return command.get();
        } finally {
            lock.releaseShared();
        }
    }

    /**
     * A server socket factory from a key store in the app's assets.
     */
    public static SSLServerSocketFactory makeSSLSocketFactory(Context context, String keyStoreAsset, char[] passphrase) throws IOException {
        try (InputStream in = context.getAssets().open(keyStoreAsset)) {
            KeyStore keyStore = KeyStore.getInstance("PKCS12");
            // The same passphrase opens both the store and its private keys.
            keyStore.load(in, passphrase);
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            keyManagerFactory.init(keyStore, passphrase);
            // The library's overload turns the initialised key managers into a server socket
            // factory.
            return makeSSLSocketFactory(keyStore, keyManagerFactory);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException(e);
        }
    }

    private static final class Session implements ApiSession {
        private final IHTTPSession session;

        Session(IHTTPSession session) {
            this.session = session;
        }

        @Override
        public int getApiVersion() {
            // The header name is looked up as stored by the library, which lower-cases header
            // names.
            String header = session.getHeaders().get(LMNanoServerBase.HEADER_KEY_API_VERSION);
            try {
                // Surrounding spaces are trimmed, so " 3 " gives 3; a missing or non-numeric value
                // such as "v3" gives 0.
                return header == null ? 0 : Integer.parseInt(header.trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        @Nullable
        @Override
        public String getFormField(String name) {
            List<String> values = session.getParameters().get(name);
            // Only the first value of a repeated field is returned: a=1&a=2 gives "1", and an
            // empty list gives null.
            return values == null || values.isEmpty() ? null : values.get(0);
        }

        /**
         * The remaining methods forward unchanged to the wrapped session.
         */
        @Override
        public void execute() throws IOException {
            session.execute();
        }

        @Override
        public CookieHandler getCookies() {
            return session.getCookies();
        }

        @Override
        public Map<String, String> getHeaders() {
            return session.getHeaders();
        }

        @Override
        public InputStream getInputStream() {
            return session.getInputStream();
        }

        @Override
        public Method getMethod() {
            return session.getMethod();
        }

        /**
         * getParms is deprecated in the library but still part of the interface, so it is
         * forwarded as well.
         */
        @SuppressWarnings("deprecation")
        @Override
        public Map<String, String> getParms() {
            return session.getParms();
        }

        @Override
        public Map<String, List<String>> getParameters() {
            return session.getParameters();
        }

        @Override
        public String getQueryParameterString() {
            return session.getQueryParameterString();
        }

        @Override
        public String getUri() {
            return session.getUri();
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException, ResponseException {
            session.parseBody(files);
        }

        @Override
        public String getRemoteIpAddress() {
            return session.getRemoteIpAddress();
        }

        @Override
        public String getRemoteHostName() {
            return session.getRemoteHostName();
        }
    }
}
