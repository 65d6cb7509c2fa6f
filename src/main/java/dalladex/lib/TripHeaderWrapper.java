/*
 * Wraps a Counter that Jackson skips during serialization and deserialization.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonIgnore;

public class TripHeaderWrapper {

    @JsonIgnore
    public Counter headerData;

}
