package dalladex.lib;

import android.app.Notification;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Provides the notifications used by the DallaDex SDK.
 */
@Keep
public abstract class NotificationProvider {

    /**
     * Pass notification id when instantiating this class.
     */
    public NotificationProvider(int id) {
        this.id = id;
    }

    /**
     * Set once in the constructor, with no setter.
     */
    private int id;

    public int getId() {
        return id;
    }

    /**
     * @return notification for a trip.
     */
    @NonNull
    public abstract Notification notificationForTrip();

    /**
     * @return notification for data upload, or null.
     */
    @Nullable
    public abstract Notification notificationForDataUpload();

    /**
     * @return notification for DVR requests, or null.
     */
    @Nullable
    public abstract Notification notificationForDVRRequest();
}
