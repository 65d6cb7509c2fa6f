/*
 * Implements APNDao's storage operations for the apn_config table on a RoomDatabase. Writes go
 * through adapter objects (insert, and delete by entity) or through reusable shared statements
 * (the preferred flag, state changes, and deletes by id or state). Each write is acquired, bound,
 * executed inside a transaction and released in a finally block. Reads build a pooled
 * RoomSQLiteQuery, resolve every column index by name, and copy rows into APNConfigData through
 * its five-argument constructor and setters. They then close the cursor and release the query
 * whether or not mapping succeeds.
 */
package lm.app.rideviewcompanion.ui.main;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

import lm.app.rideviewcompanion.APNConfigData;

public final class APNDao_Impl extends APNDao {
  /**
   * Database that every adapter and statement compiles against, and on which each method opens its
   * transaction or runs its query.
   */
  public final RoomDatabase __db;

  /**
   * Runs the INSERT OR REPLACE from APNConfigInsertionAdapter; insertConfig returns the row id it
   * reports.
   */
  public final EntityInsertionAdapter<APNConfigData> __insertionAdapterOfAPNConfigData;

  /**
   * Runs the delete-by-id from APNConfigDeletionAdapter for deleteConfig.
   */
  public final EntityDeletionOrUpdateAdapter<APNConfigData> __deletionAdapterOfAPNConfigData;

  /**
   * Each SharedSQLiteStatement field holds one SQL text. acquire returns the cached compiled
   * statement when it is free and a freshly compiled one when it is in use, and release lets the
   * cached one be handed out again.
   */
  public final SharedSQLiteStatement __preparedStmtOfClearPreferred;

  public final SharedSQLiteStatement __preparedStmtOfSetPreferred;

  public final SharedSQLiteStatement __preparedStmtOfUpdateStateById;

  public final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public final SharedSQLiteStatement __preparedStmtOfDeleteByState;

  public final SharedSQLiteStatement __preparedStmtOfResetPendingStates;

