/*
 * Message pair for generating an event video: the request carries a requestId and a
 * CaptureEventVideoRequest, and the response carries a requestId.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

@Keep
class GenerateVideo {

  public GenerateVideo() {
  }

  @Keep
  public static class Response {

    @JsonProperty(required = true)
    @NotNull
    public Long requestId;

    private Response() {
    }

    public Response(long requestId) {
      this.requestId = requestId;
    }
  }

  @Keep
  public static class Request extends TripHeaderWrapper {
    @JsonProperty(required = true)
    @NotNull
    public Long requestId;

    @Valid
    @NotNull
    public CaptureEventVideoRequest captureEventVideoRequest;
  }
}
