/*
 * Removes lm_file_info rows and their files through Room. A deletion adapter deletes a row by id,
 * and a shared statement sets the deleted flag by file name. deleteFileWithContext finds a row by
 * name, removes its file from disk and then deletes the row. Each write runs inside its own
 * transaction.
 */
package dalladex.lib;

import android.content.Context;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.io.File;

/**
 * Room implementation of DbCleanUpDao, used to clean up lm_file_info rows and their files.
 */
public final class DbCleanUpDaoImpl extends DbCleanUpDao {
  public final RoomDatabase database;

  public final EntityDeletionOrUpdateAdapter<LMFileInfo> deletionAdapter;

  public final SharedSQLiteStatement markDeletedStatement;

  public DbCleanUpDaoImpl(RoomDatabase __db) {
    this.database = __db;
    this.deletionAdapter = new EntityDeletionOrUpdateAdapter<LMFileInfo>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `lm_file_info` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LMFileInfo value) {
        // Only the id is bound, so the row removed is the one with that id, whatever the other
        // fields of the passed object hold.
        stmt.bindLong(1, value.id);
      }
    };
    this.markDeletedStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE lm_file_info SET    deleted = 1 WHERE  file_name = ? ";
      }
    };
  }

  @Override
  public void deleteFileInfo(final LMFileInfo lmfFileInfo) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      deletionAdapter.handle(lmfFileInfo);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  /**
   * Deletes the local file of the named row and then the row itself, in one transaction.
   */
  @Override
  public void deleteFileWithContext(final String fileName, final Context context) {
    database.beginTransaction();
    try {
      LMFileInfo fileInfo = AppDatabase.getFileDao(context).getFileInfoByName(fileName);
      if (fileInfo != null) {
        if (fileInfo.filePath != null) {
          new File(fileInfo.filePath).delete();
        }
        // deleteFileInfo opens a nested transaction that commits only when this outer one ends
        // successfully. The file already removed from disk is not restored if the transaction
        // rolls back.
        deleteFileInfo(fileInfo);
      }
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void markDeletedByFileName(final String fileName) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = markDeletedStatement.acquire();
    // A null name binds NULL, and in SQL file_name = NULL matches no row, so a null name marks
    // nothing.
    if (fileName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, fileName);
    }
    database.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      markDeletedStatement.release(_stmt);
    }
  }
}
