/*
 * Handles both outcomes of the request that registers an ongoing trip for DataUploadService, and
 * every path first triggers a data sync. onFailure counts and logs the failure, then either moves
 * the trip to upload state 1 on a 409 or records the failed request and posts
 * TripCreationFailedEvent. onError logs the trip as created, links its events to the request,
 * marks its route files uploaded, sets upload state 1 and posts TripCreatedEvent. Every path ends
 * by scheduling the upload service to run again in 900000 ms.
 */
package dalladex.lib;

import java.util.List;

public class OnGoingTripCallback extends PermissionReporter {
  public final DataUploadService service;
  public final TripAndMetadata tripAndMetadata;
  public final Event[] events;
  public final List eventList;

  public OnGoingTripCallback(
      DataUploadService service, TripAndMetadata metadata, Event[] events, List list) {
    this.service = service;
    this.tripAndMetadata = metadata;
    this.events = events;
    this.eventList = list;
  }

  @Override
  public void onFailure(int code, String response) {
    DataSyncManager.triggerSync(this.service.context);
    DataUploadService.incrementFailCount(this.service);
    String message = new StringBuilder()
        .append("Failed to create onGoing trip=")
        .append(this.tripAndMetadata.trip.tripId)
        .append(" status=")
        .append(code)
        .append(" response=")
        .append(response)
        .append(" : ThreadName: ")
        .append(Thread.currentThread().getName())
        .toString();
    LMLogger.getInstance(this.service.context)
        .logMessage("NetworkOperation", "createOnGoingTrip:onFailure", message, 2);
    // On a 409 the trip goes straight to upload state 1, and no failed request is recorded and no
    // failure event is posted.
    if (code == 409) {
      this.service.tripDao.updateUploadState(this.tripAndMetadata.trip.tripId, 1);
      // Run again in 15 minutes
      DataUploadService.scheduleNextRun(this.service.serviceHost, 900000L);
      return;
    }

    // For trip 42 the key is onGoing_42, so it differs from UploadFailureCallback, which records
    // under the bare trip id.
    String requestKey = new StringBuilder().append("onGoing_").append(this.tripAndMetadata.trip.tripId).toString();
    recordFailedRequest(requestKey, code, this.service.context);
    EventReporter.postCallback(new Callback.TripCreationFailedEvent(this.tripAndMetadata.trip.tripId));
    DataUploadService.scheduleNextRun(this.service.serviceHost, 900000L);
  }

  /**
   * Carries out the created-trip bookkeeping, with its log tagged as onSuccess.
   */
  @Override
  public void onError(int code, String response) {
    DataSyncManager.triggerSync(this.service.context);
    String message = new StringBuilder()
        .append("Created an OnGoing trip=")
        .append(this.tripAndMetadata.trip.tripId)
        .append(" : ThreadName: ")
        .append(Thread.currentThread().getName())
        .toString();
    LMLogger.getInstance(this.service.context)
        .logMessage("NetworkOperation", "createOnGoingTrip:onSuccess", message, 3);
    this.service.linkEventsToRequest(this.tripAndMetadata.trip.tripId, this.events);
    this.service.markRouteFilesUploaded(this.eventList);
    this.service.tripDao.updateUploadState(this.tripAndMetadata.trip.tripId, 1);
    // The next update for this trip is set fifteen minutes past the current wall-clock time, which
    // matches the rescheduled service run below.
    this.service.updateNextUpdateTime(this.tripAndMetadata.trip.tripId, DeviceUtils.getWallClockMillis() + 900000L);
    EventReporter.postCallback(new Callback.TripCreatedEvent(this.tripAndMetadata.trip.tripId));
    DataUploadService.scheduleNextRun(this.service.serviceHost, 900000L);
  }
}
