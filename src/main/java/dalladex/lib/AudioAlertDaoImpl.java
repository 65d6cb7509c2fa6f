/*
 * Sets up the Room statements for the custom_audio_alert table, all bound to one shared
 * RoomDatabase. There is an insert-or-replace adapter and a delete-by-id adapter for whole
 * CustomAudioAlert rows. Two shared prepared statements work on groups of rows: one rewrites a
 * file's cloud name and local path for a language and file id, and one removes every row of a
 * language. The constructor only builds these objects; each statement's SQL comes from its
 * createQuery.
 */
package dalladex.lib;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class AudioAlertDaoImpl extends RecordingDao {
  public final RoomDatabase __db;

  public final EntityInsertionAdapter<CustomAudioAlert> __insertionAdapterOfCustomAudioAlert;

  public final EntityDeletionOrUpdateAdapter<CustomAudioAlert> __deletionAdapterOf;

  public final SharedSQLiteStatement __preparedStmtOfUpdateFile;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByLang;

  public AudioAlertDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfCustomAudioAlert = new EntityInsertionAdapter<CustomAudioAlert>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns a fresh rowid. Any other id
        // goes through INSERT OR REPLACE and overwrites the row with that id. For example, id 0
        // inserts a new row, while id 7 replaces row 7 if it exists.
        return "INSERT OR REPLACE INTO `custom_audio_alert` (`id`,`file_id`,`language_code`,`description`,`cloud_file_name`,`local_file_path`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomAudioAlert value) {
        // Parameter indexes are 1-based and follow the column order in createQuery. Each string
        // column binds SQL NULL for a Java null rather than calling bindString with null.
        stmt.bindLong(1, value.id);
        if (value.fileId == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.fileId);
        }
        if (value.languageCode == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.languageCode);
        }
        if (value.description == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.description);
        }
        if (value.cloudFileName == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.cloudFileName);
        }
        if (value.localFilePath == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.localFilePath);
        }
      }
    };
    this.__deletionAdapterOf = new EntityDeletionOrUpdateAdapter<CustomAudioAlert>(__db) {
      @Override
      public String createQuery() {
        // Only the id identifies the row to delete, so the entity's other fields are ignored.
        return "DELETE FROM `custom_audio_alert` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, CustomAudioAlert value) {
        stmt.bindLong(1, value.id);
      }
    };
    this.__preparedStmtOfUpdateFile = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Callers bind cloud name, local path, language code and file id in that order. Every row
        // that matches both the language and the file id is updated.
        final String _query = "UPDATE custom_audio_alert SET cloud_file_name = ?, local_file_path = ? WHERE language_code = ? AND file_id = ?";
        return _query;
      }
    };
    this.__preparedStmtOfDeleteByLang = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Removes all alerts for one language code in a single statement.
        final String _query = "DELETE FROM custom_audio_alert WHERE language_code = ?";
        return _query;
      }
    };
  }
}
