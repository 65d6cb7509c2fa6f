/*
 * Sends JSON messages over HTTP to a peer that is reached through its label and a fixed port. The
 * constructor builds one OkHttp client with a custom socket factory, no proxy, 1 second timeouts,
 * optional TLS loaded from an asset keystore, and an optional host-name pattern check. sendMessage
 * turns an object into JSON, logs it, encrypts it, and POSTs it to /sendMessage. It then reads the
 * response and, if the server says so, decrypts it, and parseResponse maps it by reflection onto a
 * nested Response class. Failures go to a FailureCallback and the method returns null, and the
 * closed flag cuts a call short both before and after the network round trip.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.io.InputStream;
import java.net.Proxy;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

public abstract class HttpLinkClient implements MarkerInterface, Marker {

  public MessageLogger eventLogger;
  public boolean useSsl;
  public Context context;
  public final int apiVersion;
  public final int peerApiVersion;
  public OkHttpClient httpClient;
  public LinkSocketFactory socketFactory;
  /**
   * The value -1 means unset, and newRequestBuilder adds the server-port header only when the port
   * is 0 or more.
   */
  public int serverPort = -1;
  public LMLogger logger;
  /**
   * The field is volatile so a close from another thread is seen by a sendMessage call that is
   * already running.
   */
  public volatile boolean closed;

  public HttpLinkClient(
      Context context,
      int apiVersion,
      int peerApiVersion,
      boolean useSsl,
      List<VersionedJsonHandler> jsonHandlers,
      @Nullable KeyStoreConfig keyStoreConfig) {
    this.logger = LMLogger.getInstance(context);
    this.context = context;
    this.apiVersion = apiVersion;

    this.peerApiVersion = peerApiVersion;
    this.eventLogger = new MessageLogger(context, jsonHandlers);

    // Each connection of the client is opened through this factory, which gets this object, and
    // NO_PROXY skips any system proxy.
    this.socketFactory = new LinkSocketFactory(this);
    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder().socketFactory(socketFactory).proxy(Proxy.NO_PROXY);

    this.useSsl = useSsl;
    // The asset keystore is used only when SSL is on and a config is given. With SSL on and no
    // config, OkHttp keeps its default TLS setup.
    if (useSsl && keyStoreConfig != null) {
      configureTls(clientBuilder, keyStoreConfig.getKeyStoreFileName(), keyStoreConfig.getKeyStorePassword(), keyStoreConfig.getKeyStoreType());
    }

    // callTimeout limits the whole call, body reading included, to 1 second, so a peer that is
    // slow to respond fails the call quickly.
    clientBuilder.connectTimeout(1, TimeUnit.SECONDS)
        .callTimeout(1, TimeUnit.SECONDS)
        .writeTimeout(1, TimeUnit.SECONDS);

    if (keyStoreConfig != null && keyStoreConfig.getHostPattern() != null) {
      // This replaces OkHttp's default host-name check. matches() needs the whole host name to fit
      // the pattern, so a pattern matching only part of the name is not enough.
      clientBuilder.hostnameVerifier((hostname, session) -> keyStoreConfig.getHostPattern().matcher(hostname).matches());
    }

    httpClient = clientBuilder.build();
  }

  public String baseUrl() {
    // Only valid when this object is a SmartCam (its label is the host), and the port is fixed.
    return (useSsl ? "https://" : "http://") + ((SmartCam) this).label + ":4545";
  }

  /**
   * The result is the parsed Response object, or null. The callback gets code 0 if the client is
   * already closed or the call throws, and it gets the real code and body when the status is not
   * 200 or the body does not parse, such as (500, body) or (200, body). The callback is not called
   * if the client closes during the call or if encrypting the request fails.
   */
  public <T> T sendMessage(String method, Object messageObj, FailureCallback failureCallback) {
    if (closed) {
      if (failureCallback != null) {
        failureCallback.onFailure(0, "Client is closed");
      }
      return null;
    }
    // The id is used only to pair the request and response log lines.
    long requestId = DeviceUtils.uniqueLong();
    JsonNode json = DeviceUtils.jsonMapper.valueToTree(messageObj);
    if (eventLogger != null) {
      eventLogger.logRequest(apiVersion, peerApiVersion, method, json);
    }
    String jsonPayload = json.toString();
    try{
      String url = baseUrl() + "/sendMessage?method=" + method;

      LMLogger.getInstance(context).logMessage("HTTPLink", "sendMessage", "Request id=" + requestId + ", url=" + url + ", body=" + jsonPayload, 2);
      RequestBody body = RequestBody.create(
              MediaType.parse("application/json"), CipherUtil.encrypt(jsonPayload));

      Request.Builder requestBuilder = newRequestBuilder(url, apiVersion);
      // This header asks the peer to encrypt its response, and readResponseBody decrypts the body
      // only if the peer sends back the same header set to true.
      requestBuilder.addHeader("X-Response-Encrypted-2", "true");
      requestBuilder.method("POST", body);
      Request request = requestBuilder.build();

      // If execute throws, these defaults remain, so the callback gets code 0 and an empty body.
      String responseBody = "";
      int code = 0;

      try {
        Response response = httpClient.newCall(request).execute();
        code = response.code();
        responseBody = readResponseBody(response);
      } catch (Exception e){
        logger.logError("HTTPLink", "sendMessage", "exception, stacktrace=" + DeviceUtils.stackTraceToString(e), 2, null);
      } finally {
        LMLogger.getInstance(context).logMessage("HTTPLink", "sendMessage", "Response id=" + requestId + ", code=" + code + ", response=" + responseBody, 2);
      }
      // A close that happens during the call drops the result without calling the callback.
      if (closed) {
        return null;
      }

      T responseValue = null;
      if (code == 200) {
        responseValue = (T) parseResponse(method, responseBody);
      }

      if (responseValue == null && failureCallback != null) {
        failureCallback.onFailure(code, responseBody);
      }
      return responseValue;
    } catch (DecryptionException ex) {
      LMLogger.logInfo("HTTPLink", "sendMessage", "encryption failed,  stacktrace=" + DeviceUtils.stackTraceToString(ex));
    }
    return null;
  }

  public Object parseResponse(String method, String responseStr) {
    try {
      // For example, "getStatus" resolves to dalladex.lib.GetStatus$Response. An empty method
      // throws here, and parseResponse returns null.
      String capitalized =
          method.substring(0, 1).toUpperCase() + method.substring(1);
      Class<?> responseClass = null;
      try {
        // Response types are nested classes named after the capitalized method
        String responseClassName = "dalladex.lib." + capitalized + "$Response";
        responseClass = Class.forName(responseClassName);
      } catch (ClassNotFoundException ignored) {
      }

      Object retVal = null;
      // If there is no matching Response class or no body, the result is null and the response is
      // not logged, so sendMessage treats the call as failed.
      if (responseClass != null && responseStr != null) {
        JsonNode jsonNode = DeviceUtils.jsonMapper.readTree(responseStr);
        eventLogger.logResponse(apiVersion, peerApiVersion, method, jsonNode);
        retVal = DeviceUtils.jsonMapper.treeToValue(jsonNode, responseClass);
      }
      return retVal;
    } catch (Exception exception) {
      LMLogger.logInfo("HTTPLink", "parseResponse", "stackTrace=" + DeviceUtils.stackTraceToString(exception));
      return null;
    }
  }

  /**
   * One keystore from the app assets gives both the trusted certificates and the client key, so
   * the peer can check this client too. The same password opens the store and its keys. Any error
   * is printed and swallowed, which leaves the builder with its default TLS settings.
   */
  public final void configureTls(@NotNull OkHttpClient.Builder builder,
                            @NotNull String keyStoreFileName,
                            @NotNull String keyStorePassword,
                            @NotNull String keyStoreType) {
    try {
      KeyStore keyStore = KeyStore.getInstance(keyStoreType);
      try(InputStream in = context.getAssets().open(keyStoreFileName)) {
        keyStore.load(in, keyStorePassword.toCharArray());
      }
      SSLContext sslContext = SSLContext.getInstance("SSL");
      TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trustManagerFactory.init(keyStore);

      KeyManagerFactory keyMgrFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyMgrFactory.init(keyStore, keyStorePassword.toCharArray());

      TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
      KeyManager[] keyManagers = keyMgrFactory.getKeyManagers();
      sslContext.init(keyManagers, trustManagers, new SecureRandom());
      SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

      // OkHttp needs the trust manager alongside the socket factory, and the first one from the
      // default factory is the X.509 manager.
      builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
     } catch (Exception e) {
       e.printStackTrace();
     }
  }

  public int getPeerApiVersion() {
    return peerApiVersion;
  }

  public interface FailureCallback {
    void onFailure(int code, String body);
  }

  public Request.Builder newRequestBuilder(String url, int apiVersion) {
    Request.Builder request = new Request.Builder();
    request.url(url);
    request.addHeader(LMNanoServerBase.HEADER_KEY_API_VERSION, String.valueOf(apiVersion));
    // Each request has the API version and device id headers, and the server-port header only when
    // a port has been set.
    request.addHeader("device-id", DeviceUtils.getImei(context));

    if (serverPort >= 0) {
      request.addHeader("server-port", String.valueOf(serverPort));
    }
    return request;
  }

  public void setServerPort(int port) {
    this.serverPort = port;
  }

  public String readResponseBody(Response response) throws IOException {
    // The method returns null for a missing or empty body, and sendMessage passes that null on as
    // the failure body.
    ResponseBody body = response.body();
    if (body == null) {
      return null;
    }
    // string() reads the whole body and closes it, so the body can be read only once.
    String payload = body.string();
    if (DeviceUtils.isNullOrEmpty(payload)) {
      return null;
    }
    body.close();

    // The server flags encrypted response bodies with this header
    String encryptedFlag = response.header("X-Response-Encrypted-2");
    // If the header is missing, the body counts as plain text. parseBoolean accepts only "true" in
    // any letter case.
    if (encryptedFlag == null) {
      encryptedFlag = "false";
    }
    if (Boolean.parseBoolean(encryptedFlag)) {
      return CipherUtil.decrypt(payload);
    }

    return payload;
  }
}
