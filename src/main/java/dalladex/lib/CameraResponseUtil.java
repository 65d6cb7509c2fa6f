/*
 * Ignores the camera and the JSON response; when a consumer is given, it is handed null, and
 * otherwise nothing happens.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import org.json.JSONObject;

public final class CameraResponseUtil {

	public static void acceptResult(LMCamera camera, JSONObject object, @Nullable Consumer consumer) {
		if (consumer != null) {
			consumer.accept(null);
		}
	}

}
