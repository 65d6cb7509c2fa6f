/*
 * Keeps a list of package names and records at construction whether the list contains "DVR",
 * "EDVR" or "Video". The flags are computed once, so later changes to the same list do not update
 * them.
 */
package dalladex.lib;

import androidx.annotation.Keep;

import java.util.List;

@Keep
public class Packages {

    private final boolean hasDVRPackage, hasEDVRPackage, hasVideoPackage;
    private final List<String> packages;

    public Packages(List<String> packages) {
        this.packages = packages;
        // Matching is exact and case-sensitive, so "dvr" does not set the flag. A null list throws
        // NullPointerException here.
        this.hasDVRPackage = packages.contains("DVR");
        this.hasEDVRPackage = packages.contains("EDVR");
        this.hasVideoPackage = packages.contains("Video");
    }

    public List<String> getPackages() {
        return packages;
    }

    public boolean isHasDVRPackage() {
        return hasDVRPackage;
    }

    public boolean isHasEDVRPackage() {
        return hasEDVRPackage;
    }

    public boolean isHasVideoPackage() {
        return hasVideoPackage;
    }
}
