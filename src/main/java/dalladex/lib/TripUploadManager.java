/*
 * Keeps trip and event records in a local SQLite database, turns them into JSON rows of the
 * trip_event_merged table, posts those rows to a web API with an access token kept in shared
 * preferences, and removes old uploaded rows. A sync goes through scheduleSync, which submits a
 * PostEventDataTask; holding the shared lock, that task first merges unmerged trip and event rows
 * and then uploads pending merged rows one at a time until none remain or a request fails, and
 * accepted replies set row_upload_status on the merged and source rows. AuthenticationTask fetches
 * the token, and a 403 from an upload starts it again with a post pass queued after success. Once
 * a day has passed since the last successful delete pass, scheduleSync also submits a
 * DeleteRowsTask that, under the same lock, flags uploaded rows of old trips and deletes them. The
 * constructor opens the database and the token preferences that every later call reads.
 */
package dalladex.lib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every instance owns its own three thread pools, database handle and lock object, so tasks of two
 * managers, such as the temporary one built by processOldData and another one, are not serialized
 * against each other by lock.
 */
public class TripUploadManager implements RetryTarget {


    /**
     * Held for the whole body of PostEventDataTask and DeleteRowsTask and around close in
     * processOldData, so merging, uploading, deleting and closing do not overlap on one manager
     * even though each pool can run four threads. AuthenticationTask does not take it.
     */
    public final Object lock = new Object();
    /**
     * Context the manager was created with.
     */
    public Context context = null;

    /**
     * With 3 core threads, 4 at most and a queue of 4, the first 3 tasks start threads, the next 4
     * wait in the queue and an eighth starts the fourth thread. Any further task is rejected with
     * RejectedExecutionException, which the callers catch and log, so that request is dropped. Every
     * thread, core ones included, ends after 10 idle seconds.
     */
    public BlockingQueue<Runnable> postQueue = new LinkedBlockingQueue<Runnable>(4);
    public Executor postExecutor = new ThreadPoolExecutor(3,4,10, TimeUnit.SECONDS, postQueue);

    /**
     * Bounded at 4 like postQueue, so the delete pool holds at most four running and four queued
     * tasks before it rejects more.
     */
    public BlockingQueue<Runnable> deleteQueue = new LinkedBlockingQueue<Runnable>(4);

    /**
     * Runs DeleteRowsTask for scheduleSync; a rejection there is caught and logged, and because
     * processed_date is then not refreshed, a later scheduleSync submits the delete pass again.
     */
    public Executor deleteExecutor = new ThreadPoolExecutor(3,4,10, TimeUnit.SECONDS, deleteQueue);

    public BlockingQueue<Runnable> authQueue = new LinkedBlockingQueue<Runnable>(4);

    /**
     * Runs AuthenticationTask for authenticate; every 403 during an upload submits another one, so
     * repeated 403s can fill this pool and its queue, after which further requests are rejected
     * and dropped.
     */
    public Executor authExecutor = new ThreadPoolExecutor(3,4,10, TimeUnit.SECONDS, authQueue);

    /**
     * Static, so it is shared by all managers in the process; startOldDataTx sets it under the
     * class lock before starting the old-data thread and processOldData clears it in its finally
     * block, so no second thread is started while it is set.
     */
    public static volatile boolean oldDataTxRunning = false;

    /**
     * Set true by authenticate before it tries to log in, and cleared only when AuthenticationTask
     * stores a new token after a 200. While it is true, scheduleSync asks for authentication
     * instead of posting data.
     */
    public boolean authRequired = false;

    /**
     * Instance of Database helper object
     */
    public EventDatabaseHelper2 dbHelper = null;

    /**
     * Instance of SQLite DB
     */
    public SQLiteDatabase database = null;

    /**
     * Preferences named delete_db_pref holding processed_date, the epoch milliseconds of the last
     * successful delete pass as a string. Created lazily by scheduleSync; deleteMarkedRows
     * refreshes the date only when this is already non-null.
     */
    public SharedPreferences deletePrefs = null;

    /**
     * Largest number of events packed into one merged event JSON by mergeEvents; 120 pending
     * events of one trip, for example, become bundles of 50, 50 and 20.
     */
    public int batchSize = 50;

    /**
     * markOldRowsDeletable needs the trip's age in whole days minus this value to be above zero,
     * so a trip qualifies only at two or more whole days.
     */
    private static final int daysForDoubleCheck = 1;

    /**
     * Preferences named DB_access_token holding the server token under x-access-token; set by
     * initAccessToken and read by getAccessToken, which returns null while this field is still
     * null.
     */
    public SharedPreferences tokenPrefs = null;
    /**
     * The thread factory and core-thread timeout are set before any task can be submitted, so pool
     * threads come from NamedThreadFactory and idle pools shrink to zero threads. The database is
     * opened before the token is loaded; initAccessToken may submit an AuthenticationTask, but
     * with postAfterAuth false, so construction alone starts no upload.
     */
    public TripUploadManager(Context context){
        this.context = context;
        ((ThreadPoolExecutor) postExecutor).setThreadFactory(NamedThreadFactory.getInstance());
        ((ThreadPoolExecutor) authExecutor).setThreadFactory(NamedThreadFactory.getInstance());
        ((ThreadPoolExecutor) deleteExecutor).setThreadFactory(NamedThreadFactory.getInstance());
        ((ThreadPoolExecutor) postExecutor).allowCoreThreadTimeOut(true);
        ((ThreadPoolExecutor) authExecutor).allowCoreThreadTimeOut(true);
        ((ThreadPoolExecutor) deleteExecutor).allowCoreThreadTimeOut(true);
        reopenDatabase();
        initAccessToken();
    }


    /**
     * An asynchronous task that marks uploaded rows as deletable and
     * removes them from the local DB.
     */
    public static class DeleteRowsTask extends AsyncTask<Void, Boolean, Integer>
    {
        public TripUploadManager manager;

