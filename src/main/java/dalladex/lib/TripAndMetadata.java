package dalladex.lib;

import androidx.annotation.Keep;
import androidx.room.Embedded;

/**
 * Model class to hold pair of Trip and TripMetadata
 */
@Keep
public class TripAndMetadata {
    /**
     * Both are embedded without a prefix, so their column names must not clash.
     */
    @Embedded
    public Trip trip;

    @Embedded
    public TripMetadata tripMetadata;
}
