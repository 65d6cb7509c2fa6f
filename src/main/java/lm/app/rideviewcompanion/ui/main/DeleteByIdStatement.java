/*
 * Holds the DELETE with one id placeholder, bound and run by APNDao_Impl.deleteById; an id
 * matching no row deletes nothing.
 */
package lm.app.rideviewcompanion.ui.main;

import androidx.room.RoomDatabase;
import androidx.room.SharedSQLiteStatement;

class DeleteByIdStatement extends SharedSQLiteStatement {
    public DeleteByIdStatement(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM apn_config WHERE id = ?";
    }
}
