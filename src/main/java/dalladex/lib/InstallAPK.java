/*
 * Message pair for installing an APK: the request names the file, and the response reports a
 * boolean result.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Keep
class InstallAPK {

  public InstallAPK() {
  }

  @Keep
  public static class Response {

    /**
     * False when the object is created through the no-arg constructor and the JSON does not set
     * it.
     */
    public boolean value;

    @JsonCreator
    public Response() {
    }

    public Response(boolean value) {
      this.value = value;
    }
  }

  @Keep
  public static class Request extends TripHeaderWrapper {

    /**
     * Required in JSON, and it must be non-blank for validation to pass.
     */
    @JsonProperty(required = true)
    @NotBlank
    @NotNull
    public String fileName;

    @JsonCreator
    public Request() {
    }

    public Request(String fileName) {
      this.fileName = fileName;
    }
  }
}
