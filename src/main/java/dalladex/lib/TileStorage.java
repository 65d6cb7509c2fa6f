/*
 * Stores map tile data as encrypted CSV files and keeps an LMTileInfo row that points at them.
 * updateTile merges incoming clusters and overrides with those decrypted from the tile's current
 * files, then calls saveTile. saveTile writes new files under fresh names, sets the next update
 * one day (86400000 ms) ahead, stores the row, and only then deletes the superseded files. The
 * public file operations synchronize on the shared static lock, and the lock's reentrancy lets
 * updateTile call saveTile while already holding it.
 */
package dalladex.lib;

import android.content.Context;
import android.util.LongSparseArray;

import androidx.annotation.Nullable;
import androidx.annotation.VisibleForTesting;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class TileStorage {
  public static final Object lock = new Object();

  public static void saveTile(@Nullable Cluster[] clusters,
                                      @Nullable LoceeOverride[] loceeOverrides,
                                      LMTileInfo tileInfo,
                                      Context context) throws IOException {
    synchronized (lock) {
      // generate file name for new file, and update everything
      // deleting the stored file..
      String oldTileFileName = tileInfo.filePath;
      String oldTileOverridesFileName = tileInfo.overridesFilePath;

      // A timestamp plus 20 random characters gives each save a new name, so the file the row
      // still points to is never overwritten.
      String newTileFileName = DateUtils.formatNowFileTimestamp() + DeviceUtils.randomAlphanumeric(20);
      String newTileFilePath = DeviceUtils.getTileDataDir(context) + File.separator + newTileFileName;
      // With null clusters filePath stays unchanged, so the old file matches it and survives the
      // cleanup below.
      if (clusters != null) {
        EncryptionUtils.writeEncryptedFile(
                TilePointCsvCodec.toCsv(clusters), new File(newTileFilePath));
        tileInfo.filePath = newTileFilePath;
      }

      if ((loceeOverrides != null) && (loceeOverrides.length > 0)) {
        // The overrides name is the cluster file name plus "_overrides", even when no cluster file
        // was written.
        newTileFilePath = newTileFilePath + "_overrides";
        EncryptionUtils.writeEncryptedFile(
                TilePointCsvCodec.toCsv(loceeOverrides), new File(newTileFilePath));
        tileInfo.overridesFilePath = newTileFilePath;
      }

      // update new timestamp..
      tileInfo.nextUpdateTimestamp = DeviceUtils.getWallClockMillis() +
              86400000L;

      // store the info..
      DallaDexDao_Impl dao = (DallaDexDao_Impl) AppDatabase.getDao(context);
      dao.database.assertNotSuspendingTransaction();
      dao.database.beginTransaction();
      try {
        dao.tileInfoInsertionAdapter.insert(tileInfo);
        dao.database.setTransactionSuccessful();
      } finally {
        // If the insert threw, the rollback leaves the row unchanged and the exception skips the
        // deletions, so the old files stay valid.
        dao.database.endTransaction();
      }

      // delete the older existing files..
      if (oldTileFileName != null && !oldTileFileName.equals(tileInfo.filePath)) {
        File oldTile = new File(oldTileFileName);
        oldTile.delete();
      }

      if (oldTileOverridesFileName != null && !oldTileOverridesFileName.equals(tileInfo.overridesFilePath)) {
        File oldTile = new File(oldTileOverridesFileName);
        oldTile.delete();
      }
    }
  }

  /**
   * Updates clustered and dynamic data for the tile, and write the tile back to the file.
   */
  public static void updateTile(LMTileInfo tileInfo,
                                Cluster[] clusters,
                                LoceeOverride[] dynamicData,
                                Context context) throws IOException {
    synchronized (lock) {
      // Both arrays must be non-null. An empty array becomes null, which makes saveTile keep the
      // existing file and path.
      if (clusters.length != 0) {
        // without an existing data file the new clusters are stored as they are
        if (tileInfo.filePath != null) {
          // The incoming clusters go in as array1 and the stored ones as array2, so incoming
          // points win.
          clusters = mergePoints(clusters, TilePointCsvCodec.parseCsv(readDecryptedFile(tileInfo.filePath), newClusterArray(0)), TileArrayFactories.CLUSTER_ARRAY_FACTORY);
        }
      } else {
        clusters = null;
      }

      if (dynamicData.length != 0) {
        // without an existing overrides file the new data is stored as it is
        if (tileInfo.overridesFilePath != null) {
          dynamicData = mergePoints(dynamicData, TilePointCsvCodec.parseCsv(readDecryptedFile(tileInfo.overridesFilePath), newLoceeOverrideArray(0)), TileArrayFactories.LOCEE_OVERRIDE_ARRAY_FACTORY);
        }
      } else {
        dynamicData = null;
      }

      saveTile(clusters, dynamicData, tileInfo, context);
    }
  }

  public interface ArrayFactory<T> {
    T[] createArray(int size);
  }

  public static Cluster[] newClusterArray(int size) {
    return new Cluster[size];
  }

  public static LoceeOverride[] newLoceeOverrideArray(int size) {
    return new LoceeOverride[size];
  }

  /**
   * Removes the cluster data file if it exists, then deletes the row by tileId.
   */
  public static void deleteTile(Context context, LMTileInfo tileInfo) {

    synchronized (lock) {
      LMLogger.getInstance(context).logMessage("TileDatabase", "deleteTile", "Tile :" + tileInfo, 2);
      if (tileInfo.filePath != null) {
        File file = new File(tileInfo.filePath);
        if (file.exists()) {
          file.delete();
        }
      }
      AppDatabase.getDao(context).deleteTile(tileInfo.tileId);
    }
  }

  /**
   * Indexes array2 by id and then applies array1 on top, so array1's entries replace or delete
   * array2's. Example: array2 holds ids {1,2,3} and array1 holds 2 and 4 live and 3 deleted,
   * giving {1, new 2, 4}. The output is sorted by id, because LongSparseArray keeps its keys
   * ordered. When array1 has the same id both live and deleted, the deletion wins because it runs
   * second.
   */
  public static <T extends TilePoint> T[] mergePoints(T[] array1, T[] array2, ArrayFactory<T> arrayFactory) {
    LongSparseArray<T> result = new LongSparseArray<T>(array2.length);
    LongSparseArray<T> deletedData = new LongSparseArray<T>(array1.length);
    LongSparseArray<T> insertedData = new LongSparseArray<T>(array1.length);

    for (T tilePoint : array2) result.put(tilePoint.id(), tilePoint);
    for (T tilePoint : array1) {
      if (!tilePoint.deleted) insertedData.put(tilePoint.id(), tilePoint);
      else deletedData.put(tilePoint.id(), tilePoint);
    }

    // first, update the existing data..
    for (int i = 0; i < insertedData.size(); i++) {
      result.put(insertedData.keyAt(i), insertedData.valueAt(i));
    }

    // after that, delete the data..
    for (int i = 0; i < deletedData.size(); i++) {
      result.delete(deletedData.keyAt(i));
    }

    // The factory supplies a typed array, because a generic T[] cannot be created directly.
    T[] finalResult = arrayFactory.createArray(result.size());
    for (int i = 0; i < finalResult.length; i++) {
      finalResult[i] = result.valueAt(i);
    }
    return finalResult;
  }

  @Nullable
  @VisibleForTesting
  public static String readDecryptedFile(String filePath) throws IOException {
    File file = new File(filePath);
    FileInputStream is = new FileInputStream(file);
    // available() is taken as the whole file length, and the loop adds up partial reads until that
    // many bytes are in.
    int size = is.available();
    byte[] encryptedBuffer = new byte[size];
    int offset = 0;
    while (offset != size) {
      offset += is.read(encryptedBuffer, offset, size - offset);
    }
    int decryptedSize = NativeLMLibFunc.getDecryptFileSize(encryptedBuffer);
    // A reported plaintext size below 0 or above 52428800 bytes (50 MiB) returns null before any
    // allocation.
    if (decryptedSize < 0 || decryptedSize > 52428800) {
      return null;
    }
    byte[] decryptedBuffer = new byte[decryptedSize];
    int bytesDecrypted = NativeLMLibFunc.performDecrypt(encryptedBuffer, size, decryptedBuffer, decryptedSize);
    // A decrypt that yields fewer or more bytes than announced fails with IOException.
    if (bytesDecrypted != decryptedSize) {
      throw new IOException();
    }
    is.close();

    // Decodes with the platform default charset.
    return new String(decryptedBuffer);
  }

}
