/*
 * Deletes one apn_config row per entity by binding the entity's id to the only placeholder, so no
 * other field affects which row goes. An id that matches no row deletes nothing.
 */
package lm.app.rideviewcompanion.ui.main;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.RoomDatabase;
import androidx.sqlite.db.SupportSQLiteStatement;

import lm.app.rideviewcompanion.APNConfigData;

class APNConfigDeletionAdapter extends EntityDeletionOrUpdateAdapter<APNConfigData> {
    public APNConfigDeletionAdapter(RoomDatabase __db) {
        super(__db);
    }

    @Override
    public String createQuery() {
        return "DELETE FROM `apn_config` WHERE `id` = ?";
    }

    @Override
    public void bind(SupportSQLiteStatement stmt, APNConfigData value) {
        stmt.bindLong(1, value.getId());
    }
}
