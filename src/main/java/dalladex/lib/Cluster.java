package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * A type of tile that consists of tracks grouped together on a geographic basis. It has an extra
 * field: {@link #clusterId} -- which is unique for a cluster -- and a sign value.
 */
@Keep
class Cluster extends TilePoint {

  /** Tag for logging. */
  private static final String TAG = "Cluster";
  /** The unique id of a cluster. */
  @JsonProperty
  public long clusterId;
  /** The value of speed limit. Non-zero for a regular speed limit placard. */
  @JsonProperty
  public int speedSignValue;
  /** A secondary speed sign value. */
  @JsonProperty
  public int secondarySpeedSignValue;
  /** True if this is a school zone. */
  @JsonProperty
  public boolean schoolZone;
  /** Number of speed signs that were detected to constitute this tile. */
  @JsonProperty
  public int speedSignsDetected;

  public Cluster() {}

  /**  @return True if equal. */
  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Uses getClass rather than instanceof, so a Cluster never equals an instance of a subclass or
    // of TilePoint.
    if (o == null || getClass() != o.getClass()) return false;
    if (!super.equals(o)) return false;
    Cluster cluster = (Cluster) o;
    // secondarySpeedSignValue and speedSignsDetected are not compared; clusters differing only in
    // them are equal.
    return clusterId == cluster.clusterId &&
      speedSignValue == cluster.speedSignValue && schoolZone == cluster.schoolZone;
  }

  /**
   * Returns the id.
   *
   * @return The id.
   */
  @Override
  public long id() {
    // The cluster id serves as the tile id.
    return clusterId;
  }

  /**
   * A human-readable string representing this object, to aid in logging.
   *
   * @return The string representing this object.
   */
  @Override
  public String toString() {
    return "Cluster{" +
             "" +
             "clusterId=" + clusterId +
             ", latitude=" + latitude +
             ", longitude=" + longitude +
             ", bearing=" + bearing +
             ", speed=" + speed +
             ", accuracy=" + accuracy +
             ", deleted=" + deleted +
             ", speedSignValue=" + speedSignValue +
             ", schoolZone=" + schoolZone +
             '}';
  }

  @Override
  public int hashCode() {
    // Hashes the same fields equals compares, keeping the two consistent.
    return Objects.hash(super.hashCode(), clusterId, speedSignValue, schoolZone);
  }
}
