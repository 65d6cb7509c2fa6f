package dalladex.lib;

/**
 * This interface can be implemented to apply custom adjustments to a location.
 */
public interface LocationAdjuster {

    /**
     * Receives one location and returns the location to use instead.
     */
    LMLocation adjustLocation(LMLocation location);
}
