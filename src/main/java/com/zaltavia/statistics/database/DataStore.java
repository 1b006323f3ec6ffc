/*
 * Owns the single database connection and creates the four record tables. The record classes read
 * and write through it. insert is the one place that also drives timeouts: after each stored row
 * it tells the table's listener, registered through registerTimeoutListener, how old the oldest
 * row is. Transactions are exposed as begin, mark successful and end, and must be called in that
 * order.
 */
package com.zaltavia.statistics.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zaltavia.statistics.core.record.BaseRecord;
import com.zaltavia.statistics.core.timer.TimeoutListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Process singleton over the SDK's SQLite database. One SQLiteDatabase serves every thread; its
 * own locking keeps the handler thread, the refresh thread and a crashing thread apart. Each table
 * has an AUTOINCREMENT _id, so an uploaded id is never reused, its own columns with "time" in
 * wall-clock milliseconds, and the common record columns of BaseRecord.appendTableSchema.
 */
public class DataStore {
    /**
     * volatile lets the unlocked first check in getInstance see a fully built instance.
     */
    private static volatile DataStore instance;

    private final SQLiteDatabase database;
    /**
     * Each table has one listener, and a second registration for the same table replaces the
     * first; the concurrent map lets registration and inserts happen on different threads without
     * a lock.
     */
    private final Map<String, TimeoutListener> timeoutListeners = new ConcurrentHashMap<String, TimeoutListener>();

    private DataStore(Context context) {
        database = new DatabaseHelper(context).getWritableDatabase();
    }

    public static DataStore getInstance(Context context) {
        if (instance == null) {
            synchronized (DataStore.class) {
                if (instance == null) {
                    // The application context is kept instead of the caller's, so the singleton
                    // holds no activity.
                    instance = new DataStore(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * After a row is stored, the table's timeout listener, if any, is told how many seconds the
     * oldest row of that table has waited.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        long id = database.insert(table, nullColumnHack, values);
        TimeoutListener listener = timeoutListeners.get(table);
        // SQLiteDatabase.insert returns -1 on failure, so a failed insert reaches no listener.
        if (id != -1 && listener != null) {
            // MIN(time) is the oldest row's time in wall-clock milliseconds, and the table cannot
            // be empty here because a row was just inserted. Example: if the oldest row is 90,500
            // ms old, the listener gets onTimeout(90), because the division drops the fraction.
            long oldest = DatabaseUtils.longForQuery(database, "SELECT MIN(time) FROM " + table, null);
            listener.onTimeout((System.currentTimeMillis() - oldest) / 1000);
        }
        return id;
    }

    public Cursor query(String table, String[] columns, String selection, String[] selectionArgs,
                        String groupBy, String having, String orderBy) {
        return database.query(table, columns, selection, selectionArgs, groupBy, having, orderBy);
    }

    public Cursor rawQuery(String sql, String[] selectionArgs) {
        return database.rawQuery(sql, selectionArgs);
    }

    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return database.update(table, values, whereClause, whereArgs);
    }

    public int delete(String table, String whereClause, String[] whereArgs) {
        return database.delete(table, whereClause, whereArgs);
    }

    public void beginTransaction() {
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    /**
     * Without setTransactionSuccessful before it, this rolls back every change made since
     * beginTransaction.
     */
    public void endTransaction() {
        database.endTransaction();
    }

    public void registerTimeoutListener(String table, TimeoutListener listener) {
        timeoutListeners.put(table, listener);
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // Version 1; raising it runs onUpgrade, which throws away all stored rows.
            super(context, "zaltavia_statistics.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            createTable(db, "session", "session_id TEXT NOT NULL,last_quit_time INTEGER,"
                    + "duration INTEGER DEFAULT 0,has_uploaded INTEGER NOT NULL DEFAULT 0,state INTEGER,status INTEGER,");
            createTable(db, "activity", "session_id TEXT,name TEXT NOT NULL,referrer_page TEXT,"
                    + "status INTEGER,duration INTEGER NOT NULL DEFAULT 0,");
            createTable(db, "app_event", "session_id TEXT,event_name TEXT NOT NULL,label TEXT,params TEXT,");
            createTable(db, "error_report", "message TEXT,hash TEXT,type INTEGER,");
        }

        /**
         * The time column and the common columns are added to the table's own columns.
         */
        private void createTable(SQLiteDatabase db, String table, String columns) {
            // Each columns string ends with a comma so that the time column can follow, and
            // appendTableSchema must add the remaining columns and the closing parenthesis. For
            // error_report the text so far is "CREATE TABLE error_report (_id INTEGER PRIMARY KEY
            // AUTOINCREMENT,message TEXT,hash TEXT,type INTEGER,time INTEGER NOT NULL,".
            StringBuilder sql = new StringBuilder("CREATE TABLE ").append(table)
                    .append(" (_id INTEGER PRIMARY KEY AUTOINCREMENT,").append(columns)
                    .append("time INTEGER NOT NULL,");
            BaseRecord.appendTableSchema(sql);
            db.execSQL(sql.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Every table is dropped, unsent rows included, and then rebuilt with the current
            // schema.
            for (String table : new String[]{"session", "activity", "app_event", "error_report"}) {
                db.execSQL("DROP TABLE IF EXISTS " + table);
            }
            onCreate(db);
        }
    }
}
