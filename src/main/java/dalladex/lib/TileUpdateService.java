/*
 * Background service component that refreshes map tiles whose next update time has passed. start
 * stores the finish callback and then starts a named worker thread that runs updateTiles.
 * updateTiles fetches speed signs for each due tile and calls the callback in its finally block.
 * stop sets a volatile flag that is read between tiles, and it interrupts the thread.
 * hasTilesToUpdate is a separate static check that runs on the caller's thread and counts due
 * tiles with raw SQL against the Room database.
 */
package dalladex.lib;

import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.DBUtil;

import java.util.List;

class TileUpdateService implements ServiceComponent
{
    /**
     * Registration info. Its stream id, 10006, is what getJobId returns as the job id.
     */
    public static final StreamSpec serviceInfo = new StreamSpec(10006,
            TileUpdateService.class, ServiceKind.VARIANT_0, ServiceKind.VARIANT_1);

    public final Context context;
    public final DallaDexDao dao;
    public final LMLogger logger;
    public final Thread thread;

    /**
     * Volatile so that the worker thread sees a stop made from another thread. It is read only
     * between tiles, so the flag alone does not cut short a fetch that is already under way.
     */
    public volatile boolean stopRequested = false;
    public ServiceComponent.Finish finishCallback;

    public TileUpdateService(DallaDex dallaDex)
    {
        context = dallaDex.getContext();
        logger = LMLogger.getInstance(context);
        dao = AppDatabase.getDao(context);
        // The thread is created once, here, so start works only once per instance; Thread.start
        // throws if it is called a second time.
        thread = NamedThreadFactory.getInstance().newNamedThread(this::updateTiles, getName());
    }

    @Override
    public int getJobId()
    {
        return serviceInfo.streamId;
    }

    @Override
    public String getName()
    {
        return "TileUpdateServiceComp";
    }

    @Override
    public void start(ServiceComponent.Finish callback)
    {
        // The callback must be set before the thread starts, because updateTiles calls it in its
        // finally block.
        finishCallback = callback;
        thread.start();
    }

    @Override
    public void stop()
    {
        stopRequested = true;
        thread.interrupt();
    }

    public static boolean hasTilesToUpdate(DallaDex dallaDex)
    {
        DallaDexDao dao = AppDatabase.getDao(dallaDex.context);
        long currentTimestamp = DeviceUtils.getWallClockMillis();
        // The DAO is cast to its Room-generated implementation so that the count query can run
        // directly on its database; the cast throws if getDao returns any other DallaDexDao.
        DallaDexDao_Impl daoImpl = (DallaDexDao_Impl) dao;
        // count tiles due for update whose failed request, if any, may be retried now
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(tile_info.tile_id) FROM tile_info LEFT JOIN failed_http_request ON failed_http_request.request_id = 'tileUpdate_' || tile_info.tile_id WHERE (failed_http_request.request_id IS NULL OR failed_http_request.next_attempt_timestamp < ?) AND tile_info.next_update_timestamp < ?",
                2);
        // Both placeholders get the same current time. A tile counts only if its next update time
        // is earlier than now and, when a failed request matches it, that request's retry time is
        // also earlier. Example: with now at 1000, a tile due at 900 whose failed request retries
        // at 1200 is not counted.
        query.bindLong(1, currentTimestamp);
        query.bindLong(2, currentTimestamp);
        daoImpl.__db.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(daoImpl.__db, query, false, null);
        int count;
        try
        {
            // An empty cursor counts as zero tiles.
            count = cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
        finally
        {
            // Closing and releasing in finally frees the cursor and the pooled query even if
            // reading the count throws.
            cursor.close();
            query.release();
        }
        return count > 0;
    }

    public final void updateTiles()
    {
        try
        {
            // get tiles which are due for update
            List<LMTileInfo> tilesToUpdate =
                    dao.getTilesDueForUpdate(DeviceUtils.getWallClockMillis());
            // The list is read once, at the start; tiles that fall due during the loop wait for
            // the next run.
            for (LMTileInfo tileInfo : tilesToUpdate)
            {
                // Returning here still runs the finally block, so a stop also reports finish.
                if (stopRequested)
                    return;
                logger.logMessage("TileUpdateService", "run",
                        "Updating tile- " + tileInfo, 2);
                SpeedSignFetcher.fetchSpeedSigns(context, tileInfo,
                        new TileUpdateTask(context, tileInfo)
                        {
                            @Override
                            public void onUpdateFinished(String message) {
                                // A non-empty message raises a tile-update event; a null or empty
                                // message reports nothing.
                                if(!DeviceUtils.isNullOrEmpty(message)) {
                                    Event.EventBuilder eventBuilder = new Event.EventBuilder(context, "LOCEE-TileUpdateException");
                                    if (message != null) eventBuilder.put("message", message);
                                    EventReporter.finalizeEvent(context, eventBuilder);
                                }
                            }
                        });
                logger.logMessage("TileUpdateService", "updateFinished",
                        "Tile update finished, tileId=" + tileInfo.tileId, 2);
            }
        }
        finally
        {
            // Runs after success, after a stop or after an exception, so the owner always learns
            // that the job ended; an exception from the loop still propagates after this call.
            finishCallback.onFinish();
        }
    }
}
