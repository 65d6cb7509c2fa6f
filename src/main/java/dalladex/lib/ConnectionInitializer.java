package dalladex.lib;

import java.io.IOException;
import java.net.HttpURLConnection;

/**
 * Sets up a connection of an HttpClient before its request is sent.
 */
public interface ConnectionInitializer {
    void configure(HttpClient instance, HttpURLConnection connection) throws IOException;
}
