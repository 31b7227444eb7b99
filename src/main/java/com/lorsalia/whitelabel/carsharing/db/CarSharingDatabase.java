/*
 * Names the two tables, creates their schema through DatabaseHelper, and wraps an already open
 * SQLiteDatabase. Its CarRepository is built on the first getRepository call and reused afterward.
 */
package com.lorsalia.whitelabel.carsharing.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's local SQLite database: the queue of requests made while offline and the last
 * responses kept for offline reading.
 */
public class CarSharingDatabase {

    static final String TABLE_TASKS = "offline_tasks";
    static final String TABLE_RESPONSES = "cached_responses";

    private final SQLiteDatabase db;
    private CarRepository repository;

    public CarSharingDatabase(SQLiteDatabase db) {
        this.db = db;
    }

    public CarRepository getRepository() {
        // After the first call the same repository is returned, so all its synchronized methods
        // share one lock.
        if (repository == null) {
            repository = new CarRepository(db);
        }
        return repository;
    }

    /**
     * Creates the two tables on first use.
     */
    public static class DatabaseHelper extends SQLiteOpenHelper {
        /**
         * Raising this number makes SQLiteOpenHelper run onUpgrade on databases created with a
         * lower version.
         */
        private static final int DATABASE_VERSION = 1;

        public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The AUTOINCREMENT _id keeps ids growing, which getTasks uses to return tasks in the
            // order they were saved.
            db.execSQL("CREATE TABLE " + TABLE_TASKS + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "task_key TEXT NOT NULL, "
                    + "method TEXT NOT NULL, "
                    + "path TEXT NOT NULL, "
                    + "body TEXT, "
                    + "params TEXT, "
                    + "created INTEGER NOT NULL)");
            db.execSQL("CREATE TABLE " + TABLE_RESPONSES + " ("
                    + "response_key TEXT PRIMARY KEY, "
                    + "json TEXT NOT NULL, "
                    + "saved INTEGER NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Both tables are dropped and rebuilt, so queued tasks and cached responses are lost
            // on any upgrade.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_TASKS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RESPONSES);
            onCreate(db);
        }
    }
}
