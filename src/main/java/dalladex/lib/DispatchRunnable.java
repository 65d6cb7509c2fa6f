/*
 * Runnable that calls back into a ConnectorWifiDirect according to a task ID. IDs 0 to 3 each call
 * searchForDevice on the target, and any other ID passes the target to
 * DiscoverPeersListener.discoverPeers. Both fields are final, so a posted runnable keeps its
 * action.
 */
package dalladex.lib;

public final class DispatchRunnable implements Runnable {
    public final int taskId;
    public final ConnectorWifiDirect target;

    public DispatchRunnable(ConnectorWifiDirect target, int taskId) {
        this.taskId = taskId;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.taskId) {
            case 0:
                target.searchForDevice();
                return;
            case 1:
                target.searchForDevice();
                return;
            case 2:
                target.searchForDevice();
                return;
            case 3:
                target.searchForDevice();
                return;
            default:
                DiscoverPeersListener.discoverPeers(this.target);
                return;
        }
    }
}
