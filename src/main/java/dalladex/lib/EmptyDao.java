/*
 * A Room DAO class that declares no queries at all.
 */
package dalladex.lib;

import androidx.room.Dao;

@Dao
public abstract class EmptyDao {
}
