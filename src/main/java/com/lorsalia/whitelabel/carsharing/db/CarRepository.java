/*
 * Stores queued requests and keyed JSON responses in the two tables of the SQLiteDatabase given at
 * construction. saveTask appends a row stamped with the current time, getTasks reads every row
 * back in id order, and deleteTask removes one row by its id. saveResponse overwrites any earlier
 * row for the same key, and getResponse reads it back. Every public method is synchronized on the
 * repository instance, so calls through one instance do not interleave.
 */
package com.lorsalia.whitelabel.carsharing.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads and writes the offline task queue and the response cache. Values always go in as
 * ContentValues or selection arguments.
 */
public class CarRepository {

    /**
     * One queued request, in the order it was made.
     */
    public static class StoredTask {
        public final long id;
        public final String key;
        public final String method;
        public final String path;
        public final String body;
        public final String params;

        StoredTask(long id, String key, String method, String path, String body, String params) {
            this.id = id;
            this.key = key;
            this.method = method;
            this.path = path;
            this.body = body;
            this.params = params;
        }
    }

    private final SQLiteDatabase db;

    public CarRepository(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Returns the new row id from SQLiteDatabase.insert, which is -1 when the insert fails;
     * task_key, method and path are NOT NULL in the schema, so a null for any of them makes the
     * insert fail.
     */
    public synchronized long saveTask(String key, String method, String path, String body, String params) {
        ContentValues values = new ContentValues();
        values.put("task_key", key);
        values.put("method", method);
        values.put("path", path);
        values.put("body", body);
        values.put("params", params);
        values.put("created", System.currentTimeMillis());
        return db.insert(CarSharingDatabase.TABLE_TASKS, null, values);
    }

    public synchronized List<StoredTask> getTasks() {
        List<StoredTask> tasks = new ArrayList<>();
        // Ordering by the AUTOINCREMENT _id gives insertion order, because such ids only grow and
        // are never reused.
        Cursor cursor = db.query(CarSharingDatabase.TABLE_TASKS,
                new String[]{"_id", "task_key", "method", "path", "body", "params"},
                null, null, null, null, "_id ASC");
        try {
            while (cursor.moveToNext()) {
                // Column indexes 0 to 5 follow the projection array above, so reordering one
                // without the other mixes up the fields.
                tasks.add(new StoredTask(cursor.getLong(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            cursor.close();
        }
        return tasks;
    }

    public synchronized void deleteTask(long id) {
        db.delete(CarSharingDatabase.TABLE_TASKS, "_id = ?", new String[]{String.valueOf(id)});
    }

    /**
     * Keeps only the latest response per key.
     */
    public synchronized void saveResponse(String key, String json) {
        ContentValues values = new ContentValues();
        values.put("response_key", key);
        values.put("json", json);
        values.put("saved", System.currentTimeMillis());
        // REPLACE works because response_key is the primary key: saving key A twice leaves one row
        // holding the second JSON and its newer timestamp.
        db.insertWithOnConflict(CarSharingDatabase.TABLE_RESPONSES, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public synchronized String getResponse(String key) {
        Cursor cursor = db.query(CarSharingDatabase.TABLE_RESPONSES, new String[]{"json"},
                "response_key = ?", new String[]{key}, null, null, null);
        try {
            // The key is the primary key, so there is at most one row; an empty result makes
            // moveToFirst false and yields null.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        } finally {
            cursor.close();
        }
    }
}
