/*
 * Abstract holder for one frame's bytes, length, index and info, with a next link for chaining
 * buffers.
 */
package dalladex.lib;

public abstract class FrameBuffer {
    public FrameBuffer next;
    public boolean released;
    public int length;
    public FrameInfo frameInfo;
    public byte[] frameData;
    public int frameIndex;
    
    public synchronized long getTimeout() {
    	throw null;
    }


    public synchronized boolean isExpired(long time) {
         throw null;
    }
}
