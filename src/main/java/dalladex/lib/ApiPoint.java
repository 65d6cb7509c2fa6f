package dalladex.lib;

import java.io.IOException;

/**
 * Handles the requests of one "method" of a NanoHTTPD server.
 */
public interface ApiPoint {
    NanoHTTPD.Response execute(NanoHTTPD.IHTTPSession session) throws IOException, NanoHTTPD.ResponseException;
}
