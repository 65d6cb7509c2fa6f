/*
 * Reads the whole "<filePath>tmp" file into memory and hands the bytes to DeviceUtils.deflateTo,
 * which writes them into the file at filePath. The temp file is deleted only after that write
 * completes. An IOException is printed and both streams are closed quietly in the finally block.
 */
package dalladex.lib;

import androidx.annotation.NonNull;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class TempFileCommitter {
  public final String filePath;
  public final RecordedFileInfo[] fileInfos;
  public final MergePlan listener;
  public final byte[] buffer = new byte[512];

  public TempFileCommitter(@NonNull String filePath, RecordedFileInfo[] fileInfos,
      MergePlan listener) {
    this.filePath = filePath;
    this.fileInfos = fileInfos;
    this.listener = listener;
  }

  /**
   * Copies the contents of the "tmp" file into the file through DeviceUtils.deflateTo,
   * then deletes the "tmp" file.
   */
  public final void replaceFromTemp() {
    File tempFile = null;
    FileInputStream tempFileInputStream = null;
    BufferedOutputStream outputStream = null;
    try {
      // The temp path is filePath with "tmp" appended, so "a.mp4" reads from "a.mp4tmp".
      String tempFilePath = filePath + "tmp";
      tempFile = new File(tempFilePath);
      tempFileInputStream = new FileInputStream(tempFile);

      File targetFile = new File(filePath);
      // createNewFile does nothing when the file exists; opening the FileOutputStream then
      // truncates it.
      targetFile.createNewFile();
      outputStream = new BufferedOutputStream(new FileOutputStream(targetFile));

      // available() is taken as the size of the whole file, and the loop keeps reading until that
      // many bytes are collected.
      int length = tempFileInputStream.available();
      byte[] readBuffer = new byte[length];
      int copiedBytes = 0;
      while (copiedBytes != length) {
        int bytesRead = tempFileInputStream.read(readBuffer, copiedBytes, length - copiedBytes);
        // read may return fewer bytes than requested, so each call continues at the running
        // offset.
        copiedBytes += bytesRead;
      }
      tempFileInputStream.close();

      DeviceUtils.deflateTo(readBuffer, length, outputStream);
      outputStream.flush();
      outputStream.close();
      // Deletion is reached only after a successful write; after an IOException the temp file
      // stays in place.
      if (tempFile.exists()) {
        tempFile.delete();
      }
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      StreamUtils.closeQuietly(tempFileInputStream);
      StreamUtils.closeQuietly(outputStream);
    }
  }

}
