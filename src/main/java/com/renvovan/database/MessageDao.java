/*
 * Reads and writes the messages table through the shared helper. insertAll adds rows one by one,
 * the getters run their SQL through one private query that maps rows to MessageEntity, and cleanUp
 * deletes rows past the age limit.
 */
package com.renvovan.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Stored chat messages, newest first except getAll, which keeps arrival order.
 */
public final class MessageDao {
    /** Messages older than this many milliseconds are dropped by cleanUp. */
    private static final long KEEP_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private final FamilyLocatorDB db;

    MessageDao(FamilyLocatorDB db) {
        this.db = db;
    }

    public void insertAll(List<MessageEntity> messages) {
        SQLiteDatabase database = db.getWritableDatabase();
        // Each message is its own insert, and id is left to AUTOINCREMENT; an empty list writes
        // nothing.
        for (MessageEntity message : messages) {
            ContentValues values = new ContentValues();
            values.put("user_id", message.userId);
            values.put("user_name", message.userName);
            values.put("circle_id", message.circleId);
            values.put("circle_name", message.circleName);
            values.put("text", message.text);
            values.put("timestamp", message.timestamp);
            values.put("state", message.state);
            database.insert("messages", null, values);
        }
    }

    public List<MessageEntity> getAll() {
        return query("SELECT * FROM messages ORDER BY timestamp");
    }

    public List<MessageEntity> getByCircle(long circleId) {
        return query("SELECT * FROM messages WHERE circle_id = ? ORDER BY timestamp DESC", String.valueOf(circleId));
    }

    public List<MessageEntity> getPage(long circleId, int limit, int offset) {
        // Pages are taken per circle: limit 40 with offset 80 returns the 81st to 120th newest
        // messages. The CASTs turn the string-bound arguments into integers for LIMIT and OFFSET.
        return query("SELECT * FROM messages WHERE circle_id = ? ORDER BY timestamp DESC LIMIT CAST(? AS INTEGER) OFFSET CAST(? AS INTEGER)",
                String.valueOf(circleId), String.valueOf(limit), String.valueOf(offset));
    }

    /**
     * The cutoff is now minus 30 days: 30L x 24 x 60 x 60 x 1000 = 2,592,000,000 ms, which the
     * long literal keeps from overflowing int. Rows whose timestamp equals the cutoff are kept.
     */
    public void cleanUp() {
        db.getWritableDatabase().delete("messages", "timestamp < ?",
                new String[]{String.valueOf(System.currentTimeMillis() - KEEP_MILLIS)});
    }

    private List<MessageEntity> query(String sql, String... args) {
        List<MessageEntity> messages = new ArrayList<>();
        // Every bind argument is a string; a query with no matching rows gives an empty list.
        Cursor cursor = db.getReadableDatabase().rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                MessageEntity message = new MessageEntity();
                // Columns are looked up by name because the queries use SELECT *; none of them
                // reads the id column.
                message.userId = cursor.getString(cursor.getColumnIndexOrThrow("user_id"));
                message.userName = cursor.getString(cursor.getColumnIndexOrThrow("user_name"));
                message.circleId = cursor.getLong(cursor.getColumnIndexOrThrow("circle_id"));
                message.circleName = cursor.getString(cursor.getColumnIndexOrThrow("circle_name"));
                message.text = cursor.getString(cursor.getColumnIndexOrThrow("text"));
                message.timestamp = cursor.getLong(cursor.getColumnIndexOrThrow("timestamp"));
                message.state = cursor.getInt(cursor.getColumnIndexOrThrow("state"));
                messages.add(message);
            }
        } finally {
            // The cursor is closed even when a getter throws.
            cursor.close();
        }
        return messages;
    }
}
