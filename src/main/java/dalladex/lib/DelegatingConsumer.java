/*
 * Passes a Boolean result to one of two targets chosen by kind: kind 0 finishes an AlarmReceiver
 * pending broadcast result with it, and any other kind stores it in a BlockingValue.
 */
package dalladex.lib;

import android.content.BroadcastReceiver;

public final class DelegatingConsumer implements Consumer {
    public final Object target;
    public final int kind;

    public DelegatingConsumer(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                AlarmReceiver.finishPendingResult((BroadcastReceiver.PendingResult) this.target, (Boolean) obj);
                return;
            default:
                ((BlockingValue) this.target).set((Boolean) obj);
                return;
        }
    }
}
