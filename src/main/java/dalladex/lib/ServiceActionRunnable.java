/*
 * A Runnable that performs one SmartCamReceiver action, chosen by the type code given at
 * construction.
 */
package dalladex.lib;

public final class ServiceActionRunnable implements Runnable {

    public final SmartCamReceiver owner;
    public final int type;

    public ServiceActionRunnable(SmartCamReceiver owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0: {
                SmartCamReceiver.unregisterReceiverFor(owner);
                break;
            }
            case 1: {
                owner.updateDriverLanguage();
                break;
            }
            case 2: {
                owner.updateDeviceConfiguration();
                break;
            }
            case 3: {
                owner.updateDriver();
                break;
            }
            // Any code other than 0 to 3, such as 4 or -1, runs syncData.
            default: {
                owner.syncData();
                break;
            }
        }
    }
}
