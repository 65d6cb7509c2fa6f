/*
 * Plain holder for one camera stream's focal length, pixel pitch, frame width and height, and
 * three focal-length coefficients. All fields are public and mutable, and the constructor sets
 * them together.
 */
package dalladex.lib;

import androidx.annotation.Keep;

@Keep
public class StreamParam {

    public float focalLength;
    public float pixelPitch;
    public int width;
    public int height;
    public float focalLengthSlope;
    public float focalLengthIntercept;
    public float focalLengthMultiple;

    /**
     * Arguments are positional and several share the float type, so swapping two of them still
     * compiles. The order is focalLength, pixelPitch, width, height, slope, intercept, multiple.
     */
    public StreamParam(float focalLength, float pixelPitch, int width, int height, float focalLengthSlope, float focalLengthIntercept, float focalLengthMultiple) {
        this.focalLength = focalLength;
        this.pixelPitch = pixelPitch;
        this.width = width;
        this.height = height;
        this.focalLengthSlope = focalLengthSlope;
        this.focalLengthIntercept = focalLengthIntercept;
        this.focalLengthMultiple = focalLengthMultiple;
    }

    /**
     * Prints every field in constructor order.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("StreamParam { focalLength=");
        sb.append(focalLength).append(", pixelPitch=").append(pixelPitch);
        sb.append(", width=").append(width).append(", height=").append(height);
        sb.append(", focalLengthSlope=").append(focalLengthSlope);
        sb.append(", focalLengthIntercept=").append(focalLengthIntercept);
        sb.append(", focalLengthMultiple=").append(focalLengthMultiple);
        sb.append('}');
        return sb.toString();
    }
}
