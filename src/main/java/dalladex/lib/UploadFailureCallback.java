/*
 * Handles the outcomes of uploading a finished trip's data for DataUploadService, and both methods
 * begin by triggering a data sync. onError treats the upload as done and hands the trip to
 * onTripSaved. onFailure counts and records the failure, then branches on the HTTP code and on the
 * FailedHTTPRequest stored for the trip. A 409 either moves the trip to upload state 1 or, if it
 * already has that state, saves diagnostics and finishes it. Other codes may delete and finish the
 * trip, and they always post failure events.
 */
package dalladex.lib;

import java.util.List;

import org.json.JSONObject;

public class UploadFailureCallback extends PermissionReporter {
  public final DataUploadService service;
  public final TripAndMetadata tripAndMetadata;
  public final Event[] events;
  public final List eventList;
  /**
   * The request body, written into diagnostic logs on the 409 and drop paths.
   */
  public final JSONObject requestJson;

  public UploadFailureCallback(
      DataUploadService service, TripAndMetadata metadata, Event[] events, List list, JSONObject json) {
    this.service = service;
    this.tripAndMetadata = metadata;
    this.events = events;
    this.eventList = list;
    this.requestJson = json;
  }

  @Override
  public void onFailure(int code, String response) {
    DataSyncManager.triggerSync(this.service.context);
    DataUploadService.incrementFailCount(this.service);
    recordFailedRequest(this.tripAndMetadata.trip.tripId, code, this.service.context);

    DataUploadService uploadService = this.service;
    TripAndMetadata metadata = this.tripAndMetadata;
    JSONObject json = this.requestJson;
    Event[] tripEvents = this.events;
    List list = this.eventList;
    String message = new StringBuilder()
        .append("Failed to upload data for trip:")
        .append(metadata.trip.tripId)
        .append(" code:")
        .append(code)
        .append(" : ThreadName: ")
        .append(Thread.currentThread().getName())
        .toString();
    LMLogger.getInstance(uploadService.context)
        .logMessage("DataUploadService", "onFinishedTripSaveFailed", message, 3);

    FailedHTTPRequest request = uploadService.eventDao.getFailedRequest(metadata.trip.tripId);
    // The two 409 branches split on upload state: any state other than 1 is moved to 1, while a
    // trip already in state 1 is finished through onTripSaved.
    if (code == 409 && metadata.tripMetadata.uploadState != 1) {
      // The trip already exists on the server but was not marked as started locally
      String info = "Changing the trip upload state to STARTED, since trip already exists in server /stop-trip should be called for this trip";
      LMLogger.getInstance(uploadService.context)
          .logError("DataUploadService", "onFinishedTripSaveFailed", info, 2, null);
      // request is null when nothing is stored for this trip; otherwise the stored entry is
      // deleted before the state change.
      if (request != null) {
        uploadService.eventDao.deleteFailedRequest(request.requestId);
      }

      uploadService.tripDao.updateUploadState(metadata.trip.tripId, 1);
      EventReporter.postCallback(new Callback.TripCreatedEvent(metadata.trip.tripId));
    } else if (code == 409) {
      // The request body is kept with the diagnostic logs before the trip is finished through
      // onTripSaved.
      String requestBody = json.toString();
      uploadService.saveDiagnosticLogs(metadata.trip, requestBody, code, response);
      String info = "Obtained response code 409, hence sending data to s3 and calling trip-saved.";
      LMLogger.getInstance(uploadService.context)
          .logError("DataUploadService", "onFinishedTripSaveFailed", info, 2, null);
      uploadService.onTripSaved(metadata, tripEvents, list);
    } else {
      // Evaluated as code == 400 || (request != null && request.dropRequest). For example, a 500
      // with a stored dropRequest entry still deletes the trip row and finishes it, and execution
      // then continues to the log and event posts below.
      if (code == 400 || request != null && request.dropRequest) {
        String requestBody = json.toString();
        uploadService.saveDiagnosticLogs(metadata.trip, requestBody, code, response);
        uploadService.tripDao.deleteTripById(metadata.trip.tripId);
        uploadService.onTripSaved(metadata, tripEvents, list);
      }

      // Logs the stored next attempt time; this also runs when the trip was just deleted above.
      if (request != null) {
        String info = new StringBuilder()
            .append("Postponing data upload for trip:")
            .append(metadata.trip.tripId)
            .append(" until:")
            .append(request.nextAttemptTimestamp)
            .append(" : ThreadName: ")
            .append(Thread.currentThread().getName())
            .toString();
        LMLogger.getInstance(uploadService.context)
            .logError("DataUploadService", "onFinishedTripSaveFailed", info, 2, null);
      }

      // Reads the upload state captured in metadata, not the database. A trip still in state 0
      // also gets TripCreationFailedEvent, so a 400 on such a trip posts both events.
      if (metadata.tripMetadata.uploadState == 0) {
        EventReporter.postCallback(new Callback.TripCreationFailedEvent(metadata.trip.tripId));
      }

      // The flag is true only when a stored request exists and has dropRequest set; a plain 400
      // without one posts false.
      EventReporter.postCallback(
          new Callback.TripSaveFailedEvent(metadata.trip.tripId, request != null && request.dropRequest));
    }
  }

  @Override
  public void onError(int code, String response) {
    DataSyncManager.triggerSync(this.service.context);
    this.service.onTripSaved(this.tripAndMetadata, this.events, this.eventList);
  }
}
