package dalladex.lib;

import android.database.SQLException;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/**
 * Phone-side server the SmartCam calls back (ClientInterface): current status, pushed trips and
 * events, its Wi-Fi access point, liveness, data transfer and uploaded files. Requests reach these
 * methods through LMNanoServerBase.api_sendMessage. The server listens on a free port, which
 * SmartCam hands to the camera in the server-port header.
 */
public class SmartCamClient_Server extends LMNanoServer implements SmartCamServerAndClient.ClientInterface {

    private static final String TAG = "SmartCamClient_Server";

    /**
     * Shared by every instance, like SmartCamServerClient.serverList.
     */
    public static List<VersionedJsonHandler> serverMigrations = new ArrayList<>();

    public final ClientCallback listener;
    public final int deviceType;
    @Nullable
    public final EmptyMarkerClass protocolHandler;
    /**
     * Ids of the events already reported to the listener, so a push repeated by the camera is not
     * reported twice.
     */
    public final HashSet<String> reportedEventIds = new HashSet<>();

    public SmartCamClient_Server(DallaDex sdk, boolean newProtocol, ClientCallback listener, int deviceType,
                                 @Nullable EmptyMarkerClass protocolHandler) {
        super(0, SmartCamServerAndClient.SMARTCAM_AND_SDK_API_VERSION, serverMigrations, sdk);
        this.listener = listener;
        this.deviceType = deviceType;
        this.protocolHandler = protocolHandler;
        // From API 2029 on the camera calls back over HTTPS with the same key store as the link.
        if (newProtocol) {
            KeyStoreConfig keyStoreConfig = new KeyStoreConfig();
            makeSecure(keyStoreConfig.getKeyStoreFileName(), keyStoreConfig.getKeyStorePassword());
        }
        try {
            start(SOCKET_READ_TIMEOUT, true);
        } catch (IOException e) {
            LMLogger.getInstance(context).logException(TAG, "start", "failed to start server", e);
        }
    }

    @Override
    public CurrentStatus.Response currentStatus(CurrentStatus.Request request) {
        return listener.getCurrentStatus(request);
    }

    @Override
    public CheckAlive.Response checkAlive(CheckAlive.Request request) {
        return new CheckAlive.Response(true);
    }

    @Override
    public DataTransfer.Response dataTransfer(DataTransfer.Request request) {
        EventReporter.reportCameraData(context, request.data, request.currentTimeMillis);
        return new DataTransfer.Response(DeviceUtils.getWallClockMillis(), true);
    }

    @Override
    public ConnectedAccessPoint.Response connectedAccessPoint(ConnectedAccessPoint.Request request) {
        EventReporter.postCallback(new Callback.SmartCamNetworkInfoEvent(request.isConnected, request.SSID));
        return new ConnectedAccessPoint.Response(true);
    }

    /**
     * Stores the pushed trips, events, attributes and route files, then reports the public events
     * on the SDK thread and starts the pending work, which uploads them. A failed insert answers
     * false, so the camera pushes the data again.
     */
    @Override
    public PushEvents.Response pushEvents(PushEvents.Request request) {
        List<Trip> trips = new ArrayList<>();
        List<TripMetadata> metadata = new ArrayList<>();
        if (request.tripDataList != null) {
            for (PushEvents.TripData tripData : request.tripDataList) {
                trips.add(tripData.trip);
                metadata.add(new TripMetadata(tripData.trip.tripId, tripData.shouldUpload,
                        tripData.shouldDoContinuousUpdate));
            }
        }
        Event[] events = request.events != null ? request.events : new Event[0];
        TripAttribute[] attributes = request.attributes != null ? request.attributes : new TripAttribute[0];
        List<RouteFileInfo> routeFiles = request.routeFileInfoList != null
                ? request.routeFileInfoList : Collections.<RouteFileInfo>emptyList();
        try {
            TripDaoImpl.insertAll((TripDaoImpl) tripDao, trips, metadata, events, attributes, routeFiles);
        } catch (SQLException e) {
            LMLogger.getInstance(context).logException(TAG, "pushEvents", "failed to store pushed data", e);
            return new PushEvents.Response(false);
        }
        LMLogger.getInstance(context).logMessage(TAG, "pushEvents", "Stored trips=" + trips.size()
                + " events=" + events.length + " attributes=" + attributes.length + " routeFiles=" + routeFiles.size(), 2);
        DispatchTask task = new DispatchTask(this, events, reportedEventIds, 1);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(task);
        }
        dallaDex.pendingTask.execute(null);
        return new PushEvents.Response(true);
    }

    /**
     * Hands the received files to the SDK thread, so the upload request is answered at once.
     */
    @Override
    public void tasksOnFileReceived(LMFileInfo[] lmFileInfo) {
        DispatchRunnable4 task = new DispatchRunnable4(this, lmFileInfo, 1);
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(task);
        }
    }

    /**
     * Posts every public event not reported yet to the listener. Runs on the SDK thread.
     */
    public static void processEvents(SmartCamClient_Server server, Event[] events, HashSet<String> reportedIds) {
        for (Event event : events) {
            if (!event.isPublic || event.value == null || !reportedIds.add(event.eventId)) {
                continue;
            }
            try {
                EventReporter.postCallback(EventReporter.objectMapper.readValue(event.value, Callback.BaseEvent.class));
            } catch (IOException e) {
                LMLogger.getInstance(server.context).logException(TAG, "processEvents",
                        "cannot parse event " + event.name, e);
            }
        }
    }

    /**
     * Logs the files the camera uploaded and starts the pending work, which queues their upload.
     */
    public static void processFileList(SmartCamClient_Server server, LMFileInfo[] files) {
        LMLogger.getInstance(server.context).logMessage(TAG, "processFileList",
                "Received files " + Arrays.toString(server.fileDAO.getFileNames(Arrays.asList(files)).toArray()), 2);
        server.dallaDex.pendingTask.execute(null);
    }

    /**
     * Implemented by the camera connection that owns this server.
     */
    public interface ClientCallback {
        CurrentStatus.Response getCurrentStatus(CurrentStatus.Request request);
    }
}
