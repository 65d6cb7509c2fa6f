/*
 * Reacts to the result of sending a batch of events through the given service's DAO. A 404 or an
 * error removes the stored failure record under one fixed key and deletes the events. Any other
 * failure raises the service's fail count and records the failure, then deletes both only if the
 * stored record comes back with dropRequest set.
 */
package dalladex.lib;

public class IndependentEventCallback extends PermissionReporter {
    public final Event[] events;
    public final DataUploadService lastRequestEvents;

    public IndependentEventCallback(DataUploadService service, Event[] events) {
        this.lastRequestEvents = service;
        this.events = events;
    }

    @Override
    public void onFailure(int code, String body) {
        if (code == 404) {
            lastRequestEvents.eventDao.deleteFailedRequest("independent_event_request_id");
            lastRequestEvents.eventDao.deleteEvents(events);
        } else {
            DataUploadService.incrementFailCount(lastRequestEvents);
            recordFailedRequest("independent_event_request_id", code, lastRequestEvents.context);
            FailedHTTPRequest request = lastRequestEvents.eventDao.getFailedRequest("independent_event_request_id");
            // Without a record or without dropRequest, the events stay stored.
            if (request != null && request.dropRequest) {
                lastRequestEvents.eventDao.deleteFailedRequest("independent_event_request_id");
                lastRequestEvents.eventDao.deleteEvents(events);
            }
        }
    }

    @Override
    public void onError(int statusCode, String response) {
        lastRequestEvents.eventDao.deleteFailedRequest("independent_event_request_id");
        lastRequestEvents.eventDao.deleteEvents(events);
    }
}
