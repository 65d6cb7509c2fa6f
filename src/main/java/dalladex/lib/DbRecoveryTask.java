/*
 * Calls ensureDatabase on the target up to ten times, sleeping 500 ms before each try. It stops at
 * the first success or on interrupt, and it logs any other exception and tries again.
 */
package dalladex.lib;

public class DbRecoveryTask implements Runnable {

    public final RetryTarget task;

    public DbRecoveryTask(RetryTarget target) {
        task = target;
    }

    @Override
    public void run() {
        for (int i = 0; i < 10; ++i) {
            try {
                Thread.sleep(500);
                task.ensureDatabase();
                break;
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
