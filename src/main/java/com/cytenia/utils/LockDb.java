package com.cytenia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The locked packages: table "getapppackage" with columns packagename and flag.
 */
public class LockDb
{
    private SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public LockDb(Context context)
    {
        this.helper = new SQLiteOpenHelper(context, "lockdb", null, 1)
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE getapppackage (packagename TEXT, flag TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
            {
            }
        };
    }

    public void open()
    {
        this.db = this.helper.getWritableDatabase();
    }

    public void close()
    {
        this.helper.close();
    }

    // -1 on failure.
    public long insert(String table, ContentValues values)
    {
        return this.db.insert(table, null, values);
    }

    public int delete(String table, String where)
    {
        return this.db.delete(table, where, null);
    }

    public Cursor getAll(String table)
    {
        return this.db.query(table, null, null, null, null, null, null);
    }
}
