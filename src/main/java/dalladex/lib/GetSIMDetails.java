/*
 * Message pair for reading SIM details: the request carries a timestamp, and the response pairs a
 * timestamp with a SIMDetails object.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

@Keep
class GetSIMDetails {

  public GetSIMDetails() {
  }

  @Keep
  public static class Response {

    public long currentTimeMillis;
    public SIMDetails simDetails;

    @JsonCreator
    public Response() {
    }

    public Response(
      long currentTimeMillis,
      SIMDetails simDetails)
    {
      this.currentTimeMillis = currentTimeMillis;
      this.simDetails = simDetails;
    }
  }

  @Keep
  public static class Request extends TripHeaderWrapper {
    public long currentTimeMillis;

    /**
     * Private no-arg constructor for Jackson; other callers must supply the timestamp.
     */
    @JsonCreator
    private Request() {
    }

    public Request(
      long currentTimeMillis)
    {
      this.currentTimeMillis = currentTimeMillis;
    }
  }
}
