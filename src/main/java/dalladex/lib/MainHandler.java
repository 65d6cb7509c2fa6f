/*
 * Lazily owns one background HandlerThread and its Handler in static fields guarded by the class
 * lock, which ThreadQuitter also takes. getHandler starts a thread when none is recorded. If a
 * thread is recorded but the handler is null, it starts a new thread whose first task joins the
 * previous one, so work posted later waits for the old thread to end. startThread replaces both
 * fields without quitting any old thread.
 */
package dalladex.lib;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import androidx.annotation.NonNull;

public class MainHandler {

	public static HandlerThread handlerThread;
	public static Handler handler;

	public static synchronized Handler getHandler() {
		HandlerThread previousThread = handlerThread;
		if (previousThread == null) {
			startThread();
		}
		else if (handler == null) {
			startThread();

			// the new handler waits for the previous thread to finish.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						// Blocking here holds back every message queued after this task until the
						// previous thread exits.
						previousThread.join();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
		}

		return handler;
	}

	public static synchronized void postDelayedTask(Runnable r, long delay) {
		getHandler().postDelayed(r, delay);
	}

	public static synchronized void startThread() {
		handlerThread = NamedThreadFactory.getInstance().newHandlerThread("DriverMonitor");
		handlerThread.start();
		handler = new Handler(handlerThread.getLooper()) {
			@Override
			public void dispatchMessage(@NonNull Message msg) {
				long start = DeviceUtils.getWallClockMillis();
				super.dispatchMessage(msg);
				long end = DeviceUtils.getWallClockMillis();
				long loopTime = end - start;
				if (loopTime > 10000 /* 10 second */) {
					msg.getCallback().getClass().toString();
				}
			}
		};

		//TODO Add logging for time taken for handling each message.
	}
}
