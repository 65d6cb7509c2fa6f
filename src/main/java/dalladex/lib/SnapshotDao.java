package dalladex.lib;

import androidx.room.Dao;

/**
 * Room DAO for the snapshots table; SnapshotDaoImpl is its generated implementation.
 */
@Dao
public abstract class SnapshotDao {
}
