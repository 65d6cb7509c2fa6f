/*
 * Creates threads that each get the factory's uncaughtHandler, which is taken from
 * CrashHandler2.defaultHandler when the factory is built. newThread names each thread as
 * prefix:count, while newNamedThread and newHandlerThread use the caller's name. getInstance
 * lazily builds one shared factory with a fixed prefix.
 */
package dalladex.lib;

import android.os.HandlerThread;

import androidx.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

public class NamedThreadFactory implements ThreadFactory {
    public String namePrefix;
    public int threadCount = 0;
    public Thread.UncaughtExceptionHandler uncaughtHandler;

    public static NamedThreadFactory instance;

    public NamedThreadFactory(String namePrefix) {
        this.namePrefix = namePrefix;
        // The handler is read once here, so a later reassignment of CrashHandler2.defaultHandler
        // does not reach this factory.
        uncaughtHandler = CrashHandler2.defaultHandler;
    }

    @Override
    public Thread newThread(@NonNull Runnable runnable) {
        // The count is raised before use, so the shared instance's first thread is named
        // LMThreadFactory:1.
        threadCount++;
        String threadName = namePrefix + ":" + threadCount;
        Thread thread = new Thread(runnable, threadName);
        thread.setUncaughtExceptionHandler(uncaughtHandler);
        return thread;
    }

    /**
     * Creates a thread with the given name and the shared uncaught exception handler.
     * @param runnable - runnable to execute
     * @param threadName - thread name
     */
    public Thread newNamedThread(Runnable runnable, String threadName) {
        Thread thread = new Thread(runnable, threadName);
        thread.setUncaughtExceptionHandler(uncaughtHandler);
        return thread;
    }

    public HandlerThread newHandlerThread(String threadName) {
        HandlerThread thread = new HandlerThread(threadName);
        thread.setUncaughtExceptionHandler(uncaughtHandler);
        return thread;
    }

    public static synchronized NamedThreadFactory getInstance() {
        if (instance == null) {
            synchronized (NamedThreadFactory.class) {
                if (instance == null) {
                    instance = new NamedThreadFactory("LMThreadFactory");
                }
            }
        }
        return instance;
    }

    /**
     * Forwards to the JVM-wide default handler if one is set; otherwise the exception goes
     * nowhere.
     */
    public static void dispatchUncaughtException(Thread thread, Throwable ex) {
        Thread.UncaughtExceptionHandler defaultUncaughtExcep = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultUncaughtExcep != null) {
            defaultUncaughtExcep.uncaughtException(thread, ex);
        }
    }
}
