/*
 * Pairs a Notification with the id to show it under, and makes the pair Parcelable. The
 * notification is written first and the id second, and they are read back in that order.
 */
package dalladex.lib;

import android.app.Notification;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

class NotificationData implements Parcelable {

    public final Notification notification;
    public final int notificationId;

    public NotificationData(@NonNull Notification notification, int id) {
        this.notification = notification;
        this.notificationId = id;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // The notification is written as a nested Parcelable, so its class name is written along
        // with it.
        dest.writeParcelable(notification, flags);
        dest.writeInt(notificationId);
    }

    public static final Creator<NotificationData> CREATOR = new Creator<NotificationData>() {
        public NotificationData createFromParcel(Parcel source) {
            return new NotificationData(source);
        }

        public NotificationData[] newArray(int size) {
            return new NotificationData[size];
        }
    };

    public NotificationData(Parcel src) {
        // Passes Notification's class loader so the nested object's class can be found when it is
        // read back.
        notification = src.readParcelable(Notification.class.getClassLoader());
        notificationId = src.readInt();
    }
}
