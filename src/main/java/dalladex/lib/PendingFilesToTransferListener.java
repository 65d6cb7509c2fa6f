package dalladex.lib;

import androidx.annotation.Keep;

/**
 * Listener that receives the number of files pending transfer.
 */
@Keep
public interface PendingFilesToTransferListener {
    /**
     * @param remaining number of files to be uploaded.
     */
    public void pendingFilesToTransfer(int remaining);
}
