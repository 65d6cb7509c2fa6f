/*
 * Runnable that runs one of four BaseCamera actions chosen by an integer code, so a camera action
 * can be queued as a Runnable.
 */
package dalladex.lib;

public final class DispatchRunnable2
        implements Runnable  {
    public final int operation;
    public final BaseCamera owner;

    public DispatchRunnable2(BaseCamera cam, int op) {
        operation = op;
        owner = cam;
    }

    @Override
    public final void run() {
        // Codes 0, 1 and 2 select restart, stop recording and stop trip; any other value, such as
        // 3 or -1, resets state.
        switch (operation) {
            case 0: {
                BaseCamera.handleRestart(owner);
                return;
            }
            case 1: {
                owner.stopRecording();
                return;
            }
            case 2: {
                owner.stopTrip();
                return;
            }
            default: {
                owner.resetState();
                return;
            }
        }
    }
}
