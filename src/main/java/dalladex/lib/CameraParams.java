package dalladex.lib;

/**
 * Configuration parameters for the camera.
 */
public class CameraParams {
}
