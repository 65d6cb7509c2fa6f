/*
 * Abstract recorder base that holds the Context given to its constructor and has final height and
 * resolution getters, each passing this component to TripResolutionUtil.
 */
package dalladex.lib;

import android.content.Context;

/**
 * Base for recorders that hold a Context.
 */
public abstract class BaseContextComponent implements Recorder {
    /**
     * Public and non-final, so other code can replace it after construction.
     */
    public Context context;

    public BaseContextComponent(Context ctx) {
        this.context = ctx;
        int primaryDvrFrameRateId =
                PrefsStore.getPrimaryDvrFrameRateId(context);
        int secondaryDvrFrameRateId =
                PrefsStore.getSecondaryDvrFrameRateId(context);
    }

    @Override
    public final int getHeight() {
        return TripResolutionUtil.getDefaultResolution(this);
    }

    @Override
    public final int getResolution() {
        return TripResolutionUtil.getDvrResolution(this);
    }
}
