/*
 * Keeps, in a local SQLite table, the consultation rooms of each patient, one row per (patient_id,
 * room_id) pair. addRoomToMyConsultationListIfNeeded inserts a row once with the doctor's details.
 * updateLastMessage fills in the last message for the signed-in user's row.
 * queryMyConsultationList reads that user's rows back as MyConsultationListData. All three share
 * one static DBHelper, made again whenever a call brings a different application context. Errors
 * are logged and not rethrown, so a failure reaches the caller only as a missing write or a short
 * list.
 */
package com.wellebex.medclientengine.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellebex.medclientengine.object.MyConsultationListData;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.LogUtils;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 我的咨询：本机记下的、当前用户自己的咨询室（和与之咨询的医生、最后一条消息）。
 */
public class ConsultationDBManager {
    private final static String LOG_TAG = ConsultationDBManager.class.getSimpleName();

    private static final String TABLE = "my_consultation_table";

    /**
     * Shared by every caller; written only inside getDBHelper's lock on the class.
     */
    private static DBHelper mDBHelper = null;
    private static Context mHelperContext = null;

    private static class SingletonHolder {
        /**
         * Built on the first getInstance call, when the holder class loads, so creation needs no
         * lock.
         */
        public final static ConsultationDBManager INSTANCE = new ConsultationDBManager();
    }

    public static ConsultationDBManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private ConsultationDBManager() {
    }

    /** One helper per application context, so a new process (or app) opens its own database. */
    private DBHelper getDBHelper(Context context) {
        // Keyed on the application context, not the caller's, so activities of one app share a
        // helper.
        Context app = context.getApplicationContext();
        synchronized (ConsultationDBManager.class) {
            if (mDBHelper == null || mHelperContext != app) {
                mDBHelper = new DBHelper(app);
                mHelperContext = app;
            }
        }
        return mDBHelper;
    }

    /**
     * Keeps a room of the current user: json {patient_id, room_id, user_id (the doctor), user_name,
     * user_avatar_url}. A room already kept for that patient is left as it is.
     */
    public void addRoomToMyConsultationListIfNeeded(Context context, JSONObject json) {
        String patientID = JsonUtils.getStr(json, "patient_id");
        String roomID = JsonUtils.getStr(json, "room_id");
        // Without both ids nothing is stored.
        if (patientID == null || roomID == null) {
            return;
        }
        try {
            SQLiteDatabase db = getDBHelper(context).getWritableDatabase();
            // An existing row for the same pair means no insert, so a changed doctor name or
            // avatar is not stored.
            Cursor cursor = db.query(TABLE, new String[] { "room_id" }, "patient_id=? and room_id=?",
                    new String[] { patientID, roomID }, null, null, null);
            boolean kept = cursor.getCount() > 0;
            cursor.close();
            if (!kept) {
                ContentValues values = new ContentValues();
                values.put("patient_id", patientID);
                values.put("room_id", roomID);
                values.put("user_id", JsonUtils.getStr(json, "user_id"));
                values.put("user_name", JsonUtils.getStr(json, "user_name"));
                values.put("user_avatar_url", JsonUtils.getStr(json, "user_avatar_url"));
                // Used as the tie-break in queryMyConsultationList for rooms with no last_time.
                values.put("added", System.currentTimeMillis());
                db.insert(TABLE, null, values);
            }
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, "addRoom, exception:" + e.getLocalizedMessage());
        }
    }

    /** Notes the last message seen in one of the current user's rooms. */
    public void updateLastMessage(Context context, String roomID, String content, String time) {
        // The patient id comes from the signed-in user here, while addRoom takes it from the JSON;
        // a row is updated only where the two match.
        String patientID = UserManager.getUserId(context);
        if (patientID == null || roomID == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("last_content", content);
            values.put("last_time", time);
            // No matching row means nothing changes, since update creates no row; the room must be
            // added first.
            getDBHelper(context).getWritableDatabase().update(TABLE, values, "patient_id=? and room_id=?",
                    new String[] { patientID, roomID });
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, "updateLastMessage, exception:" + e.getLocalizedMessage());
        }
    }

    /** The current user's rooms, the latest message (or the latest kept room) first. */
    public ArrayList<MyConsultationListData> queryMyConsultationList(Context context) {
        ArrayList<MyConsultationListData> list = new ArrayList<MyConsultationListData>();
        String patientID = UserManager.getUserId(context);
        // With no signed-in user, an empty list.
        if (patientID == null) {
            return list;
        }
        try {
            Cursor cursor = getDBHelper(context).getReadableDatabase().query(TABLE,
                    new String[] { "room_id", "user_id", "user_name", "user_avatar_url", "last_content", "last_time" },
                    "patient_id=?", new String[] { patientID }, null, null, "last_time desc, added desc");
            while (cursor.moveToNext()) {
                // Column indexes 0 to 5 follow the projection order above.
                list.add(new MyConsultationListData(cursor.getString(0), cursor.getString(1), cursor.getString(2),
                        cursor.getString(3), cursor.getString(4), cursor.getString(5)));
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, "queryMyConsultationList, exception:" + e.getLocalizedMessage());
        }
        return list;
    }

    private static class DBHelper extends SQLiteOpenHelper {
        private static final int DB_VERSION = 1;
        private static final String DATABASE_NAME = "wellebex_consultation";

        DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The composite primary key allows one row per patient and room; onCreate runs only
            // when the database file is first made.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + "(patient_id text not null, room_id text not null, "
                    + "user_id text, user_name text, user_avatar_url text, last_content text, last_time text, "
                    + "added integer not null, primary key (patient_id, room_id))");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
