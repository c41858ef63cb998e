/*
 * Manages one SQLite table of snapshot rows (_id, uniqueId, channel, url, imageBytes blob, time
 * text) that BitmapCacheManager reads and writes. The table name comes from setTableName rather
 * than the constructor, so it must be set before onCreate, checkTable or any query runs. Each
 * search, insert and delete gets the database, does one operation and closes it in finally.
 * Exceptions inside those operations are caught and ignored, so failures show up as empty results
 * or as calls that change nothing.
 */
package com.pelmetra.playback;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.BitmapFactory;

import java.util.ArrayList;

import push.lite.pelmetra.com.PelmetraLib;
import push.lite.pelmetra.com.TypeDefine;

public class BitmapDBHelper extends SQLiteOpenHelper {
    String TAG = "BitmapDBHelper";
    protected void LOG(String _str)
    {
        PelmetraLib.LOG(TypeDefine.LL.D,TAG,_str);
    }

    String TableName;
    /**
     * tableName is not stored here; TableName stays null until setTableName is called.
     */
    public BitmapDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, String tableName) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when the database file is first created; searchByUniqueIdAndCh reads columns
        // by index in this order.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TableName + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, uniqueId TEXT, channel INTEGER, url TEXT, imageBytes BLOB, time TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drops the table without recreating it; checkTable recreates it whenever it is missing.
        db.execSQL("DROP TABLE " + TableName);
    }

    /**
     * Needed because onCreate does not run for an existing file, so a table name not yet present
     * must be created here; zero matching rows in sqlite_master means it is absent.
     */
    public void checkTable() {
        Cursor c = getWritableDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + TableName + "'", null);
        if(c != null) {
            if(c.getCount() == 0)
                getWritableDatabase().execSQL("CREATE TABLE IF NOT EXISTS " + TableName + "( _id INTEGER PRIMARY KEY AUTOINCREMENT, uniqueId TEXT, channel INTEGER, url TEXT, imageBytes BLOB, time TEXT);");
            c.close();
        }
    }

    /**
     * Drops the table only if sqlite_master lists it, then closes the database.
     */
    public void deleteTable(String _TableName) {
        Cursor c = getWritableDatabase().rawQuery("select DISTINCT tbl_name from sqlite_master where tbl_name = '" + _TableName + "'", null);
        if(c != null) {
            if(c.getCount() > 0) {
                SQLiteDatabase db = getWritableDatabase();
                try {
                    db.execSQL("DROP TABLE IF EXISTS " + _TableName);
                }catch (Exception e){
                }finally {
                    db.close();
                }
            }
            c.close();
        }
    }

    /**
     * getWritableDatabase opens the database if needed, so this may open it only to close it.
     */
    @Override
    public void close() {
        SQLiteDatabase mDatabase = getWritableDatabase();
        if(mDatabase != null)
        {
            if(mDatabase.isOpen())
            {
                mDatabase.close();
            }
        }
    }

    public void deleteAll(){
        {
        }

    }

    /**
     * Binds both keys as strings, for example channel 3 as "3". Every stored row is decoded to a
     * full-size bitmap, and any error ends the loop and returns the rows collected so far,
     * possibly none.
     */
    public ArrayList<BitmapCacheInfo> searchByUniqueIdAndCh(String _uniqueId, int _channel)
    {
        SQLiteDatabase mDatabase;
        ArrayList<BitmapCacheInfo> returnString = new ArrayList<BitmapCacheInfo>();
        mDatabase = getReadableDatabase();
        if(mDatabase != null)
        {
            try
            {
                if(mDatabase.isOpen())
                {
                    String query = " SELECT * FROM " + TableName + " WHERE " + "uniqueId = ? and channel = ?";
                    Cursor cursor = mDatabase.rawQuery(query, new String[]{String.valueOf(_uniqueId), String.valueOf(_channel)});
                    while (cursor.moveToNext())
                    {
                        BitmapCacheInfo dataSet= new BitmapCacheInfo();
                        // Column 0 (_id) is read and discarded; indices 1 to 5 follow the schema
                        // order in onCreate.
                        cursor.getString(0);
                        dataSet.uniqueId = cursor.getString(1);
                        dataSet.channel = cursor.getInt(2);
                        dataSet.url = cursor.getString(3);
                        dataSet.imageBytes = cursor.getBlob(4);
                        dataSet.time = cursor.getString(5);

                        dataSet.bitmap = BitmapFactory.decodeByteArray(dataSet.imageBytes, 0, dataSet.imageBytes.length);

                        returnString.add(dataSet);
                    }
                    cursor.close();

                }
            }catch (Exception e)
            {
            }finally
            {
                // Closing after each call means the next helper call reopens the database.
                mDatabase.close();
            }
        }
        return returnString;
    }

    /**
     * The schema has no unique constraint, so repeated inserts for the same key create duplicate
     * rows; callers delete the old row first.
     */
    public void addData(ContentValues _Value) {
        SQLiteDatabase mDatabase = getWritableDatabase();
        {
            if(mDatabase != null)
            {
                try
                {
                    if(mDatabase.isOpen())
                    {
                        mDatabase.insert(TableName, null, _Value);
                    }
                }catch (Exception e)
                {
                }finally
                {
                    mDatabase.close();
                }
            }
        }
    }

    /**
     * Removes every row matching both uniqueId and channel.
     */
    public void deleteByUniqueIdAndCh(String _uniqueId, int _channel) {
        SQLiteDatabase mDatabase = getWritableDatabase();
        {
            if(mDatabase != null)
            {
                try
                {
                    if(mDatabase.isOpen())
                    {
                        mDatabase.delete(TableName, "uniqueId = ? and channel = ?", new String[]{String.valueOf(_uniqueId), String.valueOf(_channel)});
                    }
                }catch (Exception e)
                {
                }finally
                {
                    mDatabase.close();
                }
            }
        }
    }

    /**
     * Removes rows for uniqueId on every channel.
     */
    public void deleteByUniqueId(String _uniqueId) {
        SQLiteDatabase mDatabase = getWritableDatabase();
        {
            if(mDatabase != null)
            {
                try
                {
                    if(mDatabase.isOpen())
                    {
                        mDatabase.delete(TableName, "uniqueId = ?", new String[]{String.valueOf(_uniqueId)});
                    }
                }catch (Exception e)
                {
                }finally
                {
                    mDatabase.close();
                }
            }
        }
    }

    public void setTableName(String _TableName){
        TableName = _TableName;
    }
}
