package com.cytenia.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The scanned app list. Columns by index: 0 _id, 1 packagename, 2 flag ("1" locked), 3 appname,
 * 4 status.
 */
public class AppListDb
{
    private SQLiteOpenHelper helper;
    private SQLiteDatabase db;

    public AppListDb(Context context)
    {
        this.helper = new SQLiteOpenHelper(context, "applistdb", null, 1)
        {
            @Override
            public void onCreate(SQLiteDatabase db)
            {
                db.execSQL("CREATE TABLE apps (_id INTEGER PRIMARY KEY AUTOINCREMENT, packagename TEXT, flag TEXT, appname TEXT, status TEXT)");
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

    public Cursor getAllApps()
    {
        return this.db.rawQuery("SELECT * FROM apps", null);
    }

    public Cursor getApp(String packageName)
    {
        return this.db.rawQuery("SELECT * FROM apps WHERE packagename=?", new String[]{packageName});
    }

    public Cursor getAppWithFlag(String packageName, String flag)
    {
        return this.db.rawQuery("SELECT * FROM apps WHERE packagename=? AND flag=?", new String[]{packageName, flag});
    }

    public long insertApp(String packageName, String flag, String appName, String status)
    {
        ContentValues values = new ContentValues();
        values.put("packagename", packageName);
        values.put("flag", flag);
        values.put("appname", appName);
        values.put("status", status);
        return this.db.insert("apps", null, values);
    }

    public int updateFlag(String packageName, String flag)
    {
        ContentValues values = new ContentValues();
        values.put("flag", flag);
        return this.db.update("apps", values, "packagename=?", new String[]{packageName});
    }

    public int deleteApp(String packageName)
    {
        return this.db.delete("apps", "packagename=?", new String[]{packageName});
    }
}
