/*
 * When a request finishes, it posts debug event -7010 if no internet is available and -7011
 * otherwise.
 */
package dalladex.lib;

import android.content.Context;

public abstract class PermissionReporter extends RequestResultHandler {

	@Override
	public void onFinished(Context context) {
		Object object = DallaDex.lock;
		NetworkUtils2.NetworkMarker marker = DallaDex.listener;
		if (!NetworkUtils2.isInternetAvailable(context)) {
			EventReporter.postDebugEvent(-7010);
		} else {
			EventReporter.postDebugEvent(-7011);
		}
	}
}
