/*
 * Empty abstract class marked as a Room DAO; it declares no query methods.
 */
package dalladex.lib;

import androidx.room.Dao;

@Dao
public abstract class BaseDao {

}
