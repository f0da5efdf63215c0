/*
 * Opens the search-history database, whose file name FileUtils derives from the context and
 * DB_NAME. Its records table holds an autoincrement id, several text fields and a time that
 * defaults to local time at insert. A fresh database gets otherWord in the create statement, while
 * a version 1 database gets it on upgrade.
 */
package com.belritra.okmusi.db.search;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belritra.filemanager.utils.FileUtils;
import com.brimevia.lib.utils.db.DataBaseUtils;

public class RecordSQLiteOpenHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = ".search_history.db";
    private static final int DB_VERSION = 2;
    private static final String ALTER_COLUMN = "alter table records add otherWord TEXT";

    public RecordSQLiteOpenHelper(Context context) {
        super(context, FileUtils.getDatabaseName(context, DB_NAME), null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS records (_id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, keyword TEXT,otherWord TEXT,img_url TEXT,url TEXT, time NOT NULL DEFAULT (datetime('now','localtime')));");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == 2) {
            addColumnOtherWord(db);
        }
    }

    private void addColumnOtherWord(SQLiteDatabase db) {
        // Checking first keeps the alter from failing with a duplicate-column error when the
        // column is already there.
        if (!DataBaseUtils.isColumnExists(db, "records", "otherWord")) {
            db.execSQL(RecordSQLiteOpenHelper.ALTER_COLUMN);
        }
    }
}
