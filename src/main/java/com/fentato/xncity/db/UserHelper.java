/*
 * SQLiteOpenHelper for the local user database; the user table is created on the first open.
 */
package com.fentato.xncity.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The local database holding the signed-in user (table "user").
 */
public class UserHelper extends SQLiteOpenHelper {

    public UserHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id as integer primary key gets row ids assigned automatically; every other column is
        // text, including psd and isshow.
        db.execSQL("create table user(_id integer primary key, name text, psd text, isshow text, openid text)");
    }

    /**
     * Raising the version number leaves the existing table exactly as it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
