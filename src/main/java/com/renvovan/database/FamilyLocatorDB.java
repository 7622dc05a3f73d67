/*
 * Holds one process-wide SQLiteOpenHelper, created on the first getInstance call, together with
 * the two DAOs bound to it. Every DAO call opens the database through this helper, and onCreate
 * builds both tables the first time the file is opened.
 */
package com.renvovan.database;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.renvovan.application.MyApplication;

/**
 * The app's own database: chat messages and resolved places.
 */
public final class FamilyLocatorDB extends SQLiteOpenHelper {
    private static FamilyLocatorDB instance;
    private final MessageDao messageDao = new MessageDao(this);
    private final LocationDao locationDao = new LocationDao(this);

    private FamilyLocatorDB() {
        // The application context keeps the helper independent of any activity; the file name and
        // version 1 fix which database onCreate builds.
        super(MyApplication.getAppContext(), "family_locator.db", null, 1);
    }

    /**
     * synchronized so two threads calling at once can't each build a helper.
     */
    public static synchronized FamilyLocatorDB getInstance() {
        if (instance == null) {
            instance = new FamilyLocatorDB();
        }
        return instance;
    }

    public MessageDao messageDao() {
        return messageDao;
    }

    public LocationDao locationDao() {
        return locationDao;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, user_name TEXT, "
                + "circle_id INTEGER, circle_name TEXT, text TEXT, timestamp INTEGER, state INTEGER)");
        db.execSQL("CREATE TABLE places (id INTEGER PRIMARY KEY AUTOINCREMENT, lat REAL, lon REAL, address TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
