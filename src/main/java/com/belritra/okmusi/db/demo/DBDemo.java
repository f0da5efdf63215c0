/*
 * Stores DemoEntity objects in a table named DemoEntity with three text columns, keyed by id. The
 * insert values carry all three columns while the update values leave out id, so the base class
 * finds an entity's own row by id before it inserts. The table is built when the database is first
 * created and is dropped and rebuilt on upgrade. Queries read rows through the base query clause,
 * which this class sets itself.
 */
package com.belritra.okmusi.db.demo;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.belritra.okmusi.db.base.AbstractDataBase;
import com.brimevia.lib.log.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBDemo extends AbstractDataBase<DemoEntity> {


    public DBDemo(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public String getTableName() {
        return "DemoEntity";
    }

    @Override
    protected ContentValues getInsertValue(DemoEntity demoEntity) {
        ContentValues values = new ContentValues();
        values.put("id",demoEntity.getId());
        values.put("name",demoEntity.getName());
        values.put("sex",demoEntity.getSex());
        return values;
    }

    /**
     * Leaving id out is what makes it the where column in the base key match, for example id=?
     * with the entity's id.
     */
    @Override
    protected ContentValues getUpdateValue(DemoEntity demoEntity) {
        ContentValues values = new ContentValues();
        values.put("name",demoEntity.getName());
        values.put("sex",demoEntity.getSex());
        return values;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        super.onCreate(db);
        L.e(getClass().getSimpleName(), "create");
        // Called with the db being created, which super.onCreate keeps for the base createTable.
        createTable();
    }

    public void createTable(){
        try {
            Map<String, String> map = new HashMap<>();
            // A HashMap keeps no set order, so the created table's columns may come in any order;
            // the base adds PRIMARY KEY NOT NULL to id.
            map.put("id","varchar(255)");
            map.put("name","varchar(255)");
            map.put("sex","varchar(255)");
            createTable(getTableName(),"id",map);
        }catch (Exception e){
            // A failed create is only printed, so onCreate still returns.
            e.printStackTrace();
        }
    }





    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        L.e( "dbDemo", "onUpgrade");
        // Every stored row is lost on any version change.
        dropTable(getTableName());
        createTable();
    }


    public List<DemoEntity> queryDemoEntitys(String key, String value){
        List<DemoEntity> demoEntities = new ArrayList<>();
        // The clause stays set on this helper for every later query call.
        setQueryClause("id='1'");
        Cursor cursor = query(getTableName());
        // On an empty result isAfterLast is already true, so the loop is skipped and the list
        // comes back empty.
        cursor.moveToFirst();
        while(!cursor.isAfterLast()){
            try {
                DemoEntity demoEntity = new DemoEntity();
                demoEntity.setId(cursor.getString(cursor.getColumnIndex("id")));
                demoEntity.setName(cursor.getString(cursor.getColumnIndex("name")));
                demoEntity.setSex(cursor.getString(cursor.getColumnIndex("sex")));
                demoEntities.add(demoEntity);
            }catch (Exception e){
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        cursor.close();
        return demoEntities;
    }


    }
