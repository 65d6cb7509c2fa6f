/*
 * Handles the server's reply to one continuous-update upload for a trip, holding the owning
 * DataUploadService, the trip with its metadata, and the events that were sent. Both callbacks
 * first ask DataSyncManager to sync and then write a log line. onError is handled as a partial
 * success: it runs the same success handling and asks the pending task to post upload statistics.
 * onFailure raises the fail count and branches on the HTTP status into conflict handling,
 * rate-limit rescheduling, or a recorded failure with a fixed retry delay.
 */
package dalladex.lib;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContinuousUpdateCallback extends PermissionReporter {
   public final DataUploadService owner;
   public final TripAndMetadata tripAndMetadata;
   public final Event[] events;
   public final List eventList;
   /**
    * Not read here; passed unchanged to DataUploadService.onContinuousUpdateSuccess.
    */
   public final boolean allowRetry;

   @Override
   public void onError(int status, String response) {
      DataSyncManager.triggerSync(this.owner.context);
      LMLogger logger = LMLogger.getInstance(this.owner.context);
      StringBuilder message = new StringBuilder("Partial success for Trip : ");
      message.append(this.tripAndMetadata.trip.tripId);
      message.append(" nextUpdateTS: ");
      message.append(this.tripAndMetadata.tripMetadata.nextUpdateTimeStamp);
      message.append(" with status: ");
      message.append(status);
      message.append(" with response : ");
      message.append(response);
      message.append(" : ThreadName: ");
      message.append(Thread.currentThread().getName());
      logger.logMessage("NetworkOperation", "callContinuousUpdate:onSuccess:", message.toString(), 2);
      // Passes the same trip, events and retry flag the upload was built from, so onError ends in
      // the same handling that a success would get.
      DataUploadService.onContinuousUpdateSuccess(this.owner, this.tripAndMetadata, this.events, this.eventList, this.allowRetry);
      // Only the success path tells the pending task to post the upload statistics.
      this.owner.serviceHost.pendingTask.triggerPostUploadStatistics();
   }

   @Override
   public void onFailure(int status, String response) {
      DataSyncManager.triggerSync(this.owner.context);
      // The fail count rises for every status, including the 409 and 429 cases handled below.
      DataUploadService.incrementFailCount(this.owner);
      LMLogger logger = LMLogger.getInstance(this.owner.context);
      StringBuilder message = new StringBuilder("TripId=");
      message.append(this.tripAndMetadata.trip.tripId);
      message.append(" nextUpdateTS: ");
      message.append(this.tripAndMetadata.tripMetadata.nextUpdateTimeStamp);
      message.append(" status=");
      message.append(status);
      message.append(" response=");
      message.append(response);
      message.append(" : ThreadName: ");
      message.append(Thread.currentThread().getName());
      logger.logMessage("NetworkOperation", "callContinuousUpdate:onFailure", message.toString(), 2);
      // 409 and 429 get their own handling; any other status is recorded as a failed request and
      // retried after a fixed delay.
      if (status != 409) {
         if (status != 429) {
            // The key joins the "continuous_" prefix with the trip id, so the inherited
            // recordFailedRequest keeps each trip's failures apart.
            StringBuilder requestKey = new StringBuilder("continuous_");
            requestKey.append(this.tripAndMetadata.trip.tripId);
            this.recordFailedRequest(requestKey.toString(), status, this.owner.context);
            // The flag is false here, while the UPDATES_BLOCKED conflict below posts the same
            // event with true.
            EventReporter.postCallback(new Callback.TripUpdationFailedEvent(this.tripAndMetadata.trip.tripId, false));
            // 900000 ms is 15 minutes.
            DataUploadService.scheduleNextRun(this.owner.serviceHost, 900000L);
         } else {
            // rate limited: retry after the remaining time given in minutes
            try {
               // The server gives minutes; for example, remainingTime 5 becomes 5 * 60 * 1000 =
               // 300000 ms. The value becomes a long only at the final 1000L factor.
               long delay = new JSONObject(response).getInt("remainingTime") * 60 * 1000L;
               // The trip stores an absolute time (wall clock plus delay), while scheduleNextRun
               // takes the relative delay.
               this.owner.updateNextUpdateTime(this.tripAndMetadata.trip.tripId, DeviceUtils.getWallClockMillis() + delay);
               DataUploadService.scheduleNextRun(this.owner.serviceHost, delay);
            } catch (JSONException e) {
               // If the body is not JSON or has no remainingTime, nothing is rescheduled from this
               // branch.
               e.printStackTrace();
            }
         }
      } else {
         // getString throws JSONException when conflictReason is missing, so such a body ends in
         // the catch below.
         try {
            String conflictReason = new JSONObject(response).getString("conflictReason");
            if (conflictReason != null) {
               // Reason names match regardless of case.
               if (conflictReason.equalsIgnoreCase("UPDATES_BLOCKED")) {
                  this.owner.tripDao.disableContinuousUpdate(this.tripAndMetadata.trip.tripId);
                  // Blocked updates turn off further continuous updates for the trip and report
                  // the failure with flag true.
                  EventReporter.postCallback(new Callback.TripUpdationFailedEvent(this.tripAndMetadata.trip.tripId, true));
               } else if (conflictReason.equalsIgnoreCase("TRIP_CLOSED")) {
                  // A closed trip also turns off continuous updates, but no event is posted.
                  this.owner.tripDao.disableContinuousUpdate(this.tripAndMetadata.trip.tripId);
               } else if (conflictReason.equalsIgnoreCase("STALE_INPUT")) {
                  // Stale input takes the success path. Any other reason leaves the trip as it is.
                  DataUploadService.onContinuousUpdateSuccess(this.owner, this.tripAndMetadata, this.events, this.eventList, this.allowRetry);
               }
            }
         } catch (JSONException e) {
            e.printStackTrace();
         }
      }

   }

   public ContinuousUpdateCallback(DataUploadService owner, TripAndMetadata tripAndMetadata, Event[] events, List eventList, boolean allowRetry) {
      this.owner = owner;
      this.tripAndMetadata = tripAndMetadata;
      this.events = events;
      this.eventList = eventList;
      this.allowRetry = allowRetry;
   }
}
