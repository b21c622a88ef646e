/*
 * Holds one saved recording as mutable properties: its database row id, its audio file path and an
 * optional text note.
 */
package com.ixritra.bean;

public class BeanRecord {

    private   String recordtext, recordpath;
    private int id;


    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getRecordtext() {
        return recordtext;
    }

    public void setRecordtext(String recordtext) {
        this.recordtext = recordtext;
    }

    public String getRecordpath() {
        return recordpath;
    }

    public void setRecordpath(String recordpath) {
        this.recordpath = recordpath;
    }
}
