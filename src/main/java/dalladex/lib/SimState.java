/*
 * Holds four int readings: state, signal strength, and downstream and upstream bandwidth in kbps.
 * equals and hashCode cover all four, so two snapshots compare equal only when every reading
 * matches.
 */
package dalladex.lib;

import androidx.annotation.Keep;

@Keep
class SimState {
    public int state;
    public int signalStrength;
    public int downstreamBandwidthKbps;
    public int upstreamBandwidthKbps;

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (!(obj instanceof SimState)) return false;
        return state == ((SimState) obj).state &&
                signalStrength == ((SimState) obj).signalStrength &&
                downstreamBandwidthKbps == ((SimState) obj).downstreamBandwidthKbps &&
                upstreamBandwidthKbps == ((SimState) obj).upstreamBandwidthKbps;
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, which keeps hash-based collections
        // consistent with equals.
        return java.util.Objects.hash(state, signalStrength, downstreamBandwidthKbps, upstreamBandwidthKbps);
    }

    @Override
    public String toString() {
        // The fields are joined without separators. For example, state 1 and signalStrength 3
        // print as state=1signalStrength=3.
        return "SimState{" +
                "state=" + state +
                "signalStrength=" + signalStrength +
                "downstreamBandwidthKbps=" + downstreamBandwidthKbps +
                "upstreamBandwidthKbps=" + upstreamBandwidthKbps +
                '}';
    }
}
