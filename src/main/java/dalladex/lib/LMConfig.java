/*
 * Parses a JSON configuration string for an asset into mostly final fields. The constructor reads
 * the identity, package and state fields with org.json. It then maps the same string to
 * AssetConfiguration through the shared Jackson mapper and to DetectionSettings through
 * AssetConfigParser. The camera type decides which one of packages and plusPackages is built; the
 * other stays null. parse wraps the constructor and returns null instead of throwing on JSON or IO
 * errors.
 */
package dalladex.lib;

import androidx.annotation.Nullable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class LMConfig {
  public final String assetId;
  public final String cameraType;
  public final String ridecamPlusPlan;
  public final String dutyType;
  public final String fleetId;

  public final JSONObject metadata;

  public final Packages packages;

  public final PlusPackages plusPackages;
  public final DetectionSettings adasParameters;
  public final AssetConfiguration assetConfiguration;
  public final AssetConfiguration.Configuration configuration;

  /**
   * Left null when the key is absent, and not final, unlike the other fields.
   */
  public String stateUpdatesCommon = null;

  public String stateUpdatesFleetLevel = null;

  public final boolean active;

  public LMConfig(String input) throws JSONException, IOException
  {
    JSONObject obj = new JSONObject(input);
    // assetId and fleetId are required: getString throws JSONException when either is missing, and
    // parse turns that into null.
    assetId = obj.getString("assetId");
    cameraType = obj.optString("cameraType", "RIDECAM");
    // Example: "RIDECAM_PLUS" builds PlusPackages from plusPackages and standardPackagesPlus, with
    // the plan defaulting to "STANDARD". "RIDECAM" or any other value builds Packages from
    // packages and standardPackages and leaves the plan null.
    if (cameraType.equals("RIDECAM_PLUS")) {
      List<String> packages = readPlusPackages(obj);
      this.plusPackages = new PlusPackages(packages);
      this.packages = null;
      this.ridecamPlusPlan = obj.optString("ridecamPlusPlan", "STANDARD");
    } else {
      List<String> packages = readPackages(obj);
      this.packages = new Packages(packages);
      this.plusPackages = null;
      this.ridecamPlusPlan = null;
    }
    if (obj.has("metadata")) {
      metadata = obj.getJSONObject("metadata");
    } else {
      metadata = null;
    }
    fleetId = obj.getString("fleetId");
    active = obj.optBoolean("active", false);
    dutyType = obj.optString("dutyType", "light");
    if (obj.has("stateUpdatesCommon")) {
      stateUpdatesCommon = obj.getString("stateUpdatesCommon");
    }
    if (obj.has("stateUpdatesFleetLevel")) {
      stateUpdatesFleetLevel = obj.getString("stateUpdatesFleetLevel");
    }
    // Jackson reads the whole input string again, and a mapping failure throws IOException.
    this.assetConfiguration = parseAssetConfiguration(input);
    this.configuration = this.assetConfiguration.configuration;
    this.adasParameters = AssetConfigParser.parse(input);
    String lastUpdatedStr = obj.optString("lastUpdated", null);
    try {
      DateUtils.parseIsoTime(lastUpdatedStr);
    } catch (Exception e) {
      // a malformed timestamp is ignored
    }
  }

  public static LMConfig parse(String input) {
    if (input == null) { return null; }
    // Only JSONException and IOException are caught; any other exception from the constructor
    // reaches the caller.
    try {
      return new LMConfig(input);
    } catch (JSONException | IOException e) {
      e.printStackTrace();
      return null;
    }
  }

  static {
    List<String> packageNames = new ArrayList<>();
    packageNames.add("DVR");
    packageNames.add("EDVR");
    packageNames.add("G-sensor");
  }

  /**
   * Concatenates the two arrays in order and keeps duplicates, and a missing array adds nothing;
   * for example, plusPackages ["A"] and standardPackagesPlus ["B", "A"] give ["A", "B", "A"].
   */
  public final List<String> readPlusPackages(JSONObject object) throws JSONException {
    List<String> packages = new ArrayList<>();
    JSONArray packagesObj = object.optJSONArray("plusPackages");
    if (packagesObj != null) {
      for (int i = 0; i < packagesObj.length(); i++) {
        packages.add(packagesObj.getString(i));
      }
    }
    packagesObj = object.optJSONArray("standardPackagesPlus");
    if (packagesObj != null) {
      for (int i = 0; i < packagesObj.length(); i++) {
        packages.add(packagesObj.getString(i));
      }
    }
    return packages;
  }

  public boolean isHasVideoPackage() {
    // any plus-package configuration counts as having video
    if (plusPackages != null) {
      return true;
    }
    if (packages != null && packages.isHasVideoPackage()) {
      return true;
    }
    return false;
  }

  public final List<String> readPackages(JSONObject object) throws JSONException {
    List<String> packages = new ArrayList<>();
    JSONArray packagesObj = object.optJSONArray("packages");
    if (packagesObj != null) {
      for (int i = 0; i < packagesObj.length(); i++) {
        packages.add(packagesObj.getString(i));
      }
    }
    packagesObj = object.optJSONArray("standardPackages");
    if (packagesObj != null) {
      for (int i = 0; i < packagesObj.length(); i++) {
        packages.add(packagesObj.getString(i));
      }
    }
    return packages;
  }

  /**
   * True when whichever package set was built contains DVR or EDVR.
   */
  public boolean hasDvrPackage()
  {
    if (plusPackages != null &&
        (plusPackages.isHasDVRPackage()|| plusPackages.isHasEDVRPackage()))
    {
      return true;
    }
    if (packages != null && (packages.isHasDVRPackage() || packages.isHasEDVRPackage())) {
      return true;
    }
    return false;
  }

  public AssetConfiguration getAssetConfiguration() {
    return assetConfiguration;
  }
  public AssetConfiguration.Configuration getConfiguration() {
    return configuration;
  }

  /**
   * Maps the raw input string rather than the parsed JSONObject, so the JSON is parsed a second
   * time here.
   */
  public final AssetConfiguration parseAssetConfiguration(String input) throws IOException {
    return DeviceUtils.getJsonMapper().readValue(input, AssetConfiguration.class);
  }

  public DetectionSettings getAdasParameters() {
    return adasParameters;
  }

  public String getAssetId() {
    return assetId;
  }

  public String getCameraType() {
    return cameraType;
  }

  public String getDutyType() {
    return dutyType;
  }

  public String getFleetId() {
    return fleetId;
  }

  /**
   * Null when the input had no metadata key.
   */
  @Nullable
  public JSONObject getMetadata() {
    return metadata;
  }

  /**
   * Null when the camera type is RIDECAM_PLUS.
   */
  @Nullable
  public Packages getPackages() {
    return packages;
  }

  /**
   * Null unless the camera type is RIDECAM_PLUS.
   */
  @Nullable
  public PlusPackages getPlusPackages() {
    return plusPackages;
  }

  /**
   * Null unless the camera type is RIDECAM_PLUS.
   */
  @Nullable
  public String getRidecamPlusPlan() {
    return ridecamPlusPlan;
  }

  public boolean isActive() {
    return active;
  }

}
