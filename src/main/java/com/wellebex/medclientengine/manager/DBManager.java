/*
 * Stores push messages in a local SQLite table named push_msg_table, one row per message, tagged
 * with the user id that UserManager reports at insert time. Every method first gets the writable
 * database from a single lazily created SQLiteOpenHelper. addPush inserts a batch inside one
 * transaction. updatePush rewrites only the read status of one row, and deletePush removes one
 * row; both locate it by push_id. queryMsgPushData and getMsgPushNoReadCount read back only the
 * current user's rows, newest first or as an unread count.
 */
package com.wellebex.medclientengine.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.wellebex.medclientengine.object.PushData;
import com.wellebex.medutilities.LogUtils;

import java.util.ArrayList;

/**
 * 数据管理器.
 */
public class DBManager {
    private final static String LOG_TAG = DBManager.class.getSimpleName();

    /**
     * Static and built once, from whichever Context first reaches getDBHelper. Contexts passed on
     * later calls are ignored.
     */
    private static DBHelper mDBHelper = null;

    /**
     * Holder idiom: INSTANCE is created on the first getInstance call, and JVM class
     * initialization guarantees it is built once.
     */
    private static class SingletonHolder {
        public final static DBManager INSTANCE = new DBManager();
    }

    public static DBManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    private DBManager() {

    }

    private DBHelper getDBHelper(Context context) {

        // Locks on the class so that two threads making the first call concurrently still create a
        // single helper.
        synchronized (DBManager.class) {
            if (mDBHelper == null) {
                mDBHelper = new DBHelper(context);
            }
        }

        return mDBHelper;
    }

    public void addPush(Context context, ArrayList<PushData> listData) {
        SQLiteDatabase db = this.getDBHelper(context).getWritableDatabase();

        try {
            // The whole batch commits together. If any step throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back every row of this batch.
            db.beginTransaction();// 开始事务

            for (int i = 0; i < listData.size(); i++) {
                PushData psData = listData.get(i);

                ContentValues values = new ContentValues();
                // The user id is read anew for each row. The read queries filter on this column,
                // so rows stored under another id stay hidden from the current user.
                values.put("user_id", UserManager.getUserId(context));
                values.put("title", psData.getTitle());
                values.put("time", psData.getTime());
                values.put("content", psData.getContent());
                values.put("image", psData.getImage());
                // Read maps to 1 and unread to 0. getMsgPushNoReadCount counts rows where
                // status=0.
                values.put("status", psData.isRead() ? 1 : 0);
                values.put("httpsUrl", psData.getUrl());
                values.put("taskType", psData.getMsgType());

                values.put("showTime", psData.getShowTime());

                db.insert(DBHelper.PUSH_MSG_TABLE_NAME, null, values);
            }

            db.setTransactionSuccessful();// 设置事务处理成功，不设置会自动回滚不提交
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, "addPush, exception:" + e.getLocalizedMessage() + ";db=" + db);
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /** 修改推送. */
    public void updatePush(Context context, PushData psData) {
        SQLiteDatabase db = this.getDBHelper(context).getWritableDatabase();
        if (db != null) {
            ContentValues values = new ContentValues();
            values.put("status", psData.isRead() ? 1 : 0);

            // Matches the autoincrement key. An id that matches no row changes nothing, and no
            // error is raised.
            String whereClause = "push_id=?";
            String[] whereArgs = new String[] { String.valueOf(psData.getId()) };
            db.update(DBHelper.PUSH_MSG_TABLE_NAME, values, whereClause, whereArgs);
        } else {
            LogUtils.logError(LOG_TAG, "updatePush, db=null");
        }
    }

    public void deletePush(Context context, PushData psData) {
        SQLiteDatabase db = this.getDBHelper(context).getWritableDatabase();
        if (db != null) {
            String whereClause = "push_id=?";
            String[] whereArgs = new String[] { String.valueOf(psData.getId()) };
            db.delete(DBHelper.PUSH_MSG_TABLE_NAME, whereClause, whereArgs);
        } else {
            LogUtils.logError(LOG_TAG, "deletePush, db=null");
        }
    }

    public ArrayList<PushData> queryMsgPushData(Context context) {
        SQLiteDatabase db = this.getDBHelper(context).getWritableDatabase();
        ArrayList<PushData> listData = new ArrayList<PushData>();

        try {
            String whereClause = "user_id=?";
            String[] whereArgs = new String[] { UserManager.getUserId(context) };
            // A null column list returns every column. The "time desc" order puts the largest time
            // value first.
            Cursor cursor = db.query(DBHelper.PUSH_MSG_TABLE_NAME, null, whereClause, whereArgs, null, null, "time desc");
            // On an empty result, moveToFirst leaves the cursor after the last row, so the loop
            // body never runs and an empty list is returned.
            cursor.moveToFirst();

            while (!cursor.isAfterLast()) {
                PushData psData = new PushData(cursor);
                listData.add(psData);
                cursor.moveToNext();
            }
            cursor.close();
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, "queryPush, exception:" + e.getLocalizedMessage() + ";db=" + db);
            e.printStackTrace();
        }

        return listData;
    }

    // 获取推送未读条数
    public int getMsgPushNoReadCount(Context context) {
        SQLiteDatabase db = this.getDBHelper(context).getWritableDatabase();
        int count = 0;

        try {
            // The user id is bound as a parameter, while the unread filter is fixed in the SQL
            // text.
            String whereClause = "user_id=? and status=0";
            String[] whereArgs = new String[] { UserManager.getUserId(context) };// 0未读
            Cursor cursor = db.query(DBHelper.PUSH_MSG_TABLE_NAME, null, whereClause, whereArgs, null, null, null);

            // The count is the number of rows the cursor holds. For example, three unread rows for
            // this user give 3.
            count = cursor.getCount();
            cursor.close();
        } catch (Exception e) {
            LogUtils.logError(LOG_TAG, "getPushNoReadCount, exception:" + e.getLocalizedMessage() + ";db=" + db);
            e.printStackTrace();
        }

        return count;
    }

    /** 数据连接. */
    private class DBHelper extends SQLiteOpenHelper {
        // 数据库版本
        private static final int DB_VERSION = 1;
        // 数据库名称
        private static final String DATABASE_NAME = "wellebex_hospital";
        // 消息推送表
        public static final String PUSH_MSG_TABLE_NAME = "push_msg_table";

        public DBHelper(Context context) {
            super(context, DATABASE_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only image, httpsUrl and showTime accept null. A null in any other column fails the
            // insert in addPush. CREATE TABLE IF NOT EXISTS keeps this statement harmless if the
            // table already exists.
            String strPushTable = "CREATE TABLE IF NOT EXISTS " + PUSH_MSG_TABLE_NAME + "(push_id integer primary key autoincrement, user_id text not null, "
                    + "title text not null, time integer not null, content text not null, "
                    + "image text, status integer not null, httpsUrl text, taskType integer not null, showTime text" + ")";
            db.execSQL(strPushTable);
        }

        /**
         * SQLiteOpenHelper calls this only when DB_VERSION exceeds the version stored in the
         * database file. As written, it leaves the schema unchanged.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }
}
