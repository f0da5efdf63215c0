/*
 * Plain holder of one sample row: three string columns with getters and setters, no checks, and
 * every field null until it is set.
 */
package com.belritra.okmusi.db.demo;

/**
 * A row of the sample DemoEntity table.
 */
public class DemoEntity {

    private String id;
    private String name;
    private String sex;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }
}
