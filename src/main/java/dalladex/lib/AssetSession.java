/*
 * Holds one asset's session: fleet and asset ids read from the provider at construction, gate
 * flags deciding whether work is allowed, a deadline starting at Long.MAX_VALUE, and two lock
 * objects.
 */
package dalladex.lib;

import android.content.Context;

import androidx.annotation.Nullable;

public class AssetSession {

    public final String fleetId;
    public final String assetId;
    @Nullable
    public ProcessingTask provider;
    public boolean gateActive = false;
    public boolean gated;
    public boolean allowed;
    public long deadline;

    public final Object stateLock;
    public Context context;

    public boolean isAllowed() {
        // The allowed flag matters only when gated and gateActive are both true; in every other
        // case the answer is true.
        if (gated && gateActive) {
            return allowed;
        }
        return true;
    }


    public AssetSession(Context context, ProcessingTask provider) {
        deadline = Long.MAX_VALUE;
        stateLock = new Object();
        listenerLock = new Object();
        this.context = context;
        this.provider = provider;
        fleetId = provider.getInfo().fleetId;
        assetId = provider.getInfo().assetId;
    }

    public Object listenerLock;
}
