/*
 * Builds local broadcast intents for three events: a DVR request was accepted, a file upload
 * finished, and video generation finished. Each intent goes to the process-wide LocalBroadcaster.
 * Upload and generation intents also get a category taken from the media category, so receivers
 * can filter by data item kind.
 */
package dalladex.lib;

import android.content.Context;
import android.content.Intent;

public class BroadcastSender {

    public static void sendDvrRequestAccepted(Context context, String videoFileName) {
        Intent intent = new Intent("dvr_request_accepted");
        intent.putExtra("extra_video_filename", videoFileName);
        sendLocalBroadcast(context, intent);
    }

    public static void sendFileUploadComplete(Context context, LMFileInfo fileInfo, int status) {
        Intent intent = new Intent("file_upload_complete");
        // The category comes from dataItemTypeName; for example, a mediaCategory of 2 adds
        // "raw_dvr_data_item".
        intent.addCategory(dataItemTypeName(fileInfo.mediaCategory));
        intent.putExtra("UPLOAD_RESULT", status);
        intent.putExtra("extra_video_filename", fileInfo.fileName);
        sendLocalBroadcast(context, intent);
    }

    public static void sendVideoGenerationComplete(Context context, MediaGenerationStatus statusInfo) {
        Intent intent = new Intent("video_generation_complete");
        intent.addCategory(dataItemTypeName(statusInfo.mediaCategory));
        intent.putExtra("extra_media_generate_result", statusInfo);
        intent.putExtra("extra_video_filename", statusInfo.fileName);
        sendLocalBroadcast(context, intent);
    }

    /**
     * If sendBroadcast matched at least one receiver, the queue is delivered at once on the
     * calling thread. The handler message posted by sendBroadcast then finds nothing left. If no
     * receiver matched, nothing is queued or delivered.
     */
    public static void sendLocalBroadcast(Context context, Intent intent) {
        LocalBroadcaster instance = LocalBroadcaster.getInstance(context);
        if(instance.sendBroadcast(intent)) {
            instance.deliverPendingBroadcasts();
        }
    }

    /**
     * Values 1, 2 and 3 have their own names. Any other value, including 0 or a negative, falls
     * back to "event_data_item".
     */
    public static String dataItemTypeName(int type) {
        switch (type) {
            case 1:
                return "dvr_data_item";
            case 2:
                return "raw_dvr_data_item";
            case 3:
                return "time_lapse_data_item";
            default:
                return "event_data_item";
        }
    }
}
