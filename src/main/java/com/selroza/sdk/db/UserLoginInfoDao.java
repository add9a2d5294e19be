/*
 * Stores saved usernames and passwords in one SQLite table, user_login, where the autoincrement
 * _id stands for recency. saveUserLogin deletes a name and then inserts it again, so a re-saved
 * name gets the largest id. The readers sort by _id descending, and getUserInfoLast takes the
 * first row as the most recent account. The database methods synchronize on the single helper.
 */
package com.selroza.sdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.selroza.sdk.domain.WancmsUserInfo;
import com.selroza.sdk.domain.WancmsUserItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The accounts saved on this device for the login page, last used first. One row a name: saving a
 * name again moves it to the front.
 */
public class UserLoginInfoDao extends SQLiteOpenHelper {

    private static UserLoginInfoDao instance;
    private final Context app;

    private UserLoginInfoDao(Context app) {
        super(app, "wancms_user.db", null, 1);
        this.app = app;
    }

    public static synchronized UserLoginInfoDao getInstance(Context context) {
        // A new helper is built whenever a different application context comes in. Only the
        // application context is ever stored, never the caller's own context.
        if (instance == null || instance.app != context.getApplicationContext()) {
            instance = new UserLoginInfoDao(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // name is UNIQUE, so inserting a name that already exists would fail; this is why
        // saveUserLogin deletes first. AUTOINCREMENT never reuses an id, so each new row sorts
        // above all older ones.
        db.execSQL("CREATE TABLE user_login (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT UNIQUE, password TEXT)");
    }

    /**
     * The schema is at version 1 and nothing migrates. Raising the version leaves the old table as
     * it is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void saveUserLogin(String name, String password) {
        SQLiteDatabase db = getWritableDatabase();
        // The delete gives the name a new, larger _id when it is inserted again. That moves it to
        // the top of the _id DESC order, for example from id 3 to id 7 when 6 is the highest.
        db.delete("user_login", "name = ?", new String[]{name});
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("password", password);
        db.insert("user_login", null, values);
    }

    public synchronized void deleteUserLoginByName(String name) {
        getWritableDatabase().delete("user_login", "name = ?", new String[]{name});
    }

    /**
     * The saved accounts, last used first: phone holds the saved name.
     */
    public synchronized List<WancmsUserItem> getUserLoginInfo2() {
        List<WancmsUserItem> items = new ArrayList<>();
        // try-with-resources closes the cursor even if reading a row throws.
        try (Cursor c = getReadableDatabase().query("user_login", new String[]{"name", "password"},
                null, null, null, null, "_id DESC")) {
            while (c.moveToNext()) {
                WancmsUserItem item = new WancmsUserItem();
                item.phone = c.getString(0);
                item.password = c.getString(1);
                items.add(item);
            }
        }
        return items;
    }

    /**
     * The last used account, or null when none is saved.
     */
    public WancmsUserInfo getUserInfoLast() {
        // The whole list is read to take one row. When nothing is saved the result is null, so
        // callers must check for it.
        List<WancmsUserItem> items = getUserLoginInfo2();
        if (items.isEmpty()) {
            return null;
        }
        WancmsUserInfo info = new WancmsUserInfo();
        info.username = items.get(0).phone;
        info.password = items.get(0).password;
        return info;
    }
}
