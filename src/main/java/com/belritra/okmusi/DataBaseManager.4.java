package com.belritra.okmusi;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import com.belritra.okmusi.entity.RemarkItem;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import java.util.ArrayList;
import java.util.List;

/**
 * Database access layer for the library, remark (playlist) and remark_playlist (playlist entry)
 * tables; all access goes through mDb, and registered RemarkListeners are told about changes after
 * the row is written.
 */
public class DataBaseManager {

    private SQLiteDatabase mDb;

    private ArrayList<RemarkListener> mRemarkListeners=new ArrayList<>();

    public class LibraryItem {
        public int mFileId;
        public int mLive;
        public String mShowname;
        public String mCreateDate;
        public String mCover;
        public String mPath;
        public int mLocation;
        public String mDuration;
        public long mFilesize;
        public int mState;
        public String mFormat;
        public String mQuality;
        public String mCheckedType;
        public String mCheckedQuality;
        public long mTimeStamp;
        public String mModifyDate;
        public String mSniffDate;
        public String mSourceUrl;
        public String mRemoteMusicId;
        public String mRelativePath;
        public int mLocationId;
        public String mLocationDir;
        public String mVideoQuality;
        public String mVideoUrl;
        public String mMediaSourceUrl;
        public int mBit;
        public String meta;
        public String mRp;

    }


