/*
 * Holds the outcome of one media generation job and passes it between components as a Parcelable:
 * file name, integer result code, cancel flag, message and category. writeToParcel and the Parcel
 * constructor must handle the five fields in the same order. CREATOR is what Android uses to
 * rebuild the object from a Parcel.
 */
package dalladex.lib;

import android.os.Parcel;
import android.os.Parcelable;

class MediaGenerationStatus implements Parcelable {

    public String fileName;
    public int result;
    public boolean cancelled;
    public String message;
    public int mediaCategory;

    public MediaGenerationStatus() {

    }

    @Override
    public String toString() {
        return "MediaGenerationResult{"
                + "fileName='" + fileName + '\''
                + ", result=" + result
                + ", cancelled=" + cancelled
                + ", message='" + message + '\''
                + ", mediaCategory=" + mediaCategory
                + '}';
    }

    /* Parcelable implementation */

    public int describeContents() {
        // No file descriptors are written, so there are no special content flags.
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(fileName);
        dest.writeInt(result);
        // The flag is sent as a single byte, 1 for true and 0 for false.
        dest.writeByte((byte) (cancelled ? 1 : 0));
        dest.writeString(message);
        dest.writeInt(mediaCategory);
    }

    public static final Creator<MediaGenerationStatus> CREATOR = new Creator<MediaGenerationStatus>() {
        public MediaGenerationStatus createFromParcel(Parcel source) {
            return new MediaGenerationStatus(source);
        }

        public MediaGenerationStatus[] newArray(int size) {
            return new MediaGenerationStatus[size];
        }
    };

    public MediaGenerationStatus(String fileName, int result, boolean cancelled, String message, int mediaCategory) {
        this.fileName = fileName;
        this.result = result;
        this.cancelled = cancelled;
        this.message = message;
        this.mediaCategory = mediaCategory;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. Reordering either side shifts
     * and corrupts every later field.
     */
    public MediaGenerationStatus(Parcel src) {
        fileName = src.readString();
        result = src.readInt();
        // Any non-zero byte reads back as true.
        cancelled = src.readByte() != 0;
        message = src.readString();
        mediaCategory = src.readInt();
    }
}
