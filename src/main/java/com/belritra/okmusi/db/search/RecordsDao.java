/*
 * Keeps short keyword lists in one SQLite table through a process-wide singleton. Every write
 * first looks the keyword up by keyword and kind, then updates that row or inserts a new one, and
 * then stamps its time with an SQL expression. Reads list a kind by that time, newest first.
 * Writes and reads share the instance's monitor. Change listeners are called afterwards, outside
 * the monitor, on the writing thread, and are given the kind that changed.
 */
package com.belritra.okmusi.db.search;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritra.okmusi.entity.RecordBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The records table: keywords saved per kind (the username column: "search", "site", "email",
 * "home_search", and the counters of the download limit and trials, whose value sits in img_url).
 * A keyword is kept once per kind: saving it again updates it and makes it the newest. Listeners
 * hear the kind of every change.
 */
public class RecordsDao {

    /**
     * Created lazily by getInstance and never reset, so it lives as long as the process.
     */
    private static RecordsDao mInstance;

    private static final String TABLE = "records";
    /**
     * SQL expression for the local time with fractional seconds, so two saves within the same
     * second still sort apart. Exact ties fall back to _id in the queries.
     */
    private static final String NOW = "strftime('%Y-%m-%d %H:%M:%f','now','localtime')";

    private final RecordSQLiteOpenHelper mHelper;

    private final List<NotifyDataChanged> mListeners = new ArrayList<>();

    private RecordsDao(Context context) {
        // Keeping the application context means the singleton never holds on to whichever activity
        // or service first asked for it.
        mHelper = new RecordSQLiteOpenHelper(context.getApplicationContext());
    }

    /**
     * The one instance, whatever kind of record is asked for.
     */
    public static synchronized RecordsDao getInstance(Context context, String name) {
        // The name argument is ignored, and only the first caller's context is used.
        if (mInstance == null) {
            mInstance = new RecordsDao(context);
        }
        return mInstance;
    }

    public void addRecords(String keyword, String imgUrl, String url, String username) {
        ContentValues values = new ContentValues();
        values.put("img_url", imgUrl);
        values.put("url", url);
        save(keyword, username, values);
    }

    /**
     * Like addRecords, with the second word kept in otherWord.
     */
    public void addOrRecords(String keyword, String imgUrl, String url, String otherWord, String username) {
        ContentValues values = new ContentValues();
        values.put("img_url", imgUrl);
        values.put("url", url);
        values.put("otherWord", otherWord);
        save(keyword, username, values);
    }

    /**
     * Saves the keyword of that kind with its value in url.
     */
    public void addOrRecords(String keyword, String url, String username) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        save(keyword, username, values);
    }

    /**
     * Both the lookup and the write run under the instance monitor, so two saves of the same
     * keyword in this process cannot both insert. getRecordId is synchronized on the same object,
     * and the lock is reentrant.
     */
    private void save(String keyword, String username, ContentValues values) {
        synchronized (this) {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            int id = getRecordId(keyword, username);
            if (id != -1) {
                // Only the columns in values change, so a save through the three-argument
                // addOrRecords leaves img_url and otherWord as they were. Keyword and username are
                // already right on the found row.
                db.update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
                // ContentValues cannot carry an SQL expression, so the time is set by a second
                // statement. This stamp is what moves an updated keyword to the top of the lists.
                db.execSQL("update " + TABLE + " set time = " + NOW + " where _id = ?", new Object[]{id});
            } else {
                values.put("keyword", keyword);
                values.put("username", username);
                // insert returns -1 when it fails. The time update that follows then matches no
                // row.
                long rowId = db.insert(TABLE, null, values);
                db.execSQL("update " + TABLE + " set time = " + NOW + " where _id = ?", new Object[]{rowId});
            }
        }
        // Called after the lock is released, so listener code never runs while holding the DAO's
        // monitor.
        notifyDataChanged(username);
    }

    /**
     * All records of the kind, newest first.
     */
    public List<RecordBean> getRecordsList(String username) {
        // The _id tiebreak keeps the order stable when two rows carry the same time.
        return query("select keyword, img_url, url, otherWord from " + TABLE
                + " where username = ? order by time desc, _id desc", new String[]{username});
    }

    /**
     * The newest number records of the kind.
     */
    public List<RecordBean> getRecordsByNumber(String username, int number) {
        return query("select keyword, img_url, url, otherWord from " + TABLE
                + " where username = ? order by time desc, _id desc limit ?", new String[]{username, String.valueOf(number)});
    }

    private synchronized List<RecordBean> query(String sql, String[] args) {
        List<RecordBean> list = new ArrayList<>();
        Cursor cursor = mHelper.getReadableDatabase().rawQuery(sql, args);
        while (cursor.moveToNext()) {
            // The indexes follow the select list: 0 keyword, 1 img_url, 2 url, 3 otherWord.
            // Changing the select means changing these.
            RecordBean bean = new RecordBean(cursor.getString(0), cursor.getString(1), cursor.getString(2));
            bean.setOtherWord(cursor.getString(3));
            list.add(bean);
        }
        cursor.close();
        return list;
    }

    /**
     * The id of the keyword's record of that kind, or -1 when there is none.
     */
    public synchronized int getRecordId(String keyword, String username) {
        int id = -1;
        Cursor cursor = mHelper.getReadableDatabase().rawQuery("select _id from " + TABLE
                + " where keyword = ? and username = ?", new String[]{keyword, username});
        // Only the first match is read. save keeps one row per keyword and kind, so there is at
        // most one when all writes go through this class.
        if (cursor.moveToFirst()) {
            id = cursor.getInt(0);
        }
        cursor.close();
        return id;
    }

    public void deleteRecord(int id) {
        String username = null;
        synchronized (this) {
            SQLiteDatabase db = mHelper.getWritableDatabase();
            // The kind is read before the row is deleted so listeners can be told which list
            // changed. When the id is unknown, username stays null and listeners receive null.
            Cursor cursor = db.rawQuery("select username from " + TABLE + " where _id = ?", new String[]{String.valueOf(id)});
            if (cursor.moveToFirst()) {
                username = cursor.getString(0);
            }
            cursor.close();
            db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        }
        notifyDataChanged(username);
    }

    public void deleteRecord(String username, String keyword) {
        synchronized (this) {
            mHelper.getWritableDatabase().delete(TABLE, "username = ? and keyword = ?", new String[]{username, keyword});
        }
        // Listeners are told even when no row matched.
        notifyDataChanged(username);
    }

    public void deleteUsernameAllRecords(String username) {
        synchronized (this) {
            mHelper.getWritableDatabase().delete(TABLE, "username = ?", new String[]{username});
        }
        notifyDataChanged(username);
    }

    public synchronized void setNotifyDataChanged(NotifyDataChanged listener) {
        // Null and an already registered listener are ignored, so registering twice still gives
        // one callback per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public synchronized void removeNotifyDataChanged(NotifyDataChanged listener) {
        mListeners.remove(listener);
    }

    private void notifyDataChanged(String username) {
        List<NotifyDataChanged> listeners;
        synchronized (this) {
            // Iterating over a copy lets a listener add or remove itself during the callback
            // without a concurrent modification error, and the callbacks run outside the lock.
            listeners = new ArrayList<>(mListeners);
        }
        for (NotifyDataChanged listener : listeners) {
            listener.notifyDataChanged(username);
        }
    }

    public interface NotifyDataChanged {
        /**
         * Records of kind username changed.
         */
        void notifyDataChanged(String username);
    }
}
