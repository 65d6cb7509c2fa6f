/*
 * Callback that receives a single int index.
 */
package dalladex.lib;

public interface IndexListener {
    void onIndexChanged(int index);
}
