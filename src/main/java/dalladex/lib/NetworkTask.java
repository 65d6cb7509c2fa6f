/*
 * Adds no members to FrameBuffer; it only gives that type another name.
 */
package dalladex.lib;

public class NetworkTask extends FrameBuffer {

}
