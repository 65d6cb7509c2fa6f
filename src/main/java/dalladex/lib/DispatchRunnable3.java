/*
 * A Runnable that runs one of three actions on a DallaDex, chosen by the index fixed at
 * construction.
 */
package dalladex.lib;

public final class DispatchRunnable3 implements Runnable {
    public final int index;
    public final DallaDex receiver;

    public DispatchRunnable3(DallaDex dallaDex, int i) {
        this.index = i;
        this.receiver = dallaDex;
    }

    @Override
    public final void run() {
        // 0 closes unfinished states and 1 stops network monitoring; every other value, negative
        // ones included, stops the upload component.
        switch (this.index) {
            case 0:
                this.receiver.closeUnfinishedStates();
                return;
            case 1:
                NetworkChangeJobService.stopMonitoring(this.receiver);
                return;
            default:
                DataUploadService.stopComponent(this.receiver);
                return;
        }
    }
}
