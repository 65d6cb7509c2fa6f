/*
 * Holds nine nullable Double tuning values, set together by the all-args constructor or left null
 * by the no-arg Jackson creator, and exposes them only through getters. Equality and hashing
 * compare all nine values through those getters. Two serializers emit the same key names: toJSON
 * builds an org.json JSONObject and toJsonNode builds a Jackson ObjectNode. The two differ on
 * unset values, since org.json drops a key whose value is null while Jackson writes an explicit
 * JSON null.
 */
package co.dalladex.locee;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class Configuration {
    /**
     * Boxed Double rather than double, so a field can stay null when Jackson or a caller leaves it
     * unset; null then passes through equals, hashCode and both serializers.
     */
    private Double queryCacheHalfTileSizeKm;
    private Double maxBearingDiffDegrees;
    private Double maxMatchDistanceKm;
    private Double tilePaddingKm;
    private Double tileBorderKm;
    private Double tileHalfSideLengthKm;
    private Double accuracyPaddingKm;
    private Double minTileWidthKm;
    private Double maxOverlapForOldBoxDeletion;

    /**
     * Creates a configuration with no values set, used by Jackson
     */
    @JsonCreator
    public Configuration() {
    }

    /**
     * Compares two configurations for equality
     * @param o object to compare with this configuration
     * @return True if two configurations are equal, and False otherwise.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also rejects null, and it accepts subclass instances, unlike the exact-class
        // check in Event.equals.
        if (!(o instanceof Configuration)) {
            return false;
        }
        Configuration that = (Configuration) o;
        // Objects.equals treats two nulls as equal, and Double.equals compares bit patterns, so
        // NaN equals NaN while 0.0 and -0.0 differ.
        return Objects.equals(getQueryCacheHalfTileSizeKm(), that.getQueryCacheHalfTileSizeKm()) &&
                Objects.equals(getMaxBearingDiffDegrees(), that.getMaxBearingDiffDegrees()) &&
                Objects.equals(getMaxMatchDistanceKm(), that.getMaxMatchDistanceKm()) &&
                Objects.equals(getTilePaddingKm(), that.getTilePaddingKm()) &&
                Objects.equals(getTileBorderKm(), that.getTileBorderKm()) &&
                Objects.equals(getTileHalfSideLengthKm(), that.getTileHalfSideLengthKm()) &&
                Objects.equals(getAccuracyPaddingKm(), that.getAccuracyPaddingKm()) &&
                Objects.equals(getMinTileWidthKm(), that.getMinTileWidthKm()) &&
                Objects.equals(getMaxOverlapForOldBoxDeletion(), that.getMaxOverlapForOldBoxDeletion());
    }

    @Override
    public int hashCode() {
        // Hashes the same nine values equals compares, keeping equal configurations on equal hash
        // codes.
        return Objects.hash(getQueryCacheHalfTileSizeKm(), getMaxBearingDiffDegrees(), getMaxMatchDistanceKm(),
                getTilePaddingKm(), getTileBorderKm(), getTileHalfSideLengthKm(), getAccuracyPaddingKm(),
                getMinTileWidthKm(), getMaxOverlapForOldBoxDeletion());
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        // org.json throws JSONException for NaN or infinite numbers, so a NaN in
        // maxMatchDistanceKm stops at the third put; the trace is printed and the caller gets an
        // object holding only the first two keys.
        try {
            // Passing a null value removes the key, so unset fields are absent from the output
            // rather than written as null.
            jsonObject.put("queryCacheHalfTileSizeKm", queryCacheHalfTileSizeKm);
            jsonObject.put("maxBearingDiffDegrees", maxBearingDiffDegrees);
            jsonObject.put("maxMatchDistanceKm", maxMatchDistanceKm);
            jsonObject.put("tilePaddingKm", tilePaddingKm);
            jsonObject.put("tileBorderKm", tileBorderKm);
            jsonObject.put("tileHalfSideLengthKm", tileHalfSideLengthKm);
            jsonObject.put("accuracyPaddingKm", accuracyPaddingKm);
            jsonObject.put("minTileWidthKm", minTileWidthKm);
            jsonObject.put("maxOverlapForOldBoxDeletion", maxOverlapForOldBoxDeletion);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public JsonNode toJsonNode() {
        // ObjectNode.put with a null Double stores a JSON null node, so every key is always
        // present here, unlike toJSON.
        var configurationJsonNode = new ObjectNode(JsonNodeFactory.instance);
        configurationJsonNode.put("queryCacheHalfTileSizeKm", queryCacheHalfTileSizeKm);
        configurationJsonNode.put("maxBearingDiffDegrees", maxBearingDiffDegrees);
        configurationJsonNode.put("maxMatchDistanceKm", maxMatchDistanceKm);
        configurationJsonNode.put("tilePaddingKm", tilePaddingKm);
        configurationJsonNode.put("tileBorderKm", tileBorderKm);
        configurationJsonNode.put("tileHalfSideLengthKm", tileHalfSideLengthKm);
        configurationJsonNode.put("accuracyPaddingKm", accuracyPaddingKm);
        configurationJsonNode.put("minTileWidthKm", minTileWidthKm);
        configurationJsonNode.put("maxOverlapForOldBoxDeletion", maxOverlapForOldBoxDeletion);
        return configurationJsonNode;
    }

    @Override
    public String toString() {
        // Null fields print as the text null; the label differs from the class name and may matter
        // to anything parsing this output.
        return "LOCEEConfiguration{" +
                "queryCacheHalfTileSizeKm=" + queryCacheHalfTileSizeKm +
                ", maxBearingDiffDegrees=" + maxBearingDiffDegrees +
                ", maxMatchDistanceKm=" + maxMatchDistanceKm +
                ", tilePaddingKm=" + tilePaddingKm +
                ", tileBorderKm=" + tileBorderKm +
                ", tileHalfSideLengthKm=" + tileHalfSideLengthKm +
                ", accuracyPaddingKm=" + accuracyPaddingKm +
                ", minTileWidthKm=" + minTileWidthKm +
                ", maxOverlapForOldBoxDeletion=" + maxOverlapForOldBoxDeletion +
                '}';
    }

    /**
     * Stores every argument as given with no range or null checks; all nine parameters share the
     * type Double, so swapping two of them still compiles.
     */
    public Configuration(Double queryCacheHalfTileSizeKm, Double maxBearingDiffDegrees, Double maxMatchDistanceKm, Double tilePaddingKm, Double tileBorderKm, Double tileHalfSideLengthKm, Double accuracyPaddingKm, Double minTileWidthKm, Double maxOverlapForOldBoxDeletion) {
        this.queryCacheHalfTileSizeKm = queryCacheHalfTileSizeKm;
        this.maxBearingDiffDegrees = maxBearingDiffDegrees;
        this.maxMatchDistanceKm = maxMatchDistanceKm;
        this.tilePaddingKm = tilePaddingKm;
        this.tileBorderKm = tileBorderKm;
        this.tileHalfSideLengthKm = tileHalfSideLengthKm;
        this.accuracyPaddingKm = accuracyPaddingKm;
        this.minTileWidthKm = minTileWidthKm;
        this.maxOverlapForOldBoxDeletion = maxOverlapForOldBoxDeletion;
    }

    /**
     * Getters return the stored boxed value, which may be null; unboxing that into a primitive
     * double throws NullPointerException.
     */
    public Double getAccuracyPaddingKm() {
        return accuracyPaddingKm;
    }

    public Double getMaxBearingDiffDegrees() {
        return maxBearingDiffDegrees;
    }

    public Double getMaxMatchDistanceKm() {
        return maxMatchDistanceKm;
    }

    public Double getMaxOverlapForOldBoxDeletion() {
        return maxOverlapForOldBoxDeletion;
    }

    public Double getMinTileWidthKm() {
        return minTileWidthKm;
    }

    public Double getQueryCacheHalfTileSizeKm() {
        return queryCacheHalfTileSizeKm;
    }

    public Double getTileBorderKm() {
        return tileBorderKm;
    }

    public Double getTileHalfSideLengthKm() {
        return tileHalfSideLengthKm;
    }

    public Double getTilePaddingKm() {
        return tilePaddingKm;
    }

}
