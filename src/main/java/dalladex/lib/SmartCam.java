/*
 * Sets up and tears down the connection parts of a smart camera client. The constructor picks the
 * protocol and key store handlers and the VPN port from apiVersion, builds the client server and
 * takes its listening port. shutdown marks the client closed and clears stateHolder. It then stops
 * the live preview processor, VPN server, client server, watchdog, receiver and resources, in that
 * order. After closing, notifyStatus ignores every status.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import java.io.IOException;

public class SmartCam extends SmartCamServerClient {
  public static final int DEFAULT_VALUE;
  @Nullable
  public SmartCamWatchdog worker;
  @Nullable
  public SmartCamReceiver resources;
  @Nullable
  public SccLivePreview processor;
  public SmartCamClient_Server clientServer;
  @Nullable
  public VpnServer vpnServer;
  @Nullable
  public DvrNotificationReceiver receiver;

  public String serverAddress;

  public int state;

  public int cameraApiVersion;

  public Connect.Response descriptor;

  public final String label;

  public int apiVersion2;

  public String tunnelAddress;

  public IndexListener sender;

  public String cameraAppVersion;

  public volatile CurrentStatus.Request statusRequest;

  /**
   * Volume, maximum volume and Wi-Fi name reported by the camera in its connect reply.
   */
  public int volume;

  public int maxVolume;

  public String wifiName;

  /**
   * Cleared to null by shutdown.
   */
  public final BlockingValue<Object> stateHolder = new BlockingValue<>();

  static {
    DEFAULT_VALUE = 0;
  }

  public static void reserveVersion(final int apiVersion) {
  }

  public SmartCam(final DallaDex sdk,
                  final int apiVersion,
                  final String tag,
                  final SmartCamClient_Server.ClientCallback clientListener,
                  final int deviceType) {
    // The session handler is built from apiVersion while the superclass constructor arguments are
    // evaluated.
    super(sdk.getContext(), apiVersion, isVersionAtLeast310(apiVersion),
        createSessionHandler(apiVersion));
    // Default sender until setCallback replaces it with a ServiceCallbackAdapter.
    sender = ServiceKind.VARIANT_4;
    // Called after super, so getPeerApiVersion sees the superclass state.
    cameraApiVersion = computeCameraApiVersion();
    this.label = tag;
    clientServer = new SmartCamClient_Server(sdk, isNewProtocol(apiVersion),
        clientListener, deviceType, createProtocolHandler(apiVersion));
    int port = 0;
    // Below 2029 the VPN server gets port 4242; from 2029 on it gets 0.
    if (apiVersion < 2029) {
      port = 4242;
    }
    // A failed VPN server start is only logged; vpnServer stays null and shutdown then skips it.
    try {
      vpnServer = new VpnServer(super.appContext, port);
    } catch (IOException e) {
      LMLogger.getInstance(sdk.getContext())
          .logException("SmartCam",
              "init", "failed to start VPN server", e);
    }

    // Needs clientServer, so this must stay after that assignment.
    setServerPort(clientServer.getListeningPort());
  }

  /**
   * Stores the callback in the inherited field and wraps it for sender; a null callback is passed
   * through as is.
   */
  public void setCallback(@Nullable FailureCallback failureCallback) {
    callback = failureCallback;
    sender = new ServiceCallbackAdapter(this, failureCallback);
  }

  /**
   * Under the processor's lock, marks it stopped, reports index 1 and asks its looper to quit
   * safely. It then joins the looper's thread, so the method returns only after that thread ends,
   * unless interrupted. The field is cleared either way.
   */
  public synchronized void stopProcessor() {
    if (null == processor) {
      return;
    }
    try {
      synchronized (processor) {
        processor.stopped = true;
        processor.statusListener.onIndexChanged(1);
        processor.handler.getLooper().quitSafely();
        processor.handler.getLooper().getThread().join();
      }
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    processor = null;
  }

  /**
   * Only status -1 leads to onFailure(0, ""), and only while not closed and with a callback; other
   * codes are ignored.
   */
  private void notifyStatus(final FailureCallback callback, final int statusCode) {
    if (closed) {
      return;
    }
    if (statusCode == -1) {
      if (null != callback) {
        callback.onFailure(0, "");
      }
    }
  }

  /**
   * For example, 2028 gives null and 2029 gives a DefaultConfig.
   */
  public static EmptyMarkerClass createProtocolHandler(int apiVersion) {
    if (apiVersion >= 2029) {
      return new DefaultConfig();
    }
    return null;
  }

  /**
   * For example, 2028 gives a plain KeyStoreConfig and 2029 a ServerKeyStoreConfig.
   */
  public static KeyStoreConfig createSessionHandler(int apiVersion) {
    if (apiVersion >= 2029) {
      return new ServerKeyStoreConfig();
    }
    return new KeyStoreConfig();
  }

  /**
   * Before the connect reply, cameraApiVersion is the camera's API version as known from its
   * name.
   */
  private int computeCameraApiVersion() {
    return getPeerApiVersion();
  }

  public static boolean isNewProtocol(int apiVersion) {
    return (apiVersion >= CLIENT_HTTPS_DYNAMIC_PORT_START_VERSION);
  }

  public static boolean isVersionAtLeast310(int apiVersion) {
    return apiVersion >= SMARTCAM_HTTPS_START_VERSION;
  }

  public static void forwardStatusNotify(final SmartCam smartCam, final FailureCallback callback,
                                    final int statusCode) {
    smartCam.notifyStatus(callback, statusCode);
  }

  public synchronized void shutdown() {
    // closed is set first, so notifyStatus ignores any status that arrives during teardown.
    closed = true;
    stateHolder.value = null;
    stopProcessor();
    final VpnServer vpnServer = this.vpnServer;
    // The VPN teardown runs only while the server reports running. running is cleared and the
    // server socket closed before the thread is interrupted and joined.
    if (null != vpnServer && vpnServer.running) {
      final long startTime = DeviceUtils.getWallClockMillis();
      LMLogger.logInfo("VpnServer", "close", "Closing");
      vpnServer.running = false;
      try {
        vpnServer.serverSocket.close();
      } catch (IOException e) {
        vpnServer.logger.logError("VpnServer", "close", "exception in closing server socket", 2, e);
      }
      vpnServer.thread.interrupt();
      // Joins until the thread is dead. An interrupt of the calling thread is logged and the join
      // retried, so shutdown never returns with the VPN thread alive.
      while (vpnServer.thread.isAlive()) {
        try {
          vpnServer.logger.logMessage("VpnServer", "start", "joining vpn server thread", 2);
          vpnServer.thread.join();
        } catch (InterruptedException e) {
          vpnServer.logger.logError("VpnServer", "start", "ignoring interruption", 2, null);
        }
      }
      vpnServer.logger.logMessage("VpnServer", "start", "VpnServer thread join done", 2);
      vpnServer.thread = null;
      // The connection is closed under the VPN server's lock after its thread has ended; the
      // socket is then closed again if still set.
      synchronized (vpnServer) {
        final NativeVpnConnection connection = vpnServer.connection;
        if (null != connection) {
          connection.close();
        }
      }
      try {
        if (null != vpnServer.serverSocket) {
          vpnServer.serverSocket.close();
        }
      } catch (IOException e) {
        LMLogger.logStackTrace(e);
      }
      // Logs the teardown time in milliseconds, measured with the wall clock.
      LMLogger.logInfo("VpnServer", "close", "Closed, took=" + (DeviceUtils.getWallClockMillis() - startTime));
    }
    if (null != clientServer) {
      clientServer.stop();
    }
    // The watchdog is flagged stopped and its thread interrupted, but not joined.
    if (null != worker) {
      worker.stopped = true;
      worker.thread.interrupt();
    }
    if (null != receiver) {
      receiver.stopped = true;
      LocalBroadcaster.getInstance(receiver.context).unregisterReceiver(receiver);
    }
    if (null != resources) {
      resources.stop();
    }
  }
}
