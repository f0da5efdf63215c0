package com.belritra.okmusi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.os.Environment;
import android.text.TextUtils;

import com.belritra.filemanager.utils.FileUtils;
import com.belritra.upgrade.LocalFolderUpgrade;
import com.brimevia.lib.log.L;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Wraps the library and location tables on mDb. Every reader joins library to location on
 * locationId, so a library row whose locationId has no location row never appears in any result.
 */
public class DataBaseManager {
    private SQLiteDatabase mDb;

    /**
     * One library row joined with its location. Each query fills only the fields it selects, and
     * the rest keep their Java defaults (0 or null).
     */
    public class LibraryItem {
        public int mFileId;
        public String mShowname;
        public long mFilesize;
        public String mSourceUrl;
        public String mFormat;
        public String mRelativePath;
        public String mCreateDate;
        public String mModifyDate;
        public String mMediaSourceUrl;
        public String mCover;
        public String mDuration;
        public String mVideoUrl;
        public String mRp;
        public String mPath;
        public int mLive;
        public String mRemoteMusicId;
        public int mLocationId;

        public int mLocation;
        public String mQuality;
        public String mVideoQuality;
        public int mState;

        public String mSniffDate;

        public int mBit;
        public long mTimeStamp;

        public String mCheckedType;
        public String mCheckedQuality;

        public String mLocationDir;
        public String meta;
    }

    private int mCurLocationId = -1;
    private String mCurLocation = null;


    public interface VersionAdaptListener {
        void onVersionAdapt();
    }


