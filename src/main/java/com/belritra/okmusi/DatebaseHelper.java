/*
 * Creates and migrates the app's SQLite schema: a media library, playlists, storage locations,
 * key/value config, remarks with their playlist links, play history, browser entries, and a
 * private-files table with the library's columns. onCreate builds every table in its latest shape,
 * seeds two default remarks, and records the current local folder through initLocationTable.
 * onUpgrade picks a chain of initVersion steps from the new version number alone; the old version
 * is used only in the log. Those steps guard each table creation and column addition with an
 * existence check, so a step run over a schema that already has its changes adds nothing. Every
 * upgrade branch that does work also calls initLocationTable, which is not guarded.
 */
package com.belritra.okmusi;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.belritra.upgrade.LocalFolderUpgrade;
import com.brimevia.lib.log.L;
import com.brimevia.lib.utils.db.DataBaseUtils;

public class DatebaseHelper extends SQLiteOpenHelper {

    /**
     * This is the latest library layout. It already holds every column that ALTER_LIBRARY_1 to
     * ALTER_LIBRARY_17 add, so a fresh install never needs those statements.
     */
    private static final String CREATE_LIBRARY = "CREATE TABLE library (fileId  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,showname  TEXT,fliesize  INTEGER,sourceUrl  TEXT,format  TEXT,medialocation  INTEGER,state  INTEGER,bit  INTEGER,live INTEGER,locationId INTEGER default 1 not null,createDate  TEXT,modifyDate  TEXT,mediaSource  TEXT,coverUrl TEXT,videoUrl TEXT,duration  TEXT,quality  TEXT default 'low',videoQuality  TEXT default '',remoteMusicId  TEXT,timeStamp INTEGER default 0,checkedType TEXT,checkedQuality TEXT,meta TEXT,relativepath  TEXT,sniffDate TEXT)";
    private static final String CREATE_CONFIG = "CREATE TABLE config ( id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, param  TEXT NOT NULL, value  TEXT NOT NULL)";
    private static final String CREATE_LOCALTION = "CREATE TABLE location ( id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, path  TEXT NOT NULL)";
    /**
     * The date default is System.currentTimeMillis(), read once when this class is initialized and
     * concatenated into the SQL as a literal. So every playlist row inserted without a date gets
     * that same fixed number, not its own insert time.
     */
    private static final String CREATE_PLAYLIST = "CREATE TABLE playlist (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,fileId  INTEGER NOT NULL,date  INTEGER default " + System.currentTimeMillis() +",type  INTEGER NOT NULL" + ")";

    private static final String CREATE_REMARK = "CREATE TABLE remark (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,title TEXT,remoteRemarkId TEXT,tag TEXT,userId TEXT,count INTEGER,type INTEGER NOT NULL,coverUrl TEXT)";
    private static final String CREATE_REMARK_LIST = "CREATE TABLE remark_playlist (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,fileId INTEGER NOT NULL,remoteId TEXT,remoteRemarkId TEXT,remarkId INTEGER)";
    private static final String CREATE_PLAY_HISTORY = "CREATE TABLE play_history (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,fileId INTEGER NOT NULL)";
    /**
     * Both default remarks use type 1, count 0 and an empty coverUrl. They are inserted in
     * onCreate, and in initVersion371 only together with a newly created remark table, so an
     * existing remark table never gets them a second time.
     */
    private static final String INSERT_DEFAULT_REMARK1 = "INSERT INTO remark(title,tag,count,type,coverUrl) values('My Favorites','My Favorites',0,1,'')";
    private static final String INSERT_DEFAULT_REMARK2 = "INSERT INTO remark(title,tag,count,type,coverUrl) values('Recently Played','Recently Played',0,1,'')";
    private static final String CREATE_BROWSER = "CREATE TABLE browser (id  INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,title  TEXT,sourceUrl  TEXT,coverUrl  TEXT,type  INTEGER,state  INTEGER default 1,date INTEGER)";
    /**
     * Same columns as CREATE_LIBRARY, but fileId here is a plain INTEGER with no primary key or
     * autoincrement. Ids must therefore be supplied by whoever inserts, and the table itself does
     * not reject repeated ids.
     */
    private static final String CREATE_PRIVATE_FILES = "CREATE TABLE play_private_files (fileId  INTEGER,showname  TEXT,fliesize  INTEGER,sourceUrl  TEXT,format  TEXT,medialocation  INTEGER,state  INTEGER,bit  INTEGER,live INTEGER,locationId INTEGER default 1 not null,createDate  TEXT,modifyDate  TEXT,mediaSource  TEXT,coverUrl TEXT,videoUrl TEXT,duration  TEXT,quality  TEXT default 'low',videoQuality  TEXT default '',remoteMusicId  TEXT,timeStamp INTEGER default 0,checkedType TEXT,checkedQuality TEXT,meta TEXT,relativepath  TEXT,sniffDate TEXT)";

