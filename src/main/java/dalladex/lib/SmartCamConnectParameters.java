/*
 * Connection parameters that add only the Wi-Fi Direct group-name pattern to
 * BaseConnectParameters. Since the constructor is private, callers must obtain instances from
 * Builder.build.
 */
package dalladex.lib;

import androidx.annotation.Keep;

@Keep
public class SmartCamConnectParameters extends BaseConnectParameters {

    @Override
    public String wifiDirectGroupNameRegex() {
        // Accepts either SC, optional digits, an underscore and then 14 or 15 digits, or SMARTCAM_
        // followed by 14 or 15 digits. For example, SC12_12345678901234 fits the first form.
        return "((SC)([0-9]*_)([0-9]{14,15})|SMARTCAM_[0-9]{14,15})";
    }

    @Keep
    public static class Builder extends
            BaseConnectParameters.Builder<SmartCamConnectParameters.Builder> {

        public SmartCamConnectParameters build() {
            return new SmartCamConnectParameters(this);
        }
    }

    private SmartCamConnectParameters(
            SmartCamConnectParameters.Builder builder) {
        super(builder);
    }
}
