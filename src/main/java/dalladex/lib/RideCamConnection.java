package dalladex.lib;

import java.util.Objects;

/**
 * Ride camera with no session id; its asset type is RIDECAM.
 */
public class RideCamConnection extends TripCameraBase implements TripCamera{

    public VideoDecoderPipeline connection;

    public RideCamConnection(DallaDex host) {
        super(host);
    }

    /**
     * Creates and initializes a new pipeline, in place of the one of an earlier trip.
     */
    public Recorder resetConnection() {
        if (connection != null) {
            DeviceUtils.getWallClockMillis();
            Objects.requireNonNull(connection.dataRecorder);
        }
        connection = new VideoDecoderPipeline(context);
        connection.initPipeline();
        return connection;
    }

    @Override
    public int getSessionId() {
        // This camera has no session id, so it always returns -1.
        return -1;
    }

    @Override
    public String assetCameraType() {
        return "RIDECAM";
    }


    /**
     * Drops the pipeline once the camera is closed, so a new connection starts a fresh one.
     */
    @Override
    public void awaitCameraClose() throws InterruptedException {
        DeviceUtils.getWallClockMillis();
        connection = null;
    }

}
