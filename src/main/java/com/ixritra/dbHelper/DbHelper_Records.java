/*
 * Stores recording entries in the VR_List table of a SQLite database that SQLiteAssetHelper opens
 * with the name and version from Constants. Each method opens the database, runs one insert,
 * query, update or delete, and closes it before returning. The three query methods share the same
 * loop: they build a BeanRecord per row and keep only rows whose audio file still exists. They
 * differ only in the sort column, which is RecordPath for the two name sorts and ID for
 * getRecords.
 */
package com.ixritra.dbHelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ixritra.bean.BeanRecord;
import com.ixritra.utility.Constants;
import com.readystatesoftware.sqliteasset.SQLiteAssetHelper;

import java.io.File;
import java.util.ArrayList;

public class DbHelper_Records extends SQLiteAssetHelper {

    /**
     * Table and column names that are joined into the SQL strings and used as ContentValues keys.
     */
    public static final String VR_List = "VR_List";

    public static final String RecordText = "RecordText";
    public static final String RecordPath = "RecordPath";
    public static final String ID = "ID";

    public DbHelper_Records(Context context) {
        super(context, Constants.DBName, null, Constants.DBVersion);
    }

    public void insert(BeanRecord record){
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues contentValues=new ContentValues();

        // Only the note and the path are written; ID is not supplied here.
        contentValues.put(RecordText, record.getRecordtext());
        contentValues.put(RecordPath, record.getRecordpath());

        db.insert(VR_List, null, contentValues);

        db.close();
    }

    public ArrayList<BeanRecord> sortRecordDESCName(String desc){
        ArrayList<BeanRecord> records=new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The argument is appended as the sort direction, so it should be "ASC" or "DESC". Only
        // this argument sets the order, so this method and sortRecordASCName return the same list
        // for the same argument.
        Cursor c=db.rawQuery("Select * from "+VR_List +" order by "+RecordPath+" "+desc,null);
        c.moveToFirst();
        // The loop runs once per row; an empty table gives a count of 0 and an empty list.
        int count=c.getCount();
        for(int i=0;i<count;i++)
        {
            BeanRecord record=new BeanRecord();
            record.setId(c.getInt(c.getColumnIndex(ID)));
            record.setRecordtext(c.getString(c.getColumnIndex(RecordText)));
            record.setRecordpath(c.getString(c.getColumnIndex(RecordPath)));
            File f = new File(c.getString(c.getColumnIndex(RecordPath)));
            // Rows whose file no longer exists are left out of the result but stay in the table.
            if(f.exists()){
                records.add(record);
            }
            c.moveToNext();
        }
        c.close();
        db.close();
        return records;
    }

    public ArrayList<BeanRecord> sortRecordASCName(String asc){
        ArrayList<BeanRecord> records=new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c=db.rawQuery("Select * from "+VR_List +" order by "+RecordPath+" "+asc,null);
        c.moveToFirst();
        int count=c.getCount();
        for(int i=0;i<count;i++)
        {
            BeanRecord record=new BeanRecord();
            record.setId(c.getInt(c.getColumnIndex(ID)));
            record.setRecordtext(c.getString(c.getColumnIndex(RecordText)));
            record.setRecordpath(c.getString(c.getColumnIndex(RecordPath)));
            File f = new File(c.getString(c.getColumnIndex(RecordPath)));
            // The same existence filter as in the other queries; the resulting list may be shorter
            // than the row count.
            if(f.exists()){
                records.add(record);
            }
            c.moveToNext();
        }
        c.close();
        db.close();
        return records;
    }

    /**
     * order is the sort direction for the ID column. Rows with missing files
     * are skipped.
     */
    public ArrayList<BeanRecord> getRecords(String order){
        ArrayList<BeanRecord> records=new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor c=db.rawQuery("Select * from "+VR_List+" order by "+ID+" "+order,null);
        c.moveToFirst();
        int count=c.getCount();
        for(int i=0;i<count;i++)
        {
            BeanRecord record=new BeanRecord();
            record.setId(c.getInt(c.getColumnIndex(ID)));
            record.setRecordtext(c.getString(c.getColumnIndex(RecordText)));
            record.setRecordpath(c.getString(c.getColumnIndex(RecordPath)));

            File f = new File(c.getString(c.getColumnIndex(RecordPath)));
            if(f.exists()){
                records.add(record);
            }

            c.moveToNext();
        }
        c.close();
        db.close();
        return records;
    }

    public void deleteRecord(int keyId){
        SQLiteDatabase db=this.getWritableDatabase();
        // The id is bound as a query argument; if no row matches, nothing is deleted.
        db.delete(VR_List,ID+"=?",new String[]{String.valueOf(keyId)});
        db.close();
    }

    /**
     * contentValues should be keyed by the column constants; the row whose ID equals keyId gets
     * those values.
     */
    public void updateRecord(String keyId, ContentValues contentValues){

        SQLiteDatabase db=this.getWritableDatabase();
        db.update(VR_List,contentValues,ID+"=?",new String[]{keyId});
        db.close();
    }

}
