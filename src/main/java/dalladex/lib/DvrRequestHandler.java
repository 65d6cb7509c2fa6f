/*
 * startDvrStream may throw LiveStreamFailedException, and onStatus receives only a trip id.
 */
package dalladex.lib;

import com.amazonaws.kinesisvideo.auth.KinesisVideoCredentialsProvider;

public interface DvrRequestHandler {
    void startDvrStream(DVRRequest request, KinesisVideoCredentialsProvider credentialsProvider) throws LiveStreamFailedException;
    void onStatus(String tripId);
}