    public void renameLibraryItem(int fileId, String showname, String modifyDate,String relativePath,boolean model){
        try {
            ContentValues cv=new ContentValues();
            cv.put("showname", showname);
            cv.put("modifyDate",modifyDate);
            cv.put("relativepath",relativePath);
            String where="fileId = "+fileId;
            mDb.update("library", cv, where, null);
            // The relative path is read back from the database after the update so listeners get
            // the stored value; a missing fileId would throw NullPointerException, which is not
            // caught here.
            LibraryItem libraryItem = getLibraryItem(fileId);
            renameLibraryItemNotify(fileId, showname,modifyDate,libraryItem.mRelativePath,model);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    public void renameRemarkItem(int id,String title){
        try {
            ContentValues cv=new ContentValues();
            // The title is stored escaped, but listeners receive the raw title.
            cv.put("title", StringUtil.sqliteEscape(title));
            String where="id = "+id;
            mDb.update("remark", cv, where, null);
            renameRemarkItemNotify(id,title);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }
    public void updateRemarkItemsCount(Remark remark){
        try {
            ContentValues cv=new ContentValues();
            cv.put("count", remark.getCount());

            String where="id = "+remark.getRemarkId();
            mDb.update("remark", cv, where, null);
            updateRemarkNotify(remark);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateRemarkItemsCount(int remarkId,int count){
        try {
            ContentValues cv=new ContentValues();
            cv.put("count", count);
            String where="id = "+remarkId;
            mDb.update("remark", cv, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateRemarkCover(int id,String cover){
        try {
            ContentValues cv=new ContentValues();
            cv.put("coverUrl", cover);
            String where="id = "+id;
            mDb.update("remark", cv, where, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Detaches every playlist from its remote copy and user, for example after sign-out; local
     * rows stay.
     */
    public void clearAllRemarkRemoteId(){
        try {

            ContentValues values = new ContentValues();
            values.put("remoteRemarkId","");
            values.put("userId","");
            mDb.update("remark", values, null, null);
            L.e("clearAllRemarkRemoteId","clearAllRemarkRemoteId");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void clearAllRemarkItemRemoteId(){
        try {

            ContentValues values = new ContentValues();
            values.put("remoteId","");
            mDb.update("remark_playlist", values, null, null);
            L.e("clearAllRemarkItemRemoteId","clearAllRemarkItemRemoteId");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    public void removeNullIdRemarkAndItems(){
        try {
            // Rows never synced (empty remoteRemarkId) are deleted, except the two built-in lists
            // identified by tag.
            mDb.execSQL("delete from remark where remoteRemarkId = '' and tag not in('My Favorites','Recently Played')");
            mDb.execSQL("delete from remark_playlist where remoteId = ''");
            initRemoteItemIdNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void removeUserRemarkAndItems(String userId){
        try {
            // Entries are deleted per playlist before the playlists themselves, because
            // remark_playlist rows are found through the user's remark ids and would be
            // unreachable afterwards.
            List<Remark> remarks = getAllRemarks4User(userId);
            for(Remark remark : remarks){
                String sql = "delete from remark_playlist where remarkId = "+remark.getRemarkId();
                mDb.execSQL(sql);
            }
            String sql1 = "delete from remark where userId = ?";
            mDb.execSQL(sql1, new Object[]{userId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void removeAllRemarkAndItems( ){
        try {
            // BETWEEN compares titles as strings, so every title sorting from 'My Favorites' up to
            // 'Recently Played' is kept, not only those two; all entries are then deleted
            // regardless of playlist.
            mDb.execSQL("delete from remark where title not between 'My Favorites' and 'Recently Played'");
            L.e("removeAllRemarkAndItems","delete from remark where title not between 'My Favorites' and 'Recently Played'");
            mDb.execSQL("delete from remark_playlist");
            L.e("removeAllRemarkAndItems","delete from remark_playlist");
            initRemoteItemIdNotify();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void removeRemarkAndItems(int remarkId){
        try {
            // Entries with a null remoteId survive this delete even though their playlist row is
            // removed next.
            String sql0 = "delete from remark_playlist where remoteId is not null and remarkId=" + remarkId;
            mDb.execSQL(sql0);
            String sql = "delete from remark where id=" + remarkId;
            mDb.execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeRemarkItems(int remarkId){
        try {
            String sql0 = "delete from remark_playlist where remoteId is not null and remarkId=" + remarkId;
            mDb.execSQL(sql0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * getMyFavorateRemark("") picks the favorites list with no user; if none exists the
     * NullPointerException is caught and nothing is deleted.
     */
    public void removePavorateItems(){
        try {
            String sql0 = "delete from remark_playlist where remoteId is not null and remarkId="+getMyFavorateRemark("").getRemarkId();
            mDb.execSQL(sql0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Returns true when no entry of the playlist still has a null remoteId, including when the
     * playlist has no entries at all.
     */
    public boolean allRemarkItemsHasUpload(int remarkId){
        String rawSql = "select id from remark_playlist where remoteId is null and remarkId = "+remarkId;
        Cursor cursor = mDb.rawQuery(rawSql, null);
        int id = -1;
        if (cursor.moveToFirst()) {
            id = cursor.getInt(cursor.getColumnIndex("id"));
        }
        cursor.close();
        return id == -1;
    }
    public void updateRemarkByRemoteId(int id,String remoteId,String name,String userId,String tag){
        try {
            ContentValues values = new ContentValues();
            values.put("title", StringUtil.sqliteEscape(name));
            values.put("remoteRemarkId",remoteId);
            values.put("userId",userId);
            values.put("tag",tag);
            String whereClause = " id = "+String.valueOf(id);
            int update = mDb.update("remark", values, whereClause, null);
            L.e("updateRemarkByRemoteId",""+update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateRemarkItem(int id,String remoteId,int remarkId,int fileId){
        try {
            ContentValues values = new ContentValues();
            values.put("remoteId",remoteId);
            values.put("remarkId",remarkId);
            values.put("fileId",fileId);
            String whereClause = "id = "+id;
            mDb.update("remark_playlist", values, whereClause, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateRemarkItem(int oldRemarkId,int newRemarkId){
        try {
            ContentValues values = new ContentValues();

            values.put("remarkId",newRemarkId);
            String whereClause = "remarkId = "+oldRemarkId;
            int update = mDb.update("remark_playlist", values, whereClause, null);
            L.e("updateRemarkItem",""+update);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public void updateFavoriteRemarkRemoteId(String remoteId,String userId){
        try {
            ContentValues values = new ContentValues();

            values.put("remoteRemarkId",remoteId);
            values.put("userId",userId);
            mDb.update("remark", values, "tag = 'My Favorites'", null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Negative counts (the -1 failure value) are stored as 0; the favorites list must exist for
     * the given user or the call does nothing.
     */
    public void updateFavorateRemark(String remoteId,String userId){
        try {
            Remark remark = getMyFavorateRemark(userId);
            // Stamps the favorites list with its remote id and user and stores its current entry
            // count in one update.
            int count = countRemarkItems2(remark.getRemarkId());
            if(count <= 0){
                count = 0;
            }
            ContentValues values = new ContentValues();
            values.put("remoteRemarkId",remoteId);
            values.put("userId",userId);
            values.put("count", count);
            String whereClause = "id = "+remark.getRemarkId();
            mDb.update("remark", values, whereClause, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public boolean isFavorateMusic(int fileId) {

        long itemId = -1;
        try {
            String rawSql2 = String.format("select rpl.id as id from remark_playlist rpl inner join remark rk on rk.id = rpl.remarkId" +
                    " where rk.tag = 'My Favorites' and rpl.fileId = %d", fileId);

            // The first matching entry is enough; this cursor is not closed.
            Cursor cursor2 = mDb.rawQuery(rawSql2, null);
            if (cursor2.moveToFirst()) {
                itemId = cursor2.getInt(cursor2.getColumnIndex("id"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemId != -1 ? true : false;
    }

    /**
     * An empty userId matches favorites lists whose userId is '' or NULL; otherwise the user id is
     * bound. Every library row with this source URL is checked and any hit makes the result true.
     */
    public boolean isFavorateMusic(String url,String userId){
        long itemId = -1;
        try {
            List<DataBaseManager.LibraryItem> data = getAllFileIdBySourceUrl(url);
            Cursor cursor = null;
            for (DataBaseManager.LibraryItem li : data) {
                String rawSql = TextUtils.isEmpty(userId)?
                        String.format("select rpl.id as id from remark_playlist rpl inner join remark rk on rk.id = rpl.remarkId where rk.tag = 'My Favorites' and (rk.userId like '' or rk.userId ISNULL) and rpl.fileId = %d", li.mFileId)
                        : String.format("select rpl.id as id from remark_playlist rpl inner join remark rk on rk.id = rpl.remarkId where rk.tag = 'My Favorites' and rk.userId like ? and rpl.fileId = %d", li.mFileId);
                String[] args = TextUtils.isEmpty(userId) ? null : new String[]{userId};
                // Each loop pass opens a new cursor; only the last one is closed below.
                cursor = mDb.rawQuery(rawSql, args);
                if (cursor.moveToFirst()) {
                    itemId = cursor.getInt(cursor.getColumnIndex("id"));
                }
            }
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return itemId != -1 ? true : false;
    }
    public List<RemarkItem> removeFromFavorate(String mediaSource,String userId){
        List<RemarkItem> remarkItems = new ArrayList<>();
        Remark favorateRemark = getMyFavorateRemark(userId);

        // Only entries of the favorites playlist whose library row has exactly this mediaSource
        // are removed; the favorites playlist must exist or getRemarkId throws here, since this
        // method has no try block.
        String rawSql = "select rpl.id,rpl.remoteId,rpl.fileId from remark_playlist rpl inner join library lib on lib.fileId = rpl.fileId where rpl.remarkId = "+favorateRemark.getRemarkId()+" and lib.mediaSource = ?";
        L.e("removeFromFavorate",rawSql);
        Cursor cursor = mDb.rawQuery(rawSql, new String[]{String.valueOf(mediaSource)});
        if (cursor.moveToFirst()) {
            do {
                int id = cursor.getInt(cursor.getColumnIndex("id"));
                String remoteId = cursor.getString(cursor.getColumnIndex("remoteId"));
                int fileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                // The library row is read before the entry is deleted so the returned RemarkItem
                // still carries the song data.
                LibraryItem libraryItem = getLibraryItem(fileId);
                RemarkItem remarkItem = RemarkItem.LibraryItem2RemarkItem(remoteId,favorateRemark.getRemarkId(),favorateRemark.getRemoteId(),libraryItem);
                remarkItem.setRemoteId(remoteId);
                remarkItem.setId(id);
                String sql0 = "delete from remark_playlist where id = "+String.valueOf(id);
                mDb.execSQL(sql0);
                L.e("removeFromFavorate",sql0);

                // The count is recomputed after every single deletion and written back, so the
                // stored count tracks the table even if a later row fails; -1 from the count query
                // leaves it unchanged.
                int count = countRemarkItems2(favorateRemark.getRemarkId());
                if(count != -1){
                    // favorateRemark was already dereferenced above, so the null check below never
                    // changes the outcome.
                    favorateRemark.setCount(count);
                    updateRemarkItemsCount(favorateRemark);
                }
                if(favorateRemark != null){
                    removeRemarkListItemNotify(id,favorateRemark.getRemarkId(),fileId);
                }
                remarkItems.add(remarkItem);
            } while (cursor.moveToNext());
        }
        // The cursor opened above is returned without being closed.
        return remarkItems;

    }
    public List<RemarkItem> getFromFavorate(String mediaSource,String userId){
        List<RemarkItem> remarkItems = new ArrayList<>();
        try {
            Remark favorateRemark = getMyFavorateRemark(userId);

            String rawSql = "select rpl.id,rpl.remoteId,rpl.fileId,lib.mediaSource from remark_playlist rpl inner join library lib on lib.fileId = rpl.fileId where rpl.remarkId = "+favorateRemark.getRemarkId()+" and lib.mediaSource = ?";
            L.e("getFromFavorate",rawSql);
            Cursor cursor = mDb.rawQuery(rawSql, new String[]{String.valueOf(mediaSource)});
            if (cursor.moveToFirst()) {
                do {
                    int id = cursor.getInt(cursor.getColumnIndex("id"));
                    String remoteId = cursor.getString(cursor.getColumnIndex("remoteId"));
                    int fileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                    LibraryItem libraryItem = getLibraryItem(fileId);
                    RemarkItem remarkItem = RemarkItem.LibraryItem2RemarkItem(remoteId,favorateRemark.getRemarkId(),favorateRemark.getRemoteId(),libraryItem);
                    remarkItem.setRemoteId(remoteId);
                    remarkItem.setId(id);
                    remarkItems.add(remarkItem);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return remarkItems;

    }

    /**
     * Returns null when the user has no favorites list; the new item starts with an empty remote
     * id, marking it as not yet uploaded.
     */
    public RemarkItem add2Favorate(int fileId,String userId){
        RemarkItem item = null;
        try {
            Remark favorateRemark = getMyFavorateRemark(userId);
            LibraryItem libraryItem = getLibraryItem(fileId);
            if(favorateRemark != null){
                item = RemarkItem.LibraryItem2RemarkItem("",
                        favorateRemark.getRemarkId(),
                        favorateRemark.getRemoteId(),
                        libraryItem);
                addToRemarkListItem(fileId,favorateRemark.getRemarkId(),item);

                int count = countRemarkItems2(favorateRemark.getRemarkId());
                if(count != -1){
                    favorateRemark.setCount(count);
                    updateRemarkItemsCount(favorateRemark);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Creates the favorites list for this user only when none exists, so repeated calls do not
     * duplicate it.
     */
    public void addFavorate(String userId){
        try {
            Remark favorateRemark = getMyFavorateRemark(userId);
            if(favorateRemark == null){
                addToRemark2("My Favorites","",userId,"My Favorites",1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public Remark getMyFavorateRemark(String userId){
        Remark remark = null;
        try {
            // Same empty-userId rule as isFavorateMusic: blank or NULL userId counts as the
            // signed-out owner; only the first matching row is used and null is returned when none
            // exists.
            String rawSql = TextUtils.isEmpty(userId) ? "select id,remoteRemarkId,title,type from remark where remark.tag = 'My Favorites' and (userId is null or userId like '')" : "select id,remoteRemarkId,title,type from remark where remark.tag = 'My Favorites' and userId = ?";
            String[] args = TextUtils.isEmpty(userId) ? null : new String[]{userId};
            Cursor cursor = mDb.rawQuery(rawSql, args);
            if (cursor.moveToFirst()) {
                remark = new Remark();
                remark.setRemarkId(cursor.getInt(cursor.getColumnIndex("id")));
                remark.setTitle(cursor.getString(cursor.getColumnIndex("title")));
                remark.setType(cursor.getInt(cursor.getColumnIndex("type")));
                remark.setRemoteId(cursor.getString(cursor.getColumnIndex("remoteRemarkId")));
                L.e("getMyFavorateRemark", GsonUtils.jsonToString(remark));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return remark;
    }

    public void updateRemoteId(int id,String remoteId,String userId) {
        try {
            String sql0 = "update remark set remoteRemarkId = ?,userId = ? where id = " + String.valueOf(id);
            mDb.execSQL(sql0, new Object[]{remoteId, userId});
            L.e("updateRemoteId", sql0);
            updateRemoteIdNofify(id,remoteId);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }


    }
    private void updateRemoteIdNofify(int id,String remoteId){
        for(int i=0;i<mRemarkListeners.size();i++){
            mRemarkListeners.get(i).onUpdateRemoteId(id,remoteId);
        }
    }

    public void updateRemoteItemId(int fileId,String mediaSource,int id,int remarkId,String remoteId){
        try {
            // remarkId is concatenated into the SQL while remoteId is bound; both the remote id
            // and the owning playlist of entry id are overwritten.
            String sql0 = "update remark_playlist set remoteId = ?, remarkId = "+remarkId+" where id =" + String.valueOf(id);
            mDb.execSQL(sql0, new Object[]{remoteId});
            L.e("updateRemoteItemId", sql0);
            updateRemoteItemIdNofify(id,remoteId);
            // After the remote id is stored, all entries sharing this media source are redirected
            // to fileId, which may notify listeners a second time.
            updateRemarkPlaylistItem(fileId,mediaSource);

        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    public void updateRemoteMusicId(int fileId,int remarkId,String remoteMusicId,String remoteId,String mediaSource){
        try {
            String sql0 = "update library set remoteMusicId = ? where fileId = " + String.valueOf(fileId);
            L.e("updateRemoteMusicId", sql0);
            mDb.execSQL(sql0, new Object[]{remoteMusicId});
            // The looked-up entry id is narrowed from long to int; the lookup result is used as
            // is, so a not-found value is passed straight on to updateRemoteItemId.
            int remarkItemId = (int) getRemarkItemIdByRemarkId(remarkId,fileId);
            updateRemoteItemId(fileId,mediaSource,remarkItemId,remarkId,remoteId);
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
    }

    // Moves playlist entries of the given media source to newFileId when they relate to oldFileId.
    public boolean updateRemarkPlaylistItemRelation(int oldFileId,int newFileId,String mediaSource){
        String rawSql = "SELECT rpl.id as Id, rpl.remarkId as remarkId, rpl.fileId as fileId, lib.medialocation as medialocation FROM " +
                "remark_playlist rpl INNER JOIN library lib ON lib.fileId = rpl.fileId WHERE lib.mediaSource LIKE '%' || ? || '%'";
        Cursor cursor = mDb.rawQuery(rawSql, new String[]{String.valueOf(mediaSource)});
        List<RemarkItem> datas = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                RemarkItem data = new RemarkItem();
                data.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                data.setRemarkId(cursor.getInt(cursor.getColumnIndex("remarkId")));
                data.setLocation(cursor.getInt(cursor.getColumnIndex("medialocation")));
                data.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
                datas.add(data);
            } while (cursor.moveToNext());
        }
        boolean result = true;
        // Entries are rewritten only when at least one matching entry relates to oldFileId; with
        // no matching rows, or no relation, nothing changes and false is returned.
        if(!datas.isEmpty() && hasRelation(oldFileId,datas)){

            // One compiled statement is rebound per row inside a single transaction, so all
            // entries move to newFileId together or none do.
            SQLiteStatement statement = mDb.compileStatement("UPDATE remark_playlist SET fileId = ? WHERE id = ?");
            mDb.beginTransaction();
            for(RemarkItem data : datas){
                statement.bindLong(1,newFileId);
                statement.bindLong(2,data.getId());
                statement.executeUpdateDelete();
            }
            mDb.setTransactionSuccessful();
            // endTransaction is only reached when no statement threw; an exception from
            // executeUpdateDelete propagates out of this method with the transaction still open
            // and the cursor unclosed.
            if (mDb != null && mDb.inTransaction()){
                mDb.endTransaction();
            }
            // Listeners are notified only after the transaction ends, so they never observe a
            // partially moved set of entries.
            for(RemarkItem data : datas){
                updateRemarkItemNofify(newFileId,data.getRemarkId(),data.getId());
            }
        }else {
            result = false;
        }

        cursor.close();
        return result;
    }

    // Moves playlist entries of the given media source to newFileId unless they all already point at the same local file.
    public boolean updateRemarkPlaylistItem(int newFileId,String mediaSource){
        String rawSql = "SELECT rpl.id as Id, rpl.remarkId as remarkId, rpl.fileId as fileId, lib.medialocation as medialocation FROM " +
                "remark_playlist rpl INNER JOIN library lib ON lib.fileId = rpl.fileId WHERE lib.mediaSource LIKE '%' || ? || '%'";
        Cursor cursor = mDb.rawQuery(rawSql, new String[]{String.valueOf(mediaSource)});
        List<RemarkItem> datas = new ArrayList<>();
        if (cursor.moveToFirst()) {
            do {
                RemarkItem data = new RemarkItem();
                data.setId(cursor.getInt(cursor.getColumnIndex("Id")));
                data.setRemarkId(cursor.getInt(cursor.getColumnIndex("remarkId")));
                data.setLocation(cursor.getInt(cursor.getColumnIndex("medialocation")));
                data.setFileId(cursor.getInt(cursor.getColumnIndex("fileId")));
                datas.add(data);
            } while (cursor.moveToNext());
        }
        boolean result = true;
        if(!datas.isEmpty()){
            // Rewriting is skipped only when every entry already points at the same file and all
            // are local music; any mix of files or any non-local entry forces all entries onto
            // newFileId.
            boolean isSame = theSameOne(datas);
            boolean isLocalMusic = allIsLocalMusic(datas);
            if(!isSame || !isLocalMusic){

                SQLiteStatement statement = mDb.compileStatement("UPDATE remark_playlist SET fileId = ? WHERE id = ?");
                mDb.beginTransaction();
                for(RemarkItem data : datas){
                    statement.bindLong(1,newFileId);
                    statement.bindLong(2,data.getId());
                    statement.executeUpdateDelete();
                }
                mDb.setTransactionSuccessful();
                if (mDb != null && mDb.inTransaction()){
                    mDb.endTransaction();
                }
                for(RemarkItem data : datas){
                    updateRemarkItemNofify(newFileId,data.getRemarkId(),data.getId());
                }
            }else {
                result = false;
            }


        }else {
            result = false;
        }

        cursor.close();
        return result;
    }
}