  /**
   * Each adapter and statement only keeps the database reference here; its SQL is compiled later,
   * when first acquired or used, so constructing the DAO touches no table.
   */
  public APNDao_Impl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfAPNConfigData = new APNConfigInsertionAdapter(__db);
    this.__deletionAdapterOfAPNConfigData = new APNConfigDeletionAdapter(__db);
    new APNConfigUpdateAdapter(__db);
    this.__preparedStmtOfClearPreferred = new ClearPreferredStatement(__db);
    this.__preparedStmtOfSetPreferred = new SetPreferredStatement(__db);
    this.__preparedStmtOfUpdateStateById = new UpdateStateStatement(__db);
    this.__preparedStmtOfDeleteById = new DeleteByIdStatement(__db);
    this.__preparedStmtOfDeleteByState = new DeleteByStateStatement(__db);
    new DeleteAllStatement(__db);
    this.__preparedStmtOfResetPendingStates = new ResetPendingStatesStatement(__db);
  }

  @Override
  public long insertConfig(final APNConfigData config) {
    // Throws when called inside a suspending transaction; each blocking method of this class
    // performs the same check before touching the database.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      long _result = __insertionAdapterOfAPNConfigData.insertAndReturnId(config);
      // setTransactionSuccessful runs only after the insert returns. If insertAndReturnId throws,
      // endTransaction in finally rolls the insert back and the exception propagates to the
      // caller.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteConfig(final APNConfigData config) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfAPNConfigData.handle(config);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void resetPendingStates() {
    __db.assertNotSuspendingTransaction();
    // The statement is acquired before the transaction begins and released after endTransaction in
    // finally, so it is handed back even when the update throws.
    final SupportSQLiteStatement _stmt = __preparedStmtOfResetPendingStates.acquire();
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfResetPendingStates.release(_stmt);
    }
  }

  @Override
  public void deleteById(final int id) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  /**
   * Writes the given state (APNDao's default: 2, deleted) to the row with this id.
   */
  @Override
  public void updateStateById(final int id, final int state) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateStateById.acquire();
    int _argIndex = 1;
    // Binding order follows the SQL text: the new state fills the first placeholder (SET) and the
    // id the second (WHERE). Swapping them would update the row whose id equals the state value.
    _stmt.bindLong(_argIndex, state);
    _argIndex = 2;
    _stmt.bindLong(_argIndex, id);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfUpdateStateById.release(_stmt);
    }
  }

  /**
   * Deletes every row in the given state (APNDao's default: 2, the value updateStateById writes
   * by default).
   */
  @Override
  public void deleteByState(final int state) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByState.acquire();
    int _argIndex = 1;
    // One execution removes every matching row, so anything from zero rows to the whole table may
    // go; the affected count is not returned.
    _stmt.bindLong(_argIndex, state);
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteByState.release(_stmt);
    }
  }

  @Override
  public int clearPreferred() {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfClearPreferred.acquire();
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfClearPreferred.release(_stmt);
    }
  }

  @Override
  public int setPreferred(final String apn, final String mcc, final String mnc) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfSetPreferred.acquire();
    // Argument indexes 1, 2 and 3 match the placeholder order apn, mcc, mnc in
    // SetPreferredStatement.
    int _argIndex = 1;
    if (apn == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, apn);
    }
    _argIndex = 2;
    if (mcc == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mcc);
    }
    _argIndex = 3;
    if (mnc == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, mnc);
    }
    __db.beginTransaction();
    try {
      final int _result = _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
      __preparedStmtOfSetPreferred.release(_stmt);
    }
  }

  @Override
  public APNConfigData findByApn(final String apn) {
    final String _sql = "SELECT * FROM apn_config WHERE apn = ? ";
    // RoomSQLiteQuery.acquire takes a pooled query object sized for one argument; release in
    // finally returns it to the pool.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    if (apn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, apn);
    }
    // Arguments are bound first, but the suspending-transaction check still runs before any
    // database access.
    __db.assertNotSuspendingTransaction();
    // DBUtil.query runs the query without copying the cursor and without a cancellation signal, so
    // the cursor is read directly and must be closed in finally.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are looked up by name once, before reading. getColumnIndexOrThrow throws
      // IllegalArgumentException if the result lacks a listed column, so a schema change that
      // drops or renames one fails here rather than returning partial data.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "row_id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfPreferred = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfServer = CursorUtil.getColumnIndexOrThrow(_cursor, "server");
      final int _cursorIndexOfAuthType = CursorUtil.getColumnIndexOrThrow(_cursor, "authtype");
      final int _cursorIndexOfMMSC = CursorUtil.getColumnIndexOrThrow(_cursor, "mmsc");
      final int _cursorIndexOfMMSProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "mms_proxy");
      final int _cursorIndexOfMMSport = CursorUtil.getColumnIndexOrThrow(_cursor, "mms_port");
      final int _cursorIndexOfNumeric = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfRoamingProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "roaming_protocol");
      final int _cursorIndexOfMVNOType = CursorUtil.getColumnIndexOrThrow(_cursor, "mvno_type");
      final int _cursorIndexOfMVNOMatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "mvno_match_data");
      final int _cursorIndexOfSubscriptionID = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_id");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
      final int _cursorIndexOfBearerBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer_bitmask");
      final int _cursorIndexOfNetworkTypeBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type_bitmask");
      final int _cursorIndexOfCarrierID = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier_id");
      final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
      final int _cursorIndexOfCarrierEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier_enabled");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAPN = CursorUtil.getColumnIndexOrThrow(_cursor, "apn");
      final int _cursorIndexOfMCC = CursorUtil.getColumnIndexOrThrow(_cursor, "mcc");
      final int _cursorIndexOfMNC = CursorUtil.getColumnIndexOrThrow(_cursor, "mnc");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      final APNConfigData _result;
      // moveToFirst returns false on an empty result, which leads to the null return below.
      if (_cursor.moveToFirst()) {
        // name, apn, mcc, mnc and port go through the constructor and every other field is set
        // afterwards. The arguments must therefore keep the constructor's order: name, apn, mcc,
        // mnc, port.
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAPN;
        _tmpAPN = _cursor.getString(_cursorIndexOfAPN);
        final String _tmpMCC;
        _tmpMCC = _cursor.getString(_cursorIndexOfMCC);
        final String _tmpMNC;
        _tmpMNC = _cursor.getString(_cursorIndexOfMNC);
        final String _tmpPort;
        _tmpPort = _cursor.getString(_cursorIndexOfPort);
        _result = new APNConfigData(_tmpName,_tmpAPN,_tmpMCC,_tmpMNC,_tmpPort);
        // id, row_id and state are read as plain ints, without the isNull check the nullable
        // columns get.
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.setRowId(_tmpRowId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _result.setState(_tmpState);
        // Boolean columns are read in two steps: NULL stays null, and any other integer becomes
        // true when non-zero. For example, 0 gives false, while 1 or 2 both give true.
        final Boolean _tmpPreferred;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPreferred)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPreferred);
        }
        if (_tmp == null) {
          _tmpPreferred = null;
        } else {
          _tmpPreferred = _tmp != 0;
        }
        _result.setPreferred(_tmpPreferred);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpProxy;
        _tmpProxy = _cursor.getString(_cursorIndexOfProxy);
        _result.setProxy(_tmpProxy);
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _result.setUser(_tmpUser);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpServer;
        _tmpServer = _cursor.getString(_cursorIndexOfServer);
        _result.setServer(_tmpServer);
        // Nullable numeric columns check isNull first, so a NULL reaches the entity as a null
        // Integer rather than as a number.
        final Integer _tmpAuthType;
        if (_cursor.isNull(_cursorIndexOfAuthType)) {
          _tmpAuthType = null;
        } else {
          _tmpAuthType = _cursor.getInt(_cursorIndexOfAuthType);
        }
        _result.setAuthType(_tmpAuthType);
        final String _tmpMMSC;
        _tmpMMSC = _cursor.getString(_cursorIndexOfMMSC);
        _result.setMMSC(_tmpMMSC);
        final String _tmpMMSProxy;
        _tmpMMSProxy = _cursor.getString(_cursorIndexOfMMSProxy);
        _result.setMMSProxy(_tmpMMSProxy);
        final String _tmpMMSport;
        _tmpMMSport = _cursor.getString(_cursorIndexOfMMSport);
        _result.setMMSport(_tmpMMSport);
        final String _tmpNumeric;
        _tmpNumeric = _cursor.getString(_cursorIndexOfNumeric);
        _result.setNumeric(_tmpNumeric);
        final String _tmpProtocol;
        _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
        _result.setProtocol(_tmpProtocol);
        final String _tmpRoamingProtocol;
        _tmpRoamingProtocol = _cursor.getString(_cursorIndexOfRoamingProtocol);
        _result.setRoamingProtocol(_tmpRoamingProtocol);
        final String _tmpMVNOType;
        _tmpMVNOType = _cursor.getString(_cursorIndexOfMVNOType);
        _result.setMVNOType(_tmpMVNOType);
        final String _tmpMVNOMatchData;
        _tmpMVNOMatchData = _cursor.getString(_cursorIndexOfMVNOMatchData);
        _result.setMVNOMatchData(_tmpMVNOMatchData);
        // sub_id alone is read with getLong into a Long; the other numeric columns are read as
        // int.
        final Long _tmpSubscriptionID;
        if (_cursor.isNull(_cursorIndexOfSubscriptionID)) {
          _tmpSubscriptionID = null;
        } else {
          _tmpSubscriptionID = _cursor.getLong(_cursorIndexOfSubscriptionID);
        }
        _result.setSubscriptionID(_tmpSubscriptionID);
        final Integer _tmpBearer;
        if (_cursor.isNull(_cursorIndexOfBearer)) {
          _tmpBearer = null;
        } else {
          _tmpBearer = _cursor.getInt(_cursorIndexOfBearer);
        }
        _result.setBearer(_tmpBearer);
        final Integer _tmpBearerBitmask;
        if (_cursor.isNull(_cursorIndexOfBearerBitmask)) {
          _tmpBearerBitmask = null;
        } else {
          _tmpBearerBitmask = _cursor.getInt(_cursorIndexOfBearerBitmask);
        }
        _result.setBearerBitmask(_tmpBearerBitmask);
        final Integer _tmpNetworkTypeBitmask;
        if (_cursor.isNull(_cursorIndexOfNetworkTypeBitmask)) {
          _tmpNetworkTypeBitmask = null;
        } else {
          _tmpNetworkTypeBitmask = _cursor.getInt(_cursorIndexOfNetworkTypeBitmask);
        }
        _result.setNetworkTypeBitmask(_tmpNetworkTypeBitmask);
        final String _tmpCarrierID;
        _tmpCarrierID = _cursor.getString(_cursorIndexOfCarrierID);
        _result.setCarrierID(_tmpCarrierID);
        final Boolean _tmpCurrent;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCurrent)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCurrent);
        }
        if (_tmp_1 == null) {
          _tmpCurrent = null;
        } else {
          _tmpCurrent = _tmp_1 != 0;
        }
        _result.setCurrent(_tmpCurrent);
        final Boolean _tmpCarrierEnabled;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCarrierEnabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfCarrierEnabled);
        }
        if (_tmp_2 == null) {
          _tmpCarrierEnabled = null;
        } else {
          _tmpCarrierEnabled = _tmp_2 != 0;
        }
        _result.setCarrierEnabled(_tmpCarrierEnabled);
      } else {
        _result = null;
      }
      // Only the first row is converted, even when more rows match.
      return _result;
    } finally {
      // Cleanup runs whether the mapping succeeds or throws: the cursor is closed and the pooled
      // query returned.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public APNConfigData findByApnMccMnc(final String apn, final String mcc, final String mnc) {
    final String _sql = "SELECT * FROM apn_config WHERE apn = ? AND mcc = ? AND mnc = ? LIMIT 1";
    // The pooled query is sized for three arguments, bound in the order apn, mcc, mnc used by the
    // WHERE clause.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (apn == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, apn);
    }
    _argIndex = 2;
    if (mcc == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mcc);
    }
    _argIndex = 3;
    if (mnc == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, mnc);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "row_id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfPreferred = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfServer = CursorUtil.getColumnIndexOrThrow(_cursor, "server");
      final int _cursorIndexOfAuthType = CursorUtil.getColumnIndexOrThrow(_cursor, "authtype");
      final int _cursorIndexOfMMSC = CursorUtil.getColumnIndexOrThrow(_cursor, "mmsc");
      final int _cursorIndexOfMMSProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "mms_proxy");
      final int _cursorIndexOfMMSport = CursorUtil.getColumnIndexOrThrow(_cursor, "mms_port");
      final int _cursorIndexOfNumeric = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfRoamingProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "roaming_protocol");
      final int _cursorIndexOfMVNOType = CursorUtil.getColumnIndexOrThrow(_cursor, "mvno_type");
      final int _cursorIndexOfMVNOMatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "mvno_match_data");
      final int _cursorIndexOfSubscriptionID = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_id");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
      final int _cursorIndexOfBearerBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer_bitmask");
      final int _cursorIndexOfNetworkTypeBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type_bitmask");
      final int _cursorIndexOfCarrierID = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier_id");
      final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
      final int _cursorIndexOfCarrierEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier_enabled");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAPN = CursorUtil.getColumnIndexOrThrow(_cursor, "apn");
      final int _cursorIndexOfMCC = CursorUtil.getColumnIndexOrThrow(_cursor, "mcc");
      final int _cursorIndexOfMNC = CursorUtil.getColumnIndexOrThrow(_cursor, "mnc");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      final APNConfigData _result;
      // Row mapping matches findByApn: constructor fields first, then setters, with the same
      // Boolean and nullable-number conversions.
      if (_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAPN;
        _tmpAPN = _cursor.getString(_cursorIndexOfAPN);
        final String _tmpMCC;
        _tmpMCC = _cursor.getString(_cursorIndexOfMCC);
        final String _tmpMNC;
        _tmpMNC = _cursor.getString(_cursorIndexOfMNC);
        final String _tmpPort;
        _tmpPort = _cursor.getString(_cursorIndexOfPort);
        _result = new APNConfigData(_tmpName,_tmpAPN,_tmpMCC,_tmpMNC,_tmpPort);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.setRowId(_tmpRowId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _result.setState(_tmpState);
        final Boolean _tmpPreferred;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPreferred)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPreferred);
        }
        if (_tmp == null) {
          _tmpPreferred = null;
        } else {
          _tmpPreferred = _tmp != 0;
        }
        _result.setPreferred(_tmpPreferred);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpProxy;
        _tmpProxy = _cursor.getString(_cursorIndexOfProxy);
        _result.setProxy(_tmpProxy);
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _result.setUser(_tmpUser);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpServer;
        _tmpServer = _cursor.getString(_cursorIndexOfServer);
        _result.setServer(_tmpServer);
        final Integer _tmpAuthType;
        if (_cursor.isNull(_cursorIndexOfAuthType)) {
          _tmpAuthType = null;
        } else {
          _tmpAuthType = _cursor.getInt(_cursorIndexOfAuthType);
        }
        _result.setAuthType(_tmpAuthType);
        final String _tmpMMSC;
        _tmpMMSC = _cursor.getString(_cursorIndexOfMMSC);
        _result.setMMSC(_tmpMMSC);
        final String _tmpMMSProxy;
        _tmpMMSProxy = _cursor.getString(_cursorIndexOfMMSProxy);
        _result.setMMSProxy(_tmpMMSProxy);
        final String _tmpMMSport;
        _tmpMMSport = _cursor.getString(_cursorIndexOfMMSport);
        _result.setMMSport(_tmpMMSport);
        final String _tmpNumeric;
        _tmpNumeric = _cursor.getString(_cursorIndexOfNumeric);
        _result.setNumeric(_tmpNumeric);
        final String _tmpProtocol;
        _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
        _result.setProtocol(_tmpProtocol);
        final String _tmpRoamingProtocol;
        _tmpRoamingProtocol = _cursor.getString(_cursorIndexOfRoamingProtocol);
        _result.setRoamingProtocol(_tmpRoamingProtocol);
        final String _tmpMVNOType;
        _tmpMVNOType = _cursor.getString(_cursorIndexOfMVNOType);
        _result.setMVNOType(_tmpMVNOType);
        final String _tmpMVNOMatchData;
        _tmpMVNOMatchData = _cursor.getString(_cursorIndexOfMVNOMatchData);
        _result.setMVNOMatchData(_tmpMVNOMatchData);
        final Long _tmpSubscriptionID;
        if (_cursor.isNull(_cursorIndexOfSubscriptionID)) {
          _tmpSubscriptionID = null;
        } else {
          _tmpSubscriptionID = _cursor.getLong(_cursorIndexOfSubscriptionID);
        }
        _result.setSubscriptionID(_tmpSubscriptionID);
        final Integer _tmpBearer;
        if (_cursor.isNull(_cursorIndexOfBearer)) {
          _tmpBearer = null;
        } else {
          _tmpBearer = _cursor.getInt(_cursorIndexOfBearer);
        }
        _result.setBearer(_tmpBearer);
        final Integer _tmpBearerBitmask;
        if (_cursor.isNull(_cursorIndexOfBearerBitmask)) {
          _tmpBearerBitmask = null;
        } else {
          _tmpBearerBitmask = _cursor.getInt(_cursorIndexOfBearerBitmask);
        }
        _result.setBearerBitmask(_tmpBearerBitmask);
        final Integer _tmpNetworkTypeBitmask;
        if (_cursor.isNull(_cursorIndexOfNetworkTypeBitmask)) {
          _tmpNetworkTypeBitmask = null;
        } else {
          _tmpNetworkTypeBitmask = _cursor.getInt(_cursorIndexOfNetworkTypeBitmask);
        }
        _result.setNetworkTypeBitmask(_tmpNetworkTypeBitmask);
        final String _tmpCarrierID;
        _tmpCarrierID = _cursor.getString(_cursorIndexOfCarrierID);
        _result.setCarrierID(_tmpCarrierID);
        final Boolean _tmpCurrent;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCurrent)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCurrent);
        }
        if (_tmp_1 == null) {
          _tmpCurrent = null;
        } else {
          _tmpCurrent = _tmp_1 != 0;
        }
        _result.setCurrent(_tmpCurrent);
        final Boolean _tmpCarrierEnabled;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCarrierEnabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfCarrierEnabled);
        }
        if (_tmp_2 == null) {
          _tmpCarrierEnabled = null;
        } else {
          _tmpCarrierEnabled = _tmp_2 != 0;
        }
        _result.setCarrierEnabled(_tmpCarrierEnabled);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List<APNConfigData> findByStates(final Integer... states) {
    final StringBuilder _stringBuilder = StringUtil.newStringBuilder();
    _stringBuilder.append("SELECT ");
    _stringBuilder.append("*");
    _stringBuilder.append(" FROM apn_config WHERE state IN (");
    final int _inputSize = states.length;
    // appendPlaceholders writes one ? per value, separated by commas. For example, three states
    // give IN (?,?,?) and an argument count of 3. With no states the list is empty, which SQLite
    // accepts and which matches no row.
    StringUtil.appendPlaceholders(_stringBuilder, _inputSize);
    _stringBuilder.append(")");
    final String _sql = _stringBuilder.toString();
    final int _argCount = 0 + _inputSize;
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
    int _argIndex = 1;
    // Values are bound as longs in the order given, starting at index 1; a null element binds NULL
    // and matches no row.
    for (Integer _item : states) {
      if (_item == null) {
        _statement.bindNull(_argIndex);
      } else {
        _statement.bindLong(_argIndex, _item);
      }
      _argIndex++;
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "row_id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfPreferred = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfServer = CursorUtil.getColumnIndexOrThrow(_cursor, "server");
      final int _cursorIndexOfAuthType = CursorUtil.getColumnIndexOrThrow(_cursor, "authtype");
      final int _cursorIndexOfMMSC = CursorUtil.getColumnIndexOrThrow(_cursor, "mmsc");
      final int _cursorIndexOfMMSProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "mms_proxy");
      final int _cursorIndexOfMMSport = CursorUtil.getColumnIndexOrThrow(_cursor, "mms_port");
      final int _cursorIndexOfNumeric = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfRoamingProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "roaming_protocol");
      final int _cursorIndexOfMVNOType = CursorUtil.getColumnIndexOrThrow(_cursor, "mvno_type");
      final int _cursorIndexOfMVNOMatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "mvno_match_data");
      final int _cursorIndexOfSubscriptionID = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_id");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
      final int _cursorIndexOfBearerBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer_bitmask");
      final int _cursorIndexOfNetworkTypeBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type_bitmask");
      final int _cursorIndexOfCarrierID = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier_id");
      final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
      final int _cursorIndexOfCarrierEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier_enabled");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAPN = CursorUtil.getColumnIndexOrThrow(_cursor, "apn");
      final int _cursorIndexOfMCC = CursorUtil.getColumnIndexOrThrow(_cursor, "mcc");
      final int _cursorIndexOfMNC = CursorUtil.getColumnIndexOrThrow(_cursor, "mnc");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      // The list is pre-sized to the cursor's row count, so adding the mapped rows does not grow
      // it.
      final List<APNConfigData> _result = new ArrayList<APNConfigData>(_cursor.getCount());
      // moveToNext, starting before the first row, visits each result row once. Each row becomes a
      // new entity built exactly as in the single-row lookups.
      while (_cursor.moveToNext()) {
        final APNConfigData _item_1;
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAPN;
        _tmpAPN = _cursor.getString(_cursorIndexOfAPN);
        final String _tmpMCC;
        _tmpMCC = _cursor.getString(_cursorIndexOfMCC);
        final String _tmpMNC;
        _tmpMNC = _cursor.getString(_cursorIndexOfMNC);
        final String _tmpPort;
        _tmpPort = _cursor.getString(_cursorIndexOfPort);
        _item_1 = new APNConfigData(_tmpName,_tmpAPN,_tmpMCC,_tmpMNC,_tmpPort);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _item_1.setId(_tmpId);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _item_1.setRowId(_tmpRowId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _item_1.setState(_tmpState);
        final Boolean _tmpPreferred;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPreferred)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPreferred);
        }
        if (_tmp == null) {
          _tmpPreferred = null;
        } else {
          _tmpPreferred = _tmp != 0;
        }
        _item_1.setPreferred(_tmpPreferred);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _item_1.setType(_tmpType);
        final String _tmpProxy;
        _tmpProxy = _cursor.getString(_cursorIndexOfProxy);
        _item_1.setProxy(_tmpProxy);
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _item_1.setUser(_tmpUser);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _item_1.setPassword(_tmpPassword);
        final String _tmpServer;
        _tmpServer = _cursor.getString(_cursorIndexOfServer);
        _item_1.setServer(_tmpServer);
        final Integer _tmpAuthType;
        if (_cursor.isNull(_cursorIndexOfAuthType)) {
          _tmpAuthType = null;
        } else {
          _tmpAuthType = _cursor.getInt(_cursorIndexOfAuthType);
        }
        _item_1.setAuthType(_tmpAuthType);
        final String _tmpMMSC;
        _tmpMMSC = _cursor.getString(_cursorIndexOfMMSC);
        _item_1.setMMSC(_tmpMMSC);
        final String _tmpMMSProxy;
        _tmpMMSProxy = _cursor.getString(_cursorIndexOfMMSProxy);
        _item_1.setMMSProxy(_tmpMMSProxy);
        final String _tmpMMSport;
        _tmpMMSport = _cursor.getString(_cursorIndexOfMMSport);
        _item_1.setMMSport(_tmpMMSport);
        final String _tmpNumeric;
        _tmpNumeric = _cursor.getString(_cursorIndexOfNumeric);
        _item_1.setNumeric(_tmpNumeric);
        final String _tmpProtocol;
        _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
        _item_1.setProtocol(_tmpProtocol);
        final String _tmpRoamingProtocol;
        _tmpRoamingProtocol = _cursor.getString(_cursorIndexOfRoamingProtocol);
        _item_1.setRoamingProtocol(_tmpRoamingProtocol);
        final String _tmpMVNOType;
        _tmpMVNOType = _cursor.getString(_cursorIndexOfMVNOType);
        _item_1.setMVNOType(_tmpMVNOType);
        final String _tmpMVNOMatchData;
        _tmpMVNOMatchData = _cursor.getString(_cursorIndexOfMVNOMatchData);
        _item_1.setMVNOMatchData(_tmpMVNOMatchData);
        final Long _tmpSubscriptionID;
        if (_cursor.isNull(_cursorIndexOfSubscriptionID)) {
          _tmpSubscriptionID = null;
        } else {
          _tmpSubscriptionID = _cursor.getLong(_cursorIndexOfSubscriptionID);
        }
        _item_1.setSubscriptionID(_tmpSubscriptionID);
        final Integer _tmpBearer;
        if (_cursor.isNull(_cursorIndexOfBearer)) {
          _tmpBearer = null;
        } else {
          _tmpBearer = _cursor.getInt(_cursorIndexOfBearer);
        }
        _item_1.setBearer(_tmpBearer);
        final Integer _tmpBearerBitmask;
        if (_cursor.isNull(_cursorIndexOfBearerBitmask)) {
          _tmpBearerBitmask = null;
        } else {
          _tmpBearerBitmask = _cursor.getInt(_cursorIndexOfBearerBitmask);
        }
        _item_1.setBearerBitmask(_tmpBearerBitmask);
        final Integer _tmpNetworkTypeBitmask;
        if (_cursor.isNull(_cursorIndexOfNetworkTypeBitmask)) {
          _tmpNetworkTypeBitmask = null;
        } else {
          _tmpNetworkTypeBitmask = _cursor.getInt(_cursorIndexOfNetworkTypeBitmask);
        }
        _item_1.setNetworkTypeBitmask(_tmpNetworkTypeBitmask);
        final String _tmpCarrierID;
        _tmpCarrierID = _cursor.getString(_cursorIndexOfCarrierID);
        _item_1.setCarrierID(_tmpCarrierID);
        final Boolean _tmpCurrent;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCurrent)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCurrent);
        }
        if (_tmp_1 == null) {
          _tmpCurrent = null;
        } else {
          _tmpCurrent = _tmp_1 != 0;
        }
        _item_1.setCurrent(_tmpCurrent);
        final Boolean _tmpCarrierEnabled;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCarrierEnabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfCarrierEnabled);
        }
        if (_tmp_2 == null) {
          _tmpCarrierEnabled = null;
        } else {
          _tmpCarrierEnabled = _tmp_2 != 0;
        }
        _item_1.setCarrierEnabled(_tmpCarrierEnabled);
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public APNConfigData getPreferred() {
    final String _sql = "SELECT * FROM apn_config WHERE preferred = 1 LIMIT 1";
    // The SQL is fixed, so the pooled query is taken with zero arguments and nothing is bound.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfRowId = CursorUtil.getColumnIndexOrThrow(_cursor, "row_id");
      final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "state");
      final int _cursorIndexOfPreferred = CursorUtil.getColumnIndexOrThrow(_cursor, "preferred");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "proxy");
      final int _cursorIndexOfUser = CursorUtil.getColumnIndexOrThrow(_cursor, "user");
      final int _cursorIndexOfPassword = CursorUtil.getColumnIndexOrThrow(_cursor, "password");
      final int _cursorIndexOfServer = CursorUtil.getColumnIndexOrThrow(_cursor, "server");
      final int _cursorIndexOfAuthType = CursorUtil.getColumnIndexOrThrow(_cursor, "authtype");
      final int _cursorIndexOfMMSC = CursorUtil.getColumnIndexOrThrow(_cursor, "mmsc");
      final int _cursorIndexOfMMSProxy = CursorUtil.getColumnIndexOrThrow(_cursor, "mms_proxy");
      final int _cursorIndexOfMMSport = CursorUtil.getColumnIndexOrThrow(_cursor, "mms_port");
      final int _cursorIndexOfNumeric = CursorUtil.getColumnIndexOrThrow(_cursor, "numeric");
      final int _cursorIndexOfProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "protocol");
      final int _cursorIndexOfRoamingProtocol = CursorUtil.getColumnIndexOrThrow(_cursor, "roaming_protocol");
      final int _cursorIndexOfMVNOType = CursorUtil.getColumnIndexOrThrow(_cursor, "mvno_type");
      final int _cursorIndexOfMVNOMatchData = CursorUtil.getColumnIndexOrThrow(_cursor, "mvno_match_data");
      final int _cursorIndexOfSubscriptionID = CursorUtil.getColumnIndexOrThrow(_cursor, "sub_id");
      final int _cursorIndexOfBearer = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer");
      final int _cursorIndexOfBearerBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "bearer_bitmask");
      final int _cursorIndexOfNetworkTypeBitmask = CursorUtil.getColumnIndexOrThrow(_cursor, "network_type_bitmask");
      final int _cursorIndexOfCarrierID = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier_id");
      final int _cursorIndexOfCurrent = CursorUtil.getColumnIndexOrThrow(_cursor, "current");
      final int _cursorIndexOfCarrierEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "carrier_enabled");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfAPN = CursorUtil.getColumnIndexOrThrow(_cursor, "apn");
      final int _cursorIndexOfMCC = CursorUtil.getColumnIndexOrThrow(_cursor, "mcc");
      final int _cursorIndexOfMNC = CursorUtil.getColumnIndexOrThrow(_cursor, "mnc");
      final int _cursorIndexOfPort = CursorUtil.getColumnIndexOrThrow(_cursor, "port");
      final APNConfigData _result;
      if (_cursor.moveToFirst()) {
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        final String _tmpAPN;
        _tmpAPN = _cursor.getString(_cursorIndexOfAPN);
        final String _tmpMCC;
        _tmpMCC = _cursor.getString(_cursorIndexOfMCC);
        final String _tmpMNC;
        _tmpMNC = _cursor.getString(_cursorIndexOfMNC);
        final String _tmpPort;
        _tmpPort = _cursor.getString(_cursorIndexOfPort);
        _result = new APNConfigData(_tmpName,_tmpAPN,_tmpMCC,_tmpMNC,_tmpPort);
        final int _tmpId;
        _tmpId = _cursor.getInt(_cursorIndexOfId);
        _result.setId(_tmpId);
        final int _tmpRowId;
        _tmpRowId = _cursor.getInt(_cursorIndexOfRowId);
        _result.setRowId(_tmpRowId);
        final int _tmpState;
        _tmpState = _cursor.getInt(_cursorIndexOfState);
        _result.setState(_tmpState);
        final Boolean _tmpPreferred;
        final Integer _tmp;
        if (_cursor.isNull(_cursorIndexOfPreferred)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(_cursorIndexOfPreferred);
        }
        if (_tmp == null) {
          _tmpPreferred = null;
        } else {
          _tmpPreferred = _tmp != 0;
        }
        _result.setPreferred(_tmpPreferred);
        final String _tmpType;
        _tmpType = _cursor.getString(_cursorIndexOfType);
        _result.setType(_tmpType);
        final String _tmpProxy;
        _tmpProxy = _cursor.getString(_cursorIndexOfProxy);
        _result.setProxy(_tmpProxy);
        final String _tmpUser;
        _tmpUser = _cursor.getString(_cursorIndexOfUser);
        _result.setUser(_tmpUser);
        final String _tmpPassword;
        _tmpPassword = _cursor.getString(_cursorIndexOfPassword);
        _result.setPassword(_tmpPassword);
        final String _tmpServer;
        _tmpServer = _cursor.getString(_cursorIndexOfServer);
        _result.setServer(_tmpServer);
        final Integer _tmpAuthType;
        if (_cursor.isNull(_cursorIndexOfAuthType)) {
          _tmpAuthType = null;
        } else {
          _tmpAuthType = _cursor.getInt(_cursorIndexOfAuthType);
        }
        _result.setAuthType(_tmpAuthType);
        final String _tmpMMSC;
        _tmpMMSC = _cursor.getString(_cursorIndexOfMMSC);
        _result.setMMSC(_tmpMMSC);
        final String _tmpMMSProxy;
        _tmpMMSProxy = _cursor.getString(_cursorIndexOfMMSProxy);
        _result.setMMSProxy(_tmpMMSProxy);
        final String _tmpMMSport;
        _tmpMMSport = _cursor.getString(_cursorIndexOfMMSport);
        _result.setMMSport(_tmpMMSport);
        final String _tmpNumeric;
        _tmpNumeric = _cursor.getString(_cursorIndexOfNumeric);
        _result.setNumeric(_tmpNumeric);
        final String _tmpProtocol;
        _tmpProtocol = _cursor.getString(_cursorIndexOfProtocol);
        _result.setProtocol(_tmpProtocol);
        final String _tmpRoamingProtocol;
        _tmpRoamingProtocol = _cursor.getString(_cursorIndexOfRoamingProtocol);
        _result.setRoamingProtocol(_tmpRoamingProtocol);
        final String _tmpMVNOType;
        _tmpMVNOType = _cursor.getString(_cursorIndexOfMVNOType);
        _result.setMVNOType(_tmpMVNOType);
        final String _tmpMVNOMatchData;
        _tmpMVNOMatchData = _cursor.getString(_cursorIndexOfMVNOMatchData);
        _result.setMVNOMatchData(_tmpMVNOMatchData);
        final Long _tmpSubscriptionID;
        if (_cursor.isNull(_cursorIndexOfSubscriptionID)) {
          _tmpSubscriptionID = null;
        } else {
          _tmpSubscriptionID = _cursor.getLong(_cursorIndexOfSubscriptionID);
        }
        _result.setSubscriptionID(_tmpSubscriptionID);
        final Integer _tmpBearer;
        if (_cursor.isNull(_cursorIndexOfBearer)) {
          _tmpBearer = null;
        } else {
          _tmpBearer = _cursor.getInt(_cursorIndexOfBearer);
        }
        _result.setBearer(_tmpBearer);
        final Integer _tmpBearerBitmask;
        if (_cursor.isNull(_cursorIndexOfBearerBitmask)) {
          _tmpBearerBitmask = null;
        } else {
          _tmpBearerBitmask = _cursor.getInt(_cursorIndexOfBearerBitmask);
        }
        _result.setBearerBitmask(_tmpBearerBitmask);
        final Integer _tmpNetworkTypeBitmask;
        if (_cursor.isNull(_cursorIndexOfNetworkTypeBitmask)) {
          _tmpNetworkTypeBitmask = null;
        } else {
          _tmpNetworkTypeBitmask = _cursor.getInt(_cursorIndexOfNetworkTypeBitmask);
        }
        _result.setNetworkTypeBitmask(_tmpNetworkTypeBitmask);
        final String _tmpCarrierID;
        _tmpCarrierID = _cursor.getString(_cursorIndexOfCarrierID);
        _result.setCarrierID(_tmpCarrierID);
        final Boolean _tmpCurrent;
        final Integer _tmp_1;
        if (_cursor.isNull(_cursorIndexOfCurrent)) {
          _tmp_1 = null;
        } else {
          _tmp_1 = _cursor.getInt(_cursorIndexOfCurrent);
        }
        if (_tmp_1 == null) {
          _tmpCurrent = null;
        } else {
          _tmpCurrent = _tmp_1 != 0;
        }
        _result.setCurrent(_tmpCurrent);
        final Boolean _tmpCarrierEnabled;
        final Integer _tmp_2;
        if (_cursor.isNull(_cursorIndexOfCarrierEnabled)) {
          _tmp_2 = null;
        } else {
          _tmp_2 = _cursor.getInt(_cursorIndexOfCarrierEnabled);
        }
        if (_tmp_2 == null) {
          _tmpCarrierEnabled = null;
        } else {
          _tmpCarrierEnabled = _tmp_2 != 0;
        }
        _result.setCarrierEnabled(_tmpCarrierEnabled);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }
}