    /**
     * minusOrPositive 为 true 时查询 medialocation 等于 songsId 的条目，否则查询 medialocation 不等于 songsId 的条目
     * @param minusOrPositive
     * @return
     */
    public  ArrayList<LibraryItem>  getAllLibraryItems(int songsId ,boolean minusOrPositive) {
        ArrayList<LibraryItem> items = new ArrayList<LibraryItem>();
        String sql="";

        if(minusOrPositive) {
             // The alias relativepath holds location path joined with the stored relative path,
             // while rp keeps the raw stored value; both are read back by those names below.
             sql="select fileId, showname, fliesize,state, sourceUrl, format, createDate, modifyDate, mediaSource,coverUrl,videoUrl,duration,relativepath as rp,path, path || relativepath as relativepath , quality as quality, videoQuality as videoQuality,medialocation,checkedType,checkedQuality,location.path as locationDir,timeStamp,bit,meta" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where state = 1 and medialocation = "+String.valueOf(songsId)+" ORDER BY timeStamp"+" desc";

        }else {
             sql="select fileId, showname, fliesize,state, sourceUrl, format, createDate, modifyDate, mediaSource,coverUrl,videoUrl,duration,relativepath as rp,path, path || relativepath as relativepath , quality as quality, videoQuality as videoQuality,medialocation as medialocation,checkedType,checkedQuality,location.path as locationDir,timeStamp,bit,meta" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where state = 1 and medialocation != "+String.valueOf(songsId)+" ORDER BY timeStamp"+" desc";

        }


        Cursor cursor = mDb.rawQuery(sql, null);

        if (cursor.moveToFirst()) {
            do {
                LibraryItem item = new LibraryItem();
                item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
                item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
                item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
                item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                item.mRp = cursor.getString(cursor.getColumnIndex("rp"));
                item.mPath = cursor.getString(cursor.getColumnIndex("path"));
                item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
                item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
                item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
                item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
                item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
                item.mCheckedType = cursor.getString(cursor.getColumnIndex("checkedType"));
                item.mCheckedQuality = cursor.getString(cursor.getColumnIndex("checkedQuality"));
                item.mLocationDir= cursor.getString(cursor.getColumnIndex("locationDir"));
                item.mTimeStamp= cursor.getLong(cursor.getColumnIndex("timeStamp"));
                // In the equality branch every row already has medialocation equal to songsId, so
                // the argument is used instead of reading the column.
                if (minusOrPositive)
                    item.mLocation =songsId;
                else
                    item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                item.mState = cursor.getInt(cursor.getColumnIndex("state"));
                item.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
                item.meta = cursor.getString(cursor.getColumnIndex("meta"));
                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return items;
    }
    /**
     * Gives the items new timeStamp values in list order inside one transaction, so the first item
     * gets the smallest value. Exceptions are printed and swallowed, so the caller cannot tell
     * success from failure.
     */
    public void updateTimeStamp(List<DataBaseManager.LibraryItem> libraryItems, VersionAdaptListener mVersionAdaptListener) {

        try {
            SQLiteStatement sqLiteStatement= mDb.compileStatement("update library set timeStamp "+"= ? where fileId = ?");

            mDb.beginTransaction();
            AtomicInteger atomicInteger = new AtomicInteger();
            for (int i=0;i<libraryItems.size();i++) {
                DataBaseManager.LibraryItem item = libraryItems.get(i);
                int value = atomicInteger.incrementAndGet();
                // 每条记录的时间戳依次加一，保证排序唯一
                long timeStamp= System.currentTimeMillis()+(value);
                L.e("updateTimeStamp", timeStamp+",");
                sqLiteStatement.bindLong(1, timeStamp);
                sqLiteStatement.bindLong(2, item.mFileId);
                sqLiteStatement.executeUpdateDelete();
            }
            mDb.setTransactionSuccessful();
        } catch (Exception e ) {
            e.printStackTrace();
        }finally {
            // The inTransaction check lets endTransaction run only when beginTransaction was
            // reached; if compileStatement throws first there is nothing to end. Without
            // setTransactionSuccessful every update in the batch is rolled back.
            if (mDb != null && mDb.inTransaction()) {
                mDb.endTransaction();
            }
            // The listener is called in the finally block, so it fires whether the updates
            // committed, rolled back or were never attempted.
            if(mVersionAdaptListener!=null)
                mVersionAdaptListener.onVersionAdapt();
        }
    }

    /**
     * Matches the key anywhere in showname; % and _ in the key act as wildcards. Only rows with
     * state 1 and medialocation 1 or 2 are returned.
     */
    public ArrayList<LibraryItem> getAllLocalFiles(String key) {
        ArrayList<LibraryItem> items = new ArrayList<LibraryItem>();

        key = "%" + key + "%";
        Cursor cursor = mDb.rawQuery("select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource,coverUrl,videoUrl,duration, path || relativepath as relativepath , quality as quality, videoQuality as videoQuality , medialocation as medialocation , bit as bit" +
                " from library INNER JOIN location on library.locationId = location.id" +
                " where state = 1 and medialocation between 1 and 2 and showname like ? " +
                " ORDER BY timeStamp" + " desc", new String[] {key});

        if (cursor.moveToFirst()) {
            do {
                LibraryItem item = new LibraryItem();
                item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
                item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
                item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
                item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
                item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
                item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
                item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
                item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
                item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
                item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
                item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
                item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                item.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
                items.add(item);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return items;
    }

    /**
     * Returns null when no row has this fileId. Unlike the list queries it does not filter on
     * state.
     */
    public LibraryItem getLibraryItem(int fileId) {
        LibraryItem item = null;
        Cursor cursor = mDb.rawQuery("select fileId, showname, fliesize, sourceUrl, format,duration, createDate, modifyDate, mediaSource, path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality,state,bit,live" +
                " from library INNER JOIN location on library.locationId = location.id" +
                " where fileId = " + String.valueOf(fileId), null);
        if (cursor.moveToFirst()) {
            item = new LibraryItem();
            item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
            item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
            item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
            item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
            item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
            item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
            item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
            item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
            item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
            item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
            item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
            item.mRemoteMusicId =  cursor.getString(cursor.getColumnIndex("remoteMusicId"));
            item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
            item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
            item.mState = cursor.getInt(cursor.getColumnIndex("state"));
            item.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
            item.mLive = cursor.getInt(cursor.getColumnIndex("live"));
        }
        cursor.close();

        return item;
    }
    /**
     * Each argument passes through String.valueOf, so a null becomes the text "null" and matches
     * only rows whose column holds that text, never a SQL NULL.
     */
    public LibraryItem getLibraryItemBySniff(String mShowname,String mediaSourceUrl,String checkedType,String checkedQuality,String sniffDate) {

        LibraryItem item = null;
        Cursor cursor = mDb.rawQuery("select fileId, showname, fliesize, sourceUrl, format,duration, createDate, modifyDate, mediaSource, path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality,state,bit,live,checkedType,checkedQuality,meta " +
                " from library INNER JOIN location on library.locationId = location.id" +
                " where showname = ? and mediaSource = ?" +
                " and checkedType = ? and checkedQuality = ? and sniffDate = ? ",
                new String[] {String.valueOf(mShowname), String.valueOf(mediaSourceUrl), String.valueOf(checkedType),
                        String.valueOf(checkedQuality), String.valueOf(sniffDate)});
        if (cursor.moveToFirst()) {
            item = new LibraryItem();
            item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
            item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
            item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
            item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
            item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
            item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            item.mState = cursor.getInt(cursor.getColumnIndex("state"));
            item.mBit = cursor.getInt(cursor.getColumnIndex("bit"));
            item.mLive = cursor.getInt(cursor.getColumnIndex("live"));
            item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
            item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
            item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
            item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
            item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
            item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
            item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
            item.mRemoteMusicId =  cursor.getString(cursor.getColumnIndex("remoteMusicId"));
            // Deliberate as written: quality, videoQuality and remoteMusicId were filled from
            // their own columns above and are overwritten here with checkedType, checkedQuality
            // and meta, so the later assignment wins.
            item.mQuality =  cursor.getString(cursor.getColumnIndex("checkedType"));
            item.mVideoQuality = cursor.getString(cursor.getColumnIndex("checkedQuality"));
            item.mRemoteMusicId = cursor.getString(cursor.getColumnIndex("meta"));
            item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
        }
        cursor.close();

        return item;
    }

    /**
     * Counts rows with state 1 at one medialocation value; it reads library only, so no location
     * row is needed.
     */
    public int countLibraryItem( int location) {
        int count = 0;
        Cursor cursor = mDb.rawQuery("select count(fileId) as count from library where state = 1 and medialocation =  " + location , null);
        if (cursor.moveToFirst()) {
            count =  cursor.getInt(cursor.getColumnIndex("count"));
        }
        cursor.close();
        return count;
    }

    /**
     * Only type 1 (matching quality) and type 3 (matching videoQuality) build a query; any other
     * type leaves sql null before rawQuery is called.
     */
    public LibraryItem getLibraryItemBySourceUrlAndQuality(String mediaSourceUrl, String quality, int type , int location) {
        LibraryItem item = null;

        String sql  = null;
        String[] args = new String[] {String.valueOf(mediaSourceUrl), String.valueOf(quality)};

        if(type == 1){
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource = ? and quality = ? and medialocation = " + location + " and state = 1 order by fileId desc";
        }else if(type == 3){
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource = ? and videoQuality = ? and medialocation = " + location + " and state = 1 order by fileId desc";
        }

        Cursor cursor = mDb.rawQuery(sql, args);
        if (cursor.moveToFirst()) {
            item = new LibraryItem();
            item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
            item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
            item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
            item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
            item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
            item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
            item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
            item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
            item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
            item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
            item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
            item.mRemoteMusicId =  cursor.getString(cursor.getColumnIndex("remoteMusicId"));
            item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
            item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
        }
        cursor.close();

        return item;
    }
    /**
     * 根据mediaSource 和格式 查询出库里面的数据
     *
     * @param mediaSourceUrl
     * @param quality 传下载格式
     * @return
     */
    public LibraryItem getLibraryItemBySourceUrlAndQuality(String mediaSourceUrl, String quality, boolean toDownload) {
        LibraryItem item = null;
        // quality is dereferenced here before the isEmpty check below, so a null quality throws
        // here rather than reaching the empty branch.
        boolean isSniffQuality = quality.endsWith("k");
        String location = "= 0";// medialocation：以 k 结尾的音频格式为 1，以 p 结尾的视频格式为 2，其余为 0
        if(!toDownload){
            if(isSniffQuality){
                location = "= 1";
            }else{
                if(quality.endsWith("p")){
                    location = "= 2";
                }else {
                    location = "= 0";
                }
            }
        }
        String sql  = null;
        String[] args;
        // Empty quality, or one ending in neither p nor k, filters on source and medialocation
        // only; p compares videoQuality and k compares quality.
        if (TextUtils.isEmpty(quality)) {
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource like ? and state=1 and medialocation " + location +" order by fileId desc";
            args = new String[] {"%" + mediaSourceUrl};
        } else if (quality.endsWith("p")) {
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource like ? and state=1 and medialocation " + location +" and videoQuality = ? order by fileId desc";
            args = new String[] {"%" + mediaSourceUrl, quality};
        } else if (quality.endsWith("k")) {
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource like ? and state=1 and medialocation " + location +" and quality = ? order by fileId desc";
            args = new String[] {"%" + mediaSourceUrl, quality};
        }else{
            sql = "select fileId, showname, fliesize, sourceUrl, format, createDate, modifyDate, mediaSource," +
                    " path || relativepath as relativepath, medialocation,coverUrl,videoUrl,duration,remoteMusicId,quality,videoQuality" +
                    " from library INNER JOIN location on library.locationId = location.id" +
                    " where mediaSource like ? and state=1 and medialocation " + location +" order by fileId desc";
            args = new String[] {"%" + mediaSourceUrl};
        }

        L.e("getLibraryItemBySourceUrlAndQuality", quality+","+sql);
        Cursor cursor = mDb.rawQuery(sql, args);
        // With "order by fileId desc" only the first row is read, so of several matches the one
        // with the highest fileId is returned; null when nothing matches.
        if (cursor.moveToFirst()) {
            item = new LibraryItem();
            item.mFileId =  cursor.getInt(cursor.getColumnIndex("fileId"));
            item.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
            item.mFilesize = cursor.getLong(cursor.getColumnIndex("fliesize"));
            item.mSourceUrl =  cursor.getString(cursor.getColumnIndex("sourceUrl"));
            item.mFormat = cursor.getString(cursor.getColumnIndex("format"));
            item.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
            item.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            item.mCreateDate = cursor.getString(cursor.getColumnIndex("createDate"));
            item.mModifyDate = cursor.getString(cursor.getColumnIndex("modifyDate"));
            item.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            item.mCover = cursor.getString(cursor.getColumnIndex("coverUrl"));
            item.mDuration = cursor.getString(cursor.getColumnIndex("duration"));
            item.mVideoUrl =  cursor.getString(cursor.getColumnIndex("videoUrl"));
            item.mRemoteMusicId =  cursor.getString(cursor.getColumnIndex("remoteMusicId"));
            item.mQuality =  cursor.getString(cursor.getColumnIndex("quality"));
            item.mVideoQuality = cursor.getString(cursor.getColumnIndex("videoQuality"));
        }
        cursor.close();

        return item;
    }

    /**
     * CurLocationId is stored as text in config and parsed with Integer.valueOf, so a non-numeric
     * value throws. When no row exists, mCurLocationId stays -1, mCurLocation stays unchanged and
     * the cursor is not closed here.
     */
    private void refreshLocationId() {
        Cursor cursor = mDb.rawQuery("select value from config where param = 'CurLocationId'", null);
        if(cursor.moveToFirst()) {
            mCurLocationId = Integer.valueOf(cursor.getString(cursor.getColumnIndex("value")));
            cursor.close();
            refreshLocation();
        }
    }

    private void refreshLocation(){

        // mCurLocationId is an int, so formatting it with %d can only produce a number in the SQL.
        String sql = String.format("select path from location where id = %d", mCurLocationId);
        Cursor cursor = mDb.rawQuery(sql, null);
        if(cursor.moveToFirst()) {
            mCurLocation = cursor.getString(cursor.getColumnIndex("path"));
        }
        cursor.close();
    }

    /**
     * Returns null until refreshLocation has found a matching location row.
     */
    public String getCurlocation(){
        L.e("getCurlocation", mCurLocation + ",");
        return mCurLocation;
    }


    /**
     * Falls back to the LocalFolderUpgrade directory only when isStorageTf returns false and the
     * current location lies under neither external storage nor the data directory. mCurLocation
     * must be set first, or startsWith is called on null.
     */
    public String getBackUpLocation(){
        String directory = mCurLocation;
        if(!FileUtils.isStorageTf(LinkApplication.getApplication())){
            String rootExternal = Environment.getExternalStorageDirectory().getAbsolutePath();
            String rootData = Environment.getDataDirectory().getAbsolutePath();
            if(!directory.startsWith(rootExternal) && !directory.startsWith(rootData) ){
                directory = LocalFolderUpgrade.Instance().getLocalDir();
            }
        }
        return directory;
    }


    /**
     * Inserts dir only when no location row already has that exact path, so a repeated call adds
     * no duplicate. -1 marks "not found", and the newly inserted id is not returned.
     */
    public  void addLocation(String dir){
        int locationId = -1;
        String sql = "select id from location where path = ?";
        Cursor cursor = mDb.rawQuery(sql, new String[] {String.valueOf(dir)});
        if(cursor.moveToFirst()) {
            locationId = cursor.getInt(cursor.getColumnIndex("id"));
        }
        if(locationId == -1){
            ContentValues values = new ContentValues();
            values.put("path", dir);
            mDb.insert("location", null, values);
        }
        cursor.close();


    }
}
