package dalladex.lib;

import androidx.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Objects;

import javax.validation.constraints.PositiveOrZero;

import static java.lang.Math.max;
import static java.lang.Math.min;

/**
 * Configuration for tweaking the sensitivity for each violation type.
 */
public class ViolationConfiguration extends EventViolationConfig {
  /**
   * Any violation can be turned off using this flag.
   */
  protected boolean enabled = true;


  /**
   * Deserialization enters through this no-arg constructor, so values read from JSON skip every
   * clamp and the threshold ordering that the builders apply. Only the field defaults and whatever
   * the mapper assigns end up in the object.
   */
  @JsonCreator
  public ViolationConfiguration() {
    super();
  }

  /**
   * Kept out of Jackson's creator lookup, so only builders reach it. The base copy runs first,
   * then the enabled flag is taken from the builder.
   */
  @JsonIgnore
  protected ViolationConfiguration(final BaseBuilder<?, ?> builder) {
    super(builder);
    this.enabled = builder.enabled;
  }

  /**
   * Any violation can be turned off using this flag.
   * @return Whether the violation is enabled.
   */
  public boolean isEnabled() {
    return enabled;
  }

  @Override
  public int hashCode() {
    // Includes the inherited hash. Objects that are equal must also be equal in the base, so they
    // hash alike.
    return Objects.hash(super.hashCode(), isEnabled());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ViolationConfiguration)) return false;
    // Inherited fields must match before the flag is compared.
    if (!super.equals(o)) return false;
    ViolationConfiguration that = (ViolationConfiguration) o;
    return isEnabled() == that.isEnabled();
  }

  /**
   * Self-typed builder. Each concrete builder passes its own class as B, so setEnabled returns
   * that class and chained calls can still reach the subclass setters.
   */
  protected static abstract class BaseBuilder<T extends ViolationConfiguration, B extends BaseBuilder<T, B>> extends
    EventViolationConfig.Builder<T, B> {
    /**
     * Starts true, matching the config's field default, so a builder that never calls setEnabled
     * produces an enabled config.
     */
    private boolean enabled = true;

    protected BaseBuilder() {
      super();
    }

    /**
     * The base builder copies the inherited settings first; the enabled flag is then taken from
     * the source.
     */
    protected BaseBuilder(final ViolationConfiguration val) {
      super(val);
      setEnabled(val.isEnabled());
    }

    @Override
    public abstract T build();

    public B setEnabled(final boolean v) {
      this.enabled = v;
      // Unchecked cast. It holds only while B is the builder's own class, as every builder in this
      // file declares.
      return (B) this;
    }
  }

  public static class DistractedDriving extends ViolationConfiguration implements MediaUploadable {
    /**
     * Minimum severity of a distracted driving event for its video to be uploaded.
     */
    @PositiveOrZero
    protected int mediaUploadMinimumSeverity = 0;

    @PositiveOrZero
    protected float yawDistractionSpeedThreshold = 19.0f;
    @PositiveOrZero
    protected float pitchDistractionSpeedThreshold = 3.2f;

    /**
     * Distraction score below which a distracted driving warning is triggered.
     */
    @PositiveOrZero
    protected float warningThreshold = 55.0f;

    /**
     * Distraction score below which a distracted driving violation is triggered.
     */
    @PositiveOrZero
    protected float violationThreshold = 55.0f;

    @JsonCreator
    public DistractedDriving() {
      super();
    }

    @JsonIgnore
    protected DistractedDriving(final Builder builder) {
      super(builder);
      this.mediaUploadMinimumSeverity = builder.mediaUploadMinimumSeverity;
      this.yawDistractionSpeedThreshold = builder.yawDistractionSpeedThreshold;
      this.pitchDistractionSpeedThreshold = builder.pitchDistractionSpeedThreshold;

      // Both thresholds are assigned before the ordering check below. With builder values of
      // warning 60 and violation 40, the built object holds 60 for both. Both setters clamp to
      // [30, 90], so the raised value stays in that range. Objects made through the JSON
      // constructor never pass through this check.
      this.warningThreshold = builder.warningThreshold;
      this.violationThreshold = builder.violationThreshold;
      // the violation threshold never falls below the warning threshold
      if (violationThreshold < warningThreshold)
        violationThreshold = warningThreshold;
    }

    /**
     * Minimum severity of a distracted driving event for its video to be uploaded.
     *
     * @return The minimum severity for a distracted driving event for there to be a video uploaded for it
     */
    @Override
    public float getMediaUploadMinimumSeverity() {
      // Widens the int field to float for MediaUploadable. The copy builder casts it back, which
      // is exact because the field only ever holds whole numbers.
      return mediaUploadMinimumSeverity;
    }

    @Override
    @NonNull
    public String getPictureInPictureType() {
      return "driver";
    }

    public float getPitchDistractionSpeedThreshold() {
      return pitchDistractionSpeedThreshold;
    }

    public float getViolationThreshold() {
      return violationThreshold;
    }

    public float getWarningThreshold() {
      return warningThreshold;
    }


    public float getYawDistractionSpeedThreshold() {
      return yawDistractionSpeedThreshold;
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), getMediaUploadMinimumSeverity(), getYawDistractionSpeedThreshold(),
        getWarningThreshold(), getViolationThreshold(), getPitchDistractionSpeedThreshold());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof DistractedDriving)) return false;
      if (!super.equals(o)) return false;
      DistractedDriving that = (DistractedDriving) o;
      return getMediaUploadMinimumSeverity() == that.getMediaUploadMinimumSeverity()
             && getYawDistractionSpeedThreshold() == that.getYawDistractionSpeedThreshold()
             && getWarningThreshold() == that.getWarningThreshold()
             && getViolationThreshold() == that.getViolationThreshold()
             && getPitchDistractionSpeedThreshold() == that.getPitchDistractionSpeedThreshold();
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final DistractedDriving val) {
      return new Builder(val);
    }

    /**
     * T is declared as ViolationConfiguration, but build() narrows the return type to
     * DistractedDriving, so callers get the concrete class without a cast.
     */
    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private int mediaUploadMinimumSeverity = 0;
      private float yawDistractionSpeedThreshold = 19.0f;
      private float pitchDistractionSpeedThreshold = 3.2f;
      private float warningThreshold = 50.0f;
      private float violationThreshold = 55.0f;

      public Builder() {
        super();
      }

      /**
       * Copying goes through the setters, so each value is clamped again. A warningThreshold of 20
       * read from JSON becomes 30 in the copy, and a yaw threshold of 40 becomes 35.
       */
      public Builder(final DistractedDriving val) {
        super(val);
        setMediaUploadMinimumSeverity((int) val.getMediaUploadMinimumSeverity());
        setYawDistractionSpeedThreshold(val.getYawDistractionSpeedThreshold());
        setPitchDistractionSpeedThreshold(val.getPitchDistractionSpeedThreshold());
        setWarningThreshold(val.getWarningThreshold());
        setViolationThreshold(val.getViolationThreshold());
      }

      /**
       * Upload video for distracted driving events with a severity above this value.
       *
       * @param v Minimum severity for uploading video in [0, 100].
       * @return Builder
       * @see #getMediaUploadMinimumSeverity()
       */
      public Builder setMediaUploadMinimumSeverity(int v) {
        // Every clamping setter in this file locks the same static DeviceUtils.imeiLock. Setters
        // on different builders therefore serialize with each other and with any other holder of
        // that lock. The guarded work is a single assignment.
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [0, 100]: 150 becomes 100, -5 becomes 0, 42 stays.
          this.mediaUploadMinimumSeverity = max(0, min(100, v));
        }
        return this;
      }

      /**
       * Speed above which we start running yaw distraction detection.
       *
       * @param v Speed in m/s
       * @return Builder
       * @see #getYawDistractionSpeedThreshold
       */
      public Builder setYawDistractionSpeedThreshold(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [0, 35]: 40 becomes 35.
          yawDistractionSpeedThreshold = max(0, min(35, v));
        }
        return this;
      }

      /**
       * Speed above which we start running pitch distraction detection.
       *
       * @param v Speed in m/s
       * @return Builder
       * @see #getPitchDistractionSpeedThreshold
       */
      public Builder setPitchDistractionSpeedThreshold(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [0, 10]: 12.5 becomes 10.
          pitchDistractionSpeedThreshold = max(0, min(10, v));
        }
        return this;
      }

      /**
       * Distraction score below which we would trigger a distracted driving violation.
       *
       * @param v Value
       * @return Builder
       * @see #getViolationThreshold()
       */
      public Builder setViolationThreshold(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [30, 90] on its own, without looking at warningThreshold: 20 becomes 30. The
          // ordering between the two is settled only when build() runs the constructor.
          violationThreshold = max(30, min(90, v));
        }
        return this;
      }

      /**
       * Distraction score below which we would trigger a distracted driving warning.
       *
       * @param v Value
       * @return Builder
       * @see #getWarningThreshold()
       */
      public Builder setWarningThreshold(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [30, 90]: 95 becomes 90. A warning above the violation threshold raises the
          // violation threshold at build time.
          warningThreshold = max(30, min(90, v));
        }

        return this;
      }

      @Override
      public DistractedDriving build() {
        return new DistractedDriving(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        // Floor of 7 seconds with no ceiling: 4 becomes 7, 12 stays 12. The cast requires the
        // inherited setter to return this builder; any other type throws ClassCastException.
        return (Builder) super.setPastDuration(max(7.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        // Floor of 3 seconds with no ceiling: 1 becomes 3.
        return (Builder) super.setFutureDuration(max(3.0f, seconds));
      }
    }
  }

  public static class DrowsyDriving extends ViolationConfiguration implements MediaUploadable {
    /**
     * Minimum severity of a drowsy driving event for its video to be uploaded.
     */
    @PositiveOrZero
    protected int mediaUploadMinimumSeverity = 0;

    @PositiveOrZero
    protected float minimumDrowsinessThreshold = 65.0f;

    @PositiveOrZero
    protected float minimumSpeedThreshold = 6.25f;

    @JsonCreator
    public DrowsyDriving() {
      super();
    }

    @JsonIgnore
    protected DrowsyDriving(final Builder builder) {
      super(builder);
      this.mediaUploadMinimumSeverity = builder.mediaUploadMinimumSeverity;
      this.minimumDrowsinessThreshold = builder.minimumDrowsinessThreshold;
      this.minimumSpeedThreshold = builder.minimumSpeedThreshold;
    }

    /**
     * Minimum severity of a drowsy driving event for its video to be uploaded.
     *
     * @return The minimum severity for a drowsy driving event for there to be a video uploaded for it
     */
    @Override
    public float getMediaUploadMinimumSeverity() {
      return mediaUploadMinimumSeverity;
    }

    public float getMinimumDrowsinessThreshold() {
      return minimumDrowsinessThreshold;
    }

    /**
     * Minimum speed required for drowsy driving detection.
     *
     * @return Minimum speed required for drowsiness detection.
     */
    public float getMinimumSpeedThreshold() {
      return minimumSpeedThreshold;
    }

    @Override
    @NonNull
    public String getPictureInPictureType() {
      return "driver";
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), getMediaUploadMinimumSeverity(), getMinimumDrowsinessThreshold(),
        getMinimumSpeedThreshold());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof DrowsyDriving)) return false;
      if (!super.equals(o)) return false;
      DrowsyDriving that = (DrowsyDriving) o;
      return getMediaUploadMinimumSeverity() == that.getMediaUploadMinimumSeverity()
             && getMinimumDrowsinessThreshold() == that.getMinimumDrowsinessThreshold()
             && getMinimumSpeedThreshold() == that.getMinimumSpeedThreshold();
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final DrowsyDriving val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private int mediaUploadMinimumSeverity = 0;
      private float minimumDrowsinessThreshold = 65.0f;
      private float minimumSpeedThreshold = 6.25f;

      public Builder() {
        super();
      }

      public Builder(final DrowsyDriving val) {
        super(val);
        // The getter widened an int, so this cast back is exact. The setter then clamps to [0,
        // 100].
        setMediaUploadMinimumSeverity((int) val.getMediaUploadMinimumSeverity());
        setMinimumDrowsinessThreshold(val.getMinimumDrowsinessThreshold());
        setMinimumSpeedThreshold(val.getMinimumSpeedThreshold());
      }

      /**
       * Upload video for drowsy driving events with a severity above this value.
       *
       * @param v Minimum event severity for uploading video in [0, 100].
       * @return Builder
       * @see #getMediaUploadMinimumSeverity()
       */
      public Builder setMediaUploadMinimumSeverity(int v) {
        synchronized (DeviceUtils.imeiLock) {
          mediaUploadMinimumSeverity = max(0, min(100, v));
        }
        return this;
      }

      public Builder setMinimumDrowsinessThreshold(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [50, 70]: 80 becomes 70. The default of 65 lies inside the range.
          minimumDrowsinessThreshold = max(50, min(70, v));
        }
        return this;
      }

      public Builder setMinimumSpeedThreshold(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [0, 20]: 25 becomes 20.
          minimumSpeedThreshold = max(0, min(20, v));
        }
        return this;
      }

      @Override
      public DrowsyDriving build() {
        return new DrowsyDriving(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        // Floor of 9 seconds with no ceiling.
        return (Builder) super.setPastDuration(max(9.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        // Floor of 1 second with no ceiling.
        return (Builder) super.setFutureDuration(max(1.0f, seconds));
      }
    }
  }

  /**
   * Violations where video upload is needed would be using this interface.
   */
  public interface MediaUploadable {
    /**
     * Minimum severity of the event to allow for media (video) upload.
     *
     * @return Event Severity
     */
    float getMediaUploadMinimumSeverity();
  }

  public static class CellphoneDistraction extends ViolationConfiguration {
    @PositiveOrZero
    protected float minimumSpeedThreshold = 6.25f;

    @JsonCreator
    public CellphoneDistraction() {
      super();
    }

    @JsonIgnore
    protected CellphoneDistraction(final Builder builder) {
      super(builder);
      this.minimumSpeedThreshold = builder.minimumSpeedThreshold;
    }

    public float getMinimumSpeedThreshold() {
      return minimumSpeedThreshold;
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), getMinimumSpeedThreshold());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof CellphoneDistraction)) return false;
      if (!super.equals(o)) return false;
      CellphoneDistraction that = (CellphoneDistraction) o;
      return getMinimumSpeedThreshold() == that.getMinimumSpeedThreshold();
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final CellphoneDistraction val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private float minimumSpeedThreshold = 6.25f;

      public Builder() {
        super();
      }

      public Builder(final CellphoneDistraction copy) {
        super(copy);
        // Reads the source field directly rather than through the getter.
        setMinimumSpeedThreshold(copy.minimumSpeedThreshold);
      }

      public Builder setMinimumSpeedThreshold(float minimumSpeedThreshold) {
        this.minimumSpeedThreshold = minimumSpeedThreshold;
        return this;
      }

      @Override
      public CellphoneDistraction build() {
        return new CellphoneDistraction(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(max(7.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        return (Builder) super.setFutureDuration(max(3.0f, seconds));
      }
    }
  }

  public static class SmokingDistraction extends ViolationConfiguration {
    @JsonCreator
    public SmokingDistraction() {
      super();
    }

    @JsonIgnore
    protected SmokingDistraction(final Builder builder) {
      super(builder);
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof SmokingDistraction)) return false;
      if (!super.equals(o)) return false;
      // Beyond the class check and base equality there is nothing else to compare; this type has
      // no settings of its own.
      return true;
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final SmokingDistraction val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      public Builder() {
        super();
      }

      public Builder(final SmokingDistraction val) {
        super(val);
      }

      @Override
      public SmokingDistraction build() {
        return new SmokingDistraction(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(max(7.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        return (Builder) super.setFutureDuration(max(3.0f, seconds));
      }
    }
  }

  public static class DrinkingDistraction extends ViolationConfiguration {
    @JsonCreator
    public DrinkingDistraction() {
      super();
    }

    @JsonIgnore
    protected DrinkingDistraction(final Builder builder) {
      super(builder);
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof DrinkingDistraction)) return false;
      if (!super.equals(o)) return false;
      // Beyond the class check and base equality there is nothing else to compare; this type has
      // no settings of its own.
      return true;
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final DrinkingDistraction val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      public Builder() {
        super();
      }

      public Builder(final DrinkingDistraction val) {
        super(val);
      }

      @Override
      public DrinkingDistraction build() {
        return new DrinkingDistraction(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(max(7.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        return (Builder) super.setFutureDuration(max(3.0f, seconds));
      }
    }
  }

  public static class LaneDrift extends ViolationConfiguration {
    @PositiveOrZero
    protected float triggerMinimumSpeed = 30f;

    @JsonCreator
    public LaneDrift() {
      super();
    }

    @JsonIgnore
    protected LaneDrift(final Builder builder) {
      super(builder);
      this.triggerMinimumSpeed = builder.triggerMinimumSpeed;
    }

    /**
     * Whether a scene image is captured instead of a video for lane drift events.
     *
     * @return true if the event media file type is an image
     */
    public boolean isCaptureImageInsteadOfVideo() {
      // The inherited media type must be exactly "image" for this to be true; "video", any other
      // string, or a different letter case all count as video. A null type throws
      // NullPointerException here, and hashCode and equals call this method too.
      return getEventMediaFileType().equals("image");
    }

    /**
     * Speed above which we start running lane drift detection.
     *
     * @return Speed in m/s
     */
    public float getTriggerMinimumSpeed() {
      return triggerMinimumSpeed;
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), isCaptureImageInsteadOfVideo(), getTriggerMinimumSpeed());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof LaneDrift)) return false;
      if (!super.equals(o)) return false;
      LaneDrift laneDrift = (LaneDrift) o;
      return Float.compare(laneDrift.getTriggerMinimumSpeed(), getTriggerMinimumSpeed()) == 0
             && isCaptureImageInsteadOfVideo() == laneDrift.isCaptureImageInsteadOfVideo();
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final LaneDrift val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private float triggerMinimumSpeed = 30f;

      public Builder() {
        super();
      }

      /**
       * The base copy runs first. setCaptureImageInsteadOfVideo then rewrites eventMediaFileType
       * to exactly "image" or "video", so a source type other than "image" becomes "video" in the
       * copy.
       */
      public Builder(final LaneDrift val) {
        super(val);
        setCaptureImageInsteadOfVideo(val.isCaptureImageInsteadOfVideo());
        setTriggerMinimumSpeed(val.getTriggerMinimumSpeed());
      }

      /**
       * Capture a scene image instead of video for lane drift events.
       *
       * @param v true to capture a scene image, false to capture video
       * @return Builder
       * @see #isCaptureImageInsteadOfVideo()
       */
      public Builder setCaptureImageInsteadOfVideo(boolean v) {
        // Writes the inherited eventMediaFileType directly. Only the two values "image" and
        // "video" are ever set here.
        if (v) {
          this.eventMediaFileType = "image";
        } else {
          this.eventMediaFileType = "video";
        }
        return this;
      }

      /**
       * Speed above which we start running lane drift detection.
       *
       * @param v Speed in m/s
       * @return Builder
       * @see #getTriggerMinimumSpeed()
       */
      public Builder setTriggerMinimumSpeed(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [30, 50]: 25 becomes 30. The default of 30 sits at the floor.
          triggerMinimumSpeed = max(30, min(50, v));
        }
        return this;
      }

      @Override
      public LaneDrift build() {
        return new LaneDrift(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        // Floor of 5 seconds with no ceiling.
        return (Builder) super.setPastDuration(max(5.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        // Floor of 2 seconds with no ceiling.
        return (Builder) super.setFutureDuration(max(2.0f, seconds));
      }
    }
  }

  /**
   * Defines no equals or hashCode of its own, so equality comes only from the base fields and the
   * enabled flag.
   */
  public static class LaneDeparture extends ViolationConfiguration {
    @JsonCreator
    public LaneDeparture() {
      super();
    }

    @JsonIgnore
    protected LaneDeparture(final Builder builder) {
      super(builder);
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final LaneDeparture val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      public Builder() {
        super();
      }

      public Builder(final LaneDeparture val) {
        super(val);
      }

      @Override
      public LaneDeparture build() {
        return new LaneDeparture(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        // Floor of 3 seconds with no ceiling.
        return (Builder) super.setPastDuration(max(3.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        return (Builder) super.setFutureDuration(max(3.0f, seconds));
      }
    }
  }

  public static class HardBraking extends ViolationConfiguration implements MediaUploadable {
    @PositiveOrZero
    protected float threshold = 4.5f;

    /**
     * Minimum severity of a hard braking event for its video to be uploaded.
     */
    @PositiveOrZero
    protected float mediaUploadMinimumSeverity = 0.0f;

    @JsonCreator
    public HardBraking() {
      super();
    }

    @JsonIgnore
    protected HardBraking(final Builder builder) {
      super(builder);
      this.threshold = builder.threshold;
      this.mediaUploadMinimumSeverity = builder.mediaUploadMinimumSeverity;
    }

    /**
     * Minimum braking response to trigger hard braking events (m/s^2).
     *
     * @return Threshold for hard braking
     */
    public float getThreshold() {
      return threshold;
    }

    /**
     * Minimum severity for uploading video for hard-braking event. In units of m/s/s
     *
     * @return Minimum severity
     */
    @Override
    public float getMediaUploadMinimumSeverity() {
      return mediaUploadMinimumSeverity;
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), getThreshold(), getMediaUploadMinimumSeverity());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof HardBraking)) return false;
      if (!super.equals(o)) return false;
      HardBraking that = (HardBraking) o;
      // Float.compare treats NaN as equal to itself and tells 0.0 apart from -0.0.
      return Float.compare(that.getThreshold(), getThreshold()) == 0
             && Float.compare(that.getMediaUploadMinimumSeverity(), getMediaUploadMinimumSeverity()) == 0;
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final HardBraking val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private float threshold = 4.5f;
      private float mediaUploadMinimumSeverity = 0.0f;

      public Builder() {
        super();
      }

      /**
       * Values pass through the setters again. A severity below 2, including the field default of
       * 0, is raised to 2 in the copy. A threshold below 1 is raised to 1.
       */
      public Builder(final HardBraking val) {
        super(val);
        setThreshold(val.getThreshold());
        setMediaUploadMinimumSeverity(val.getMediaUploadMinimumSeverity());
      }

      /**
       * Minimum severity for uploading video for hard-braking event. In units of m/s/s
       *
       * @param v Severity
       * @return Builder
       * @see #getMediaUploadMinimumSeverity()
       */
      public Builder setMediaUploadMinimumSeverity(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [2, 20]: 0 becomes 2, 25 becomes 20.
          mediaUploadMinimumSeverity = max(2, min(20, v));
        }
        return this;
      }

      /**
       * Minimum braking response to trigger hard braking events (m/s^2).
       *
       * @param v Threshold for detecting hard braking ( m/s^2 )
       * @return Builder
       * @see #getThreshold
       */
      public Builder setThreshold(float v) {
        // Floor of 1 only, with no ceiling and no lock: 0.5 becomes 1, 9 stays 9.
        threshold = max(1, v);
        return this;
      }

      @Override
      public HardBraking build() {
        return new HardBraking(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(max(5.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        return (Builder) super.setFutureDuration(max(2.0f, seconds));
      }
    }
  }

  public static class Cornering extends ViolationConfiguration implements MediaUploadable {
    @PositiveOrZero
    protected float threshold = 4.5f;

    /**
     * Minimum severity of a harsh cornering event for its video to be uploaded.
     */
    @PositiveOrZero
    protected float mediaUploadMinimumSeverity = 0.0f;

    @JsonCreator
    public Cornering() {
      super();
    }

    @JsonIgnore
    protected Cornering(final Builder builder) {
      super(builder);
      this.threshold = builder.threshold;
      this.mediaUploadMinimumSeverity = builder.mediaUploadMinimumSeverity;
    }

    /**
     * Amount of lateral acceleration necessary to trigger hard corner events (m/s^2).
     *
     * @return Threshold for harsh cornering
     */
    public float getThreshold() {
      return threshold;
    }

    /**
     * Minimum severity for uploading video for harsh-cornering event. Severity is in units of m/s/s
     *
     * @return Minimum severity in units of m/s/s
     */
    @Override
    public float getMediaUploadMinimumSeverity() {
      return mediaUploadMinimumSeverity;
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), getThreshold(), getMediaUploadMinimumSeverity());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Cornering)) return false;
      if (!super.equals(o)) return false;
      Cornering cornering = (Cornering) o;
      return Float.compare(cornering.getThreshold(), getThreshold()) == 0
             && Float.compare(cornering.getMediaUploadMinimumSeverity(), getMediaUploadMinimumSeverity()) == 0;
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final Cornering val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private float threshold = 4.5f;
      private float mediaUploadMinimumSeverity = 0.0f;

      public Builder() {
        super();
      }

      public Builder(final Cornering val) {
        super(val);
        setThreshold(val.getThreshold());
        setMediaUploadMinimumSeverity(val.getMediaUploadMinimumSeverity());
      }

      /**
       * Minimum severity for uploading video for harsh-cornering event. Severity is in units of m/s/s.
       *
       * @param v Severity
       * @return Builder
       * @see #getMediaUploadMinimumSeverity
       */
      public Builder setMediaUploadMinimumSeverity(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [2, 20]: 0 becomes 2, 25 becomes 20.
          mediaUploadMinimumSeverity = max(2, min(20, v));
        }
        return this;
      }

      /**
       * Amount of lateral acceleration necessary to trigger hard corner events (m/s^2).
       *
       * @param v Threshold in m/s^2
       * @return Builder
       * @see #getThreshold
       */
      public Builder setThreshold(float v) {
        // Floor of 1 only, with no ceiling: 0.5 becomes 1.
        threshold = max(1, v);
        return this;
      }

      @Override
      public Cornering build() {
        return new Cornering(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(max(5.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        return (Builder) super.setFutureDuration(max(2.0f, seconds));
      }
    }
  }

  public static class HarshAcceleration extends ViolationConfiguration implements MediaUploadable {
    @PositiveOrZero
    protected float threshold = 4.5f;

    /**
     * Minimum severity of a harsh acceleration event for its video to be uploaded.
     */
    @PositiveOrZero
    protected float mediaUploadMinimumSeverity = 0.0f;

    @JsonCreator
    public HarshAcceleration() {
      super();
    }

    @JsonIgnore
    protected HarshAcceleration(final Builder builder) {
      super(builder);
      this.threshold = builder.threshold;
      this.mediaUploadMinimumSeverity = builder.mediaUploadMinimumSeverity;
    }

    /**
     * Acceleration threshold for harsh acceleration events.
     *
     * @return Threshold for harsh acceleration
     */
    public float getThreshold() {
      return threshold;
    }

    /**
     * Minimum severity for uploading video for harsh-acceleration event. Severity is in units of m/s/s
     *
     * @return severity
     */
    @Override
    public float getMediaUploadMinimumSeverity() {
      return mediaUploadMinimumSeverity;
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), getThreshold(), getMediaUploadMinimumSeverity());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof HarshAcceleration)) return false;
      if (!super.equals(o)) return false;
      HarshAcceleration that = (HarshAcceleration) o;
      return Float.compare(that.getThreshold(), getThreshold()) == 0
             && Float.compare(that.getMediaUploadMinimumSeverity(), getMediaUploadMinimumSeverity()) == 0;
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final HarshAcceleration val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private float threshold = 4.5f;
      private float mediaUploadMinimumSeverity = 0.0f;

      public Builder() {
        super();
      }

      public Builder(final HarshAcceleration val) {
        super(val);
        setThreshold(val.getThreshold());
        setMediaUploadMinimumSeverity(val.getMediaUploadMinimumSeverity());
      }

      /**
       * Minimum severity for uploading video for harsh-acceleration event. Units of m/s/s.
       *
       * @param v Severity
       * @return Builder
       * @see #getMediaUploadMinimumSeverity
       */
      public Builder setMediaUploadMinimumSeverity(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [2, 20]: 0 becomes 2, 25 becomes 20.
          mediaUploadMinimumSeverity = max(2, min(20, v));
        }
        return this;
      }

      /**
       * Acceleration threshold for harsh acceleration events.
       *
       * @param v Threshold Value
       * @return Builder
       * @see #getThreshold
       */
      public Builder setThreshold(float v) {
        // Floor of 1 only, with no ceiling: 0.5 becomes 1.
        threshold = max(1, v);
        return this;
      }

      @Override
      public HarshAcceleration build() {
        return new HarshAcceleration(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(max(5.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        return (Builder) super.setFutureDuration(max(2.0f, seconds));
      }
    }
  }

  public static class ForwardCollisionWarning extends ViolationConfiguration implements MediaUploadable {
    /**
     * Above this speed, we would trigger forward collision warning when TTC falls below ttcThreshold
     */
    @PositiveOrZero
    protected float triggerMinimumSpeed = 40f;
    /**
     * TTC value below which we trigger forward collision warning
     */
    @PositiveOrZero
    protected float ttcThreshold = 1.0f;
    /**
     * Minimum severity for which we upload video
     */
    @PositiveOrZero
    protected float mediaUploadMinimumSeverity = 4.0f;

    @JsonCreator
    public ForwardCollisionWarning() {
      super();
    }

    @JsonIgnore
    protected ForwardCollisionWarning(final Builder builder) {
      super(builder);
      this.ttcThreshold = builder.ttcThreshold;
      this.triggerMinimumSpeed = builder.triggerMinimumSpeed;
      this.mediaUploadMinimumSeverity = builder.mediaUploadMinimumSeverity;
    }

    /**
     * To be issued along with the triggerMinimumSpeed, this is the first condition for triggering a forward collision
     * warning.
     *
     * @return TTC value below which we trigger forward collision warning
     */
    public float getTtcThreshold() {
      return ttcThreshold;
    }

    /**
     * Whether a scene image is captured instead of a video for forward collisions.
     *
     * @return true if the event media file type is an image
     */
    public boolean isCaptureImageInsteadOfVideo() {
      return getEventMediaFileType().equals("image");
    }

    /**
     * Above this speed, we would trigger forward collision warning when TTC falls below ttcThreshold.
     *
     * @return Minimum speed threshold in metric.
     */
    public float getTriggerMinimumSpeed() {
      return triggerMinimumSpeed;
    }

    /**
     * Severity of forward collisions we would like to capture video for.
     *
     * @return Minimum severity for capturing video
     */
    @Override
    public float getMediaUploadMinimumSeverity() {
      return mediaUploadMinimumSeverity;
    }

    @Override
    public int hashCode() {
      return Objects.hash(
        super.hashCode(),
        getTtcThreshold(),
        getTriggerMinimumSpeed(),
        isCaptureImageInsteadOfVideo(),
        getMediaUploadMinimumSeverity()
      );
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof ForwardCollisionWarning)) return false;
      if (!super.equals(o)) return false;
      ForwardCollisionWarning that = (ForwardCollisionWarning) o;
      return Float.compare(that.getTtcThreshold(), getTtcThreshold()) == 0
             && isCaptureImageInsteadOfVideo() == that.isCaptureImageInsteadOfVideo()
             && Float.compare(that.getTriggerMinimumSpeed(), getTriggerMinimumSpeed()) == 0
             && getMediaUploadMinimumSeverity() == that.getMediaUploadMinimumSeverity();
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final ForwardCollisionWarning val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private float triggerMinimumSpeed = 40f;
      private float ttcThreshold = 1.0f;
      private float mediaUploadMinimumSeverity = 4.0f;

      public Builder() {
        super();
      }

      public Builder(final ForwardCollisionWarning val) {
        super(val);
        // After the base copy, the media type is normalized to "image" or "video". The TTC is
        // clamped to [0.25, 3], the speed to [30, 50] and the severity to [0.1, 4].
        setTtcThreshold(val.getTtcThreshold());
        setCaptureImageInsteadOfVideo(val.isCaptureImageInsteadOfVideo());
        setTriggerMinimumSpeed(val.getTriggerMinimumSpeed());
        setMediaUploadMinimumSeverity(val.getMediaUploadMinimumSeverity());
      }

      /**
       * @param v true to capture a scene image, false to capture video
       * @return Builder
       * @see #isCaptureImageInsteadOfVideo()
       */
      public Builder setCaptureImageInsteadOfVideo(boolean v) {
        if (v) {
          this.eventMediaFileType = "image";
        } else {
          this.eventMediaFileType = "video";
        }
        return this;
      }

      /**
       * Minimum severity for capturing video for forward collisions.
       *
       * @param v Severity, clamped to [0.1, 4]
       * @return Builder
       * @see #getMediaUploadMinimumSeverity
       */
      public Builder setMediaUploadMinimumSeverity(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [0.1, 4]: 0 becomes 0.1, 6 becomes 4. The default of 4 sits at the ceiling.
          mediaUploadMinimumSeverity = max(0.1f, min(4, v));
        }
        return this;
      }

      /**
       * Above this speed, we would trigger forward collision warning when TTC falls below ttcThreshold. In other words,
       * when we're above this speed, we'd expect a trigger below the ttcThreshold.
       *
       * @param v speed in m/s
       * @return Builder
       * @see #getTriggerMinimumSpeed()
       */
      public Builder setTriggerMinimumSpeed(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [30, 50]: 60 becomes 50.
          triggerMinimumSpeed = max(30.f, min(50, v));
        }
        return this;
      }

      /**
       * Setup TTC value below which to trigger forward collision warnings.
       *
       * @param v Range is [0.25, 3] seconds
       * @return Builder
       * @see #getTtcThreshold
       */
      public Builder setTtcThreshold(float v) {
        // Clamps to [0.25, 3]: 0.1 becomes 0.25, 5 becomes 3.
        ttcThreshold = min(3.0f, max(0.25f, v));
        return this;
      }

      @Override
      public ForwardCollisionWarning build() {
        return new ForwardCollisionWarning(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(max(5.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        return (Builder) super.setFutureDuration(max(2.0f, seconds));
      }
    }

  }

  public static class TailGating extends ViolationConfiguration implements MediaUploadable {
    /**
     * Above this speed, we would trigger tailgating warnings when TTC falls below ttcThreshold
     */
    @PositiveOrZero
    protected float triggerMinimumSpeed = 40f;
    /**
     * TTC value below which we trigger tailgating warning
     */
    @PositiveOrZero
    protected float ttcThreshold = 1.0f;

    /**
     * Whether to capture an image for tailgating warnings.
     */
    protected boolean captureImageForTailGatingWarning = true;

    /**
     * Minimum severity of a tailgating event for its media to be uploaded
     */
    @PositiveOrZero
    protected float mediaUploadMinimumSeverity = 0.0f;
    /**
     * The builder keeps this within [10, 30]; the default of 15 lies inside that range.
     */
    @PositiveOrZero
    protected int durationThreshold = 15;

    @JsonCreator
    public TailGating() {
      super();
    }

    @JsonIgnore
    protected TailGating(final Builder builder) {
      super(builder);
      this.ttcThreshold = builder.ttcThreshold;
      this.captureImageForTailGatingWarning = builder.captureImageForTailGatingWarning;
      this.triggerMinimumSpeed = builder.triggerMinimumSpeed;
      this.mediaUploadMinimumSeverity = builder.mediaUploadMinimumSeverity;
      this.durationThreshold = builder.durationThreshold;
    }

    /**
     * To be issued along with the triggering speed, this is the first condition for triggering a tailgating warning.
     *
     * @return TTC value below which we trigger tailgating warning
     */
    public float getTtcThreshold() {
      return ttcThreshold;
    }

    /**
     * Whether to capture an image for tailgating warnings.
     *
     * @return If an image is captured for tailgating warnings
     */
    public boolean isCaptureImageForTailGatingWarning() {
      return captureImageForTailGatingWarning;
    }

    public int getDurationThreshold() {
      return durationThreshold;
    }

    /**
     * Above this speed, we would trigger tailgating warning when TTC falls below ttcThreshold. In other words, when
     * we're above this speed, we'd expect a trigger below the ttcThreshold.
     *
     * @return Minimum speed threshold in metric.
     */
    public float getTriggerMinimumSpeed() {
      return triggerMinimumSpeed;
    }

    /**
     * Minimum severity for which we would upload video.
     *
     * @return Minimum severity before uploading media (for tailgating event)
     */
    @Override
    public float getMediaUploadMinimumSeverity() {
      return mediaUploadMinimumSeverity;
    }

    @Override
    public int hashCode() {
      // durationThreshold is left out of the hash but is compared in equals. Equal objects still
      // hash alike, so the contract holds. Adding a field to equals does not require adding it to
      // the hash, but the reverse does.
      return Objects
        .hash(super.hashCode(), getTtcThreshold(), getTriggerMinimumSpeed(), isCaptureImageForTailGatingWarning(),
          getMediaUploadMinimumSeverity());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof TailGating)) return false;
      if (!super.equals(o)) return false;
      TailGating tailGating = (TailGating) o;
      // The int durationThreshold is widened to float for the comparison, which is exact for the
      // clamped range [10, 30].
      return Float.compare(tailGating.getTtcThreshold(), getTtcThreshold()) == 0
             && Float.compare(tailGating.getDurationThreshold(), getDurationThreshold()) == 0
             && Float.compare(tailGating.getTriggerMinimumSpeed(), getTriggerMinimumSpeed()) == 0
             && isCaptureImageForTailGatingWarning() == tailGating.isCaptureImageForTailGatingWarning()
             && getMediaUploadMinimumSeverity() == tailGating.getMediaUploadMinimumSeverity();
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final TailGating val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private float triggerMinimumSpeed = 40f;
      private float ttcThreshold = 1.0f;
      private boolean captureImageForTailGatingWarning = true;
      private float mediaUploadMinimumSeverity = 0.0f;
      private int durationThreshold = 15;

      public Builder() {
        super();
      }

      public Builder(final TailGating val) {
        super(val);
        setTtcThreshold(val.getTtcThreshold());
        setCaptureImageForTailGatingWarning(val.isCaptureImageForTailGatingWarning());
        setTriggerMinimumSpeed(val.getTriggerMinimumSpeed());
        setMediaUploadMinimumSeverity(val.getMediaUploadMinimumSeverity());
        setDurationThreshold(val.getDurationThreshold());
      }

      /**
       * @param v Whether to capture an image for tailgating warnings
       * @return Builder
       * @see #isCaptureImageForTailGatingWarning
       */
      @Deprecated public Builder setCaptureImageForTailGatingWarning(boolean v) {
        // Deprecated, but the copy constructor still calls it, so the flag survives copying
        // unchanged.
        this.captureImageForTailGatingWarning = v;
        return this;
      }

      /**
       * Minimum severity of a tailgating event for its media to be uploaded.
       *
       * @param v Severity, clamped to [0.1, 200]
       * @return Builder
       * @see #getMediaUploadMinimumSeverity
       */
      public Builder setMediaUploadMinimumSeverity(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [0.1, 200]: the field default of 0 becomes 0.1 when copied.
          mediaUploadMinimumSeverity = max(0.1f, min(200, v));
        }
        return this;
      }

      public Builder setDurationThreshold(int v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [10, 30]: 5 becomes 10, 40 becomes 30.
          durationThreshold = max(10, min(30, v));
        }
        return this;
      }

      /**
       * @param v Minimum speed in m/s
       * @return Builder
       * @see #getTriggerMinimumSpeed()
       */
      public Builder setTriggerMinimumSpeed(float v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [30, 50]: 60 becomes 50.
          triggerMinimumSpeed = max(30.f, min(50, v));
        }
        return this;
      }

      /**
       * @param v Time to collision in seconds
       * @return Builder
       * @see #getTtcThreshold
       */
      public Builder setTtcThreshold(float v) {
        // Clamps to [0.25, 3]: 0.1 becomes 0.25, 5 becomes 3.
        ttcThreshold = min(3.0f, max(0.25f, v));
        return this;
      }

      @Override
      public TailGating build() {
        return new TailGating(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(max(5.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        return (Builder) super.setFutureDuration(max(2.0f, seconds));
      }
    }
  }

  public static class Anomaly extends ViolationConfiguration implements MediaUploadable {
    /**
     * Minimum severity of an anomaly event for its video to be uploaded
     */
    @PositiveOrZero
    protected int mediaUploadMinimumSeverity = 0;

    @JsonCreator
    public Anomaly() {
      super();
    }

    @JsonIgnore
    protected Anomaly(final Builder builder) {
      super(builder);
      this.mediaUploadMinimumSeverity = builder.mediaUploadMinimumSeverity;
    }

    /**
     * Minimum severity of an anomaly event for its video to be uploaded
     *
     * @return The minimum severity for uploading video of anomaly events
     */
    @Override
    public float getMediaUploadMinimumSeverity() {
      return mediaUploadMinimumSeverity;
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(), getMediaUploadMinimumSeverity());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Anomaly)) return false;
      if (!super.equals(o)) return false;
      return ((Anomaly) o).getMediaUploadMinimumSeverity() == getMediaUploadMinimumSeverity();
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final Anomaly val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private int mediaUploadMinimumSeverity = 0;

      public Builder() {
        super();
      }

      public Builder(final Anomaly val) {
        super(val);
        // Passing through the setter raises any severity below 500, including the field default of
        // 0, to 500 in the copy.
        setMediaUploadMinimumSeverity((int) val.getMediaUploadMinimumSeverity());
      }

      /**
       * Minimum severity of an anomaly event for which videos will be uploaded.
       *
       * @param v Severity, clamped to [500, 10000]
       * @return Builder
       * @see #getMediaUploadMinimumSeverity
       */
      public Builder setMediaUploadMinimumSeverity(int v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [500, 10000]: 100 becomes 500.
          mediaUploadMinimumSeverity = max(500, min(10000, v));
        }
        return this;
      }

      @Override
      public Anomaly build() {
        return new Anomaly(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(max(5.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        return (Builder) super.setFutureDuration(max(2.0f, seconds));
      }
    }
  }

  public static class StopSign extends ViolationConfiguration implements MediaUploadable {
    /**
     * Time used to decide a stop sign violation, in seconds.
     */
    @PositiveOrZero
    protected int timeForStopSignViolation = 16;

    /**
     * Maximum speed under which the vehicle is considered stationary.
     */
    @PositiveOrZero
    protected float allowedMaximumSpeed = 5f;

    /**
     * Minimum severity for stop sign violation events video to be uploaded.
     */
    @PositiveOrZero
    protected int mediaUploadMinimumSeverity = 0;

    @JsonCreator
    public StopSign() {
      super();
    }

    @JsonIgnore
    protected StopSign(final Builder builder) {
      super(builder);
      this.allowedMaximumSpeed = builder.allowedMaximumSpeed;
      this.timeForStopSignViolation = builder.timeForStopSignViolation;
      this.mediaUploadMinimumSeverity = builder.mediaUploadMinimumSeverity;
    }

    /**
     * Speed above which we don't consider the vehicle stationary.
     *
     * @return Maximum allowed speed under which the vehicle can be considered stationed at.
     */
    public float getAllowedMaximumSpeed() {
      return allowedMaximumSpeed;
    }

    /**
     * Time used to decide a stop sign violation.
     *
     * @return duration in seconds
     */
    public int getTimeForStopSignViolation() {
      return timeForStopSignViolation;
    }

    /**
     * Stop sign events always use a fixed past duration.
     *
     * @return Past duration in seconds
     */
    @Override
    public int getPastDuration() {
      // Ignores any stored past duration. The value 9 matches what the builder forces in
      // setPastDuration.
      return 9;
    }

    /**
     * Severity in which to upload video for stop sign violation events.
     *
     * @return Minimum severity for uploading video of stop sign events
     */
    @Override
    public float getMediaUploadMinimumSeverity() {
      return mediaUploadMinimumSeverity;
    }

    @Override
    public int hashCode() {
      // Hash and equals both include timeForStopSignViolation, which keeps the two consistent
      // with each other. A field added to one must also be added to the other.
      return Objects.hash(super.hashCode(), getAllowedMaximumSpeed(), getMediaUploadMinimumSeverity(),
        getTimeForStopSignViolation());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof StopSign)) return false;
      if (!super.equals(o)) return false;
      StopSign stopSign = (StopSign) o;
      return Float.compare(stopSign.getAllowedMaximumSpeed(), getAllowedMaximumSpeed()) == 0
             && stopSign.getMediaUploadMinimumSeverity() == getMediaUploadMinimumSeverity()
             && stopSign.getTimeForStopSignViolation() == getTimeForStopSignViolation();
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final StopSign val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private float allowedMaximumSpeed = 5f;
      private int mediaUploadMinimumSeverity = 0;
      private int timeForStopSignViolation = 16;

      public Builder() {
        super();
      }

      public Builder(final StopSign val) {
        super(val);
        setAllowedMaximumSpeed(val.getAllowedMaximumSpeed());
        // The getter widened an int, so this cast back is exact. The setter then raises a default
        // of 0 to 1.
        setMediaUploadMinimumSeverity((int) val.getMediaUploadMinimumSeverity());
        setTimeForStopSignViolation(val.getTimeForStopSignViolation());
      }

      /**
       * Maximum speed under which we can consider the vehicle to be at a standstill.
       *
       * @param v speed in m/s, clamped to [0.5, 20]
       * @return Builder
       * @see #getAllowedMaximumSpeed
       */
      public Builder setAllowedMaximumSpeed(float v) {
        // Clamps to [0.5, 20]: 0 becomes 0.5, 30 becomes 20.
        allowedMaximumSpeed = min(20.0f, max(0.5f, v));
        return this;
      }

      /**
       * Minimum severity in which we should upload video for stop sign violations.
       *
       * @param v Severity of the violation, clamped to [1, 25]
       * @return Builder
       * @see #getMediaUploadMinimumSeverity
       */
      public Builder setMediaUploadMinimumSeverity(int v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [1, 25]: 0 becomes 1.
          mediaUploadMinimumSeverity = max(1, min(25, v));
        }
        return this;
      }

      /**
       * Time used to decide a stop sign violation.
       *
       * @param v duration in seconds, clamped to [8, 16]
       * @return Builder
       * @see #getTimeForStopSignViolation
       */
      public Builder setTimeForStopSignViolation(int v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [8, 16]: 4 becomes 8. The default of 16 sits at the ceiling.
          timeForStopSignViolation = max(8, min(16, v));
        }
        return this;
      }

      @Override
      public StopSign build() {
        return new StopSign(this);
      }

      // the past duration is fixed for stop sign events
      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(9.0f);
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        // Floor of 1 second with no ceiling.
        return (Builder) super.setFutureDuration(max(1.0f, seconds));
      }
    }
  }

  public static class UpperSpeedLimit extends ViolationConfiguration implements MediaUploadable {
    /**
     * Speed limit that applies to all roads.
     */
    @PositiveOrZero
    protected int speedLimit = 75;

    /**
     * Minimum severity of an over-speeding event for its video to be uploaded.
     */
    @PositiveOrZero
    protected int mediaUploadMinimumSeverity = 0;

    @JsonCreator
    public UpperSpeedLimit() {
      super();
    }

    @JsonIgnore
    protected UpperSpeedLimit(final Builder builder) {
      super(builder);
      this.speedLimit = builder.speedLimit;
      this.mediaUploadMinimumSeverity = builder.mediaUploadMinimumSeverity;
    }

    /**
     * Capture scene image instead of video for overspeeding events.
     *
     * @return true if the event media file type is an image
     */
    public boolean isCaptureImageInsteadOfVideo() {
      return getEventMediaFileType().equals("image");
    }

    /**
     * Speed limit that applies to all roads.
     *
     * @return Speed limit defined for the entire trip
     */
    public int getSpeedLimit() {
      return speedLimit;
    }

    /**
     * Minimum severity of an over-speeding event for its video to be uploaded.
     *
     * @return The severity for which we upload videos for over-speedings.
     */
    @Override
    public float getMediaUploadMinimumSeverity() {
      return mediaUploadMinimumSeverity;
    }

    @Override
    public int hashCode() {
      return Objects
        .hash(super.hashCode(), getSpeedLimit(), isCaptureImageInsteadOfVideo(), getMediaUploadMinimumSeverity());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof UpperSpeedLimit)) return false;
      if (!super.equals(o)) return false;
      UpperSpeedLimit that = (UpperSpeedLimit) o;
      return getSpeedLimit() == that.getSpeedLimit()
             && isCaptureImageInsteadOfVideo() == that.isCaptureImageInsteadOfVideo()
             && getMediaUploadMinimumSeverity() == that.getMediaUploadMinimumSeverity();
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final UpperSpeedLimit val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private int speedLimit = 75;
      private int mediaUploadMinimumSeverity = 0;

      public Builder() {
        super();
      }

      public Builder(final UpperSpeedLimit val) {
        super(val);
        setSpeedLimit(val.getSpeedLimit());
        setCaptureImageInsteadOfVideo(val.isCaptureImageInsteadOfVideo());
        // The cast back is exact. The setter raises a default of 0 to 1.
        setMediaUploadMinimumSeverity((int) val.getMediaUploadMinimumSeverity());
      }

      /**
       * @param v true to capture a scene image, false to capture video
       * @return Builder
       * @see #isCaptureImageInsteadOfVideo()
       */
      public Builder setCaptureImageInsteadOfVideo(boolean v) {
        if (v) {
          this.eventMediaFileType = "image";
        } else {
          this.eventMediaFileType = "video";
        }
        return this;
      }

      /**
       * Minimum severity of an over-speeding event for its video to be uploaded.
       *
       * @param v Severity, clamped to [1, 50]
       * @return Builder
       * @see #getMediaUploadMinimumSeverity
       */
      public Builder setMediaUploadMinimumSeverity(int v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [1, 50]: 0 becomes 1, 80 becomes 50.
          mediaUploadMinimumSeverity = max(1, min(50, v));
        }
        return this;
      }

      /**
       * Speed limit that applies to all roads.
       *
       * @param v Speed limit, at least 5
       * @return Builder
       * @see #getSpeedLimit
       */
      public Builder setSpeedLimit(int v) {
        // Floor of 5 only, with no ceiling: 3 becomes 5, 120 stays 120.
        speedLimit = max(5, v);
        return this;
      }

      @Override
      public UpperSpeedLimit build() {
        return new UpperSpeedLimit(this);
      }

      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(max(5.0f, seconds));
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        return (Builder) super.setFutureDuration(max(2.0f, seconds));
      }
    }
  }

  public static class Speeding extends ViolationConfiguration implements MediaUploadable {
    /**
     * Speed allowed above the posted speed limit.
     */
    @PositiveOrZero
    protected float speedAllowance = 5f;

    /**
     * Disregard over-speeding events happening in school zones. Default to true.
     */
    protected boolean ignoreSchoolZoneSpeeding = true;

    /**
     * The minimum posted speed which is enforced.
     */
    @PositiveOrZero
    protected int minimumPostedSpeedEnforced = 0;

    /**
     * Minimum severity of an over-speeding event for its video to be uploaded.
     */
    @PositiveOrZero
    protected int mediaUploadMinimumSeverity = 0;

    @JsonCreator
    public Speeding() {
      super();
    }

    @JsonIgnore
    protected Speeding(final Builder builder) {
      super(builder);
      this.speedAllowance = builder.speedAllowance;
      this.ignoreSchoolZoneSpeeding = builder.ignoreSchoolZoneSpeeding;
      this.minimumPostedSpeedEnforced = builder.minimumPostedSpeedEnforced;
      this.mediaUploadMinimumSeverity = builder.mediaUploadMinimumSeverity;
    }

    public boolean isIgnoreSchoolZoneSpeeding() {
      return ignoreSchoolZoneSpeeding;
    }

    /**
     * Minimum posted speed limit which is enforced.
     *
     * @return The minimum posted speed limit which is enforced
     */
    public int getMinimumPostedSpeedEnforced() {
      return minimumPostedSpeedEnforced;
    }

    /**
     * Capture scene image instead of video for overspeeding events.
     *
     * @return true if the event media file type is an image
     */
    public boolean isCaptureImageInsteadOfVideo() {
      return getEventMediaFileType().equals("image");
    }

    /**
     * Speed allowed above the posted speed limit.
     *
     * @return Speed allowed above the posted speed limit
     */
    public float getSpeedAllowance() {
      return speedAllowance;
    }

    /**
     * Minimum severity of an over-speeding event for its video to be uploaded.
     *
     * @return The severity for which we upload videos for over-speedings.
     */
    @Override
    public float getMediaUploadMinimumSeverity() {
      return mediaUploadMinimumSeverity;
    }

    /**
     * Speeding events always use a fixed past duration.
     *
     * @return Past duration in seconds
     */
    @Override
    public int getPastDuration() {
      // Ignores any stored past duration. The value 9 matches what the builder forces in
      // setPastDuration.
      return 9;
    }

    @Override
    public int hashCode() {
      return Objects
        .hash(super.hashCode(), getSpeedAllowance(), isCaptureImageInsteadOfVideo(), isIgnoreSchoolZoneSpeeding(),
          getMinimumPostedSpeedEnforced(), getMediaUploadMinimumSeverity());
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (!(o instanceof Speeding)) return false;
      if (!super.equals(o)) return false;
      Speeding speeding = (Speeding) o;
      return Float.compare(speeding.getSpeedAllowance(), getSpeedAllowance()) == 0
             && isCaptureImageInsteadOfVideo() == speeding.isCaptureImageInsteadOfVideo()
             && isIgnoreSchoolZoneSpeeding() == speeding.isIgnoreSchoolZoneSpeeding()
             && getMinimumPostedSpeedEnforced() == speeding.getMinimumPostedSpeedEnforced()
             && getMediaUploadMinimumSeverity() == speeding.getMediaUploadMinimumSeverity();
    }

    public static Builder builder() {
      return new Builder();
    }

    public static Builder builder(final Speeding val) {
      return new Builder(val);
    }

    public static class Builder extends BaseBuilder<ViolationConfiguration, Builder> {
      private float speedAllowance = 5f;
      private boolean ignoreSchoolZoneSpeeding = true;
      private int minimumPostedSpeedEnforced = 0;
      private int mediaUploadMinimumSeverity = 0;

      public Builder() {
        super();
      }

      public Builder(final Speeding val) {
        super(val);
        setSpeedAllowance(val.getSpeedAllowance());
        setCaptureImageInsteadOfVideo(val.isCaptureImageInsteadOfVideo());
        setIgnoreSchoolZoneSpeeding(val.isIgnoreSchoolZoneSpeeding());
        setMinimumPostedSpeedEnforced(val.getMinimumPostedSpeedEnforced());
        // The cast back is exact. The setter raises a default of 0 to 1.
        setMediaUploadMinimumSeverity((int) val.getMediaUploadMinimumSeverity());
      }

      /**
       * Whether to disregard over-speeding events in school zones.
       *
       * @param v true to ignore school zone speeding
       * @return Builder
       * @see #isIgnoreSchoolZoneSpeeding()
       */
      public Builder setIgnoreSchoolZoneSpeeding(boolean v) {
        this.ignoreSchoolZoneSpeeding = v;
        return this;
      }

      /**
       * Minimum posted speed limit which is enforced.
       *
       * @param v Minimum posted speed
       * @return Builder
       * @see #getMinimumPostedSpeedEnforced()
       */
      public Builder setMinimumPostedSpeedEnforced(int v) {
        this.minimumPostedSpeedEnforced = v;
        return this;
      }

      /**
       * @param v true to capture a scene image, false to capture video
       * @return Builder
       * @see #isCaptureImageInsteadOfVideo()
       */
      public Builder setCaptureImageInsteadOfVideo(boolean v) {
        if (v) {
          this.eventMediaFileType = "image";
        } else {
          this.eventMediaFileType = "video";
        }
        return this;
      }

      /**
       * Minimum severity of an over-speeding event for its video to be uploaded.
       *
       * @param v Severity, clamped to [1, 50]
       * @return Builder
       * @see #getMediaUploadMinimumSeverity
       */
      public Builder setMediaUploadMinimumSeverity(int v) {
        synchronized (DeviceUtils.imeiLock) {
          // Clamps to [1, 50]: 0 becomes 1.
          mediaUploadMinimumSeverity = max(1, min(50, v));
        }
        return this;
      }

      /**
       * Speed allowed above posted speed limit.
       *
       * @param v Speed allowance, clamped to [0, 40]
       * @return Builder
       * @see #getSpeedAllowance()
       */
      public Builder setSpeedAllowance(float v) {
        // Clamps to [0, 40]: -2 becomes 0, 50 becomes 40.
        speedAllowance = min(40.0f, max(0.0f, v));
        return this;
      }

      @Override
      public Speeding build() {
        return new Speeding(this);
      }

      // the past duration is fixed for speeding events
      @Override
      public Builder setPastDuration(final float seconds) {
        return (Builder) super.setPastDuration(9.0f);
      }

      @Override
      public Builder setFutureDuration(final float seconds) {
        // Floor of 1 second with no ceiling.
        return (Builder) super.setFutureDuration(max(1.0f, seconds));
      }
    }
  }
}
