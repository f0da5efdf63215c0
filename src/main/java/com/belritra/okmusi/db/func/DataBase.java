/*
 * Table operations a helper offers for entities of type T, each naming its table and mostly
 * reporting a long.
 */
package com.belritra.okmusi.db.func;

import android.database.Cursor;

import java.util.List;
import java.util.Map;

public interface DataBase<T> {

    void createTable(String name, String key, Map<String,String> map) throws Exception ;

    long insert(String name, List<T> list) ;

    void dropTable(String name) ;

    long delete(String name) ;

    long update(String name, T entity) ;

    Cursor query(String name) ;

}
