/*
 * Turns a DVR request into database rows. It writes an EventVideo row for the primary file and,
 * when a secondary file name is present, a second row for the secondary stream; each row is
 * followed by an LMFileInfo upload record if the request's trip exists. When the request names an
 * acc file, it adds one more upload record for that file, tagged with a version taken from the
 * trip's recorded_files row. buildVideoMetadata turns a stored EventVideo into the JSON metadata
 * that is merged into each video upload record.
 */
package dalladex.lib;

import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Objects;

public class DvrRequestProcessor {
    public static void handleDvrRequest(Context context, DVRRequest input, boolean allowOnlyDirectUpload) {

        FileDao fileInfoDao = AppDatabase.getFileDao(context);
        DallaDexDao appDatabase = AppDatabase.getDao(context);
        // getTrip may return null. Both video upload records branch on activeTrip, but the acc
        // record passes it to setTrip whatever its value.
        Trip activeTrip = AppDatabase.getTripDAO(context).getTrip(input.tripId);

        // 3 for timelapse requests and 1 otherwise; the same value becomes the EventVideo media
        // type and the upload record's mediaCategory.
        int mediaType = input.isTimelapse ? 3 : 1;

        // buildVideoMetadata reads this entity, so its resolutionId, bitrate, videoType,
        // pictureInPictureType and frame rate decide the upload metadata.
        EventVideo primaryEntity = new EventVideo(
                input.tripId,
                input.fileName,
                input.accFileName,
                null,
                input.startTime,
                input.endTime,
                input.resolutionId,
                input.bitrate,
                input.extraInscription,
                input.metrics,
                input.timeZoneOffset,
                false,
                0L,
                mediaType,
                -100,
                DeviceUtils.uniqueLong(),
                input.metaData,
                input.timeZoneID,
                input.timelapseCaptureInterval,
                input.timelapseDisplayInterval,
                input.videoType,
                input.pictureInPictureType,
                null,
                VideoResolutionUtil.getFrameRate(input.frameRateId)
        );

        // requestType must be non-null because equals is called on it; "dvr_image" also switches
        // the upload MIME type to image/jpeg below.
        if (input.requestType.equals("dvr_image"))
            primaryEntity.generationType = "image";

        // The row is inserted before the trip check, so it is written even when no trip is found.
        appDatabase.insertEventVideo(primaryEntity);

        if (activeTrip == null)
            LMLogger.getInstance(context).logError("DVRRequestToEventVideoAndFile", "createEntryInEventVideoAndLMFileInfo",
                    "Trip not found for : " + input.fileName, 2, null);
        else {

            LMFileInfo.Builder fileInfoBuilder = new LMFileInfo.Builder(context);
            String mimeType = (input.requestType.equals("dvr_image")) ? "image/jpeg" : "video/mp4";
            fileInfoBuilder.setFileDetails(input.fileName, null,
                    mimeType,
                    "violationMedia");
            fileInfoBuilder.s3FileName = input.s3FileName;
            // Each builder call returns the builder used for the next step, so later fields are
            // set on whatever instance the chain has reached.
            LMFileInfo.Builder tripInfoBuilder = fileInfoBuilder.setTrip(activeTrip, null, null);
            tripInfoBuilder.mediaCategory = mediaType;
            LMFileInfo.Builder uploadInfoBuilder = tripInfoBuilder.setMarkedForUpload(true)
                    .mergeMetadata(buildVideoMetadata(primaryEntity));
            // Every upload record this method writes gets the same network usage tag.
            uploadInfoBuilder.networkUsageTag = 10072;
            uploadInfoBuilder.allowOnlyDirectUpload = allowOnlyDirectUpload;
            // sourceType is keyed on the same videoType and pictureInPictureType that were stored
            // in the entity.
            uploadInfoBuilder.sourceType = VideoResolutionUtil.getLayoutKey(input.videoType, input.pictureInPictureType);

            fileInfoDao.insertFileInfo(uploadInfoBuilder.build());
        }

        // Runs only for a non-null, non-empty secondaryFileName. The secondary has no acc file and
        // takes its resolution, bitrate and frame rate from the secondary fields.
        if (!DeviceUtils.isNullOrEmpty(input.secondaryFileName)){
            // secondary stream is sent
            int secondaryMediaType = input.isTimelapse ? 3 : 1;

            // videoType is flipped for the secondary: a "driver" primary gives "road", any other
            // value gives "driver", and the picture-in-picture type is always "road". For example,
            // a "road" primary yields a "driver" secondary, which buildVideoMetadata marks
            // includesPII true.
            EventVideo secondaryEntity = new EventVideo(
                    input.tripId,
                    input.secondaryFileName,
                    null,
                    null,
                    input.startTime,
                    input.endTime,
                    input.secondaryFileResolutionId,
                    input.secondaryFileBitrate,
                    input.extraInscription,
                    input.metrics,
                    input.timeZoneOffset,
                    false,
                    0L,
                    secondaryMediaType,
                    -100,
                    DeviceUtils.uniqueLong(),
                    input.metaData,
                    input.timeZoneID,
                    input.timelapseCaptureInterval,
                    input.timelapseDisplayInterval,
                    input.videoType.equals("driver") ? "road" : "driver",
                    "road",
                    null,
                    VideoResolutionUtil.getFrameRate(input.secondaryFileFrameRateId)
            );

            if (input.requestType.equals("dvr_image"))
                secondaryEntity.generationType = "image";

            appDatabase.insertEventVideo(secondaryEntity);

            // The log message names the primary fileName, not the secondary one.
            if (activeTrip == null)
                LMLogger.getInstance(context).logError("DVRRequestToEventVideoAndFile", "createEntryInEventVideoAndLMFileInfo",
                    "Trip not found for : " + input.fileName, 2, null);
            else if (!DeviceUtils.isNullOrEmpty(input.secondaryFileName)) {

                LMFileInfo.Builder fileInfoBuilder = new LMFileInfo.Builder(context);
                String mimeType = (input.requestType.equals("dvr_image")) ? "image/jpeg" : "video/mp4";
                fileInfoBuilder.setFileDetails(input.secondaryFileName, null,
                        mimeType,
                        "violationMedia");
                fileInfoBuilder.s3FileName = input.secondaryS3FileName;
                LMFileInfo.Builder tripInfoBuilder = fileInfoBuilder.setTrip(activeTrip, null, null);
                tripInfoBuilder.mediaCategory = secondaryMediaType;
                LMFileInfo.Builder uploadInfoBuilder = tripInfoBuilder.setMarkedForUpload(true)
                        .mergeMetadata(buildVideoMetadata(secondaryEntity));
                uploadInfoBuilder.networkUsageTag = 10072;
                uploadInfoBuilder.allowOnlyDirectUpload = allowOnlyDirectUpload;
                // Recomputes the same flipped type with "road", so sourceType matches the
                // secondary entity's fields.
                uploadInfoBuilder.sourceType = VideoResolutionUtil.getLayoutKey(input.videoType.equals("driver") ? "road" : "driver", "road");
                fileInfoDao.insertFileInfo(uploadInfoBuilder.build());

            }
        }


        // Independent of the secondary stream; only a non-null accFileName triggers this record.
        if (input.accFileName != null) {
            RecordedFileDao recordedFileDao = AppDatabase.getRecordedFileAccessObj(context);
            String tripId = input.tripId;
            RecordedFileStore recordedFileDaoImpl = (RecordedFileStore) recordedFileDao;
            Objects.requireNonNull(recordedFileDaoImpl);
            // Reads the version column for the trip; a null tripId is bound as SQL NULL instead of
            // being passed to bindString.
            RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT version FROM recorded_files WHERE trip_id = ?", 1);
            if (tripId == null) {
                query.bindNull(1);
            } else {
                query.bindString(1, tripId);
            }
            recordedFileDaoImpl.database.assertNotSuspendingTransaction();
            RoomDatabase database = recordedFileDaoImpl.database;
            Cursor cursor = DBUtil.query(database, query, false, null);
            int storedVersion;
            // The finally closes the cursor and releases the pooled query even if reading fails.
            try {
                // When several rows match, only the first is read; no row gives 0.
                storedVersion = cursor.moveToFirst() ? cursor.getInt(0) : 0;
            } finally {
                cursor.close();
                query.release();
            }
            // A stored version of 1 maps to 5, and anything else maps to 4, including the 0 from a
            // missing row. So version 1 gives accBinFileVersion "5" and version 2 gives "4".
            int version = storedVersion == 1 ? 5 : 4;
            int mediaCategory = input.isTimelapse? 3 : 1;
            LMFileInfo.Builder accInfoBuilder = new LMFileInfo.Builder(context)
                    .setTrip(activeTrip, null, null);
            accInfoBuilder.setFileDetails(input.accFileName, null, "dalladex/acc",
                    "eventBinFiles");
            accInfoBuilder.s3FileName = input.s3AccFilename;
            accInfoBuilder.mediaCategory = mediaCategory;
            // Written into the builder's metadata as a string, not a number.
            accInfoBuilder.metadataNode.put("accBinFileVersion", String.valueOf(version));
            accInfoBuilder.networkUsageTag = 10072;
            LMFileInfo.Builder uploadInfoBuilder = accInfoBuilder.setMarkedForUpload(true);
            uploadInfoBuilder.allowOnlyDirectUpload = allowOnlyDirectUpload;
            fileInfoDao.insertFileInfo(uploadInfoBuilder.build());
        }

    }

    /**
     * Width and height come from the dimensions for resolutionId and are reused for the
     * piiSubframe region. includesPII is true for every type other than "road", so type must be
     * non-null.
     */
    public static ObjectNode buildVideoMetadata(EventVideo eventVideo){

        ObjectNode metadata;

        int[] meta = VideoResolutionUtil.getResolutionDimensions(eventVideo.resolutionId);


        metadata = DeviceUtils.jsonMapper.createObjectNode()
                .put("videoWidth",meta[0])
                .put("videoHeight",meta[1])
                .put("videoBitrate",eventVideo.bitrate)
                .put("includesPII",!eventVideo.type.equals("road"))
                .put("videoQuality",
                        DeviceUtils.estimateBitrate(eventVideo.resolutionId,eventVideo.bitrate))
                .put("videoType",eventVideo.type)
                .put("videoPiPType",eventVideo.pictureInPictureType)
                .put("codec_type",DeviceUtils.codecName(0))
                .put("videoFrameRate",eventVideo.frameRate);

        ObjectNode roiNode = DeviceUtils.buildRoiNode(eventVideo.type, eventVideo.pictureInPictureType, meta[0], meta[1]);
        metadata.set("piiSubframe", roiNode);

        return metadata;
    }
}
