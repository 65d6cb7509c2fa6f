/*
 * Started service that forces a full SQLite checkpoint of the write-ahead log, then starts
 * FileUploadOnDemandService with relativePath set to the database name plus the caller's extras.
 * Each start command runs this on a new named thread that then stops the service for that start
 * id.
 */
package dalladex.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SimpleSQLiteQuery;

import java.util.Objects;

@Keep
public class UploadDBService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    private void checkpointWalAndUpload(Intent intent){
        try {
            // perform WAL checkpoint
            DallaDexDao q = AppDatabase.getDao(UploadDBService.this);
            Objects.requireNonNull(q);
            // A full checkpoint copies committed WAL frames into the database file, so the file
            // handed to upload includes them.
            SimpleSQLiteQuery query = new SimpleSQLiteQuery("pragma wal_checkpoint(full)");
            // The cast reaches the __db handle; any other DAO class throws into the catch.
            DallaDexDao_Impl impl = (DallaDexDao_Impl) q;
            impl.__db.assertNotSuspendingTransaction();
            Cursor cursor = DBUtil.query(impl.__db, query, false, null);
            try {
                if (cursor.moveToFirst()) {
                    cursor.getInt(0);
                }
            } finally {
                cursor.close();
            }
            Bundle b = new Bundle();
            b.putString("relativePath", AppDatabase.DB_NAME);
            // Extras are copied after relativePath, so a caller extra named relativePath overrides
            // AppDatabase.DB_NAME.
            b.putAll(intent.getExtras());
            Intent scheduleIntent = new Intent(UploadDBService.this, FileUploadOnDemandService.class);
            scheduleIntent.putExtras(b);
            startService(scheduleIntent);
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Static entry for the dispatch trampolines.
     */
    public static void checkpointWal(UploadDBService service, Intent intent) {
        service.checkpointWalAndUpload(intent);
    }

    public static void start(Context context, Bundle bundle){
        Intent intent = new Intent(context, UploadDBService.class);
        intent.putExtras(bundle);
        context.startService(intent);
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        NamedThreadFactory.getInstance().newNamedThread(()-> {
            checkpointWalAndUpload(intent);
            // stopSelf(startId) stops the service only if no newer start arrived meanwhile.
            stopSelf(startId);
        }, "UploadDBService").start();
        return super.onStartCommand(intent, flags, startId);
    }
}
