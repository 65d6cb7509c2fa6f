/*
 * Declares the language_pack queries Room generates code for: look up one pack by language code,
 * insert or replace a whole pack, and set only a pack's audio-requested timestamp.
 */
package dalladex.lib;

import androidx.annotation.Nullable;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

/**
 * Room DAO for the language_pack table.
 */
@Dao
public abstract class LanguagePackDao {

    /**
     * Returns null when no row has the given code.
     */
    @Nullable
    @Query("SELECT * FROM language_pack WHERE language_code = :languageCode")
    public abstract LanguagePack getLanguagePack(String languageCode);

    /**
     * A row that conflicts with an existing one replaces it in full rather than being merged.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public abstract void insertLanguagePack(LanguagePack languagePack);

    /**
     * Changes no row when the code is absent.
     */
    @Query("UPDATE language_pack SET audio_files_requested_timestamp = :requestedTimestamp WHERE language_code = :languageCode")
    public abstract void updateAudioRequestedTimestamp(String languageCode, long requestedTimestamp);
}
