/*
 * Holds a list of package names and eight flags, each recording whether the list contains one
 * exact name. The list constructor computes the flags once, so later changes to that list are not
 * reflected. The no-argument constructor, marked for Jackson, leaves the list null and every flag
 * false unless something else sets them.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import com.fasterxml.jackson.annotation.JsonCreator;

import java.util.List;

@Keep
public class PlusPackages {

    private List<String> packages;
    private boolean hasADASPackage, hasADASTGPackage, hasDMSDistractionPackage,
            hasDMSFaceId, hasDMSPackage, hasDVRPackage, hasEDVRPackage, hasGSensorPackage;

    @JsonCreator
    public PlusPackages() {
    }

    /**
     * Each check is an exact, case-sensitive whole-string match. A list holding only "ADAS_TG"
     * sets hasADASTGPackage but not hasADASPackage. A null list throws NullPointerException at the
     * first contains call.
     */
    public PlusPackages(List<String> packages) {
        this.packages = packages;
        this.hasDVRPackage = packages.contains("DVR");
        this.hasEDVRPackage = packages.contains("EDVR");
        this.hasGSensorPackage = packages.contains("G-sensor");
        this.hasADASPackage = packages.contains("ADAS");
        this.hasDMSPackage = packages.contains("DMS");
        this.hasADASTGPackage = packages.contains("ADAS_TG");
        this.hasDMSDistractionPackage = packages.contains("DMS_DISTRACTION");
        this.hasDMSFaceId = packages.contains("DMS_FACEID");
    }

    public List<String> getPackages() {
        return packages;
    }

    public boolean isHasADASPackage() {
        return hasADASPackage;
    }

    public boolean isHasADASTGPackage() {
        return hasADASTGPackage;
    }

    public boolean isHasDMSDistractionPackage() {
        return hasDMSDistractionPackage;
    }

    public boolean isHasDMSFaceId() {
        return hasDMSFaceId;
    }

    public boolean isHasDMSPackage() {
        return hasDMSPackage;
    }

    public boolean isHasDVRPackage() {
        return hasDVRPackage;
    }

    public boolean isHasEDVRPackage() {
        return hasEDVRPackage;
    }

    public boolean isHasGSensorPackage() {
        return hasGSensorPackage;
    }
}
