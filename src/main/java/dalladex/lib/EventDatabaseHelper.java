/*
 * Opens a SQLite event database through the platform helper and migrates an existing event table
 * by adding columns; it creates no table itself. SQLiteOpenHelper calls onUpgrade when the stored
 * version is lower than the version passed in. Only mode 1 migrates; for any other mode onUpgrade
 * does nothing, but the helper still records the new version.
 */
package dalladex.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Only the value 1 makes onUpgrade add columns.
     */
    public int mode;
    /**
     * Concatenated straight into each ALTER statement, so it must name a table that already
     * exists.
     */
    public String tableName;

    /**
     * The createTableQuery argument is unused, and null is always passed on as the cursor factory.
     */
    public EventDatabaseHelper(Context context, String name, String createTableQuery, int version, int mode, String tableName) {
        super(context, name, null, version);
        this.mode = mode;
        this.tableName = tableName;
    }

    /**
     * A new database gets no tables from this helper, and the ALTER statements in onUpgrade assume
     * the table is already present.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Steps add up by old version. From 1 to 3 both blocks run and add 19 columns; from 2 only
        // the second block adds 11; from 3 or above nothing runs. The platform helper wraps
        // onUpgrade in a transaction, so a failing ALTER, for example on a column that already
        // exists, rolls back the step and leaves the version unchanged.
        if (this.mode == 1) {
            if (oldVersion < 2) {

                String ALTER_EVENT_UPDATE_YES = "ALTER TABLE " + tableName + " ADD COLUMN UPLOAD_NEED INTEGER DEFAULT 1;";

                String ALTER_EVENT_TYPE = "ALTER TABLE " + tableName + " ADD COLUMN evnt_type TEXT DEFAULT OLD;";

                String ALTER_EVENT_VIO_VAL = "ALTER TABLE " + tableName + " ADD COLUMN evnt_vio_val INTEGER DEFAULT -1;";

                String ALTER_EVENT_VAL = "ALTER TABLE " + tableName + " ADD COLUMN evnt_val INTEGER DEFAULT -1;";

                String ALTER_EVNT_TS = "ALTER TABLE " + tableName + " ADD COLUMN evnt_TS TEXT DEFAULT OLD";
                String ALTER_EVNT_LAT = "ALTER TABLE " + tableName + " ADD COLUMN evnt_lat FLOAT DEFAULT 0;";
                String ALTER_EVNT_LONG = "ALTER TABLE " + tableName + " ADD COLUMN evnt_lon FLOAT DEFAULT 0;";

                String ALTER_EVNT_BEARING = "ALTER TABLE " + tableName + " ADD COLUMN evnt_bearing FLOAT DEFAULT 0;";

                // Each statement adds one column, and existing rows take that column's default
                // value.
                db.execSQL(ALTER_EVENT_UPDATE_YES);

                db.execSQL(ALTER_EVENT_TYPE);

                db.execSQL(ALTER_EVENT_VIO_VAL);

                db.execSQL(ALTER_EVENT_VAL);

                db.execSQL(ALTER_EVNT_TS);

                db.execSQL(ALTER_EVNT_LAT);

                db.execSQL(ALTER_EVNT_LONG);

                db.execSQL(ALTER_EVNT_BEARING);
            }
            // This block runs for old versions 1 and 2 and adds the eleven columns introduced with
            // version 3.
            if (oldVersion < 3) {
                String ALTER_BUCKET_NAME = "ALTER TABLE " + tableName + " ADD COLUMN bucket_name TEXT DEFAULT OLD;";
                String ALTER_EVENT_END_TS = "ALTER TABLE " + tableName + " ADD COLUMN event_end_ts TEXT DEFAULT '';";
                String ALTER_VID_GEN = "ALTER TABLE " + tableName + " ADD COLUMN event_vid_generated INTEGER DEFAULT -1;";
                String ALTER_RESOLUTION = "ALTER TABLE " + tableName + " ADD COLUMN evnt_resolution INTEGER DEFAULT 0;";
                String ALTER_BITRATE = "ALTER TABLE " + tableName + " ADD COLUMN evnt_bitrate INTEGER DEFAULT 1;";
                String ALTER_METRIC = "ALTER TABLE " + tableName + " ADD COLUMN evnt_metric INTEGER DEFAULT 0;";
                String ALTER_EXTRA_INS = "ALTER TABLE " + tableName + " ADD COLUMN evnt_extra_ins TEXT DEFAULT '';";
                String ALTER_TRIP_DOC_NAME_IN_TABLE = "ALTER TABLE " + tableName + " ADD COLUMN trip_doc_name TEXT DEFAULT '';";
                String ALTER_3GPP_ATTEMPT_COUNT = "ALTER TABLE " + tableName + " ADD COLUMN mp4_attempt_count INTEGER DEFAULT 0;";
                String ALTER_EVENT_ABS_TS = "ALTER TABLE " + tableName + " ADD COLUMN event_abs_ts TEXT DEFAULT '0';";
                String INS_TEXT_TIME_ZONE = "ALTER TABLE " + tableName + " ADD COLUMN ins_text_time_zone TEXT DEFAULT '0';";
                db.execSQL(ALTER_BUCKET_NAME);
                db.execSQL(ALTER_EVENT_END_TS);
                db.execSQL(ALTER_VID_GEN);
                db.execSQL(ALTER_RESOLUTION);
                db.execSQL(ALTER_BITRATE);
                db.execSQL(ALTER_METRIC);
                db.execSQL(ALTER_EXTRA_INS);
                db.execSQL(ALTER_TRIP_DOC_NAME_IN_TABLE);
                db.execSQL(ALTER_3GPP_ATTEMPT_COUNT);
                db.execSQL(ALTER_EVENT_ABS_TS);
                db.execSQL(INS_TEXT_TIME_ZONE);
            }
        }
    }

}
