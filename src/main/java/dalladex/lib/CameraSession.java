/*
 * Empty subclass of DefaultCameraParams that adds no members of its own.
 */
package dalladex.lib;

public class CameraSession extends DefaultCameraParams {
}
