/*
 * Runs each SQL statement in the given order on the database; an empty list executes nothing.
 */
package dalladex.lib;

import androidx.sqlite.db.SupportSQLiteDatabase;

/**
 * SQL helpers for the migrations.
 */
public final class SqlUtils {

    private SqlUtils() {
    }

    public static void execAllSql(SupportSQLiteDatabase database, String... statements) {
        for (String sql : statements) {
            database.execSQL(sql);
        }
    }
}
