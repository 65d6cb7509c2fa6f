/*
 * Quits the given HandlerThread under MainHandler's class lock. It clears
 * MainHandler.handlerThread only if that field still refers to this thread, so a newer thread
 * started in the meantime is kept. After clearing, the next getHandler call starts a fresh thread.
 */
package dalladex.lib;

import android.os.HandlerThread;

public class ThreadQuitter implements Runnable {

	public final HandlerThread thread;

	public ThreadQuitter(HandlerThread thread) {
		this.thread = thread;
	}

	@Override
	public void run() {
		HandlerThread thread = this.thread;
		synchronized (MainHandler.class) {
			if (thread != null) {
				// TODO also need to set handler to null?
				thread.quit();
			}

			if (MainHandler.handlerThread == thread) {
				MainHandler.handlerThread = null;
			}
		}

	}
}