    /**
     * Each ALTER_LIBRARY statement adds one column and runs only after isColumnExists reports that
     * column absent, because SQLite's ALTER TABLE ADD fails when the column already exists.
     * ALTER_LIBRARY_17 writes out the optional COLUMN keyword; the others leave it out.
     */
    private static final String ALTER_LIBRARY_1 = "alter table library add locationId INTEGER default 1 not null";
    private static final String ALTER_LIBRARY_2 = "alter table library add createDate TEXT";
    private static final String ALTER_LIBRARY_3 = "alter table library add modifyDate TEXT";
    private static final String ALTER_LIBRARY_4 = "alter table library add mediaSource TEXT";
    private static final String ALTER_LIBRARY_5 = "alter table library add coverUrl TEXT";
    private static final String ALTER_LIBRARY_6 = "alter table library add duration TEXT";
    private static final String ALTER_LIBRARY_7 = "alter table library add videoUrl TEXT";
    private static final String ALTER_LIBRARY_8 = "alter table library add remoteMusicId TEXT";
    /**
     * CREATE_LIBRARY defaults quality to 'low', but this statement adds quality with no default,
     * so rows present at upgrade time read NULL there.
     */
    private static final String ALTER_LIBRARY_9 = "alter table library add quality TEXT";
    private static final String ALTER_LIBRARY_10 = "alter table library add videoQuality TEXT default ''";
    private static final String ALTER_LIBRARY_11 = "alter table library add timeStamp INTEGER default 0";
    private static final String ALTER_LIBRARY_12 = "alter table library add checkedType text";
    private static final String ALTER_LIBRARY_13 = "alter table library add checkedQuality text";
    private static final String ALTER_LIBRARY_14 = "alter table library add bit INTEGER";
    private static final String ALTER_LIBRARY_15 = "alter table library add live INTEGER";
    private static final String ALTER_LIBRARY_16 = "alter table library add meta TEXT";
    private static final String ALTER_LIBRARY_17 = "alter table library add column sniffDate text";


    /**
     * Carries the same class-load timestamp as CREATE_PLAYLIST, so all existing playlist rows read
     * that one value once the column is added.
     */
    private static final String ALTER_PLAYLIST_DATE = "alter table playlist add date INTEGER default " + System.currentTimeMillis();
    private static final String ALTER_REMARK_LIST_USER_ID = "alter table remark_playlist add mUserId TEXT";

    /**
     * Set only in onCreate, so it is true only when this helper instance created the database
     * itself. It stays false after a plain open or an upgrade, and before the first
     * getReadableDatabase or getWritableDatabase call triggers creation.
     */
    private boolean mIsDatabaseInited = false;

