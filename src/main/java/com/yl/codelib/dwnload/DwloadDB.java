/*
 * Keeps one row per download in the download_info table of a SQLite file, found by its gameid, and
 * gives the rest of the package thin wrappers for raw queries, statement execution and a
 * transaction. Other code reads the columns that onCreate defines by position: 1 name, 2 gameid, 5
 * state, 7 filepath, 8 filetype.
 */
package com.yl.codelib.dwnload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.yl.codelib.utils.TextUtil;

public class DwloadDB extends SQLiteOpenHelper {

    public final static String TABLE_NAME = "download_info";

    public DwloadDB(Context context) {
        // Schema version 1; raising it makes onUpgrade drop the table and every stored download
        // record.
        super(context, "yl_pg_download.db", null, 1);
    }


    /**
     * Returns an open cursor, and the caller must close it, as each caller in this package does.
     */
    public Cursor query(String sql, String[] selectionArgs) {
        return getReadableDatabase().rawQuery(sql, selectionArgs);
    }

    public void delete(String tableName, String gameid) {
        String sql = "delete from " + tableName + " where gameid=?";

        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sql, new Object[]{gameid});

    }

    public void deleteAll(String tableName) {

        String sql = "delete from " + tableName;
        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sql);
        // Resetting the table's sqlite_sequence entry makes AUTOINCREMENT ids start again at 1
        // after the table is emptied.
        sql = "update sqlite_sequence set seq=0 where name=?";
        db.execSQL(sql, new Object[]{tableName});
    }


    public void execSQL(String sql, Object[] bindArgs) {

        SQLiteDatabase db = getReadableDatabase();
        db.execSQL(sql, bindArgs);

    }

    public Cursor query_desc() {
        return getReadableDatabase().query("download_info", null, null, null, null, null, "_id desc");
    }

    /**
     * Runs every statement in one transaction: if any execSQL throws, setTransactionSuccessful is
     * skipped and endTransaction rolls back all of them.
     */
    public void shiwuSQL(String[] sql) {
        SQLiteDatabase db = getReadableDatabase();
        db.beginTransaction();
        try {
            int i = 0;

            while (i < sql.length) {
                db.execSQL(sql[i]);

                i++;
            }

            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }


    }

    public String getFilePath(String gameId) {
        String str = null;
        Cursor cursor = query("select * from download_info where gameid = ?", new String[]{gameId});
        if (cursor != null) {
            if (cursor.moveToNext()) { // 没有这条记录时返回 null
                String name = cursor.getString(1);
                String filepath = cursor.getString(7);
                String fileType = cursor.getString(8);
                if (!TextUtil.notNull(fileType))
                    fileType = "apk"; // baseDownload 取不到扩展名时存为 apk

                // The extension is joined with a dot, e.g. filepath "/sdcard/dl/", name "game" and
                // an empty filetype give "/sdcard/dl/game.apk"; filepath must end with its own
                // separator.
                str = filepath + name + "." + fileType;
            }
            cursor.close();
        }
        return str;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        String sql = "CREATE TABLE download_info(_id INTEGER DEFAULT '1' NOT NULL PRIMARY KEY AUTOINCREMENT,name TEXT NOT NULL,"
                + "gameid TEXT NOT NULL,"
                + "type TEXT NOT NULL,"
                + "url TEXT,"
                + "state TEXT,"
                + "jindu TEXT,"
                + "filepath TEXT NOT NULL,"
                + "filetype TEXT,"
                + "iconurl TEXT,"
                + "downloadtype TEXT,"
                + "packagename TEXT,"
                + "popuptype TEXT,"
                + "popupText TEXT,"
                + "apkpathtype TEXT,"
                + "appsize TEXT)";
        db.execSQL(sql);

    }

    /**
     * 删除旧表后重新建表
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS download_info");
        onCreate(db);
    }

}
