/*
 * Passes context, asset id and key to AssetConfigCallback and does nothing when a retry is
 * requested.
 */
package dalladex.lib;

import android.content.Context;

public class PreviewSink extends AssetConfigCallback {
    public PreviewSink(DataUploadService dataUploadService, Context context, String assetId, String key) {
        super(context, assetId, key);
    }

    @Override
    public void onRetry(int delay) {

    }
}
