package dalladex.lib;

import androidx.room.Dao;

/**
 * Room DAO for the snapshots table; SnapshotDao is its generated implementation.
 */
@Dao
public abstract class TripDao4 {
}
