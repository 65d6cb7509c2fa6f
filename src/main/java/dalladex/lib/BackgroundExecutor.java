/*
 * Runs background work on a shared pool of thirty threads fed by an unbounded queue, or wraps work
 * in DispatchRunnable5 and posts it to MainHandler's handler after a delay.
 */
package dalladex.lib;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class BackgroundExecutor {

	/**
	 * Core and maximum sizes are equal and the queue has no bound, so the pool never grows past
	 * thirty threads and extra tasks wait in the queue.
	 */
	public static final ThreadPoolExecutor executor = new ThreadPoolExecutor(30, // corePoolSize
			30, // maximumPoolSize
			10L, TimeUnit.SECONDS, //keep alive time for extra threads
			new LinkedBlockingQueue<Runnable>()) {

		@Override
		public void afterExecute(Runnable r, Throwable t) {
			super.afterExecute(r, t);
			// If there's an exception, rethrow it.
			if (t != null) {
				throw new RuntimeException(t);
			}
		}
	};

	static {
		// Lets even the core threads exit after ten idle seconds.
		executor.allowCoreThreadTimeOut(true);
	}

	public static void execute(Runnable runnable) {
		executor.execute(runnable);
	}

	public static void executeDelayed (long delayMs, Runnable runnable) {
		DispatchRunnable5 delayedRunnable = new DispatchRunnable5(runnable, 16);
		synchronized (MainHandler.class) {
			MainHandler.getHandler().postDelayed(delayedRunnable, delayMs);
		}
	}
}
