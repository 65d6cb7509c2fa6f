/*
 * Manages route files: it supplies the directory for uncompressed route files, and it compresses a
 * route file, registers the compressed copy for upload and deletes the source.
 */
package dalladex.lib;

import android.content.Context;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;

public class RouteFileWriterUtil {

    /**
     * Creates the uncompressed_route folder under the app directory if needed. Returns null when
     * that path still is not a directory afterwards, for example when mkdirs fails or a plain file
     * has that name.
     */
    public static String getUncompressedRouteDir(Context context){
        File routeFilesDir = new File(DeviceUtils.getAppDir(context)+File.separator + "uncompressed_route");
        if(!routeFilesDir.exists()){
            routeFilesDir.mkdirs();
        }

        if(routeFilesDir.isDirectory()){
            return routeFilesDir.getAbsolutePath();
        }else{
            return null;
        }
    }



    /**
     * On success, the compressed copy is recorded and an upload is triggered. On failure, the file
     * is marked dropped and cancelled, and statistics posting is triggered. In both cases the
     * finally block deletes the source file.
     */
    public static void compressAndTagRouteFile(final Context context, File routeFile, FileDao fileInfoDao2, @Nullable ServiceComponent.Base component) {
        try {
            byte[] content = StreamUtils.compressFile(routeFile);
            File newFile = StreamUtils.resolveFile(context, routeFile.getName());
            // create new compressed file
            StreamUtils.writeBytes(content, newFile);

            // Mark file as ready for upload
            fileInfoDao2.updateFileStatus(newFile.getName(), newFile.getAbsolutePath());

            LMLogger.getInstance(context).logMessage("RouteFileWriterUtil", "generateCompressedRouteFileAndTagForUpload", "tagged for upload " + routeFile.getName(), Log.VERBOSE);

            if(component!=null) {
                component.triggerFileUpload();
            }
        } catch (Exception ex) {
            LMLogger.getInstance(context).logError("RouteFileWriterUtil", "generateCompressedRouteFileAndTagForUpload", "msg ="+ex.getMessage()+"trace="+DeviceUtils.stackTraceToString(ex), Log.VERBOSE,null);
            fileInfoDao2.markDropped(routeFile.getName());
            fileInfoDao2.updateUploadStatus(routeFile.getName(), LMFileInfo.UPLOAD_STATUS_CANCELLED, LMFileInfo.UPLOAD_STATUS_REASON_UNKNOWN_ERROR, "Failed to compress, err="+ex.getMessage(), 0L, null, null, 0);
            if(component!=null) {
                component.triggerPostUploadStatistics();
            }
        } finally {
            routeFile.delete();
        }
    }
}
