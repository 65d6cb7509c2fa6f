package dalladex.lib;

import androidx.annotation.Keep;

/**
 * Contract for logging data to an external source.
 */
@Keep
public interface Logger {

    /**
     * Used to log external information.
     *
     * @param log the string to be logged
     */
    void i(String log);

    /**
     * Used to log error messages.
     *
     * @param log the string to be logged
     */
    void e(final String log);
}
