/*
 * Date helpers for track records: formatted current time and date strings, and a check of whether
 * a "yyyy-MM-dd HH:mm:ss" string falls on the current day.
 */
package com.dorvonor.china.jstx.tools;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * @description 轨迹时间工具
 */
public class TrackHelper {

    private Context context;
    private String userID;


    public TrackHelper() {

    }

    public TrackHelper(Context context) {
        this.context = context;
        // Reads the stored user number, with "" when it is absent.
        userID = SharedPrefereceHelper.getString("userAisinNum", "");
    }

    /**
     * 得到当前时间
     *
     * @return
     */
    public String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    /**
     * 只取出日期
     *
     * @return
     */
    public static String getCurrentDate() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        return sdf.format(new Date());
    }

    /**
     * 判读是否为当天数据
     *
     * @param dateTime
     * @return
     */
    public boolean isCurrentDayData(String dateTime) {
        boolean flag = false;
        if (dateTime != null) {
            // Fixed substrings assume "yyyy-MM-dd..." layout. The year and then the month of the
            // input must be no earlier than now, and the day must match: input day "03" against
            // today's "03" gives 3-3=0, which returns true.
            int yearStart = Integer.valueOf(dateTime.substring(0, 4));
            int yearEnd = Integer.valueOf(getCurrentTime().substring(0, 4));
            if (yearStart >= yearEnd) {
                int monthStart = Integer.valueOf(dateTime.substring(5, 7));
                int monthEnd = Integer.valueOf(getCurrentTime().substring(5, 7));
                if (monthStart >= monthEnd) {
                    String dayStart = dateTime.substring(8, 10);
                    String dayEnd = getCurrentTime().substring(8, 10);
                    if (Integer.valueOf(dayEnd) - Integer.valueOf(dayStart) == 0) {
                        flag = true;
                    }
                }
            }
        }
        return flag;
    }
}
