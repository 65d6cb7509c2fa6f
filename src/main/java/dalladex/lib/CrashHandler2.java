/*
 * An uncaught-exception handler whose mode chooses the target: mode 0 forwards to LogHandler and
 * any other value to NamedThreadFactory. The two shared instances fix modes 0 and 1.
 */
package dalladex.lib;

public final class CrashHandler2 implements Thread.UncaughtExceptionHandler {
	public static final CrashHandler2 serviceHandler = new CrashHandler2(0);
	public static final CrashHandler2 defaultHandler = new CrashHandler2(1);
	public final int mode;
	public CrashHandler2(int mode) {
		this.mode = mode;
	}
	@Override
	public final void uncaughtException(Thread thread, Throwable throwable) {
		// Only 0 is tested, so modes 1, 2 or -1 all take the default branch.
		switch (mode) {
			case 0:
				LogHandler.onUncaughtException(thread, throwable);
				return;
			default:
				NamedThreadFactory.dispatchUncaughtException(thread, throwable);
				return;
		}
	}
}
