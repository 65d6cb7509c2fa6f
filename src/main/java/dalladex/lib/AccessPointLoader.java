/*
 * Loads every saved Wi-Fi access point that is not marked deleted from the Room database and hands
 * the list to a callback. run does the blocking query on whatever thread executes it and builds
 * one WIFIAccessPoint per row. It then frees the cursor and query, and posts delivery to
 * DeviceUtils.mainHandler, so the consumer runs there rather than on the loading thread.
 */
package dalladex.lib;

import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.List;

public class AccessPointLoader implements Runnable {

    public final Context context;
    public final Consumer<List<WIFIAccessPoint>> consumer;

    @Override
    public void run() {
        DallaDexDao_Impl dao = (DallaDexDao_Impl) AppDatabase.getDao(context);
        // No bind arguments are needed because the filter is literal, so only rows with deleted =
        // 0 are read.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM wifi_access_points where deleted = 0", 0);
        dao.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(dao.database, query, false, null);
        final List<WIFIAccessPoint> accessPoints;
        try {
            // Column positions are looked up once, before the loop. A missing column throws here;
            // the finally block still closes the cursor and releases the query, and no callback is
            // delivered.
            int ssidIndex = CursorUtil.getColumnIndexOrThrow(cursor, "ssid");
            int passwordIndex = CursorUtil.getColumnIndexOrThrow(cursor, "password");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int netIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "net_id");
            int deletedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deleted");
            accessPoints = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                WIFIAccessPoint point = new WIFIAccessPoint();
                point.SSID = cursor.getString(ssidIndex);
                point.password = cursor.getString(passwordIndex);
                point.timestamp = cursor.getLong(timestampIndex);
                point.netId = cursor.getInt(netIdIndex);
                // Because of the query filter, this is always false for the rows loaded here.
                point.setDeleted(cursor.getInt(deletedIndex) != 0);
                accessPoints.add(point);
            }
        } finally {
            cursor.close();
            query.release();
        }
        // An empty table delivers an empty list, not null.
        DeviceUtils.mainHandler.post(() -> acceptList(consumer, accessPoints));
    }

    public static void acceptList(Consumer<List<WIFIAccessPoint>> callback, List<WIFIAccessPoint> dmss) {
        callback.accept(dmss);
    }

    public AccessPointLoader(Context context, Consumer<List<WIFIAccessPoint>> callback) {
        this.context = context;
        this.consumer = callback;
    }
}
