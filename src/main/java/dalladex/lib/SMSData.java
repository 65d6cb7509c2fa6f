/*
 * Pairs a JSON payload string with a nullable Long timestamp. The @JsonProperty names let Jackson
 * build it from the keys jsonData and timestamp through the single constructor.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@Keep
class SMSData {
    public String jsonData;
    public Long timestamp;

    @JsonCreator
    public SMSData(
        @JsonProperty("jsonData") String jsonData,
        @JsonProperty("timestamp") Long timestamp) {
        this.jsonData = jsonData;
        this.timestamp = timestamp;
    }
}
