/*
 * Room DAO for cleaning up lm_file_info. It can remove a row given its entity, or mark rows as
 * deleted by file name.
 */
package dalladex.lib;

import android.content.Context;
import android.database.sqlite.SQLiteFullException;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Query;
import androidx.room.Transaction;

@Dao
public abstract class DbCleanUpDao {
    @Delete
    public abstract void deleteFileInfo(LMFileInfo lmfFileInfo);

    @Transaction
    public abstract void deleteFileWithContext(String fileName, Context context);

    /**
     * Soft delete: sets deleted = 1 on every row with that file name and leaves the rows in place.
     * A full disk surfaces as SQLiteFullException.
     */
    @Query("UPDATE lm_file_info SET    deleted = 1 WHERE  file_name = :fileName ")
    public abstract void markDeletedByFileName(String fileName) throws SQLiteFullException;
}
