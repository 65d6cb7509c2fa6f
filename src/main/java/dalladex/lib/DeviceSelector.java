/*
 * A singleton that chooses which device to connect to, plus static helpers that each join two or
 * more calls into one. Device choice is handed to pickMostRecentDevice. One helper joins strings,
 * one stores a JSON value and then reads a cursor column, one stores a column and then makes a
 * set, and one runs four SQL statements in turn.
 */
package dalladex.lib;

import android.database.Cursor;

import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

//
// Shared helpers
//
public final class DeviceSelector implements BaseConnectParameters.PickDevice, VideoRecorder.RecorderListener {
  /**
   * Created once in the static initializer below, so it is ready before any caller can read it.
   */
  public static final DeviceSelector instance;
  
  @Override
  public DeviceInfo getWhichDeviceToConnect(List devices) {
    return (BaseConnectParameters.Builder.pickMostRecentDevice(devices));
  }
  
  public static String concatTableInfo(String prefix, TableInfo info, String separator, TableInfo otherInfo) {
    return ((((prefix) + (info)) + (separator)) + (otherInfo));
  }
  
  public static String putAndGetString(JSONObject object, String key, String value, Cursor cursor, String columnName) throws JSONException {
    (object).put(key, value);
    // Cursor.getColumnIndex returns -1 when there is no column with that name.
    return ((cursor).getString((cursor).getColumnIndex(columnName)));
  }
  
  public static HashSet putColumnAndCreateSet(HashMap columns, String name, TableInfo.Column column, int capacity) {
    (columns).put(name, column);
    return ((new HashSet<>(capacity)));
  }
  
  /**
   * The statements run in the order given, and if one throws, the ones after it do not run.
   */
  public static void execAllSql(SupportSQLiteDatabase database, String sql1, String sql2, String sql3, String sql4) {
    (database).execSQL(sql1);
    (database).execSQL(sql2);
    (database).execSQL(sql3);
    (database).execSQL(sql4);
  }
  
  static {
    instance = (new DeviceSelector());
  }
}
