/*
 * Static helpers for reading and writing TrackBean rows in the SQLite tables "track" and
 * "track_test". A caller gets a writable database from initDatabase and passes it to each later
 * call. Rows are matched by userID, remark and creatAt through bound "?" arguments, so the values
 * are never spliced into SQL text.
 */
package com.dorvonor.china.jstx.tools;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorvonor.china.jstx.db.TrackDatabase;

import java.util.ArrayList;

/**
 *description 轨迹数据库操作
 */

public final class TrackDatabaseUtils {
    private static final String TABLE_TRACK = "track";
    private static final String TABLE_TRACK_TEST = "track_test";
    /**
     * 初始化数据库
     */
    public static SQLiteDatabase initDatabase(Context context) {
        //获取SQLiteDatabase可写入数据库
        SQLiteDatabase db = new TrackDatabase(context).getWritableDatabase();
        return db;
    }

    /**
     * 删除数据
     *
     * @param db
     * @param id
     */
    public static void deleteData(SQLiteDatabase db, String id) {
        // Removes every row for this userID, whatever its remark or time.
        db.delete(TABLE_TRACK, "userID=?", new String[]{id});
    }
    /**
     * 删除表内数据
     *
     * @param db
     */
    public static void deleteData(SQLiteDatabase db) {
        // A null where clause deletes every row in the track table.
        db.delete(TABLE_TRACK, null, null);
    }
    /**
     * 条件查询删除数据
     *
     * @param db
     * @param userID
     */
    public static void deleteYesterdayData(SQLiteDatabase db, String userID,String remark,String time1) {
        // All three values must match exactly; creatAt is compared as a whole string, not as a
        // date range.
        db.delete(TABLE_TRACK, "userID= ?"+" and "+"remark=?"+" and "+"creatAt=?", new String[]{userID,remark,time1});
    }

    /**
     * 插入数据
     *
     * @param db
     * @param trackBean
     */
    public static void insertData(SQLiteDatabase db, TrackBean trackBean) {
        ContentValues values = new ContentValues();
        values.put("userID", trackBean.userID);
        values.put("latitude", trackBean.latitude);
        values.put("longitude", trackBean.longitude);
        values.put("creatAt", trackBean.creatAt);
        values.put("flag", trackBean.flag);
        values.put("remark", trackBean.remark);
        db.insert(TABLE_TRACK, null, values);
    }
    /**
     * 插入数据
     */
    public static void insertDataTest(SQLiteDatabase db, TrackBean trackBean) {
        ContentValues values = new ContentValues();
        values.put("userID", trackBean.userID);
        values.put("latitude", trackBean.latitude);
        values.put("longitude", trackBean.longitude);
        values.put("creatAt", trackBean.creatAt);
        values.put("flag", trackBean.flag);
        values.put("remark", trackBean.remark);
        // Same column mapping as insertData, but the row goes into track_test.
        db.insert(TABLE_TRACK_TEST, null, values);
    }
    /**
     * 更新数据
     *
     * @param db
     * @param trackBean
     */
    public static void updateData(SQLiteDatabase db, TrackBean trackBean) {
        // Only the coordinates and creatAt change; flag is kept. Every row matching both userID
        // and remark is updated.
        ContentValues values = new ContentValues();
        values.put("latitude", trackBean.latitude);
        values.put("longitude", trackBean.longitude);
        values.put("creatAt", trackBean.creatAt);
        db.update(TABLE_TRACK, values, "userID=? and remark=?", new String[]{trackBean.userID, trackBean.remark});
    }

    /**
     * 查询数据
     *
     * @param db
     * @param remark
     * @return
     */
    public static ArrayList<TrackBean> selectData(SQLiteDatabase db, String remark) {
        ArrayList<TrackBean> list = new ArrayList<>();
        // Selects all columns for rows with this remark and turns each one into a TrackBean; no
        // rows gives an empty list.
        Cursor c = db.query(TABLE_TRACK, null, "remark=?", new String[]{remark}, null, null, null);
        while (c.moveToNext()) {
            String userID = c.getString(c.getColumnIndex("userID"));
            String latitude = c.getString(c.getColumnIndex("latitude"));
            String longitude = c.getString(c.getColumnIndex("longitude"));
            String creatAt = c.getString(c.getColumnIndex("creatAt"));
            String flag = c.getString(c.getColumnIndex("flag"));
            String remark1 = c.getString(c.getColumnIndex("remark"));
            list.add(new TrackBean(userID, latitude, longitude, creatAt, flag, remark1));
        }
        c.close();
        return list;
    }
    /**
     * 查询数据 判断是否有该remark的轨迹数据    boolean
     *
     * @param db
     * @param remark
     * @return
     */
    public static boolean select(SQLiteDatabase db, String remark) {
        Cursor c = db.query(TABLE_TRACK, null, "remark=?", new String[]{remark}, null, null, null);
        // Counts the matching rows only to answer whether any exist; a null cursor counts as zero.
        int count = c != null ? c.getCount() : 0;
        if (c != null) c.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * 查询数据
     *
     * @param db
     * @return
     */
    public static boolean selectData(SQLiteDatabase db) {
        try {
            Cursor c = db.query(TABLE_TRACK, null, null, null, null, null, null);
            int count = c != null ? c.getCount() : 0;
            if (c != null) c.close();
            if (count > 0) {
                return true;
            } else {
                return false;
            }
        }catch (IllegalStateException e1){
            e1.printStackTrace();
        }

        return false;
    }
}
