/*
 * Returns fixed values regardless of the recorder: resolution 2 for DVR and 1 as the default.
 */
package dalladex.lib;

public final class TripResolutionUtil {

	@Trip.DVRResolution
	public static int getDvrResolution(Recorder recorder) {
		return 2;
	}

	public static int getDefaultResolution(Recorder recorder) {
		return 1;
	}
}
