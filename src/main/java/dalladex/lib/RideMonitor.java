/*
 * Tracks one trip for the host. The constructor takes the context from the host, creates a video
 * generation manager, gets a Recorder by resetting the session source's connection, and builds a
 * trip id. Events passed to handle are forwarded to that recorder. A low-storage notice sets a
 * flag on the event factory and posts a callback. Image capture requests become custom-triggered
 * events that capture an image.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class RideMonitor implements RideListener, CameraListener, TripEventListener2, TripEventListener {

	public DallaDex host;
	public boolean isActive = false;
	public boolean isPaused = false;
	public boolean isStopped = false;
	public Recorder recorder;
	public Context context;
	public int sampleCount = 0;
	public ProcessingTask eventFactory;
	public TripStartParameters startParameters;
	public String tripId;
	public int state = 1;
	public long lastTimestamp = -1;
	public @Nullable
	LivePreviewRenderer listener;
	public SessionIdSource sessionIdSource;
	/**
	 * Records the ride's event videos; stopped when the trip stops.
	 */
	public @Nullable
	VideoRecorder rideSink;
	public final VideoGenerationManager videoGeneration;
	/**
	 * Watches the free space while the trip runs; stopped when the trip stops.
	 */
	public LowMemoryMonitor storageWatcher;

	public RideMonitor(DallaDex host, SessionIdSource sessionIdSource, ProcessingTaskFactory processingTaskFactory, TripStartParameters startParameters) {
		this.host = host;
		this.context = host.getContext();
		this.sessionIdSource = sessionIdSource;
		this.startParameters = startParameters;
		this.videoGeneration = new VideoGenerationManager(host);
		// The session source must be a RideCamConnection, or the cast throws ClassCastException. A
		// null recorder is tolerated by handle.
		this.recorder = ((RideCamConnection) sessionIdSource).resetConnection();
		tripId = createTripId(context, startParameters);

		if (recorder instanceof CountProvider) {
			((CountProvider) recorder).getCount();
		}

		LMLogger.getInstance(context).logDebug("RideMonitor",
		    "RideMonitor",
		    "TripId created=" + tripId + " for request=" + startParameters.getRequestId());
	}

	/**
	 * Builds trip_[tag_]timestamp_imei_random, e.g. the tag "fleet" gives trip_fleet_ followed by
	 * the timestamp, the IMEI and five random characters. With a null tag, the tag and its
	 * underscore are left out. The random suffix makes a clash between trips started in the same
	 * timestamp unlikely.
	 */
	public final String createTripId(Context context, TripStartParameters startParameters) {
		StringBuilder sb = new StringBuilder();
		sb.append("trip_");

		if (startParameters.getTag() != null) {
			sb.append(startParameters.getTag());
			sb.append("_");
		}

		sb.append(DateUtils.formatNowFileTimestamp());
		sb.append("_");
		sb.append(DeviceUtils.getImei(context));
		sb.append("_");
		sb.append(DeviceUtils.randomAlphanumeric(5));

		return sb.toString();
	}

	@Override
	public void onLowStorageSpace(long availableSpaceInMegaBytes) {
		// eventFactory is not assigned by the constructor, so it must be set before this method or
		// sendImageCaptureRequest runs, or a NullPointerException follows.
		eventFactory.putBoolean("didReachLowStorageSpace", true);

		EventReporter.postCallback(new Callback.LowStorageSpaceEvent());
	}

	public void sendImageCaptureRequest(CaptureImageRequest request, long requestId) throws InterruptedException {
		// A freshly constructed LMLocation is attached, not a reading taken from a location
		// provider.
		LMLocation location = new LMLocation();
		EventViolationConfig config = EventViolationConfig.builder().setResolutionId(2)
		    .setMediaType(request.getImageType()).setPictureInPictureType(request.getPictureInPictureType()).build();
		Event.EventBuilder eventBuilder = eventFactory.createEvent("Custom-Triggered");
		eventBuilder.custom = true;
		eventBuilder.put("classType", Callback.ExternalImageRequestDoneEvent.class.getName());
		eventBuilder.putLocation(eventBuilder, location);
		ObjectNode node = eventBuilder.setSeverity(request.getSeverity(), config);
		node.put("customEvent", true);
		String customName = request.getEventName();
		if (customName != null) {
			node.put("customName", customName);
		}
		node.put("type", "imageCapture");
		node.put("requestId", requestId);
		String imageType = request.getImageType();
		if (imageType != null) {
			// The image type is stored under videoType, in addition to being set as the config's
			// media type; the name, image type and PiP type are written only when non-null.
			node.put("videoType", imageType);
		}
		String pictureInPictureType = request.getPictureInPictureType();
		if (pictureInPictureType != null) {
			node.put("pictureInPictureType", pictureInPictureType);
		}
		eventFactory.captureMedia(eventBuilder, "image", config, "");
		eventFactory.createEvent(eventBuilder);
	}

	@Override
	public void handle(EventSink event) {
		if (recorder != null) {
			recorder.handle(event);
		}
	}

}