    /**
     * On first open, the version passed here decides whether SQLiteOpenHelper calls onCreate,
     * onUpgrade or onDowngrade.
     */
    public DatebaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LIBRARY);
        db.execSQL(CREATE_PLAYLIST);
        db.execSQL(CREATE_LOCALTION);
        db.execSQL(CREATE_CONFIG);
        db.execSQL(CREATE_REMARK);
        db.execSQL(CREATE_REMARK_LIST);
        db.execSQL(CREATE_PLAY_HISTORY);
        db.execSQL(INSERT_DEFAULT_REMARK1);
        db.execSQL(INSERT_DEFAULT_REMARK2);
        db.execSQL(CREATE_BROWSER);
        // initLocationTable inserts into both location and config, so it must come after
        // CREATE_LOCALTION and CREATE_CONFIG above.
        initLocationTable(db);
        db.execSQL(CREATE_PRIVATE_FILES);
        mIsDatabaseInited = true;
        L.e(getClass().getSimpleName(), "onCreate");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.e("onUpgrade", "new version -->" + newVersion + "\told version" + oldVersion);
        // The branch depends only on newVersion. For example, upgrading from 9 to 12 runs every
        // step from initVersionOlder350 through initVersion418, and the existence checks turn the
        // steps already applied into no-ops. A newVersion with no case, such as 2 or 15, runs
        // nothing, not even initLocationTable.
        switch (newVersion) {
            // Cases 3 to 6 each run only the single step for that version plus initLocationTable,
            // without the earlier steps.
            case 3:
                initVersionOlder350(db);
                initLocationTable(db);
                break;
            case 4:
                initVersion361(db);
                initLocationTable(db);
                break;
            case 5:
                initVersion371(db);
                initLocationTable(db);
                break;
            case 6:
                initVersion380(db);
                initLocationTable(db);
                break;
            // From case 7 on, each case replays the whole chain from initVersionOlder350, so a
            // database several versions behind still gets every table and column those steps
            // cover.
            case 7:
                initVersionOlder350(db);
                initVersion361(db);
                initVersion371(db);
                initVersion380(db);
                initVersion381(db);
                initLocationTable(db);
                break;
            case 8:
                initVersionOlder350(db);
                initVersion361(db);
                initVersion371(db);
                initVersion380(db);
                initVersion381(db);
                initVersion400(db);
                initLocationTable(db);
                break;
            case 9:
                initVersionOlder350(db);
                initVersion361(db);
                initVersion371(db);
                initVersion380(db);
                initVersion381(db);
                initVersion400(db);
                initVersion414(db);
                initLocationTable(db);
                break;
            // Runs exactly the same steps as case 9.
            case 10:
                initVersionOlder350(db);
                initVersion361(db);
                initVersion371(db);
                initVersion380(db);
                initVersion381(db);
                initVersion400(db);
                initVersion414(db);
                initLocationTable(db);
                break;
            case 11:
                initVersionOlder350(db);
                initVersion361(db);
                initVersion371(db);
                initVersion380(db);
                initVersion381(db);
                initVersion400(db);
                initVersion414(db);
                initVersion417(db);
                initLocationTable(db);
                break;
            case 12:
                initVersionOlder350(db);
                initVersion361(db);
                initVersion371(db);
                initVersion380(db);
                initVersion381(db);
                initVersion400(db);
                initVersion414(db);
                initVersion417(db);
                initLocationTable(db);
                // initVersion418 touches only the library column sniffDate, so running it after
                // initLocationTable does not depend on that call.
                initVersion418(db);
                break;
            // Versions 13 and 14 share one chain. It is the only branch that creates
            // play_private_files, through initPrivateFilesTable.
            case 13:
            case 14:
                initVersionOlder350(db);
                initVersion361(db);
                initVersion371(db);
                initVersion380(db);
                initVersion381(db);
                initVersion400(db);
                initVersion414(db);
                initVersion417(db);
                initLocationTable(db);
                initVersion418(db);
                initPrivateFilesTable(db);
        }
    }

    /**
     * Creates location and config when missing, which initLocationTable needs in the case 3
     * branch. The locationId column is added with default 1, so existing library rows read 1
     * there.
     */
    private void initVersionOlder350(SQLiteDatabase db){
        if (!DataBaseUtils.isTableExists(db, "location")) {
            db.execSQL(CREATE_LOCALTION);
        }
        if (!DataBaseUtils.isTableExists(db, "config")) {
            db.execSQL(CREATE_CONFIG);
        }
        if(!DataBaseUtils.isColumnExists(db, "library", "locationId")) {
            db.execSQL(ALTER_LIBRARY_1);
        }
    }

    private void initVersion361(SQLiteDatabase db){
        if (!DataBaseUtils.isColumnExists(db, "library", "createDate")) {
            db.execSQL(ALTER_LIBRARY_2);
        }
        if (!DataBaseUtils.isColumnExists(db, "library", "modifyDate")) {
            db.execSQL(ALTER_LIBRARY_3);
        }
        if (!DataBaseUtils.isColumnExists(db, "library", "mediaSource")) {
            db.execSQL(ALTER_LIBRARY_4);
        }
    }

    private void initVersion371(SQLiteDatabase db){
        // The default remarks are inserted only in the branch that creates the remark table, so a
        // table that already exists keeps only the rows it has.
        if (!DataBaseUtils.isTableExists(db, "remark")) {
            db.execSQL(CREATE_REMARK);
            db.execSQL(INSERT_DEFAULT_REMARK1);
            db.execSQL(INSERT_DEFAULT_REMARK2);
        }
        if (!DataBaseUtils.isTableExists(db, "play_history")) {
            db.execSQL(CREATE_PLAY_HISTORY);
        }
        if (!DataBaseUtils.isTableExists(db, "remark_playlist")) {
            db.execSQL(CREATE_REMARK_LIST);
        }
        if (!DataBaseUtils.isColumnExists(db, "library", "coverUrl")) {
            db.execSQL(ALTER_LIBRARY_5);
        }
        if (!DataBaseUtils.isColumnExists(db, "library", "duration")) {
            db.execSQL(ALTER_LIBRARY_6);
        }
        if (!DataBaseUtils.isColumnExists(db, "library", "videoUrl")) {
            db.execSQL(ALTER_LIBRARY_7);
        }
    }

    private void initVersion380(SQLiteDatabase db){
        if (!DataBaseUtils.isColumnExists(db, "library", "remoteMusicId")) {
            db.execSQL(ALTER_LIBRARY_8);
        }
        if (!DataBaseUtils.isColumnExists(db, "library", "quality")) {
            db.execSQL(ALTER_LIBRARY_9);
        }
    }

    private void initVersion381(SQLiteDatabase db){
        if (!DataBaseUtils.isColumnExists(db, "library", "videoQuality")) {
            db.execSQL(ALTER_LIBRARY_10);
        }
        // This update is not guarded. Every run of this step, which every branch from case 7 on
        // performs, sets quality to the empty string on all library rows whose medialocation is 0.
        // That includes rows written since an earlier upgrade.
        db.execSQL("update library set quality = '' where medialocation = 0 ");
    }

    private void initVersion400(SQLiteDatabase db){
        if (!DataBaseUtils.isColumnExists(db, "library", "timeStamp")) {
            db.execSQL(ALTER_LIBRARY_11);
        }
        if (!DataBaseUtils.isColumnExists(db, "library", "checkedType")) {
            db.execSQL(ALTER_LIBRARY_12);
        }
        if (!DataBaseUtils.isColumnExists(db, "library", "checkedQuality")) {
            db.execSQL(ALTER_LIBRARY_13);
        }
        if (!DataBaseUtils.isColumnExists(db, "playlist", "date")) {
            db.execSQL(ALTER_PLAYLIST_DATE);
        }
        if (!DataBaseUtils.isTableExists(db, "browser")) {
            db.execSQL(CREATE_BROWSER);
        }
    }

    /**
     * Adds bit and live as INTEGER columns with no default, so older rows read NULL for both.
     */
    private void initVersion414(SQLiteDatabase db){
        if(!DataBaseUtils.isColumnExists(db, "library", "bit")){
            db.execSQL(ALTER_LIBRARY_14);
        }
        if(!DataBaseUtils.isColumnExists(db, "library", "live")){
            db.execSQL(ALTER_LIBRARY_15);
        }
    }

    private void initVersion417(SQLiteDatabase db){
        if(!DataBaseUtils.isColumnExists(db, "library", "meta")){
            db.execSQL(ALTER_LIBRARY_16);
        }
    }

    private void initVersion418(SQLiteDatabase db){
        if(!DataBaseUtils.isColumnExists(db, "library", "sniffDate")){
            db.execSQL(ALTER_LIBRARY_17);
        }
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.e("onDowngrade", "new version -->" + newVersion + "\told version" + oldVersion);
    }

    /**
     * Returns false whenever the database already existed when this helper opened it.
     */
    public boolean IsDatabaseInited() {
        return mIsDatabaseInited;
    }

    /**
     * Not guarded, so each call appends a new location row holding LocalFolderUpgrade's current
     * local directory and a new CurLocationId config row, leaving earlier ones in place. After
     * repeated upgrades, config can hold several CurLocationId rows.
     */
    public void initLocationTable(SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("path", LocalFolderUpgrade.Instance().getLocalDir());
        // insert returns the new rowid, or -1 if the insert fails, and that value is what gets
        // stored in config.
        long id = db.insert("location", null, values);
        // The rowid is cast to int and stored as text; for example, rowid 3 gives the row
        // ('CurLocationId', '3').
        db.execSQL(String.format("insert into config(param, value) values('CurLocationId', '%d')", (int)id));
    }

    /**
     * Called only from the case 13 and 14 upgrade branch; onCreate creates the same table directly
     * without a check.
     */
    public void initPrivateFilesTable(SQLiteDatabase db){
        if (!DataBaseUtils.isTableExists(db, "play_private_files")) {
            db.execSQL(CREATE_PRIVATE_FILES);
        }
    }
}
