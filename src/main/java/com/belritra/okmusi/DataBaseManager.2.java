package com.belritra.okmusi;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;
import com.belritra.okmusi.api.MusicBean;
import com.belritra.okmusi.api.PlayListBean;
import com.belritra.okmusi.entity.RemarkItem;
import com.belritra.okmusi.music.MusicContent;
import com.belritra.okmusi.share.SharedPreferencesUtils;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.StringUtil;
import com.brimevia.lib.utils.gson.GsonUtils;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DataBaseManager {
    /**
     * Three pooled threads share one mDb. Each batch method opens its own transaction on its
     * worker thread.
     */
    private ExecutorService executorService=Executors.newFixedThreadPool(3);

    private SQLiteDatabase mDb;

    /**
     * The list must hold PlayListBean items. Any other element type throws a ClassCastException
     * and rolls the batch back. The method returns at once and the work runs later on the pool.
     */
    public void multiAddToRemark(final List list, final String userId){
        if (list==null){
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
               long a= System.currentTimeMillis();
                try{
                    // The statement is compiled once and rebound for each row. Every one of its
                    // seven parameters is bound on each pass, so no value carries over from the
                    // previous row.
                    SQLiteStatement insertStmt=mDb.compileStatement("INSERT INTO remark(title,remoteRemarkId,tag,count,type,coverUrl,userId) VALUES(?,?,?,?,?,?,?)");
                    // The transaction is opened after the statement is compiled. If compiling
                    // throws, no transaction is left open.
                    mDb.beginTransaction();
                    for (int i=0;i<list.size();i++){
                        PlayListBean bean= (PlayListBean) list.get(i);
                        int id=getRemarkByRemoteId(bean.getGuId());
                        // The return value is ignored, so this call only matters for its side
                        // effects on rows with the same title.
                        getRemarkByTitle(bean.isMyFavorate()?"My Favorites":bean.getPlaylistName(),id,userId);
                        // -1 means no remark row has this remote id yet, so a new row is inserted.
                        // Otherwise the existing row is updated in place.
                        if (id==-1){
                            insertStmt.bindString(2,bean.getGuId());
                            if (bean.isMyFavorate()){
                                // The favourites playlist takes a fixed title and tag whatever its
                                // own name is. Other playlists keep their name and get an empty
                                // tag.
                                insertStmt.bindString(1,"My Favorites");
                                insertStmt.bindString(3,"My Favorites");
                            }else {
                                insertStmt.bindString(1,bean.getPlaylistName());
                                insertStmt.bindString(3,"");
                            }
                            insertStmt.bindLong(4,0);
                            insertStmt.bindString(5,"");
                            insertStmt.bindString(6,TextUtils.isEmpty(bean.getThumb())?
                                    "":bean.getThumb());
                            insertStmt.bindString(7,userId);
                            insertStmt.executeInsert();
                        }else {
                            updateRemarkByRemoteId(id,bean.getGuId(),bean.isMyFavorate()?"My Favorites":bean.getPlaylistName(),userId,bean.isMyFavorate()?"My Favorites":"");
                        }
                    }
                    // Any exception before this line skips it, so endTransaction rolls back the
                    // whole batch. A single bad row discards every row.
                    mDb.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    // The inTransaction check avoids calling endTransaction when beginTransaction
                    // was never reached.
                    if(mDb!=null&&mDb.inTransaction()){
                        mDb.endTransaction();
                    }
                    L.e("同步歌单耗时","耗时"+(System.currentTimeMillis()-a)+"毫秒");
                }
            }
        });
    }


    /**
     * Remarks with no user id are always folded into the target id. Otherwise a remark is folded
     * in only when its user id matches. Each matching remark's items are moved to id before the
     * remark itself is removed.
     */
    public void updateOldRemarkAndRemove(int id,List<Remark> remarks,String userId){
                for (Remark remark:remarks){
                    if(!TextUtils.isEmpty(remark.getUserId())){
                    if (remark.getUserId().equals(userId)){
                        updateRemarkItem(remark.getRemarkId(),id);
                        removeFromRemark(remark.getRemarkId(),false);
                    }
                    }else {
                        updateRemarkItem(remark.getRemarkId(),id);
                        removeFromRemark(remark.getRemarkId(),false);
                    }
                }
    }

    /**
     * Returns the existing link id if fileId is already in remarkId. Otherwise it returns the new
     * row id, or -1 on failure. remarkItem is filled and saved only for a new link.
     */
    public long addToRemarkListItem(int fileId, int remarkId, RemarkItem remarkItem) {
        long result = -1;
        try {
            result = getRemarkItemByFileId(fileId, remarkId);
            if (result == -1) {
                ContentValues values = new ContentValues();
                values.put("fileId", fileId);
                values.put("remarkId", remarkId);
                result = mDb.insert("remark_playlist", null, values);
                if (remarkItem != null) {
                    // The row id returned by insert is narrowed to int, and a failed insert leaves
                    // -1 here.
                    remarkItem.setId((int) result);
                    remarkItem.setRemarkId(remarkId);
                    remarkItem.setFileId(fileId);
                    remarkItem.setShowname(StringUtil.sqliteEscape(remarkItem.getShowname()));
                    remarkItem.setState(1);
                    newRemarkListItem(remarkItem);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void multiAddToRemarkListItem(final List list){
        if (list==null){
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
               long a=System.currentTimeMillis();
                try{
                    SQLiteStatement insertStmt=mDb.compileStatement("INSERT INTO library(showname,sourceUrl,medialocation,state,createDate,modifyDate,mediaSource,coverUrl,videoUrl,duration,relativepath,remoteMusicId) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)");
                    SQLiteStatement stmt=mDb.compileStatement("INSERT INTO remark_playlist(fileId,remoteId,remarkId) VALUES(?,?,?)");
                    mDb.beginTransaction();
                    for (int i=0;i<list.size();i++){
                        MusicBean bean= (MusicBean) list.get(i);
                        String fileName= bean.getMusicSourceUrl().substring(bean.getMusicSourceUrl().lastIndexOf("/"),bean.getMusicSourceUrl().length());
                        // Lookups run from most to least specific: a medialocation 1 row, then a 4
                        // row, then any row by file name. The first hit wins.
                        int historyFileId=getNormalFileIdBySourceUrl(fileName,bean.getMusicId()+"",true);
                        if (historyFileId==-1){
                            historyFileId=getNormalFileIdBySourceUrl(fileName,bean.getMusicId()+"",false);
                        }
                        if (historyFileId==-1){
                            historyFileId=getFileIdBySourceUrl(fileName);
                        }
                        // Zero or below counts as "not found" here, though the earlier lookups
                        // signal a miss with -1.
                        if(historyFileId<=0){
                        insertStmt.bindString(1,bean.getMusicTitle());
                        insertStmt.bindString(2,"");
                        insertStmt.bindLong(3,4);
                        insertStmt.bindLong(4,1);
                        insertStmt.bindString(5, StringUtil.getFormatTime(System.currentTimeMillis(),"yyyy.MM.dd HH:mm"));
                        insertStmt.bindString(6,StringUtil.getFormatTime(System.currentTimeMillis(),"yyyy.MM.dd HH:mm"));
                        insertStmt.bindString(7,bean.getMusicSourceUrl());
                        insertStmt.bindString(8,bean.getMusicImageUrl());
                        insertStmt.bindString(9,"");
                        insertStmt.bindString(10,TextUtils.isEmpty(bean.getMusicDuration())?"":bean.getMusicDuration());
                        insertStmt.bindString(11,"");
                        // A negative music id is stored as an empty string rather than as a
                        // number.
                        insertStmt.bindString(12,bean.getMusicId()<0?"":(bean.getMusicId()+""));
                        // The new row id is narrowed to int so it can be bound as the fileId of
                        // the playlist link below.
                        historyFileId= (int) insertStmt.executeInsert();
                        L.e("fileId",historyFileId+"");
                        }else {
                            //有id更新
                            updateLibraryRemoteMusicId(historyFileId,bean.getMusicId()+"");
                        }
                        int remarkId=getRemarkByRemoteId(bean.getPlaylistId());
                        // An existing link for this source URL in the target playlist is removed
                        // before the link is looked up and written again.
                        removeFromRemarkListItem(bean.getMusicSourceUrl(),remarkId);
                        // The link is matched first by remote playlist id plus music id, then by
                        // playlist id alone, then by file and playlist. A new row is inserted only
                        // when all three miss.
                        int id=getRemarkItemByRemote(bean.getPlaylistMusicId()+"",bean.getMusicId()+"");
                        if (id==-1){
                            id=getRemarkItemByRemote(bean.getPlaylistMusicId()+"");
                        }
                        if (id==-1){
                            id=getRemarkItemId(historyFileId,remarkId);
                        }
                        if (id==-1){
                            stmt.bindLong(1,historyFileId);
                            stmt.bindString(2,bean.getPlaylistMusicId()+"");
                            stmt.bindLong(3,remarkId);
                            stmt.executeInsert();
                        }else {
                            updateRemarkItem(id,bean.getPlaylistMusicId()+"",remarkId,historyFileId);
                        }
                    }
                    mDb.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(mDb!=null&&mDb.inTransaction()){
                        mDb.endTransaction();
                    }
                    long b=System.currentTimeMillis();
                    L.e("同步歌曲数据","耗时"+(b-a)+"毫秒");
                    // This runs in finally, so listeners are notified even when the batch failed
                    // and was rolled back.
                    initRemoteItemIdNotify();
                }
            }
        });
    }

    /**
     * The order matters: file ids and remark ids are set on the beans before the transaction
     * opens, because the loop only binds them. Unlike multiAddToRemarkListItem, this path inserts
     * every bean with no duplicate check.
     */
    public void multiAddToRemarkListItem2(final List<MusicBean> list, final String userId){
        if (list==null){
            return;
        }
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                long a=System.currentTimeMillis();
                try{
                    SQLiteStatement stmt=mDb.compileStatement("INSERT INTO remark_playlist(fileId,remoteId,remarkId) VALUES(?,?,?)");
                    setMusicBeanFileId(list);
                    setMusicRemarkId(list,userId);
                    mDb.beginTransaction();
                    for (int i=0;i<list.size();i++){
                        MusicBean bean= list.get(i);
                        stmt.bindLong(1,bean.getFileId());
                        stmt.bindString(2,bean.getPlaylistMusicId()+"");
                        stmt.bindLong(3,bean.getRemarkId());
                        stmt.executeInsert();
                    }
                    mDb.setTransactionSuccessful();
                }catch (Exception e){
                    e.printStackTrace();
                }finally {
                    if(mDb!=null&&mDb.inTransaction()){
                        mDb.endTransaction();
                    }
                    long b=System.currentTimeMillis();
                    L.e("同步歌曲数据","耗时"+(b-a)+"毫秒");
                    initRemoteItemIdNotify();
                }
            }
        });
    }

    /**
     * Returns null when no value is stored, when parsing fails, or when the parsed value is not a
     * MusicItem.
     */
    private MusicContent.MusicItem getCacheMusic(Context context){
        MusicContent.MusicItem musicItem=null;
        if(!TextUtils.isEmpty(SharedPreferencesUtils.getKey(context,"CURRENT_PLAY"))){
           try{
            Object obj=GsonUtils.jsonToObject(SharedPreferencesUtils.getKey(context,"CURRENT_PLAY"),
                    MusicContent.MusicItem.class);
            if(obj instanceof  MusicContent.MusicItem){
                 musicItem= (MusicContent.MusicItem) obj;
            }
           }catch (Exception e){
               e.printStackTrace();
           }
        }
        return musicItem;
    }

    public  void setCacheMusic(Context context,MusicContent.MusicItem item){
        SharedPreferencesUtils.setKey(context,"CURRENT_PLAY",GsonUtils.jsonToString(item));
    }

    public class LibraryItem {
        public int mFileId;

        public String mMediaSourceUrl;

        public String mRelativePath;

        public String mRemoteMusicId;
        public int  mLocation;
        public int  mBit;
        public long  mTimeStamp;
        public String  mShowname;
        public String  mPath;
        public String  mSniffDate;
        public String  mCreateDate;
        public String  mModifyDate;
        public String mQuality;
        public String mRp;
        public String mVideoQuality;
        public int mLocationId;
        public String mLocationDir;

        public long mFilesize;

        public int mState;
        public String mCheckedType;
        public String mCheckedQuality;
        public int mLive;
        public String mFormat;
        public String mVideoUrl;
        public String mDuration;
        public String mCover;
        public String meta;
        public String mSourceUrl;

    }

    /**
     * Only state 1 rows in medialocation 0, 1 or 4 are returned, newest first. The inner join
     * drops library rows that have no matching location.
     */
    public List<LibraryItem> getMusicAndPlaylist() {
        List<LibraryItem> list = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("select fileId,mediaSource,remoteMusicId,medialocation,showname, path || relativepath as relativepath from library INNER JOIN location on library.locationId = location.id where medialocation in (");
        where.append("0,1,4");
        where.append(") and state = ");
        where.append(1);
        where.append(" order by timeStamp desc");
        Cursor cursor = mDb.rawQuery(where.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                LibraryItem libraryItem = new LibraryItem();
                libraryItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                libraryItem.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                libraryItem.mRemoteMusicId = cursor.getString(cursor.getColumnIndex("remoteMusicId"));
                libraryItem.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                libraryItem.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                libraryItem.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));

                list.add(libraryItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * Unlike getMusicAndPlaylist, this has no state filter and leaves out medialocation 0.
     */
    public List<LibraryItem> getMusicAndPlaylist2() {
        List<LibraryItem> list = new ArrayList<>();
        StringBuilder where = new StringBuilder();
        where.append("select fileId,mediaSource,remoteMusicId,medialocation,showname, path || relativepath as relativepath from library INNER JOIN location on library.locationId = location.id where medialocation in (");
        where.append("1,4");
        where.append(")");
        where.append("  order by timeStamp desc");
        Cursor cursor = mDb.rawQuery(where.toString(), null);
        if (cursor.moveToFirst()) {
            do {
                LibraryItem libraryItem = new LibraryItem();
                libraryItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                libraryItem.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                libraryItem.mRemoteMusicId = cursor.getString(cursor.getColumnIndex("remoteMusicId"));
                libraryItem.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                libraryItem.mShowname = cursor.getString(cursor.getColumnIndex("showname"));
                libraryItem.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));

                list.add(libraryItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    public List<LibraryItem> getMusicAndPlaylistBySourceUrl(String sourceUrl) {
        List<LibraryItem> list = new ArrayList<LibraryItem>();
        StringBuilder where = new StringBuilder();
        where.append("select ");
        where.append("fileId").append(" , ");
        where.append("mediaSource").append(" , ");
        where.append("remoteMusicId").append(" , ");
        where.append("medialocation").append(" , ");
        where.append("relativepath");
        where.append(" from library INNER JOIN location on library.locationId = location.id where state = ");
        where.append(1).append(" and medialocation in (");
        where.append("1,4");
        where.append(")").append(" and ");
        where.append("mediaSource").append(" like ?");
        // The source URL is bound as a parameter, but any % or _ inside it still acts as a LIKE
        // wildcard. The match is a substring match.
        Cursor cursor = mDb.rawQuery(where.toString(), new String[]{"%" + sourceUrl + "%"});
        if (cursor.moveToFirst()) {
            do {
                LibraryItem libraryItem = new LibraryItem();
                libraryItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
                libraryItem.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
                libraryItem.mRemoteMusicId = cursor.getString(cursor.getColumnIndex("remoteMusicId"));
                libraryItem.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
                libraryItem.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
                list.add(libraryItem);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return list;
    }

    /**
     * isNormal picks medialocation 1, and false picks 4. Only the newest matching row is read, and
     * null is returned when nothing matches.
     */
    public LibraryItem getMusicBySourceUrl(String sourceUrl, boolean isNormal) {
        LibraryItem libraryItem = null;
        StringBuilder where = new StringBuilder();
        where.append("select ");
        where.append("fileId").append(" , ");
        where.append("mediaSource").append(" , ");
        where.append("medialocation").append(" , ");
        where.append("relativepath").append(" , ");
        where.append("meta");
        where.append(" from library INNER JOIN location on library.locationId = location.id where state = ");
        where.append(1).append(" and medialocation = ").append(isNormal ? "1" : "4");
        where.append(" and ");
        where.append("mediaSource").append(" like ?");
        where.append(" order by ").append("timeStamp").append(" desc");
        Cursor cursor = mDb.rawQuery(where.toString(), new String[]{"%" + sourceUrl + "%"});
        if (cursor.moveToFirst()) {
            libraryItem = new LibraryItem();
            libraryItem.mFileId = cursor.getInt(cursor.getColumnIndex("fileId"));
            libraryItem.mMediaSourceUrl = cursor.getString(cursor.getColumnIndex("mediaSource"));
            libraryItem.mLocation = cursor.getInt(cursor.getColumnIndex("medialocation"));
            libraryItem.mRelativePath = cursor.getString(cursor.getColumnIndex("relativepath"));
            libraryItem.meta = cursor.getString(cursor.getColumnIndex("meta"));
        }
        cursor.close();
        return libraryItem;
    }



}
