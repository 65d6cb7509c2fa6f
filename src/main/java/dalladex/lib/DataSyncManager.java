/*
 * Tracks the upload sync state and reports each change as a DataSyncEvent through EventReporter.
 * Callers ask for a pass with scheduleSync, which posts updateSyncState onto the main handler, so
 * those passes run in posting order. A value of 2 first arms a one-second delayed recheck through
 * DispatchRunnable5 kind 14, which posts 2 again; only that second pass counts pending work in the
 * database and picks a state. syncState keeps the last reported state, so an unchanged state is
 * not sent again.
 */
package dalladex.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public class DataSyncManager {

    @SuppressLint("StaticFieldLeak")
    public static volatile DataSyncManager instance;

    public Context context;

    /**
     * Wall-clock millis of the last state-4 report; -1 lets the first report pass the five-second
     * gate.
     */
    public long lastSyncEventTime = -1;
    /**
     * True while a delayed value-2 recheck is armed; each pass clears it after reading it.
     */
    public boolean syncScheduled;
    /**
     * Last reported state; new states are compared with it so only changes are posted.
     */
    public int syncState;

    public DataSyncManager(Context context) {
        this.context = context;
        // The initial pass with -1 reports whether uploads are pending.
        scheduleSync(-1);
    }

    public static DataSyncManager getInstance(Context context) {
        // Only the application context is stored; the first caller's context is the one kept for
        // the life of the singleton.
        if (instance == null) {
            synchronized (DataSyncManager.class) {
                if (instance == null) {
                    instance = new DataSyncManager(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    private void dispatchSync(int value) {
        updateSyncState(value);
    }

    public final void scheduleSync(int value) {
        Runnable r = () -> dispatchSync(value);
        // Posting goes through MainHandler under its class lock, as the other posts in these files
        // do.
        synchronized (MainHandler.class) {
            MainHandler.getHandler().post(r);
        }
    }

    public final void updateSyncState(int value) {

        // Reading and clearing the flag first means any pass in between cancels an armed recheck.
        // Example: 2 arms it, then 0 clears it, so the delayed 2 sees false and arms again instead
        // of counting.
        boolean scheduledBefore = syncScheduled;
        syncScheduled = false;

        // -1 reports 1 when DeviceUtils finds pending uploads and 2 otherwise, then resets
        // syncState so the next state differs from it.
        if (value == -1) {

            if (DeviceUtils.countPendingUploads(context) > 0) {
                EventReporter.postCallback(new Callback.DataSyncEvent(1));
            } else {
                EventReporter.postCallback(new Callback.DataSyncEvent(2));
            }
            syncState = -1;

        } else if (value == 1 || ConfigSingleton.getInstance().hasTripId()) {

            // An explicit request (1) or an active trip takes this branch before values 0 and 2;
            // reportUploading posts 3 unless the state is already 3 or 4.
            reportUploading();

            //report this event at most once per 5 seconds
            if (DeviceUtils.getWallClockMillis() - lastSyncEventTime > 5000) {
                // With lastSyncEventTime at -1 the first report always passes; syncState becomes 4
                // only inside this gate.
                EventReporter.postCallback(new Callback.DataSyncEvent(4));
                syncState = 4;
                lastSyncEventTime = DeviceUtils.getWallClockMillis();
            }

        } else if (value == 0) {

            reportUploading();

        } else if (value == 2) {

            // The first value-2 pass only arms the recheck: kind 14 calls triggerDelayedSync after
            // 1000 ms, and syncState is left alone.
            if (!scheduledBefore) {
                DispatchRunnable5 r = new DispatchRunnable5(this, 14);
                synchronized (MainHandler.class) {
                    MainHandler.getHandler().postDelayed(r, 1000);
                }
                syncScheduled = true;
                return;
            }

            // While any LMService component is running, the state is not recomputed.
            if (!LMService.runningComponents.isEmpty()) {
                return;
            }

            // Files counted by DeviceUtils and rows counted in the database choose the state.
            // Example: 0 and 3 give 6; 2 and 3 give 5; 0 and 0 give 7; 2 and 0 give -1.
            int numFilesForBackground = DeviceUtils.countPendingUploads(context);

            int numDdbFilesPending = AppDatabase.getInstance(context).dataUploadServiceDao().countPendingUploads(9223372036854775806L);
            int numDbFilesPending = AppDatabase.getFileDao(context).countPendingFiles();
            int numDbTripStats = AppDatabase.getFileDao(context).hasTripsToUploadStats(9223372036854775806L) ? 1 : 0;
            int numDbTripCheckPointsPending = AppDatabase.getDao(context).countPendingDvrRequests(9223372036854775806L);

            int totalFilesPending = numDbFilesPending + numDdbFilesPending + numDbTripStats + numDbTripCheckPointsPending;

            boolean dataNeedsPower = (numFilesForBackground == 0) && (totalFilesPending != 0);
            boolean additionalDataPending = (numFilesForBackground != 0) && (totalFilesPending != 0);
            boolean noDataPending = totalFilesPending == 0 && numFilesForBackground == 0;

            int state;
            if(noDataPending)
                state = 7;
            else if (dataNeedsPower)
                state = 6;
            else if (additionalDataPending)
                state = 5;
            else
                state = -1;

            //A trip may have started in the meantime
            if (ConfigSingleton.getInstance().hasTripId()) {
                // An active trip overrides any state computed above.
                state = 4;
            }

            if (syncState != state) {
                // A changed state is preceded by a state-3 report unless the previous state was 3
                // or 4.
                reportUploading();
                Callback.DataSyncEvent event;
                if (state == 6) {
                    // Default message for state 6, taken from code -100; it is replaced below when
                    // a failed request row is found.
                    String errorMessage = HttpErrors.getErrorMessage(-100);

                    DallaDexDao_Impl dao = (DallaDexDao_Impl) AppDatabase.getDao(context);
                    // Picks one row whose next_attempt_timestamp equals the greatest such value
                    // among rows with drop_request 0.
                    RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * from failed_http_request where next_attempt_timestamp = (SELECT MAX(next_attempt_timestamp) from failed_http_request where drop_request = 0) LIMIT 1",
                            0);
                    dao.__db.assertNotSuspendingTransaction();
                    FailedHTTPRequest failedHTTPRequest = null;
                    // The cursor and the pooled query are released in finally, even when
                    // getColumnIndexOrThrow throws for a missing column.
                    Cursor cursor = DBUtil.query(dao.__db, query, false, null);
                    try {
                        int requestIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "request_id");
                        int lastAttemptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_attempt_timestamp");
                        int nextAttemptIndex = CursorUtil.getColumnIndexOrThrow(cursor, "next_attempt_timestamp");
                        int attemptCountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "attempt_count");
                        int responseCodeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "last_attempt_response_code");
                        int dropRequestIndex = CursorUtil.getColumnIndexOrThrow(cursor, "drop_request");
                        if (cursor.moveToFirst()) {
                            failedHTTPRequest = new FailedHTTPRequest(cursor.getString(requestIdIndex));
                            failedHTTPRequest.lastAttemptTimestamp = cursor.getLong(lastAttemptIndex);
                            failedHTTPRequest.nextAttemptTimestamp = cursor.getLong(nextAttemptIndex);
                            failedHTTPRequest.attemptCount = cursor.getInt(attemptCountIndex);
                            failedHTTPRequest.lastAttemptResponseCode = cursor.getInt(responseCodeIndex);
                            failedHTTPRequest.dropRequest = cursor.getInt(dropRequestIndex) != 0;
                        }
                    } finally {
                        cursor.close();
                        query.release();
                    }

                    long retryDelaySec;
                    if (failedHTTPRequest != null) {
                        // Seconds until the next attempt, truncated toward zero and negative once
                        // that time has passed. Example: 90500 ms ahead gives 90.
                        retryDelaySec = (failedHTTPRequest.nextAttemptTimestamp - DeviceUtils.getWallClockMillis()) / 1000L;
                        errorMessage = HttpErrors.getErrorMessage(failedHTTPRequest.lastAttemptResponseCode);
                    } else {
                        // Without a failed row, 18000 seconds is reported.
                        retryDelaySec = 18000L;
                    }
                    event = new Callback.DataSyncEvent(state, retryDelaySec, errorMessage);
                } else {
                    event = new Callback.DataSyncEvent(state);
                }
                EventReporter.postCallback(event);

                syncState = state;
            }
        }
    }

    public final void reportUploading() {
        // Keeps a trip state 4 from being replaced by 3.
        if (syncState != 3 && syncState != 4) {
            EventReporter.postCallback(new Callback.DataSyncEvent(3));
            syncState = 3;
        }
    }

    private void scheduleDelayedSync() {
        scheduleSync(2);
    }

    public static void triggerSync(Context context) {
        // Value 1 always takes the uploading branch.
        getInstance(context).scheduleSync(1);
    }

    public static void triggerDelayedSync(DataSyncManager dataSyncManager) {
        // Called by DispatchRunnable5 kind 14 after the one-second delay to run the counting pass.
        dataSyncManager.scheduleDelayedSync();
    }
}
