/*
 * Pairs a required start event video with an optional end video that may be null.
 */
package dalladex.lib;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class VideoPair {
    @NonNull
    public final EventVideo startVideo;
    @Nullable
    public final EventVideo endVideo;

    public VideoPair(EventVideo start, @Nullable EventVideo end) {
        startVideo = start;
        endVideo = end;
    }
}
