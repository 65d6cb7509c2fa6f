/*
 * Room DAO that declares no queries.
 */
package dalladex.lib;

import androidx.room.Dao;

@Dao
public abstract class RecordingDao {
}
