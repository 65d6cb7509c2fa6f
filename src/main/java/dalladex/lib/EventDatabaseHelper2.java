/*
 * SQLiteOpenHelper that creates nothing in onCreate and, on upgrade, adds columns to the one table
 * named by tableName. cam_serial_num comes with version 2, event_external_str_info with 3, and
 * three text stats columns with 4. Of the constructor's arguments only context, dbPath, version
 * and tableName are used.
 */
package dalladex.lib;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class EventDatabaseHelper2 extends SQLiteOpenHelper {
	private static final int DATABASE_VERSION_2 = 2;
	private static final int DATABASE_VERSION_3 = 3;
	private static final int DATABASE_VERSION_4 = 4;

	private static final String ADD_CAM_SERIAL_NUMBER =
			"ALTER TABLE %s ADD COLUMN cam_serial_num TEXT DEFAULT 0;";

	private static final String ADD_EVENT_EXTERNAL_STR_INFO =
			"ALTER TABLE %s ADD COLUMN event_external_str_info TEXT DEFAULT '';";

	/**
	 * The %s in each template is filled with tableName in onUpgrade.
	 */
	private static final String ADD_MP4_STATS = "ALTER TABLE %s ADD COLUMN mp4Stats TEXT DEFAULT NULL;";
	private static final String ADD_S3_UPLAOD_STATS = "ALTER TABLE %s ADD COLUMN s3UploadStats TEXT DEFAULT NULL;";
	private static final String ADD_TRIP_UPLOAD_STATS = "ALTER TABLE %s ADD COLUMN tripUploadStats TEXT DEFAULT NULL;";

	public final String tableName;

	public EventDatabaseHelper2(Context context, String dbPath, String dbName,
	                             int version, String createTripTableQuery, String createEventTableQuery,
	                             String createMergedTableQuery,
	                             String createTempTableQuery, String tripTableName,
	                             String tableName,String mergedTableName,
	                             String tempTableName) {
		// A null factory makes SQLite use its default cursor factory.
		super(context, dbPath, null, version);
		this.tableName = tableName;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		//we need to make sure that if the update happend from an older db version
		//all of the changes needs to be applied for each version while upgrading
		if (oldVersion < DATABASE_VERSION_2)
			db.execSQL(String.format(ADD_CAM_SERIAL_NUMBER, tableName));
		// From version 1 to 4 all five ALTERs run in order; from 3 only the three stats columns
		// are added.
		if (oldVersion < DATABASE_VERSION_3)
			db.execSQL(String.format(ADD_EVENT_EXTERNAL_STR_INFO, tableName));
		// ADD COLUMN fails if the column already exists, so each step relies on oldVersion
		// matching the table's real columns.
		if (oldVersion < DATABASE_VERSION_4) {
			db.execSQL(String.format(ADD_MP4_STATS, tableName));
			db.execSQL(String.format(ADD_S3_UPLAOD_STATS, tableName));
			db.execSQL(String.format(ADD_TRIP_UPLOAD_STATS, tableName));
		}
	}
}
