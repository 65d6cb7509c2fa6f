package dalladex.lib;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Value markers for the device settings that DeviceConfig reports.
 */
public final class DefaultAssetConfig {

    private DefaultAssetConfig() {
    }

    /** A frame rate multiplication factor. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FPS {
    }

    /** An IR LED type. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface IRLed {
    }

    /** A notification LED type. */
    @Retention(RetentionPolicy.SOURCE)
    public @interface NotificationLed {
    }
}
