/*
 * Holds one process-wide Jackson ObjectNode in a mutable static field.
 */
package dalladex.lib;

import com.fasterxml.jackson.databind.node.ObjectNode;

public class JsonCache {
    public static ObjectNode sdkNode;
}
