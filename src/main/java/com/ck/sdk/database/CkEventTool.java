/*
 * Keeps events as JSON text rows in the ck_event SQLite table. saveEvent stores one event;
 * queryEvents returns the oldest by row id, each with that id added under LOCAL_ID; deleteEvents
 * removes rows by those ids, so a sender can delete exactly the rows it read. setExit and
 * setOlEvent pass events to SubmitExtraDataUtil. The database methods are synchronized on the
 * class, and before CKSDK has an application they do nothing or return an empty array.
 */
package com.ck.sdk.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ck.sdk.CKSDK;
import com.ck.sdk.utils.LogUtil;
import com.ck.sdk.utils.net.SubmitExtraDataUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stores events in SQLite until UploadEventRunable has sent them.
 */
public class CkEventTool {

    private static final String TAG = CkEventTool.class.getSimpleName();
    public static final int EVENT_EXIT = 2;
    public static final String LOCAL_ID = "localId";
    private static final String TABLE = "ck_event";
    /**
     * Created lazily by db() on first use and kept for later calls.
     */
    private static DbHelper dbHelper;

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, "ck_event.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, content TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private static synchronized SQLiteDatabase db() {
        Context context = CKSDK.getInstance().getApplication();
        if (context == null) {
            return null;
        }
        if (dbHelper == null) {
            dbHelper = new DbHelper(context);
        }
        return dbHelper.getWritableDatabase();
    }

    /**
     * Records leaving the game; exitType 0 is a plain release, 1 an exit the player confirmed.
     */
    public static void setExit(int exitType) {
        setOlEvent(EVENT_EXIT, String.valueOf(exitType), null, null, null);
    }

    public static void setOlEvent(int eventId, String eventValue, String code, String msg, String extra) {
        SubmitExtraDataUtil.submitOrSaveData(null, eventId, eventValue, code, msg, extra);
    }

    public static synchronized void saveEvent(JSONObject event) {
        SQLiteDatabase db = db();
        if (db == null) {
            LogUtil.iT(TAG, "no application yet, event dropped:" + event);
            return;
        }
        ContentValues values = new ContentValues();
        values.put("content", event.toString());
        db.insert(TABLE, null, values);
    }

    /**
     * The oldest stored events, each with its row id under LOCAL_ID.
     */
    public static synchronized JSONArray queryEvents(int limit) {
        JSONArray events = new JSONArray();
        SQLiteDatabase db = db();
        if (db == null) {
            return events;
        }
        // Ordered by _id ascending, so the earliest inserted rows come first. limit becomes
        // SQLite's LIMIT, so 50 returns at most 50 rows.
        Cursor cursor = db.query(TABLE, new String[]{"_id", "content"}, null, null, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                JSONObject event = new JSONObject(cursor.getString(1));
                event.put(LOCAL_ID, cursor.getLong(0));
                events.put(event);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return events;
    }

    public static synchronized void deleteEvents(List<Long> localIds) {
        SQLiteDatabase db = db();
        if (db == null) {
            return;
        }
        for (Long id : localIds) {
            // Runs one delete per id. An id with no matching row deletes nothing.
            db.delete(TABLE, "_id=?", new String[]{String.valueOf(id)});
        }
    }
}
