package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

public abstract class LocationAwareTask extends RequestResultHandler {

	public final Context context;

	/**
	 * Both coordinates start at -1 until a location is set.
	 */
	public double lastLatitude = -1;
	public double lastLongitude = -1;

	public LocationAwareTask(Context context) {
		this(null, context);
	}

	public LocationAwareTask(@Nullable LMFileInfo fileInfo, Context context) {
		this.context = context;
		AppDatabase.getDao(context);
	}

	public abstract void onUpdate(long time);

	public abstract void onStart();

	/**
	 * final, so subclasses handle errors in onRequestError; the code and message pass through
	 * unchanged.
	 */
	@Override
	public final void onError(int code, String errorMessage) {
		onRequestError(code, errorMessage);
	}

	public abstract void onRequestError(int code, String errorMessage);

}
