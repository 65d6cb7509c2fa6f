/*
 * A JSON model with no properties; Jackson builds it through the annotated no-argument
 * constructor.
 */
package dalladex.lib;

import com.fasterxml.jackson.annotation.JsonCreator;

public class EmptyJsonModel {
    @JsonCreator
    public EmptyJsonModel() {
        // properties are empty
    }
}
