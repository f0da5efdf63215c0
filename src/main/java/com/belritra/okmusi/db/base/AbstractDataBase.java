package com.belritra.okmusi.db.base;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.belritra.okmusi.db.func.DataBase;
import com.brimevia.lib.log.L;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Base helper that builds SQL from a column map and keeps one writable connection, opened on first
 * use. Delete, update and query read their where clause and args from fields set beforehand, so
 * those settings stay in force for every later call until replaced; with no update clause set, an
 * update changes the entity's own row. Insert matches each entity by its own row.
 */
public abstract class AbstractDataBase<T> extends SQLiteOpenHelper implements DataBase<T> {


    protected SQLiteDatabase mDataBase ;

    public AbstractDataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    /**
     * Opens the database only once; later calls reuse the same connection.
     */
    private void initDataBase(){
        if(mDataBase == null){
            mDataBase = getWritableDatabase();
        }
    }

    public SQLiteDatabase getDataBase(){
        return mDataBase ;
    }

    /**
     * Keeps the database being created, so tables made here do not open it again while it opens.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        mDataBase = db ;
    }

    @Override
    public void createTable(String name, String key, Map<String, String> map) throws Exception {
        initDataBase();
        if(mDataBase == null){
            return ;
        }
        StringBuilder builder = new StringBuilder() ;

        builder.append("create table ") ;
        builder.append(name) ;
        builder.append("(") ;
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        Iterator<Map.Entry<String, String>> iterator = entrySet.iterator();

        // Column order follows the map's iteration order, so a HashMap gives no fixed order. Only
        // the column whose name equals key gets the primary key constraint.
        while (iterator.hasNext()){
            Map.Entry<String, String> next = iterator.next();
            builder.append(next.getKey());
            builder.append(" ");
            builder.append(next.getValue());
            if(key.equals(next.getKey())){
                builder.append(" PRIMARY KEY NOT NULL");
            }
            builder.append(",") ;
        }
        // Removes the comma after the last column. An empty map would remove the "(" instead.
        builder.deleteCharAt(builder.length()-1) ;
        builder.append(")");
        L.e("createTable",builder.toString() );

        mDataBase.execSQL(builder.toString());

    }

    @Override
    public void dropTable(String name) {
        initDataBase();
        if(mDataBase == null){
            return ;
        }
        mDataBase.execSQL(String.format("drop table %s",name));
    }


    @Override
    public long insert(String name, List<T> list) {
        initDataBase();
        long result = -1L;
        if(list.size() == 0){
            return -1 ;
        }
        // Several items run inside one transaction so the writes commit together. A failure on one
        // item is logged and the loop goes on, and the result is then always 1 rather than a row
        // id.
        if(list.size() > 1) {
            mDataBase.beginTransaction();
            for (int i = 0; i < list.size(); i++) {
                try {
                    T t = list.get(i);
                    // Each item is first tried as an update of its own row, and it is inserted
                    // only when that changes no row. SQLiteDatabase.update returns the number of
                    // rows changed, so 0 rows leads to an insert.
                    if(updateByKey(name, t) <= 0) {
                        mDataBase.insert(name, null, getInsertValue(t));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            mDataBase.setTransactionSuccessful();
            mDataBase.endTransaction();
            result = 1L;
        }else{
            T t = list.get(0);
            if(updateByKey(name, t) <= 0) {
                result = mDataBase.insert(name, null, getInsertValue(t));
            }
        }
        return result;
    }

    protected abstract ContentValues getInsertValue(T t) ;

    protected abstract ContentValues getUpdateValue(T t) ;

    protected abstract String getTableName() ;

    private String deleteClause ;

    private String[] deleteArgs ;


    @Override
    public long delete(String name) {
        initDataBase();
        if(mDataBase == null){
            return -1 ;
        }
        // Uses the stored delete clause and args. A null clause deletes every row.
        return mDataBase.delete(name, deleteClause, deleteArgs);
    }

    private String updateClause ;

    private String[] updateArgs ;

    @Override
    public long update(String name, T entity) {
        initDataBase();
        if(mDataBase == null){
            return -1 ;
        }
        // With no update clause set, only the entity's own row gets these values.
        if(updateClause == null){
            return updateByKey(name, entity);
        }
        ContentValues value = getUpdateValue(entity) ;

        return mDataBase.update(name,value, updateClause,updateArgs);
    }

    /**
     * Updates the row that has the entity's key: the columns that the insert values hold and the
     * update values leave out.
     */
    private long updateByKey(String name, T entity) {
        ContentValues value = getUpdateValue(entity) ;
        ContentValues keys = getInsertValue(entity) ;
        StringBuilder where = new StringBuilder() ;
        List<String> args = new ArrayList<>() ;
        for (String column : keys.keySet()) {
            if (!value.containsKey(column)) {
                where.append(where.length() == 0 ? "" : " and ").append(column).append("=?") ;
                args.add(keys.getAsString(column)) ;
            }
        }
        if (where.length() == 0) {
            return 0 ;
        }
        return mDataBase.update(name, value, where.toString(), args.toArray(new String[0]));
    }


    private String queryClause ;

    private String queryArgs ;

    @Override
    public Cursor query(String name) {
        initDataBase();
        if(mDataBase == null){
            return null ;
        }
        StringBuilder builder = new StringBuilder() ;
        builder.append("select * from ");
        builder.append(name+" ");
        // Makes "select * from T where <clause>". queryArgs is appended right after the clause
        // with no space, so it must carry its own leading space, as in " order by time".
        if(!TextUtils.isEmpty(queryClause)) {
            builder.append("where");
            builder.append(" ");
            builder.append(queryClause);
        }
        if(!TextUtils.isEmpty(queryArgs)) {
            builder.append(queryArgs);
        }

        L.e("query", builder.toString());

        // The caller owns the returned cursor and must close it. The result is null only when no
        // database could be opened.
        return mDataBase.rawQuery(builder.toString(), null) ;

    }

    public void setDeleteClause(String deleteClause) {
        this.deleteClause = deleteClause;
    }

    public void setDeleteArgs(String[] deleteArgs) {
        this.deleteArgs = deleteArgs;
    }

    public void setUpdateClause(String updateClause) {
        this.updateClause = updateClause;
    }

    public void setUpdateArgs(String[] updateArgs) {
        this.updateArgs = updateArgs;
    }

    public void setQueryClause(String queryClause) {
        this.queryClause = queryClause;
    }

    public void setQueryArgs(String queryArgs) {
        this.queryArgs = queryArgs;
    }

    private void closeDB(){
        if(mDataBase != null){
            mDataBase.close();
        }
    }
}
