package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

public abstract class LocationAwareTask extends RequestResultHandler {

	public final Context context;

	/**
	 * Transfer speeds of the last request, in bytes per second. Both start at -1 until a transfer
	 * sets them.
	 */
	public double uploadSpeed = -1;
	public double downloadSpeed = -1;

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
