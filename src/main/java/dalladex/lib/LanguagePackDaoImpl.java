/*
 * Implements the pack DAO in Room's generated style: one insertion adapter and four reusable
 * update statements are built once in the constructor over the same database. Each call then
 * acquires a statement, binds its arguments in placeholder order, runs it and releases it. Writes
 * run inside a database transaction, and the lookup maps the first matching row back into a
 * LanguagePack. Only the requested-timestamp statement is used by the methods here; the other
 * three are public and are bound by the caller in the parameter order their comments give.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room implementation of LanguagePackDao over the language_pack table. The shared statements are
 * also used directly by AudioAlertDownloadService.
 */
public final class LanguagePackDaoImpl extends LanguagePackDao {
  public final RoomDatabase db;

  public final EntityInsertionAdapter<LanguagePack> insertionAdapter;

  /**
   * Binds the requested timestamp (1) and language_code (2), as updateAudioRequestedTimestamp
   * does.
   */
  public final SharedSQLiteStatement updateRequestedStatement;

  /**
   * Binds downloaded (1) and language_code (2).
   */
  public final SharedSQLiteStatement updateDownloadedStatement;

  /**
   * Binds modified timestamp (1), downloaded (2) and language_code (3).
   */
  public final SharedSQLiteStatement updateModifiedAndDownloadedStatement;

  /**
   * Binds language_code (1); the pack is marked never modified and not downloaded.
   */
  public final SharedSQLiteStatement resetPackStatement;

  public LanguagePackDaoImpl(RoomDatabase __db) {
    this.db = __db;
    this.insertionAdapter = new EntityInsertionAdapter<LanguagePack>(__db) {
      @Override
      public String createQuery() {
        // The column order here fixes the bind indexes used in bind below, and OR REPLACE is what
        // gives insertLanguagePack its replace-on-conflict behaviour.
        return "INSERT OR REPLACE INTO `language_pack` (`language_code`,`audio_files_modified_timestamp`,`audio_files_requested_timestamp`,`audio_files_downloaded`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, LanguagePack value) {
        // A null code is bound as SQL NULL rather than passed to bindString.
        if (value.languageCode == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindString(1, value.languageCode);
        }
        stmt.bindLong(2, value.audioFilesModifiedTimestamp);
        stmt.bindLong(3, value.audioFilesRequestedTimestamp);
        // SQLite has no boolean type, so the flag is stored as 1 or 0 and read back as true for
        // any nonzero value.
        stmt.bindLong(4, value.audioFilesDownloaded ? 1 : 0);
      }
    };
    this.updateRequestedStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE language_pack SET audio_files_requested_timestamp = ? WHERE language_code = ?";
      }
    };
    this.updateDownloadedStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE language_pack SET audio_files_downloaded = ? WHERE language_code = ?";
      }
    };
    this.updateModifiedAndDownloadedStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE language_pack SET audio_files_modified_timestamp = ?, audio_files_downloaded = ? WHERE language_code = ?";
      }
    };
    this.resetPackStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE language_pack SET audio_files_modified_timestamp = -1, audio_files_downloaded = 0 WHERE language_code = ?";
      }
    };
  }

  @Override
  public LanguagePack getLanguagePack(final String languageCode) {
    // The second argument is the number of bind placeholders, which sizes the pooled query object.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM language_pack WHERE language_code = ?", 1);
    // With a null code the query compares language_code = NULL, which never matches in SQL, so the
    // lookup returns null.
    if (languageCode == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, languageCode);
    }
    // Room throws here if the calling thread is inside a suspending transaction.
    db.assertNotSuspendingTransaction();
    // false asks for the cursor as is rather than a copied one, and null means no cancellation
    // signal.
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Indexes are looked up by name so they do not depend on the column order of SELECT *; a
      // missing column throws.
      final int _cursorIndexOfLanguageCode = CursorUtil.getColumnIndexOrThrow(_cursor, "language_code");
      final int _cursorIndexOfModified = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_modified_timestamp");
      final int _cursorIndexOfRequested = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_requested_timestamp");
      final int _cursorIndexOfDownloaded = CursorUtil.getColumnIndexOrThrow(_cursor, "audio_files_downloaded");
      final LanguagePack _result;
      // Only the first row is read; with no matching row the result is null.
      if (_cursor.moveToFirst()) {
        _result = new LanguagePack(_cursor.getString(_cursorIndexOfLanguageCode));
        _result.audioFilesModifiedTimestamp = _cursor.getLong(_cursorIndexOfModified);
        _result.audioFilesRequestedTimestamp = _cursor.getLong(_cursorIndexOfRequested);
        _result.audioFilesDownloaded = _cursor.getInt(_cursorIndexOfDownloaded) != 0;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // Both are released in finally so an exception while reading still closes the cursor and
      // returns the pooled query.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void insertLanguagePack(final LanguagePack languagePack) {
    db.assertNotSuspendingTransaction();
    // The single insert is still wrapped in a transaction; without setTransactionSuccessful,
    // endTransaction would roll it back.
    db.beginTransaction();
    try {
      insertionAdapter.insert(languagePack);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @Override
  public void updateAudioRequestedTimestamp(final String languageCode, final long requestedTimestamp) {
    db.assertNotSuspendingTransaction();
    // acquire hands back the compiled statement when no other call holds it, so the SQL is not
    // recompiled on every update.
    final SupportSQLiteStatement _stmt = updateRequestedStatement.acquire();
    // Bind indexes follow the placeholder order of the update: timestamp first, then code.
    _stmt.bindLong(1, requestedTimestamp);
    if (languageCode == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, languageCode);
    }
    db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
      // Released after endTransaction so the shared statement is free for the next call even when
      // the update throws.
      updateRequestedStatement.release(_stmt);
    }
  }
}
