/*
 * Holds a stream id with an EligibilityCheck and a ServiceComponentProvider in final fields; the
 * componentType argument is accepted but not kept.
 */
package dalladex.lib;

public class StreamSpec {

    public final int streamId;
    public final EligibilityCheck outputConfig;
    public final ServiceComponentProvider orientation;

    public StreamSpec(int streamId,
                      Class<?> componentType,
                      EligibilityCheck outputConfig,
                      ServiceComponentProvider orientation) {
        this.streamId = streamId;
        this.outputConfig = outputConfig;
        this.orientation = orientation;
    }
}
