/*
 * Holds a fleet id and an asset id as a Jackson-mapped value with field-based equality.
 */
package dalladex.lib;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

@Keep
class FleetDetails {

  @JsonProperty(required = true)
  @NotBlank
  @NotNull
  public String fleetId;

  @JsonProperty(required = true)
  @NotBlank
  @NotNull
  public String assetId;

  /**
   * The no-arg constructor lets Jackson create the object and fill the public fields.
   */
  @JsonCreator
  public FleetDetails() {
  }

  public FleetDetails(@NonNull String fleetId, @NonNull String assetId) {
    this.fleetId = fleetId;
    this.assetId = assetId;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof FleetDetails)) return false;
    FleetDetails that = (FleetDetails) o;
    // Objects.equals tolerates fields left null by the no-arg constructor.
    return Objects.equals(fleetId, that.fleetId) &&
           Objects.equals(assetId, that.assetId);
  }

  @Override
  public int hashCode() {
    // Hashes the same two fields that equals compares, keeping the two consistent.
    return Objects.hash(fleetId, assetId);
  }
}
