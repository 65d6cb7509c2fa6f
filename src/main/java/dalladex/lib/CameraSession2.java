/*
 * Marker interface that declares nothing beyond what it inherits from LMCamera.
 */
package dalladex.lib;

public interface CameraSession2 extends LMCamera {
}
