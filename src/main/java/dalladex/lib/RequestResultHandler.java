/*
 * Base for request callbacks. onResponse routes a response code to onFinished, onError or
 * onFailure, with the stopped flag blocking the last two. recordFailedRequest keeps a per-request
 * back-off row in failed_http_request that the DAO's pending queries read.
 */
package dalladex.lib;

import android.content.Context;

public abstract class RequestResultHandler implements MarkerInterfaceB {
	public boolean stopped = false;

	public void onFinished(Context context) {
	};

	public abstract void onError(int code, String error);

	public abstract void onFailure(int code, String error);

	/**
	 * Codes other than 0 below 300 go to onError, all others to onFailure.
	 */
	public void onResponse(Context context, int code, String error) {
		final int NO_RESPONSE = 0;

		// Callbacks never receive a null message.
		if (error == null) {
			error = "no response";
		}


		// Code 0 first calls onFinished and then, unless stopped, onFailure(0, "no response"),
		// because the onError branch excludes 0.
		if(code ==NO_RESPONSE){
			onFinished(context);
		}

		// stopped blocks onError and onFailure but not onFinished, which has already run for code
		// 0.
		if (stopped) {
			return;
		}


		// Negative codes are below 300 too, so -1 goes to onError.
		if(code !=NO_RESPONSE && code <300){
			onError(code,error);
		}
		else{
			onFailure(code, error);
		}

	}

	public void recordFailedRequest(String requestId, int lastAttemptResponseCode, Context context) {

		// Code 0 records nothing.
		if (lastAttemptResponseCode == 0) {
			return;
		}
		DallaDexDao dao = AppDatabase.getDao(context);
		FailedHTTPRequest failedRequest = dao.getFailedRequest(requestId);
		if (failedRequest == null) {
			failedRequest = new FailedHTTPRequest();
			failedRequest.requestId = requestId;
			// The row is inserted before its fields are set so the final updateFailedRequest,
			// which only changes existing rows, has one to update.
			dao.insertFailedRequest(failedRequest);
		}
		failedRequest.lastAttemptTimestamp = DeviceUtils.getWallClockMillis();
		failedRequest.lastAttemptResponseCode = lastAttemptResponseCode;
		failedRequest.attemptCount += 1;

		// The table depends on the kind of code; each chosen entry is added to wall-clock
		// milliseconds.
		int[] retryDelays;
		if (HttpErrors.isClientError(lastAttemptResponseCode)) {
			retryDelays = HttpErrors.RetryDelays.dailyDelays;
		} else if (HttpErrors.isTemporaryServerError(lastAttemptResponseCode)) {
			retryDelays = HttpErrors.RetryDelays.mixedDelays;
		} else {
			retryDelays = HttpErrors.RetryDelays.longDelays;
		}

		// attemptCount is raised first, so index 0 is never used. With a five-entry table,
		// attempts 1 to 4 wait entries 1 to 4, and the fifth drops the request. Long.MAX_VALUE
		// keeps it out of every "next_attempt_timestamp < now" query.
		if (failedRequest.attemptCount >= retryDelays.length) {
			failedRequest.dropRequest = true;
			failedRequest.nextAttemptTimestamp = Long.MAX_VALUE;

			LMLogger.getInstance(context).logError("NetworkOperation", "addOrUpdateFailedRequest", "HTTP request failed! Dropping it ID:" + requestId,2, null);
		} else {
			failedRequest.nextAttemptTimestamp =
					DeviceUtils.getWallClockMillis() + retryDelays[failedRequest.attemptCount];

			LMLogger.getInstance(context).logError("NetworkOperation", "addOrUpdateFailedRequest", "HTTP request failed! Postponing it until:" + failedRequest.nextAttemptTimestamp +
		" ID:" + requestId,2, null);

		}

		dao.updateFailedRequest(failedRequest);
	}

}