        /**
         * Only stores the manager; the task reaches the database through it while holding
         * manager.lock.
         */
        public DeleteRowsTask(TripUploadManager manager){
            this.manager = manager;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Integer doInBackground(Void... params)
        {
            // The name stays on the pooled thread after the task ends, until another task renames
            // it.
            Thread.currentThread().setName("DeleteAsyncThread-CloudWrite");
            // Old trips are flagged first, then merged rows left without a trip, and only then are
            // flagged rows deleted, so one pass removes what both steps flagged. The lock keeps a
            // running upload pass from seeing rows vanish under it.
            synchronized(manager.lock) {
                markOldRowsDeletable(manager);
                markOrphanedMerges(manager);
                return deleteMarkedRows(manager);
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override
        public void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
        }
    }

    /**
     * Posts the stored login name to the authenticate endpoint; on a 200 it saves the returned
     * x-access-token in tokenPrefs, clears authRequired and, when postAfterAuth is set, submits a
     * post pass. It does not take manager.lock.
     */
    public static class AuthenticationTask extends AsyncTask<Void, Boolean, Integer>
    {
        public TripUploadManager manager;

        /**
         * True when pending data should be posted right after a successful login, as after a 403
         * or from scheduleSync.
         */
        public boolean postAfterAuth = false;

        public AuthenticationTask(TripUploadManager manager, boolean postAfterAuth){
            this.manager = manager;
            this.postAfterAuth = postAfterAuth;
        }

        @Override
        public Integer doInBackground(Void... params)
        {
            Thread.currentThread().setName("AuthenticationDBThread-CloudWrite");
            // 0 on success and on 401 or 500, -1 on any other status or exception; onPostExecute
            // ignores it.
            int result = 0;

            URL url;
            HttpURLConnection urlConnection = null;

            // The login name comes from DB_login, not from tokenPrefs; authenticate submits this
            // task only when that name is present.
            Context context = manager.context.getApplicationContext();
            SharedPreferences sharedPref = context.getSharedPreferences(
                    "DB_login", Context.MODE_PRIVATE);
            String loginName = sharedPref.getString("login_name_accessToken",null);

            // The request body is {"username": login name}.
            JSONObject authKey = new JSONObject();
            try {
                authKey.put("username", loginName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            System.currentTimeMillis();
            try
            {
                // Any failure from here on, including a reply without the x-access-token key,
                // lands in the catch below, gives -1 and leaves the stored token unchanged.
                url = new URL(HttpRequests.getWebApiUrl(manager.context) + "authenticate");
                urlConnection = (HttpURLConnection) url.openConnection();
                // A stalled connect gives up after 15 s and a stalled read after 10 s, so a dead
                // server does not hold this pool thread indefinitely.
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                // Getting the output stream already opens the connection, so the later connect()
                // call has no further effect; getResponseCode then waits for the reply.
                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(authKey.toString());
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();
                // Outcomes: 200 stores the token; 401 leaves authRequired as authenticate left it,
                // true; 500 sets it true and keeps result 0; any other status sets it true and
                // returns -1.
                int status = urlConnection.getResponseCode();
                if (status == 200) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    } finally {
                        br.close();
                    }
                    String inputString = sb.toString();
                    JSONObject jsonObject = new JSONObject(inputString);
                    String accessToken = jsonObject.getString("x-access-token");
                    SharedPreferences prefs = manager.tokenPrefs;
                    if (prefs != null) {
                        SharedPreferences.Editor editor = prefs.edit();
                        if (editor!= null) {
                            editor.putString("x-access-token", accessToken);
                            // commit writes synchronously, so the token is stored before
                            // authRequired is cleared and before a post pass that reads it with
                            // getAccessToken is queued.
                            editor.commit();
                            manager.authRequired = false;
                            // Only reached when tokenPrefs and its editor exist; with tokenPrefs
                            // null the new token is dropped and authRequired stays true.
                            if (postAfterAuth == true){
                                manager.postPendingData();
                            }
                        }
                    }
                } else if (status == 401) {
                    // state stays unchanged
                } else if (status == 500) {
                    manager.authRequired = true;
                } else {
                    manager.authRequired = true;
                    result = -1;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // A network error or malformed reply leaves authRequired true, so the next
                // scheduleSync tries authentication again.
                result = -1;
            }
            finally {
                if (urlConnection != null) urlConnection.disconnect();
            }
            return result;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override
        public void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
        }
    }

    /**
     * An asynchronous task responsible for performing DB writes to
     * the cloud DB.
     */
    public static class PostEventDataTask extends AsyncTask<Void, Boolean, Integer>
    {
        /**
         * True makes the upload calls take any pending merged row; false limits them to rows of
         * tripId.
         */
        public boolean tripQuery = false;
        /**
         * Enables the trip merge step, which also needs docName to be null, and the trip upload
         * loop.
         */
        public boolean mergeTrips = true;
        public boolean uploadEnabled = true;
        /**
         * When non-null the trip merge is skipped and, with tripQuery false, this value itself is
         * sent once as the trip payload.
         */
        public String docName = null;
        /**
         * Enables mergeEvents and the event upload loop.
         */
        public boolean mergeEvents = false;

        /**
         * Trip document name that limits the uploads of trips and events when tripQuery is false.
         */
        public String tripId = null;
        public TripUploadManager manager;
        /**
         * postPendingData passes tripQuery, mergeTrips, mergeEvents and uploadEnabled as true with
         * docName and tripId null.
         */
        public PostEventDataTask(TripUploadManager manager, boolean tripQuery, boolean mergeTrips, String docName, boolean mergeEvents, boolean upload, long uploadInterval, final String tripId, boolean uploadEnabled){
            this.manager = manager;
            this.tripQuery = tripQuery;
            this.mergeTrips = mergeTrips;
            this.docName = docName;

            this.mergeEvents = mergeEvents;
            this.tripId = tripId;
            this.uploadEnabled = uploadEnabled;
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#doInBackground(Params[])
         */
        @Override
        public Integer doInBackground(Void... params)
        {
            Thread.currentThread().setName("PostEventDataThread-CloudWrite");


            // The lock is held across merging and every network call, so a long upload run delays
            // DeleteRowsTask and further post passes of this manager until it ends.
            synchronized(manager.lock) {
                // Both arrays act as out-parameters: uploadTripDetails writes the found flag into
                // uploadResult[0] and clears sendData[0] when the network, token or request fails.
                String[] uploadResult = new String[2];
                boolean[] sendData = new boolean[1];
                // Starts at 1 so the event loop makes its first call.
                int eventuploadResult = 1;
                // Merging runs before uploading so rows recorded since the last pass are already
                // in trip_event_merged when the upload loops query it.
                if (mergeTrips && docName == null) {
                    mergeTrips(manager);
                }
                if (mergeEvents){
                    mergeEvents(manager);
                }
                // The trip loop repeats while a pending row was found and sendData stays true.
                // sendData turns false when the network drops, no token is stored, or the upload
                // does not succeed. When docName is given, uploadResult[0]
                // stays "-1", so that single payload is sent once.
                if (uploadEnabled && NetworkUtils.isNetworkAvailable(manager.context)) {
                    if (mergeTrips) {
                        // Example with two pending trip rows A and B: the first call uploads and
                        // marks A, the second does B, the third finds none and sets "-1" while
                        // sendData stays true, and the next turn of the loop breaks. A failed
                        // request clears sendData and ends the loop after that call.
                        uploadResult[0] = "1";
                        do {
                            if (uploadResult[0].equalsIgnoreCase("1")) {
                                sendData[0] = true;
                                uploadResult = uploadTripDetails(manager,tripQuery, docName, uploadResult, tripId, sendData);
                            } else {
                                break;
                            }
                        } while (sendData[0]);
                    }
                    if (mergeEvents) {
                        do {
                            // Same pattern for events: uploadTripEvents returns 1 whenever it
                            // finds a pending bundle, even if its request failed, so the exit on
                            // failure comes from sendData turning false.
                            if (eventuploadResult == 1) {
                                sendData[0] = true;
                                eventuploadResult = uploadTripEvents(manager,tripQuery, tripId, sendData);
                            } else {
                                break;
                            }
                        } while (sendData[0]);
                    }
                }
                // The result is always -1 and onPostExecute ignores it; outcomes are kept only in
                // the database.
                return -1;
            }
        }

        /* (non-Javadoc)
         * @see android.os.AsyncTask#onPostExecute(Object)
         */
        @Override
        public void onPostExecute(Integer result)
        {
            super.onPostExecute(result);
        }
    }

    /**
     * Nulling both fields lets a later ensureDatabase open a fresh helper and database.
     */
    public void close() {
        if(database != null) {
            database.close();
            database = null;
        }
        if(dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
    }

    /**
     * Runs a full merge and upload of all pending rows. With four threads busy and four tasks
     * queued the submission is rejected and only logged, so that pass is lost until the next call.
     */
    public void postPendingData() {
        AsyncTask<Void, Boolean, Integer> task = new PostEventDataTask(this, true, true, null, true, false, 0, null, true);
        try {
            task.executeOnExecutor(postExecutor);
        } catch (RejectedExecutionException e){
            e.printStackTrace();
        }

    }

    /**
     * Pending trips, pending events and unmerged rows are checked in that order and the first
     * positive count submits one post pass; each count returns 0 on a query error, so an error
     * also means no post. The daily delete check below runs whether or not authentication is
     * needed.
     */
    public void scheduleSync() {
        if (!authRequired) {
            int unsyncedtrips = countPendingTrips();
            if (unsyncedtrips > 0) {
                postPendingData();
            } else {
                int unsyncedEvents = countPendingEvents();
                if (unsyncedEvents > 0) {
                    postPendingData();
                } else {
                    int unmergedRows = countUnmerged();
                    if (unmergedRows > 0) {
                        postPendingData();
                    }
                }
            }
        } else {
            // postAfterAuth is true, so a successful login submits the post pass this call
            // skipped.
            authenticate(true);
        }
        if (deletePrefs == null) {
            deletePrefs = context.getApplicationContext().getSharedPreferences("delete_db_pref",
                    Context.MODE_PRIVATE);
        }
        Calendar calendar = Calendar.getInstance();
        String dateInString = deletePrefs.getString("processed_date", null);

        // The first call ever only records now as the start of the one-day wait; no delete runs.
        if (dateInString == null) {
            SharedPreferences.Editor prefs = deletePrefs.edit();
            if (prefs != null) {
                prefs.putString("processed_date", String.valueOf(calendar.getTimeInMillis()));
                prefs.commit();
            }
        } else {
            long onDateTime = Long.parseLong(dateInString);
            long nowDateTime = calendar.getTimeInMillis();
            // Whole days by integer division: a stored time T and now T + 90,000,000 ms give
            // 90,000,000 / 86,400,000 = 1, so a delete pass is submitted; T + 82,800,000 ms (23 h)
            // gives 0. Math.abs makes a stored time in the future count the same way.
            int days = (int) Math.abs((nowDateTime - onDateTime) / (1000 * 60 * 60 * 24));
            // processed_date is refreshed only when deleteMarkedRows succeeds, so after a failed
            // or rejected pass every later scheduleSync submits another DeleteRowsTask until one
            // succeeds.
            if (days >= 1) {
                try {
                    DeleteRowsTask task = new DeleteRowsTask(this);
                    task.executeOnExecutor(deleteExecutor);
                } catch (RejectedExecutionException e){
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Closes any open handles first, so calling it again drops the current connection and opens a
     * new one.
     */
    public void reopenDatabase() {
        if(database != null) {
            database.close();
            database = null;
        }
        if(dbHelper != null) {
            dbHelper.close();
            dbHelper = null;
        }
        // The database file lives in this directory, so it must exist before the helper opens it.
        // On failure the work is handed to a DbRecoveryTask thread.
        File file = new File(getEventMainPath(context) + File.separator);
        // mkdirs returns false both on failure and when the directory already exists, and its
        // result is not checked.
        file.mkdirs();
        try{
            ensureDatabase();
        } catch (Exception e){
            e.printStackTrace();
            DbRecoveryTask runner = new DbRecoveryTask(this);
            NamedThreadFactory.getInstance().newThread(runner).start();
        }
    }

    /**
     * Mark old rows deletable
     * @param manager - TripUploadManager object
     */
    public static void markOldRowsDeletable(TripUploadManager manager){
        // Called under manager.lock from DeleteRowsTask.
        manager.ensureDatabase();
        Cursor cursor = null;
        // Only trips already uploaded are candidates; their trip_date must be in yyyy-MM-dd form
        // to be aged.
        final String sql = "SELECT trip_date,doc_name from trip_table where row_upload_status == 1";
        try {
            cursor = manager.database.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                Calendar currentTime = Calendar.getInstance();
                // A new formatter per call, so SimpleDateFormat, which does not support shared use
                // across threads, is never shared. Parsing yields local midnight of trip_date.
                SimpleDateFormat ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd");
                Calendar tripCal = Calendar.getInstance();
                cursor.moveToFirst();
                String tripDateStr;
                String docName;
                do {
                    tripDateStr = cursor.getString(cursor.getColumnIndex("trip_date"));
                    docName = cursor.getString(cursor.getColumnIndex("doc_name"));
                    boolean dateParsed = false;
                    try {
                        tripCal.setTime(ISO8601DATEFORMAT.parse(tripDateStr));
                        dateParsed = true;
                    } catch (ParseException px) {
                        // an unparsable date counts as zero days
                    }
                    int days = 0;
                    if (dateParsed) {
                        // Whole days between now and local midnight of trip_date: a trip dated two
                        // days back, checked at 05:00, gives 53 h / 24 h = 2, and 2 - 1 > 0 makes
                        // it a candidate; a trip dated one day back gives 1 and is skipped.
                        days = (int) Math.abs((currentTime.getTimeInMillis() - tripCal.getTimeInMillis()) / (1000 * 60 * 60 * 24));
                    }
                    if ((days - daysForDoubleCheck) > 0) {
                        Cursor cursor2 = null;
                        // Stays -1 if the count query fails, which keeps the trip from being
                        // flagged.
                        int uploadCount = -1;
                        String sql3 = "SELECT COUNT(row_upload_status) FROM event_table where row_upload_status == 0 and doc_name = ?";
                        try {
                            cursor2 = manager.database.rawQuery(sql3, new String[]{String.valueOf(docName)});
                            cursor2.moveToFirst();
                            uploadCount = cursor2.getInt(0);
                        } catch (Exception ex) {
                            uploadCount = -1;
                        } finally {
                            manager.closeCursor(cursor2);
                        }
                        // Flags only trips with no event left unuploaded; the trip row, its
                        // uploaded event rows and its uploaded merged rows, matched by c_trip_id
                        // which holds the doc name, all get can_delete 1 together.
                        if (uploadCount == 0){
                            ContentValues values = new ContentValues();
                            values.put("can_delete", 1);
                            String[] args = new String[]{String.valueOf(docName)};
                            manager.database.update("trip_table", // table to change
                                    values, // new values to put in columns
                                    "row_upload_status == 1 and doc_name = ?", args);
                            manager.database.update("event_table", // table to change
                                    values, // new values to put in columns
                                    "row_upload_status == 1 and doc_name = ?", args);
                            manager.database.update("trip_event_merged", values, "row_upload_status == 1 and c_trip_id = ?", args);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch(Exception ex) {
            // the cursor is closed below
        } finally {
            manager.closeCursor(cursor);
        }
    }

    /**
     * Removes all rows marked as deletable.
     * @param manager
     * @return - 0 for success, -1 for failure case
     */
    public static int deleteMarkedRows(TripUploadManager manager){
        // Each table is deleted in its own try, so one failure does not stop the others; a count
        // stays -1 only when its delete threw.
        manager.ensureDatabase();
        int result = -1;

        int count = -1;
        try {
            count = manager.database.delete("trip_table", "can_delete == 1", null);
        } catch (Exception cx){
            cx.printStackTrace();
        }
        int eventCount = -1;
        try {
            eventCount = manager.database.delete("event_table", "can_delete == 1", null);
        } catch (Exception cx){
            cx.printStackTrace();
        }
        int mergedCount = -1;
        try {
            mergedCount = manager.database.delete("trip_event_merged", "can_delete == 1", null);
        } catch (Exception cx){
            cx.printStackTrace();
        }

        // Success needs all three deletes to complete, even when they removed zero rows; only then
        // is processed_date reset, which restarts scheduleSync's one-day wait.
        if (eventCount != -1 && count != -1 && mergedCount != -1) {
            result = 0;

            if (manager.deletePrefs != null){
                Calendar calendar = Calendar.getInstance();
                SharedPreferences.Editor spEditor = manager.deletePrefs.edit();
                if (spEditor != null) {
                    try {
                        spEditor.putString("processed_date", String.valueOf(calendar.getTimeInMillis()));
                        spEditor.commit();
                    } catch (Exception cx){
                        cx.printStackTrace();
                    }
                }
            }
        }
        return result;
    }

    /**
     * Marks uploaded rows of the merge table whose trip no longer exists as can_delete
     * @param manager
     */
    public static void markOrphanedMerges(TripUploadManager manager){
        // Runs under manager.lock from DeleteRowsTask, before deleteMarkedRows, so rows flagged
        // here are removed in the same pass.
        manager.ensureDatabase();
        Cursor cursor = null;
        Cursor cursor2 = null;
        // Only uploaded merged rows not yet flagged are checked, with one trip lookup per distinct
        // trip id.
        final String sql = "SELECT DISTINCT c_trip_id from trip_event_merged where row_upload_status == 1 and can_delete == 0";
        try {
            cursor = manager.database.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                String docName;
                cursor.moveToFirst();
                do {
                    docName = cursor.getString(cursor.getColumnIndex("c_trip_id"));
                    boolean tripFound = true;
                    String sql2 = "SELECT doc_name from trip_table where doc_name = ?";
                    try {
                        cursor2 = manager.database.rawQuery(sql2, new String[]{String.valueOf(docName)});
                        cursor2.moveToFirst();
                        // No trip_table row for the id, for example after that trip row was
                        // deleted, means its merged rows are orphaned.
                        if (cursor2.getCount() == 0) {
                            tripFound = false;
                        }
                    } catch (Exception ex) {
                        // a failed lookup keeps the trip
                        tripFound = true;
                    } finally {
                        manager.closeCursor(cursor2);
                    }
                    // Only uploaded merged rows of the orphaned trip are flagged; pending ones
                    // stay for upload.
                    if (!tripFound) {
                        ContentValues values = new ContentValues();
                        values.put("can_delete", 1);
                        manager.database.update("trip_event_merged", values, "row_upload_status == 1 and c_trip_id = ?", new String[]{String.valueOf(docName)});
                    }
                } while(cursor.moveToNext());
            }
        }catch(Exception ex) {
            // the cursor is closed below
        }finally {
            manager.closeCursor(cursor);
        }

    }

    /**
     * Uploads the next pending merged trip JSON.
     * uploadResult[0] is "1" when a pending trip row was found, uploadResult[1] holds the payload.
     * @param tripQuery
     * @param docName
     * @param uploadResult
     * @param tripId
     * @param sendData
     * @return
     */
    public static  String[] uploadTripDetails(TripUploadManager manager,boolean tripQuery,String docName, String[] uploadResult, String tripId, boolean[] sendData){
        // Finds one pending trip payload, posts it to trip/details when sendData, network and
        // token allow, and on an accepted reply marks that row uploaded so the caller's next call
        // finds the next row.
        HttpURLConnection urlConnection = null;
        URL url;
        // Reset first, so a call that finds nothing reports "-1" even when the array came in
        // holding "1".
        uploadResult[0] = "-1";
        String tripJson = null;
        Cursor cursor = null;
        if (tripQuery) {
            try {
                manager.ensureDatabase();
                // Trip rows are those whose c_event_json holds the text "null" written by
                // insertMergedTrip; SQLite reads the double-quoted "null" as a string literal
                // because no column has that name. LIMIT 1 takes one row per call.
                final String string = "SELECT * FROM trip_event_merged where c_event_json = \"null\" and row_upload_status == 0 LIMIT 1 ";
                cursor = manager.database.rawQuery(string, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    tripJson = cursor.getString(cursor.getColumnIndex("c_trip_json"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                manager.closeCursor(cursor);
            }
            if (tripJson != null){
                uploadResult[0] = "1";
            }
        } else {
            if (docName != null) {
                uploadResult[0] = "-1";
                // the document name itself is passed on as the payload
                tripJson = docName;
            } else {
                try {
                    manager.ensureDatabase();
                    // No LIMIT here, but only the first row of this trip is read.
                    final String string = "SELECT * FROM trip_event_merged where c_event_json = \"null\" and row_upload_status == 0 and c_trip_id = ?";
                    cursor = manager.database.rawQuery(string, new String[]{String.valueOf(tripId)});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        tripJson = cursor.getString(cursor.getColumnIndex("c_trip_json"));
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    manager.closeCursor(cursor);
                }
                if (tripJson != null) {
                    uploadResult[0] = "1";
                }
            }
        }
        uploadResult[1] = tripJson;
        // Cleared without network or a stored token, so no request is sent and the caller's loop
        // ends; it is never set back to true inside this call.
        sendData[0] = sendData[0] && NetworkUtils.isNetworkAvailable(manager.context) && manager.getAccessToken() != null;
        if (uploadResult[1] != null && sendData[0]) {
            System.currentTimeMillis();
            JSONObject jsonObject = null;
            int result = -1;
            try
            {
                url = new URL(HttpRequests.getWebApiUrl(manager.context) + "trip/details");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                // The stored token authorizes the request; a 403 reply below starts a new
                // authentication.
                urlConnection.setRequestProperty("x-access-token", manager.getAccessToken());
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(tripJson);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();
                int status = urlConnection.getResponseCode();
                // Only a 201 whose body has "ok": true counts, and its id is then marked uploaded
                // in trip_event_merged and trip_table; "ok": false gives -1 and any other status
                // -2.
                if (status == 201) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    } finally {
                        br.close();
                    }
                    String inputString = sb.toString();
                    jsonObject = new JSONObject(inputString);
                    boolean ok = jsonObject.getBoolean("ok");
                    if (ok){
                        result = 1;
                        String id = jsonObject.getString("id");
                        if (id != null){
                            // The id is matched against c_trip_id in the merge table and doc_name
                            // in trip_table; tripToJson sends doc_name as "_id".
                            manager.markTripUploaded(id);
                        }
                    } else {
                        result = -1;
                    }
                } else {
                    if (status == 403) {
                        // Queues authentication with a post pass after success; this call still
                        // fails with -2, so the current loop stops and the new token serves the
                        // next pass.
                        manager.authenticate(true);
                    }
                    result = -2;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                // An exception gives -1, which clears sendData, so the caller's loop stops.
                result = -1;
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            // Any negative result, -1 or -2, stops the caller's loop.
            if (result < 0){
                sendData[0] = false;
            }
        }
        return uploadResult;
    }

    /**
     * Uploads the next pending merged event JSON.
     * @param tripQuery
     * @param tripDocName
     * @param sendData
     * @return 1 when a pending event row was found, -1 otherwise
     */
    public static int uploadTripEvents(TripUploadManager manager,boolean tripQuery, String tripDocName, boolean[] sendData) {
        // Finds one pending merged event bundle, posts it to trip/events when sendData, network
        // and token allow, and on an accepted reply marks the listed events uploaded.
        HttpURLConnection urlConnection = null;
        URL url;
        String eventJson = null;
        Cursor cursor = null;
        if (tripQuery) {
            try {
                manager.ensureDatabase();
                // Event bundles are the rows whose c_trip_json holds the text "null", as written
                // by mergeEvents through upsertMergedEvent.
                final String string = "SELECT * FROM trip_event_merged where c_trip_json = \"null\" and row_upload_status == 0 LIMIT 1 ";
                cursor = manager.database.rawQuery(string, null);
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    eventJson = cursor.getString(cursor.getColumnIndex("c_event_json"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                manager.closeCursor(cursor);
            }
        } else {
            try {
                manager.ensureDatabase();
                // Same query limited to bundles of the trip named by tripDocName.
                final String string = "SELECT * FROM trip_event_merged where c_trip_json = \"null\" and row_upload_status == 0 and c_trip_id = ? LIMIT 1 ";
                cursor = manager.database.rawQuery(string, new String[]{String.valueOf(tripDocName)});
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    eventJson = cursor.getString(cursor.getColumnIndex("c_event_json"));
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                manager.closeCursor(cursor);
            }
        }
        // Cleared without network or a stored token, so no request is sent and the caller's loop
        // ends.
        sendData[0] = sendData[0] && NetworkUtils.isNetworkAvailable(manager.context) && manager.getAccessToken() != null;
        if (eventJson != null && sendData[0]) {
            System.currentTimeMillis();
            JSONObject jsonObject = null;
            int result = -1;
            try
            {
                url = new URL(HttpRequests.getWebApiUrl(manager.context) + "trip/events");
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setReadTimeout(10000);
                urlConnection.setConnectTimeout(15000);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Accept", "application/json");
                urlConnection.setRequestProperty("Content-Type", "application/json");
                urlConnection.setRequestProperty("x-access-token", manager.getAccessToken());
                urlConnection.setDoInput(true);
                urlConnection.setDoOutput(true);

                OutputStream os = urlConnection.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(eventJson);
                writer.flush();
                writer.close();
                os.close();

                urlConnection.connect();
                int status = urlConnection.getResponseCode();
                if (status == 201) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    try {
                        while ((line = br.readLine()) != null) {
                            sb.append(line);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                    } finally {
                        br.close();
                    }
                    String inputString = sb.toString();
                    jsonObject = new JSONObject(inputString);
                    boolean ok = jsonObject.getBoolean("ok");
                    if (ok){
                        // The reply lists the counters of the accepted events and the trip id;
                        // markEventsUploaded flags the matching bundle rows and event rows. A
                        // missing key throws, and the catch below turns that into -1.
                        JSONArray eventIds = jsonObject.getJSONArray("eventCounters");
                        String id = jsonObject.getString("id");
                        if (eventIds != null && id != null){
                            manager.markEventsUploaded(eventIds, id);
                        }
                        result = 1;
                    } else {
                        result = -1;
                    }
                } else {
                    if (status == 403) {
                        manager.authenticate(true);
                    }
                    result = -2;
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
                result = -1;
            }
            finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }

            if (result < 0){
                sendData[0] = false;
            }
        }

        // The return value says only whether a pending bundle was found; whether its upload worked
        // is reported through sendData.
        if (eventJson == null){
            return -1;
        } else {
            return 1;
        }
    }

    /**
     * Writes every unmerged trip row as a json string into the merge table.
     */
    public static void mergeTrips(TripUploadManager manager) {

        // Each trip row with merged_status 0 is serialized by tripToJson and stored as a trip-only
        // merged row with event id and event JSON set to the text "null"; a successful store sets
        // merged_status 1 so the trip is not merged again.
        Cursor cursor = null;
        final String sql = "SELECT * FROM trip_table where merged_status == 0";
        try {
            manager.ensureDatabase();
            cursor = manager.database.rawQuery(sql, null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                String docName;
                long mergedId;
                do {
                    docName = cursor.getString(cursor.getColumnIndex("doc_name"));
                    // Through upsertMergedTrip an existing trip-only row of the same doc name is
                    // overwritten rather than duplicated; a positive value, an update count or new
                    // row id, means it was stored.
                    mergedId = manager.insertMergedTrip(docName, "null", "null", manager.tripToJson(cursor).toString());
                    if (mergedId > 0){
                        ContentValues values = new ContentValues();
                        values.put("merged_status", 1);
                        // insertNew is false, so only an existing trip row is updated.
                        manager.updateTripRow(docName, values, false);
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            manager.closeCursor(cursor);
        }
    }

    /**
     * row_upload_status 0 makes the row pending for uploadTripDetails, and can_delete 0 keeps it
     * until a delete pass flags it.
     */
    public long insertMergedTrip(String docName, String eventId, String eventJson, String tripJson) {
        ContentValues values = new ContentValues();
        values.put("c_trip_id", docName);
        values.put("c_event_id", eventId);
        values.put("c_event_json", eventJson);
        values.put("c_trip_json", tripJson);
        // The "null" text in c_event_id and c_event_json is what the trip queries in
        // uploadTripDetails and upsertMergedTrip match on.
        values.put("row_upload_status",0);
        values.put("can_delete",0);
        return upsertMergedTrip(docName, values);
    }

    /***
     * Reads trip data from the database and serializes them into a JSON object.
     * @param cursor
     * @return
     */
    public JSONObject tripToJson(Cursor cursor){
        // The first block maps the core columns; if any put there throws JSONException, the object
        // built so far is returned without the later fields. A null column value leaves its key
        // out, since JSONObject.put with null drops the mapping.
        JSONObject tripJson = new JSONObject();
        try {
            tripJson.put("_id", cursor.getString(cursor.getColumnIndex("doc_name")));
            tripJson.put("DecoderColorFormat", cursor.getString(cursor.getColumnIndex("decoder_color_format")));
            tripJson.put("numOfTGEventCallbacks", cursor.getString(cursor.getColumnIndex("tg_events_count")));
            tripJson.put("signLongTermVal", cursor.getString(cursor.getColumnIndex("sign_long_term_val")));
            tripJson.put("wifiCamConnectionParams", parseArray(cursor.getString(cursor.getColumnIndex("wifi_cam_connection_params"))));
            tripJson.put("cameraOption", cursor.getString(cursor.getColumnIndex("camera_option")));
            tripJson.put("speedRating", cursor.getString(cursor.getColumnIndex("speed_rating")));
            tripJson.put("AppVersionId", cursor.getString(cursor.getColumnIndex("app_version_Id")));
            tripJson.put("Driver-id", cursor.getString(cursor.getColumnIndex("driver_id")));
            tripJson.put("arrayLength",cursor.getString(cursor.getColumnIndex("event_counter")));
            tripJson.put("frmValue_0", cursor.getString(cursor.getColumnIndex("frm_value")));
            tripJson.put("DeviceMounted", cursor.getString(cursor.getColumnIndex("trip_device_mount_mode")));
            tripJson.put("signPackValue", cursor.getString(cursor.getColumnIndex("sign_pack_value")));
            tripJson.put("StopTime", cursor.getString(cursor.getColumnIndex("stop_time")));
            tripJson.put("tripDuration", cursor.getString(cursor.getColumnIndex("trip_duration")));
            tripJson.put("numAttachmentCounter", cursor.getString(cursor.getColumnIndex("num_attachment_counter")));
            tripJson.put("androidDeviceID", cursor.getString(cursor.getColumnIndex("android_device_ID")));
            tripJson.put("description", cursor.getString(cursor.getColumnIndex("input_file_name")));
            tripJson.put("Android-Version", cursor.getString(cursor.getColumnIndex("and_version")));
            tripJson.put("deviceId", cursor.getString(cursor.getColumnIndex("device_id")));
            tripJson.put("functionMode", cursor.getString(cursor.getColumnIndex("function_mode")));
            tripJson.put("OrganizationAccountCode", cursor.getString(cursor.getColumnIndex("organization_account_code")));
            tripJson.put("tripDistance", cursor.getString(cursor.getColumnIndex("trip_distance")));
            tripJson.put("wifiDashCameraMode", cursor.getString(cursor.getColumnIndex("wifi_dash_camera_mode")));
            tripJson.put("UCValues", cursor.getString(cursor.getColumnIndex("uc_values")));
            tripJson.put("EncoderColorFormat", cursor.getString(cursor.getColumnIndex("encoder_color_format")));
            tripJson.put("skippedProcessing", cursor.getString(cursor.getColumnIndex("skipped_processing")));
            tripJson.put("binToAmazon", cursor.getString(cursor.getColumnIndex("bin_to_amazon")));
            tripJson.put("distractionRating", cursor.getString(cursor.getColumnIndex("distraction_rating")));
            tripJson.put("wifiStreamSkipInstance", cursor.getString(cursor.getColumnIndex("wifi_stream_skipInstance")));
            tripJson.put("EventVideoParams", cursor.getString(cursor.getColumnIndex("event_video_params")));
            tripJson.put("AppVersionName", cursor.getString(cursor.getColumnIndex("app_version_name")));
            tripJson.put("vehicleId", cursor.getString(cursor.getColumnIndex("vehicle_id")));
            // vehicle_id is sent under both vehicleId and assetID, as trip_device_mount_mode is
            // under both DeviceMounted and tripDeviceMountMode.
            tripJson.put("assetID", cursor.getString(cursor.getColumnIndex("vehicle_id")));
            tripJson.put("Date", cursor.getString(cursor.getColumnIndex("trip_date")));
            tripJson.put("sensorLongTermVal", cursor.getString(cursor.getColumnIndex("sensor_long_term_val")));
            tripJson.put("tripDeviceMountMode", cursor.getString(cursor.getColumnIndex("trip_device_mount_mode")));
            tripJson.put("dataFile", cursor.getString(cursor.getColumnIndex("data_file")));
            tripJson.put("autoStartMode", cursor.getString(cursor.getColumnIndex("auto_start_mode")));
            tripJson.put("wifiStreamEncParams", cursor.getString(cursor.getColumnIndex("wifi_stream_enc_params")));
            tripJson.put("dutyType", cursor.getString(cursor.getColumnIndex("vehicle_type")));
            tripJson.put("Car-Make", cursor.getString(cursor.getColumnIndex("car_make")));
            tripJson.put("bumpinessRating", cursor.getString(cursor.getColumnIndex("bumpiness_score")));
            tripJson.put("eventFile", cursor.getString(cursor.getColumnIndex("event_file")));
            tripJson.put("wifiCamSerialNum", cursor.getString(cursor.getColumnIndex("wifi_cam_serial_num")));
            tripJson.put("ABCRating", cursor.getString(cursor.getColumnIndex("abc_score")));
            tripJson.put("StartTime", cursor.getString(cursor.getColumnIndex("start_time")));
            tripJson.put("tgLongTermVal", cursor.getString(cursor.getColumnIndex("tg_long_term_val")));
            tripJson.put("engineType", cursor.getString(cursor.getColumnIndex("engine_type")));
            tripJson.put("tripEndFlag", cursor.getString(cursor.getColumnIndex("c_tripEndFlag")));
            tripJson.put("tripCaptureMode", cursor.getString(cursor.getColumnIndex("trip_capture_mode")));
            tripJson.put("vehicleMode", cursor.getString(cursor.getColumnIndex("vehicle_mode")));
            tripJson.put("sensorVal", cursor.getString(cursor.getColumnIndex("sensor_val")));
            tripJson.put("processingStage", cursor.getString(cursor.getColumnIndex("processing_stage")));
        } catch (JSONException e) {
            e.printStackTrace();
            return tripJson;
        }
        try {
            String processStage = cursor.getString(cursor.getColumnIndex("processing_stage"));
            // A processing_stage of "0" is sent as "1"; a non-numeric or null value throws, is
            // logged, and leaves the value already put.
            if (Integer.valueOf(processStage) == 0){
                tripJson.put("processingStage","1");
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
        try {
            tripJson.put("DriverRating", cursor.getString(cursor.getColumnIndex("dvr_rating")));
            tripJson.put("Device-IMEI", cursor.getString(cursor.getColumnIndex("device_imei")));
            tripJson.put("timeZoneVal", cursor.getString(cursor.getColumnIndex("time_zone_val")));
            tripJson.put("wifiStreamStats", cursor.getString(cursor.getColumnIndex("wifi_stream_stats")));
            tripJson.put("dataTransferMode", cursor.getString(cursor.getColumnIndex("data_transfer_mode")));
            tripJson.put("HBADASParams", cursor.getString(cursor.getColumnIndex("hb_adas_param")));
            tripJson.put("HAADASParams", cursor.getString(cursor.getColumnIndex("ha_adas_params")));
            tripJson.put("HCADASParams", cursor.getString(cursor.getColumnIndex("cornering_adas_params")));
            tripJson.put("LDWADASParams", cursor.getString(cursor.getColumnIndex("ldw_adas_params")));
            tripJson.put("LDADASParams", cursor.getString(cursor.getColumnIndex("ld_adas_params")));
            tripJson.put("TGADASParams", cursor.getString(cursor.getColumnIndex("tg_adas_params")));
            tripJson.put("TrafficSignADASParams", cursor.getString(cursor.getColumnIndex("traffic_sign_adas_params")));
            tripJson.put("STOPSignADASParams", cursor.getString(cursor.getColumnIndex("stop_sign_adas_params")));
            tripJson.put("EVADASParams", cursor.getString(cursor.getColumnIndex("eva_adas_params")));
            tripJson.put("EIADASParams", cursor.getString(cursor.getColumnIndex("ei_adas_params")));
            tripJson.put("FCADASParams", cursor.getString(cursor.getColumnIndex("fc_adas_params")));
            tripJson.put("AppPackageName", cursor.getString(cursor.getColumnIndex("app_package_name")));
            tripJson.put("AppInstallTime", cursor.getString(cursor.getColumnIndex("app_install_time")));
            tripJson.put("AppUpdateTime", cursor.getString(cursor.getColumnIndex("app_update_time")));
            tripJson.put("dataPendingToTx", cursor.getString(cursor.getColumnIndex("data_pending_to_tx")));
            tripJson.put("FrontCamEventVideoParams", cursor.getString(cursor.getColumnIndex("frontCamEventVideoParams")));
            tripJson.put("Code-Version", cursor.getString(cursor.getColumnIndex("code_version")));
            tripJson.put("wifiTotalStreamSkipVal", cursor.getString(cursor.getColumnIndex("wifi_total_stream_skip_val")));
            tripJson.put("TripRating", cursor.getString(cursor.getColumnIndex("trip_rating")));
            tripJson.put("Device-Model", cursor.getString(cursor.getColumnIndex("dev_model")));
            tripJson.put("customerName", cursor.getString(cursor.getColumnIndex("customer_name")));
            tripJson.put("loginName", cursor.getString(cursor.getColumnIndex("login_name")));
            tripJson.put("recServThreadStateAtInitiate", cursor.getString(cursor.getColumnIndex("rec_serv_thread_state_at_initiate")));
            tripJson.put("recServThreadState", cursor.getString(cursor.getColumnIndex("rec_serv_thread_state")));
            tripJson.put("tripContinuationVal", cursor.getString(cursor.getColumnIndex("trip_continuation_val")));
            tripJson.put("lastReboot", cursor.getString(cursor.getColumnIndex("last_reboot")));
            tripJson.put("simSerialNumber", cursor.getString(cursor.getColumnIndex("sim_serial_number")));
            tripJson.put("DriverName", cursor.getString(cursor.getColumnIndex("driver_name")));
            tripJson.put("rearCamSensorParams", cursor.getString(cursor.getColumnIndex("rearCamSensorParams")));

            // frame_set text such as "{a=1, b=2}" becomes top-level keys a and b with values "1"
            // and "2", replacing any earlier key of the same name; a null column gives no map and
            // adds nothing.
            Map<String, String> map = parseKeyValues(cursor.getString(cursor.getColumnIndex("frame_set")));
            if (map != null) {
                putAllFields(tripJson, map);
            }

            // Driver detail pairs are applied after frame_set, so they win on a clashing key.
            Map<String, String> frameMap = parseKeyValues(cursor.getString(cursor.getColumnIndex("c_frameSet_driver_details")));
            if (frameMap != null) {
                putAllFields(tripJson, frameMap);
            }

            // These keys are put after both maps, so they replace any same-named key the maps
            // added.
            tripJson.put("timeOfException", cursor.getString(cursor.getColumnIndex("time_of_exception")));
            tripJson.put("exceptionDetails", cursor.getString(cursor.getColumnIndex("exception_details")));
            tripJson.put("timeOfH264FileGen", cursor.getString(cursor.getColumnIndex("time_of_h264_file_gen")));
            tripJson.put("rawStreamDetails", cursor.getString(cursor.getColumnIndex("raw_stream_details")));
            tripJson.put("timeOfDiagnosticFileGen", cursor.getString(cursor.getColumnIndex("time_of_diagnostic_file_gen")));
            tripJson.put("AnomalyADASParams", cursor.getString(cursor.getColumnIndex("anomaly_adas_params")));
            tripJson.put("diagnosticFileDetails", cursor.getString(cursor.getColumnIndex("diagnostic_file_details")));
        } catch (JSONException e){
            e.printStackTrace();
        }

        return tripJson;
    }


    /**
     * Converts a event json string and populates the event counter json with event details.
     * @param cursor cursor point to a position in event table
     * @param tripJson existing event counter json
     * @return event counter json
     */
    public JSONObject addEventToJson(final Cursor cursor, JSONObject tripJson) throws JSONException{
        // The event object is stored in tripJson under this counter, so a bundle maps each counter
        // to one event.
        String eventCounter = cursor.getString(cursor.getColumnIndex("event_counter"));
        JSONObject eventJson = new JSONObject();
        eventJson.put("timeStamp", cursor.getString(cursor.getColumnIndex("time_stamp")));
        // each call stores the given value under the key and returns the value of the next column
        eventJson.put("mp4Stats",parseArray(DeviceSelector.putAndGetString(eventJson,"camSerialNum",
                                             DeviceSelector.putAndGetString(eventJson,"externPastDuration",
                                              DeviceSelector.putAndGetString(eventJson,"externEventDuration",
                                               DeviceSelector.putAndGetString(eventJson,"localFileName",
                                                DeviceSelector.putAndGetString(eventJson,"mediaLinkStatus",
                                                 DeviceSelector.putAndGetString(eventJson,"eventCounter",
                                                  DeviceSelector.putAndGetString(eventJson,"filteredActivity",
                                                   DeviceSelector.putAndGetString(eventJson,"bestActivity",
                                                    DeviceSelector.putAndGetString(eventJson,"roll",
                                                     DeviceSelector.putAndGetString(eventJson,"pitch",
                                                      DeviceSelector.putAndGetString(eventJson,"azimuth",
                                                       DeviceSelector.putAndGetString(eventJson,"accuracy",
                                                        DeviceSelector.putAndGetString(eventJson,"altitude",
                                                         DeviceSelector.putAndGetString(eventJson,"speed",
                                                          DeviceSelector.putAndGetString(eventJson,"bearing",
                                                           DeviceSelector.putAndGetString(eventJson,"latitude",
                                                            DeviceSelector.putAndGetString(eventJson,"longitude",
                                                             DeviceSelector.putAndGetString(eventJson,"detectedViolationValue",
                                                              DeviceSelector.putAndGetString(eventJson,"detectedEventValue",
                                                               DeviceSelector.putAndGetString(eventJson,"eventBinFilename",
                                                                DeviceSelector.putAndGetString(eventJson,"eventVideoFilename",
                                                                 DeviceSelector.putAndGetString(eventJson,"externalEventName",
                                                                  DeviceSelector.putAndGetString(eventJson,"event",cursor.getString(cursor.getColumnIndex("event_info")),cursor,"event_external_str_info"),cursor,"event_video_filename"),cursor,"event_bin_filename"),cursor,"detected_event_value"),cursor,"detected_violation_value"),cursor,"longitude"),cursor,"latitude"),cursor,"bearing"),cursor,"speed"),cursor,"altitude"),cursor,"accuracy"),cursor,"azimuth"),cursor,"pitch"),cursor,"roll"),cursor,"best_activity"),cursor,"filtered_activity"),cursor,"event_counter"),cursor,"media_link_status"),cursor,"local_file_name"),cursor,"extern_event_duration"),cursor,"extern_past_duration"),cursor,"cam_serial_num"),cursor,"mp4Stats")));
        // s3UploadStats and tripUploadStats text is split by parseArray into arrays of strings; a
        // null column gives null, which leaves the key out.
        eventJson.put("s3UploadStats", parseArray(cursor.getString(cursor.getColumnIndex("s3UploadStats"))));
        eventJson.put("tripUploadStats", parseArray(cursor.getString(cursor.getColumnIndex("tripUploadStats"))));
        // The innermost call runs first, starting from the vehicle_depth column, and the value the
        // outermost call returns is stored under videoEncodingState.
        eventJson.put("videoEncodingState", DeviceSelector.putAndGetString(eventJson,"blobY",
                                             DeviceSelector.putAndGetString(eventJson,"blobX",
                                              DeviceSelector.putAndGetString(eventJson,"blobWidth",
                                               DeviceSelector.putAndGetString(eventJson,"blobHeight",
                                                DeviceSelector.putAndGetString(eventJson,"vehicleDepth",cursor.getString(cursor.getColumnIndex("vehicle_depth")),cursor,"blob_height"),cursor,"blob_width"),cursor,"blob_x"),cursor,"blob_y"),cursor,"videoEncodingState"));
        // A second event with the same counter replaces the first one in the bundle.
        tripJson.put( eventCounter, eventJson);
        return tripJson;
    }

    /**
     * Null when tokenPrefs is not set yet or no token was stored; the upload calls send nothing
     * while it is null.
     */
    public String getAccessToken(){
        String result = null;
        SharedPreferences sharedPreferences = this.tokenPrefs;
        if (sharedPreferences != null) {
            result = sharedPreferences.getString("x-access-token", null);
        }
        return result;
    }


    /**
     * trip_table is updated only after upsertMergedTrip reports a positive result for the merged
     * trip row.
     */
    public void markTripUploaded(String docName){
        ContentValues values = new ContentValues();
        values.put("row_upload_status", 1);
        long mergeUpdate = upsertMergedTrip(docName, values);
        if (mergeUpdate > 0){
            updateTripRow(docName, values, false);
        }
    }

    /**
     * Builds the bind markers of an IN list: len 3 gives "?,?,?" in a builder sized 3 * 2 - 1 = 5.
     * Zero or a negative length throws, so callers must pass at least one counter.
     */
    public String placeholders(int len) {
        if (len < 1) {
            throw new RuntimeException("No placeholders");
        } else {
            StringBuilder sb = new StringBuilder(len * 2 - 1);
            sb.append("?");
            for (int i = 1; i < len; i++) {
                sb.append(",?");
            }
            return sb.toString();
        }
    }

    /**
     * Flags the listed events of one trip as merged so mergeEvents does not bundle them again;
     * returns the number of updated rows, or -1 when the list is null or empty.
     */
    public long markEventsMerged(ArrayList<String> eventCounters, String docName){
        long result = -1;
        if (eventCounters != null && eventCounters.size() > 0){
            ContentValues values = new ContentValues();
            values.put("merged_status", 1);
            int count = eventCounters.size();
            // the event counters followed by the document name
            String[] counters = new String[count + 1];
            // toArray fills the first count slots and, because the array is longer, writes null at
            // index count, which the next line replaces: counters "7","8" with doc "T" give
            // "7","8","T" for "event_counter IN (?,?) and doc_name = ?".
            eventCounters.toArray(counters);
            counters[count] = String.valueOf(docName);
            result = database.update("event_table",values, "event_counter IN ("
                    + placeholders(count)+") and doc_name = ?", counters);
        }
        return result;
    }

    /**
     * Every counter must read back from the array; if any get fails, nothing is updated.
     */
    public void markEventsUploaded(JSONArray eventCounters, String docName){
        // An empty array makes placeholders throw; inside uploadTripEvents that is caught and the
        // upload counts as failed.
        int count = eventCounters.length();
        String[] counters = new String[count];
        int valid = 1;
        for (int i = 0; i < count; i++) {
            try {
                counters[i] = (String) eventCounters.get(i);
            } catch (JSONException e) {
                e.printStackTrace();
                valid = -1;
            }
        }
        if (valid == 1) {
            ContentValues values = new ContentValues();
            values.put("row_upload_status", 1);
            // the event counters followed by the document name
            String[] args = Arrays.copyOf(counters, count + 1);
            args[count] = String.valueOf(docName);
            // One args array serves both updates, since each has count counter markers followed by
            // one doc marker. A bundle row matches when its c_event_id, the counter of the
            // bundle's first event, is in the list.
            long mergedRowStatus = database.update("trip_event_merged", values, "c_trip_json = \"null\"" +" and c_event_id IN ("
                    + placeholders(count) + ") and c_trip_id = ?", args);
            // event_table rows are flagged only after a bundle row matched.
            if (mergedRowStatus > 0) {
                database.update("event_table", values, "event_counter IN ("
                        + placeholders(count) + ") and doc_name = ?", args);
            }
        }
    }

    /**
     * A failing entry is logged and skipped, so the remaining entries are still copied.
     */
    public void putAllFields(JSONObject json, Map<String, String> map){
        for (Map.Entry<String, String> entry : map.entrySet()) {
            try {
                json.put(entry.getKey(),entry.getValue());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * To get all the column data as a key value string in a prescribed format.
     * @param keyValues
     * @return
     */
    public Map<String,String> parseKeyValues(String keyValues){

        String[] split;
        Map<String, String> map = null;
        if (keyValues != null) {
            try {
                // Drops the first and last characters, such as the braces of "{x=1, y=2}", then
                // splits on commas and each part on "=", giving x to "1" and y to "2" after
                // trimming. A part without "=" is skipped, "a=b=c" keeps only a to "b", and
                // "{k=1,2}" keeps k to "1". Input shorter than two characters throws before the
                // map exists, so null is returned.
                keyValues = keyValues.substring(1, keyValues.length() - 1);
                split = keyValues.split(",");
                map = new HashMap<String, String>();
                String[] keyValue;
                for (String eachKeyValue : split) {
                    keyValue = eachKeyValue.split("=");

                    if (keyValue.length > 1) {
                        map.put(keyValue[0].trim(), keyValue[1].trim());
                    }
                }
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return map;
    }

    /**
     * Grabs the column's array data as a string itself in the proper format and convert to JsonArray.
     * @param keyValue
     * @return
     */
    public JSONArray parseArray(String keyValue){
        String[] split;
        JSONArray jsonArray = null;
        if (keyValue != null){

            try {
                jsonArray = new JSONArray();
                // "[a, b]" gives "a" and " b", since elements are not trimmed, and "[]" gives one
                // empty string. Input shorter than two characters throws after the array exists,
                // so an empty JSONArray is returned; null input returns null.
                split = keyValue.substring(1,keyValue.length()-1).split(",");
                for (String arrayElement : split) {
                    jsonArray.put(arrayElement);
                }
            }catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * Creates the helper once with the file trip_db inside the event_main directory, version 4,
     * the four table definitions and their names, then opens a writable database once; later calls
     * reuse both until close or reopenDatabase clears them.
     */
    public void ensureDatabase() {
        if(dbHelper == null) {
            dbHelper = new EventDatabaseHelper2(context.getApplicationContext(),
                    getEventMainPath(context) + File.separator + "trip_db", "trip_db", 4,
                    "CREATE TABLE IF NOT EXISTS trip_table(id INTEGER PRIMARY KEY ,doc_name TEXT,sensor_val TEXT,input_file_name TEXT,trip_date TEXT,and_version TEXT,dev_model TEXT,car_make TEXT,code_version TEXT,device_imei TEXT,event_counter TEXT,start_time TEXT,stop_time TEXT,dvr_rating TEXT,data_file TEXT,event_file TEXT,processing_stage TEXT,c_tripEndFlag TEXT,trip_duration TEXT,trip_distance TEXT,skipped_processing TEXT,trip_rating TEXT,abc_score TEXT,bumpiness_score TEXT,speed_rating TEXT,distraction_rating TEXT,vehicle_mode TEXT,customer_name TEXT,login_name TEXT,app_version_name TEXT,app_version_Id TEXT,camera_option TEXT,app_package_name TEXT,function_mode INTEGER,trip_device_mount_mode INTEGER,time_zone_val INTEGER,tg_events_count TEXT,rec_serv_thread_state_at_initiate FLOAT,rec_serv_thread_state TEXT,trip_continuation_val TEXT,last_reboot TEXT,sim_serial_number TEXT,android_device_ID TEXT,uc_values TEXT,wifi_dash_camera_mode TEXT,vehicle_type TEXT,engine_type TEXT,wifi_cam_connection_params TEXT,wifi_cam_serial_num TEXT,wifi_stream_enc_params TEXT,wifi_stream_skipInstance TEXT,wifi_stream_stats TEXT,wifi_total_stream_skip_val TEXT,encoder_color_format TEXT,decoder_color_format TEXT,data_transfer_mode TEXT,trip_capture_mode TEXT,event_video_params TEXT,organization_account_code TEXT,driver_name TEXT,device_id TEXT,vehicle_id TEXT,sensor_long_term_val TEXT,rearCamSensorParams TEXT,sign_pack_value TEXT,num_attachment_counter TEXT,bin_to_amazon TEXT,auto_start_mode TEXT,sign_long_term_val TEXT,tg_long_term_val TEXT,driver_id TEXT,frame_set TEXT,c_frameSet_driver_details TEXT,frm_value TEXT,time_of_exception TEXT,exception_details TEXT,time_of_h264_file_gen TEXT,raw_stream_details TEXT,time_of_diagnostic_file_gen TEXT,row_upload_status INTEGER,merged_status INTEGER,hb_adas_param TEXT,ha_adas_params TEXT,cornering_adas_params TEXT,ldw_adas_params TEXT,ld_adas_params TEXT,tg_adas_params TEXT,traffic_sign_adas_params TEXT,stop_sign_adas_params TEXT,eva_adas_params TEXT,ei_adas_params TEXT,fc_adas_params TEXT,anomaly_adas_params TEXT,app_install_time TEXT,app_update_time TEXT,data_pending_to_tx INTEGER,can_delete INTEGER,frontCamEventVideoParams TEXT,diagnostic_file_details TEXT)",
                    "CREATE TABLE IF NOT EXISTS event_table(event_id INTEGER PRIMARY KEY,doc_name TEXT,time_stamp TEXT,event_info TEXT,event_video_filename TEXT,event_bin_filename TEXT,detected_event_value TEXT,detected_violation_value TEXT,longitude TEXT,latitude TEXT,bearing TEXT,speed TEXT,altitude TEXT,accuracy TEXT,azimuth TEXT,pitch TEXT,roll TEXT,best_activity TEXT,filtered_activity TEXT,blob_x TEXT,blob_y TEXT,blob_width TEXT,blob_height TEXT,vehicle_depth TEXT,extern_past_duration TEXT,extern_event_duration TEXT,cam_serial_num TEXT,mp4Stats TEXT,s3UploadStats TEXT,tripUploadStats TEXT,event_counter TEXT,media_link_status TEXT,row_upload_status INTEGER,merged_status INTEGER,videoEncodingState TEXT,event_external_str_info TEXT,can_delete INTEGER,local_file_name TEXT)",
                    "CREATE TABLE IF NOT EXISTS trip_event_merged(c_merged_id INTEGER PRIMARY KEY,c_trip_id TEXT,c_event_id TEXT,c_trip_json TEXT,c_event_json TEXT,can_delete INTEGER,row_upload_status INTEGER)",
                    "CREATE TABLE IF NOT EXISTS temp_table(temp_ID INTEGER PRIMARY KEY,temp_json TEXT)",
                    "trip_table", "event_table", "trip_event_merged", "temp_table");
        }
        if(database == null) {
            // A failure here throws to the caller; reopenDatabase catches it and most queries in
            // this class sit inside their own try blocks.
            database = dbHelper.getWritableDatabase();
        }
    }

    /**
     * Updates the trip row found by doc_name; with insertNew true and no row matched, inserts
     * values as a new row. Returns the rows changed, the new row id, or -1 when the insert threw.
     */
    public long updateTripRow(String docName, ContentValues values, boolean
            insertNew) {
        ensureDatabase();
        long result = -1;
        // The scalar subquery yields a single id, so at most one trip row changes even if doc_name
        // repeats.
        result =  database.update("trip_table",
                values,"id = (SELECT id FROM trip_table where doc_name = ?)", new String[]{String.valueOf(docName)});
        if (result == 0 && insertNew){
            try {
                result = database.insertOrThrow("trip_table", null, values);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Updates trip-only rows of docName, those with c_event_id holding the text "null"; when
     * nothing matched, inserts values as a new row. Returns the update count, the new row id, or
     * -1 when the insert threw.
     */
    public long upsertMergedTrip(String docName, ContentValues values) {
        ensureDatabase();
        long result = -1;
        result =  database.update("trip_event_merged",
                values,"c_event_id = \"" + "null" + "\" and c_trip_id = ?", new String[]{String.valueOf(docName)});
        if (result <= 0){
            try {
                result = database.insertOrThrow("trip_event_merged", null, values);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Matches a bundle row by event counter and doc name among event rows, those with c_trip_json
     * "null", so storing a bundle whose first counter already has a row replaces that row instead
     * of adding one.
     */
    public long upsertMergedEvent(String docName, String eventCounter, String eventJson, String tripJson){
        ContentValues values = new ContentValues();
        values.put("c_trip_id", docName);
        values.put("c_event_id", eventCounter);
        values.put("c_event_json", eventJson);
        values.put("c_trip_json", tripJson);
        values.put("row_upload_status",0);
        values.put("can_delete", 0);


        long result = -1;
        ensureDatabase();
        result =  database.update("trip_event_merged",
                values,"c_trip_json = \"" + "null" + "\" and c_event_id = ? and c_trip_id = ?",
                new String[]{String.valueOf(eventCounter), String.valueOf(docName)});
        if (result <= 0){
            try {
                result = database.insertOrThrow("trip_event_merged", null, values);
            } catch (Exception ex){
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Accepts null and already closed cursors, so finally blocks can call it unconditionally.
     */
    public void closeCursor(Cursor cursor) {
        if(cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }

    /**
     * Number of trip rows not yet uploaded; any error gives 0, which callers read as nothing
     * pending.
     */
    public int countPendingTrips() {
        Cursor cursor = null;
        final String sql = "SELECT COUNT(row_upload_status) FROM trip_table where row_upload_status == 0";
        try {
            ensureDatabase();
            cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Sum of unmerged trip rows and unmerged event rows. The first cursor is closed before its
     * variable is reused; if the second query fails, the trip count alone is returned.
     */
    public int countUnmerged(){
        Cursor cursor = null;
        final String sql = "SELECT COUNT(merged_status) FROM trip_table where merged_status == 0";
        int tripsUnmerged = 0;
        int eventsUnmerged = 0;
        try {
            ensureDatabase();
            cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            tripsUnmerged = cursor.getInt(0);
            closeCursor(cursor);
            cursor = database.rawQuery("SELECT COUNT(merged_status) FROM event_table where merged_status == 0", null);
            cursor.moveToFirst();
            eventsUnmerged = cursor.getInt(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return tripsUnmerged + eventsUnmerged;
    }

    /**
     * Counts event_table rows not yet uploaded; any error gives 0.
     */
    public int countPendingEvents() {
        Cursor cursor = null;
        final String sql = "SELECT COUNT(row_upload_status) FROM event_table where row_upload_status == 0";
        try {
            ensureDatabase();
            cursor = database.rawQuery(sql, null);
            cursor.moveToFirst();
            return cursor.getInt(0);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            closeCursor(cursor);
        }
        return 0;
    }

    /**
     * Bundles unmerged events of every trip into event jsons of up to batchSize entries
     * and writes them into the merge table.
     */
    public static  void mergeEvents(TripUploadManager manager) {

        // Works in two phases: first the distinct doc names with unmerged events are collected and
        // that cursor closed, then each doc's events are read and packed into bundles of up to
        // batchSize. With batchSize 50 and 120 events, bundles hold events 1 to 50, 51 to 100 and
        // 101 to 120, each stored under the counter of its first event and marked merged only if
        // its row was stored.
        Cursor cursor = null;
        String[] docNames = null;
        try {

            manager.ensureDatabase();
            cursor = manager.database.rawQuery("SELECT DISTINCT doc_name from event_table where merged_status == 0", null);
            int count = cursor.getCount();
            if (count > 0) {
                docNames = new String[count];
                count = 0;
                cursor.moveToFirst();
                do {
                    docNames[count++] = cursor.getString(cursor.getColumnIndex("doc_name"));
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            manager.closeCursor(cursor);
        }

        if (docNames != null) {
            // Declared outside the loop and set back to null after a full batch and after a
            // document's final partial batch, so the next bundle starts with "_id" set to the
            // current doc name.
            JSONObject bundleJson = null;
            for (int i = 0; i < docNames.length; i++) {
                cursor = null;
                try {
                    cursor = manager.database.rawQuery("SELECT * FROM event_table where merged_status == 0 and doc_name = ?", new String[]{String.valueOf(docNames[i])});
                    if (cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String docName = cursor.getString(cursor.getColumnIndex("doc_name"));
                        String counter = null;
                        int segment = 0;
                        ArrayList<String> eventCounters = null;
                        do {
                            if (eventCounters == null){
                                eventCounters = new ArrayList<String>();
                            }
                            // A null bundle means a new one starts here, so this event's counter
                            // becomes the bundle's c_event_id.
                            if (bundleJson == null) {
                                counter = cursor.getString(cursor.getColumnIndex("event_counter"));
                                bundleJson = new JSONObject();
                                bundleJson.put("_id", docName);
                            }
                            bundleJson = manager.addEventToJson(cursor, bundleJson);
                            eventCounters.add(cursor.getString(cursor.getColumnIndex("event_counter")));
                            // Counts events in the current bundle; at batchSize the bundle is
                            // stored and the counter, list and bundle reset for the next.
                            if (++segment >= manager.batchSize) {
                                long mergedId = manager.upsertMergedEvent(docNames[i], counter, bundleJson.toString(), "null");
                                if (mergedId > 0) manager.markEventsMerged(eventCounters, docName);
                                bundleJson = null;
                                segment = 0;
                                eventCounters = null;
                            }
                        } while (cursor.moveToNext());
                        // Stores the final partial batch, such as the last 20 of 120 events.
                        if (bundleJson != null) {
                            long mergedId = manager.upsertMergedEvent(docNames[i], counter, bundleJson.toString(), "null");
                            if (mergedId > 0) {
                                manager.markEventsMerged(eventCounters, docName);
                            }
                            bundleJson = null;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    manager.closeCursor(cursor);
                }
            }
        }
    }

    /**
     * Directory named event_main under the app directory; it holds the database, and its existence
     * is one condition of hasOldDataToTx.
     */
    public static String getEventMainPath(Context context){
        return DeviceUtils.getAppDir(context) + File.separator + "event_main";
    }

    /**
     * Same checks and order as scheduleSync, stopping at the first positive count; query errors
     * count as zero.
     */
    public boolean hasPendingData(){
        int unsyncedtrips = countPendingTrips();
        if (unsyncedtrips > 0) {
            return true;
        } else {
            int unsyncedEvents = countPendingEvents();
            if (unsyncedEvents > 0) {
                return true;
            } else {
                int unmergedRows = countUnmerged();
                if (unmergedRows > 0) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * The running flag is checked and set inside the class lock, so two concurrent callers start
     * at most one old-data thread. Exceptions are logged and swallowed.
     */
    public static void startOldDataTx(Context context){
        try {
            boolean hasOldData = hasOldDataToTx(context);
            if (hasOldData && NetworkUtils.isNetworkAvailable(context)) {
                synchronized (TripUploadManager.class) {
                    if (oldDataTxRunning == false){
                        oldDataTxRunning = true;
                        Thread thread = NamedThreadFactory.getInstance().newNamedThread(new ContextTaskRunner(context, 0), "oldTripDataTxThread");
                        thread.start();
                    }
                }
            }
        } catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * True only when allOldDataTx is still true, its default when unset, a login name is stored
     * under login_name_accessToken, and the event_main directory exists.
     */
    public static boolean hasOldDataToTx(Context context) {
        boolean result = false;
        Context applicationContext = context.getApplicationContext();
        SharedPreferences dbInfo = applicationContext.getSharedPreferences("DB_login", Context.MODE_PRIVATE);
        boolean txStatus = dbInfo.getBoolean("allOldDataTx", true);
        String accessToken = dbInfo.getString("login_name_accessToken",null);
        if (txStatus == true && accessToken != null){
            result = true;
        }
        if (result) {
            File file = new File(getEventMainPath(context));
            result = file.exists();
        }
        return result;
    }

    /**
     * Builds its own manager and runs up to 10 sync rounds 10 s apart, stopping early once nothing
     * is pending or the network is gone. If data stays pending, that is 10 scheduleSync calls and
     * about 100 s of sleeping. allOldDataTx is set false only when nothing is pending at the end,
     * so otherwise a later startOldDataTx tries again.
     */
    public static void processOldData(Context context){
        int count = 0;
        TripUploadManager manager = new TripUploadManager(context);
        try {
            boolean pending = manager.hasPendingData();
            while (pending){
                if (count >=10 || NetworkUtils.isNetworkAvailable(context) == false){
                    break;
                }
                count++;
                manager.scheduleSync();
                // scheduleSync only submits tasks, so the sleep gives them time to run before
                // pending data is counted again.
                Thread.sleep(10000);
                pending = manager.hasPendingData();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception ex){
            ex.printStackTrace();
        } finally {
            SharedPreferences dbInfo = context.getApplicationContext().getSharedPreferences(
                    "DB_login", Context.MODE_PRIVATE);
            // apply writes the flag in the background; hasPendingData here may reopen the database
            // through ensureDatabase.
            if (!manager.hasPendingData()) {
                dbInfo.edit().putBoolean("allOldDataTx", false).apply();
            }
            // Closing under the lock waits for a post or delete pass of this manager that
            // currently holds it.
            synchronized (manager.lock) {
                manager.close();
            }
            // Cleared last and under the same class lock as startOldDataTx, so a new old-data
            // thread can start only after this manager is closed.
            synchronized (TripUploadManager.class) {
                oldDataTxRunning = false;
            }
        }
    }

    /**
     * Loads DB_access_token lazily; with no stored token, authentication starts with postAfterAuth
     * false, so no upload follows it.
     */
    public void initAccessToken() {
        if (tokenPrefs == null) {
            tokenPrefs = context.getApplicationContext().getSharedPreferences("DB_access_token",
                    Context.MODE_PRIVATE);
        }
        String accessToken = getAccessToken();
        if (accessToken == null){
            authenticate(false);
        }
    }

    /**
     * authRequired is set true before network and login name are checked, so even when no task is
     * submitted, scheduleSync keeps asking for authentication instead of posting. A rejected
     * submission is only logged.
     */
    public void authenticate(boolean postAfterAuth) {
        authRequired = true;
        AsyncTask<Void, Boolean, Integer> task;
        Context context = this.context.getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences(
                "DB_login", Context.MODE_PRIVATE);
        String loginName = sharedPreferences.getString("login_name_accessToken", null);
        // The task is submitted only with network and a stored login name.
        if (NetworkUtils.isNetworkAvailable(this.context) && loginName != null) {
            task = new AuthenticationTask(this, postAfterAuth);
            try {
                task.executeOnExecutor(authExecutor);
            } catch (RejectedExecutionException e){
                e.printStackTrace();
            }
        }
    }
}
