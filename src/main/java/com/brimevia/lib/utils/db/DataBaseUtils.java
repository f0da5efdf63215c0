/*
 * Answers schema questions on an open SQLite database: whether a name exists in the schema, and
 * whether a table has a given column, checked in two ways. Each method runs one raw query and
 * turns the cursor state into a boolean. Any exception gives false, and the cursor is closed in
 * finally whether or not the query succeeded.
 */
package com.brimevia.lib.utils.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.brimevia.lib.log.L;

/**
 *
 * @Describe 数据库表信息操作类
 *
 *
 */
public class DataBaseUtils {

    /**
     * 判断表是否存在
     *
     * @param table_name 表名
     * @return
     */
    public static boolean isTableExists(SQLiteDatabase db, String table_name) {
        boolean isExist = false;
        Cursor cursor = null;
        try {
            // sqlite_master has one row per table, index, view and trigger, so a matching index or
            // view name also returns true.
            String sql = "select * from sqlite_master where name = ?";
            cursor = db.rawQuery(sql, new String[]{table_name});
            // An empty result makes moveToFirst false, so an unknown name returns false.
            if (cursor != null && cursor.moveToFirst()) {
                isExist = true;
            }
        } catch (Exception e) {
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return isExist;
    }


    /**
     * @param tableName  表名
     * @param columnName 字段名
     * @return
     * @Describe 表中字段是否存在
     */
    public static boolean isColumnExists(SQLiteDatabase db, String tableName, String columnName) {
        boolean result = false;

        Cursor cursor = null;
        try {
            // The column check reads the table's result column names and compares each one whole,
            // ignoring case, against columnName.
            String sql = "select * from \"" + tableName.replace("\"", "\"\"") + "\" limit 0";
            cursor = db
                    .rawQuery(sql, null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) {
                result = true;
            }
        } catch (Exception ex) {
            L.e("isColumnExists", "checkColumnExists2..." + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }

    /**
     * @param tableName  表名
     * @param columnName 字段名
     * @return
     * @Describe 表中字段是否存在
     */
    public static boolean isColumnExistsNew(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        boolean result = false;
        try {
            // table_info gives one row per column and no rows for an unknown table, so that case
            // ends as false.
            cursor = db.rawQuery("PRAGMA table_info(" + tableName + ")", null);
            while (cursor.moveToNext()) {
                String name = cursor.getString(cursor.getColumnIndex("name"));
                // equals matches case exactly, so a column stored as Name is not found when asking
                // for name.
                if (name.equals(columnName)) {
                    result = true;
                    break;
                }
            }
        } catch (Exception ex) {
            L.e("isColumnExists", "checkColumnExists..." + ex.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        return result;
    }
}
