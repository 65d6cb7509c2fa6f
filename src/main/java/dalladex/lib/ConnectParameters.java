package dalladex.lib;

import androidx.annotation.Keep;

/**
 * The parameters required to connect to a device.
 */
@Keep
public class ConnectParameters extends BaseConnectParameters {

    /**
     * Constructor.
     *
     * @param builder A builder.
     */
    public ConnectParameters(ConnectParameters.Builder builder) {
        super( builder);
    }

    @Override
    public String wifiDirectGroupNameRegex() {
        // Matches "DV12_ab3" as "DV", "12_" and "ab3". The digits may be absent, as in "DV_x".
        return "(DV)([0-9]*_)([0-9a-zA-Z]*)";
    }

    /**
     * Adds only build(); the setters come from the generic base builder.
     */
    @Keep
    public static class Builder extends BaseConnectParameters.Builder<Builder>{

        public ConnectParameters build(){
            return new ConnectParameters(this);
        }
    }
}
