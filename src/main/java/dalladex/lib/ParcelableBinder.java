/*
 * Carries a single IBinder through a Parcel as a strong binder reference, so the receiver gets a
 * reference to the same binder object.
 */
package dalladex.lib;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

class ParcelableBinder implements Parcelable {
    public IBinder binder;

    /**
     * This is the only constructor and it reads from a Parcel. writeToParcel sends the binder
     * field as it is, even when it is null.
     */
    public ParcelableBinder(Parcel src) {
        binder = src.readStrongBinder();
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dst, int flags) {
        dst.writeStrongBinder(binder);
    }

    public static final Creator<ParcelableBinder> CREATOR = new Creator<ParcelableBinder>() {
        public ParcelableBinder createFromParcel(Parcel source) {
            return new ParcelableBinder(source);
        }

        public ParcelableBinder[] newArray(int size) {
            return new ParcelableBinder[size];
        }
    };
}
