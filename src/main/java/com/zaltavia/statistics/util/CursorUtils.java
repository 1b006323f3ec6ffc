/*
 * Cursor helpers and small queries over the DataStore singleton or a given SQLiteDatabase. The
 * "latest row" of a table is read as the row with the highest _id, using ORDER BY _id DESC LIMIT
 * 1. The two session queries return a cursor already moved to its first row, and the caller must
 * close it; when there is no row they throw SessionNotFoundException instead. Update and delete by
 * _id catch and print their own failures.
 */
package com.zaltavia.statistics.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.zaltavia.statistics.database.DataStore;
import com.zaltavia.statistics.exception.SessionNotFoundException;

public class CursorUtils {

	/**
	 * Null-safe close, so finally blocks can call it whether or not the query produced a cursor.
	 */
	public static void closeCursor(Cursor cursor) {
        if (CommonUtils.isNotNull(cursor)) {
            cursor.close();
        }	    
	}

	/**
	 * Queries every column of the content URI with no selection or sort order. The caller owns the
	 * returned cursor, which may be null.
	 */
	public static Cursor queryUri(String uriStr, Context context) {
		Uri uri = Uri.parse(uriStr);
		Cursor cursor = context.getContentResolver().query(uri, null, null,null,null);

		return cursor;
	}

	public static String getStringColumn(Cursor cursor, String columnName) {
		return cursor.getString(getColumnIndex(cursor, columnName));
	}


	public static  int getIntColumn(Cursor cursor, String columnName) {
		return cursor.getInt(getColumnIndex(cursor, columnName));
	}

	public static long getLongColumn(Cursor cursor, String columnName) {
		return cursor.getLong(getColumnIndex(cursor, columnName));
	}

	/**
	 * 获取Cursor中某一列的index
	 * @param cursor
	 * @param columnName
	 * @return
	 */
	private static int getColumnIndex(Cursor cursor, String columnName) {
		// getColumnIndexOrThrow throws IllegalArgumentException for an unknown column, so the
		// typed getters fail loudly instead of reading index -1.
		return cursor.getColumnIndexOrThrow(columnName);
	}


	public static boolean isCursorNonEmpty(Cursor cursor) {
		if (isCursorEmpty(cursor)) {
			return false;
		}
		return true;
	}


	public static boolean isCursorEmpty(Cursor cursor) {
		// A null cursor counts as empty, so isCursorNonEmpty returns false for it.
		if (CommonUtils.isNull(cursor) || cursor.getCount() == 0) {
			return true;
		}
		return false;
	}

    public static Cursor querySessionRaw(SQLiteDatabase db, String tableName) throws SessionNotFoundException {
        Cursor cursor = null;
        // tableName is concatenated into the SQL text, so it must be a plain table name.
        String sql = " SELECT * FROM " + tableName + "  ORDER BY " + "_id" + " DESC LIMIT 1";
        try{
            cursor = db.rawQuery(sql, null);
            // On success the cursor is returned open; closing it is the caller's job.
            if(CursorUtils.isCursorNonEmpty(cursor)){
                cursor.moveToFirst();
                return cursor;
            }
        }catch(Exception e){
            // A failed query falls through to the same SessionNotFoundException as an empty table,
            // so callers cannot tell the two apart.
            CursorUtils.closeCursor(cursor);
        }
        CursorUtils.closeCursor(cursor);
        throw new SessionNotFoundException(tableName);
    }

    /**
     * Returns the _id of the newest row that matches whereCondition, whose ? placeholders are
     * bound from whereArgs in order. It returns -1 when nothing matches or the query fails, and
     * the cursor is closed in every case.
     */
    public static long queryLatestId(Context context, String tableName, String whereCondition, String[] whereArgs) {
        long id = -1;
        Cursor cursor = null;
        try {
            DataStore dataStore = DataStore.getInstance(context);
            String sql = " SELECT * FROM " + tableName + " WHERE "+ whereCondition +" ORDER BY " +
                         "_id" + " DESC LIMIT 1";
            cursor = dataStore.rawQuery(sql, whereArgs);

            if(CursorUtils.isCursorNonEmpty(cursor)) {
                cursor.moveToFirst();
                id = CursorUtils.getLongColumn(cursor, "_id");
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            CursorUtils.closeCursor(cursor);
        }

        return id;
    }

	public static Cursor querySessionTable(Context context, String tableName) throws SessionNotFoundException {
		Cursor cursor = null;
		DataStore dataStore = DataStore.getInstance(context);
		// Same query as querySessionRaw, but it runs through the DataStore singleton instead of a
		// database that the caller supplies.
		String sql = " SELECT * FROM " + tableName + "  ORDER BY " + "_id" + " DESC LIMIT 1";
		try{
			cursor = dataStore.rawQuery(sql, null);
			if(CursorUtils.isCursorNonEmpty(cursor)){
				cursor.moveToFirst();
				return cursor;
			}
		}catch(Exception e){
			CursorUtils.closeCursor(cursor);
		}
		CursorUtils.closeCursor(cursor);
		throw new SessionNotFoundException(tableName);
	}

	public static void updateById(Context context,String tableName, long id, ContentValues cv){
		try{
			// The id is bound as a string argument; a failure is only printed, so the caller
			// cannot tell whether any row changed.
			String whereCondition = "_id" + " = ?";
			String[] whereArgs ={String.valueOf(id)};
			DataStore dataStore = DataStore.getInstance(context);
			dataStore.update(tableName,cv,whereCondition,whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	public static void deleteById(Context context, String tableName, long id){
		try{
			String whereCondition = "_id" + " = ?";
			String[] whereArgs ={String.valueOf(id)};
			DataStore dataStore = DataStore.getInstance(context);
			dataStore.delete(tableName,whereCondition,whereArgs);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
