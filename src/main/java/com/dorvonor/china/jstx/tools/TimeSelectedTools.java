/*
 * Keeps a time label and a month/quarter/year radio group in sync, and reports the chosen period
 * to a caller through SelectedCallBack. initTime fills cached display strings and request
 * parameters for all three modes from the current date. The radio listener swaps between those
 * cached values. Tapping the label opens a month, year or quarter dialog whose confirmation
 * rewrites only the active mode's cache. Each change then calls the callback with the request
 * string and the mode number.
 */
package com.dorvonor.china.jstx.tools;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 时间选择工具 （选择月份、季度和年）
 **/

public class TimeSelectedTools {
    private static final String FORMAT1 = "%d年%02d月";//年月
    private static final String FORMAT2 = "%d年第%d季度";//季度
    /**
     * Request parameter format with no zero padding, so month 3 becomes "year-3", while FORMAT1
     * shows it as "03".
     */
    private static final String FORMAT3 = "%d-%d";//请求时间参数

    private Context mContext;
    //展示区域控件
    private TextView tv_time;
    private RadioGroup rg_time;

    //传递数据
    private String loadTime;
    /**
     * monthString and yearString hold yyyy-MM-dd strings that are handed back to the date dialog
     * as its starting value, so it reopens on the last pick.
     */
    private String monthString, quarterString, yearString;//年月季度三种不同格式的字符串
    private Calendar quarterCalendar;
    private String valueOfMonth, valueOfQuarter, valueOfYear;//选择年月季度时 传递到外界的结果显示字符串
    private String monthTime, quarterTime, yearTime;//选择时间请求数据参数字符串
    /**
     * Stays -1 only until initTime runs; from then on it names the quarter button to pre-check in
     * the quarter dialog.
     */
    private int rbCheckId = -1;

    //一些业务数据
    private int typeNo = 1;//选择不同时间类型编号  传递到上一界面，用于区分月度、季度和年三种统计方式
    private String dateString;

    //回调接口
    private SelectedCallBack selectCallBack;

    /**
     * Wires listeners at once, so tv_time, rg_time and the callback must already be non-null.
     */
    public TimeSelectedTools(Context context, TextView tv_time, RadioGroup rg_time, SelectedCallBack selectedCallBack) {
        this.mContext = context;
        this.tv_time = tv_time;
        this.rg_time = rg_time;
        this.selectCallBack = selectedCallBack;
        initView();
    }

    /**
     * 初始化
     */
    private void initView() {
        // Must run before setText, because valueOfMonth is null until initTime fills it.
        initTime();//初始化时间
        tv_time.setText(valueOfMonth);//显示时间
        // Switches between the cached values and never recomputes them. An id matching no branch
        // keeps the previous typeNo and loadTime, but the callback still fires.
        rg_time.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //选择月
                if (checkedId == R.id.rb_month) {
                    tv_time.setText(valueOfMonth);
                    typeNo = 1;
                    loadTime = monthTime;
                    //选择季度
                } else if (checkedId == R.id.rb_quarter) {
                    tv_time.setText(valueOfQuarter);
                    typeNo = 2;
                    loadTime = quarterTime;
                    //选择年
                } else if (checkedId == R.id.rb_year) {
                    tv_time.setText(valueOfYear);
                    typeNo = 3;
                    loadTime = yearTime;
                }
                //给外界传值
                selectCallBack.callBack(loadTime, typeNo);
            }
        });
        //显示时间（弹出时间选择框）
        tv_time.setOnClickListener(new View.OnClickListener() {
                                       @Override
                                       public void onClick(View v) {
                                           // The dialog follows whichever radio is checked; if
                                           // none is checked, the click does nothing.
                                           int checkedRadioButtonId = rg_time.getCheckedRadioButtonId();
                                           if (checkedRadioButtonId == R.id.rb_month) {
                                               showMonthOrYearDialog(true);
                                           } else if (checkedRadioButtonId == R.id.rb_quarter) {
                                               showQuarterDialog();
                                           } else if (checkedRadioButtonId == R.id.rb_year) {
                                               showMonthOrYearDialog(false);
                                           }
                                       }
                                   }
        );
    }

    /**
     * 初始化时间
     */
    private void initTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        quarterCalendar = Calendar.getInstance();
        valueOfYear = String.format("%d年", quarterCalendar.get(Calendar.YEAR));
        valueOfMonth = String.format(FORMAT1, quarterCalendar.get(Calendar.YEAR), quarterCalendar.get(Calendar.MONTH) + 1);
        monthString = yearString = format.format(quarterCalendar.getTime());
        // Maps the 1-based month to a quarter: May gives 5, 5%3=2, so 5/3+1=2; June gives 6,
        // 6%3=0, so 6/3=2.
        int currentQuarter = (quarterCalendar.get(Calendar.MONTH) + 1) % 3 == 0 ? (quarterCalendar.get(Calendar.MONTH) + 1) / 3 : (quarterCalendar.get(Calendar.MONTH) + 1) / 3 + 1;
        if (1 == (currentQuarter)) {
            rbCheckId = R.id.rb_first;
        } else if (2 == (currentQuarter)) {
            rbCheckId = R.id.rb_second;
        } else if (3 == (currentQuarter)) {
            rbCheckId = R.id.rb_third;
        } else if (4 == (currentQuarter)) {
            rbCheckId = R.id.rb_fourth;
        }
        valueOfQuarter = String.format(FORMAT2, quarterCalendar.get(Calendar.YEAR), currentQuarter);//日历位置从0~11
        monthTime = String.format(FORMAT3, quarterCalendar.get(Calendar.YEAR), quarterCalendar.get(Calendar.MONTH) + 1);
        yearTime = String.format("%d", quarterCalendar.get(Calendar.YEAR));
        // Repeats the same quarter arithmetic, so the request looks like "year-2" for the second
        // quarter.
        quarterTime = String.format(FORMAT3, quarterCalendar.get(Calendar.YEAR), (quarterCalendar.get(Calendar.MONTH) + 1) % 3 == 0 ? (quarterCalendar.get(Calendar.MONTH) + 1) / 3 : (quarterCalendar.get(Calendar.MONTH) + 1) / 3 + 1);
        // The starting parameter is the month one, which matches the starting typeNo of 1.
        loadTime = monthTime;
    }

    /**
     * 弹出年月日/年月选择框
     *
     * @param isShowMonth 是否显示月份，为true，则显示年月选择框，为false，则显示年选择框
     */
    private void showMonthOrYearDialog(final boolean isShowMonth) {
        // Picks the stored string for the current mode as the dialog's initial date.
        if (isShowMonth) {
            dateString = monthString;
        } else {
            dateString = yearString;
        }
        DialogUtils.showDateSelectDialog(mContext, "选择年月", new DialogUtils.DialogDateSelectCallBack() {
            //取消
            @Override
            public void cancleClick(Dialog dialog, String selsectDate) {
                dialog.dismiss();
            }

            //确定
            @Override
            public void okClick(Dialog dialog, String selsectDate, int year, int month) {
                // Only the active mode's cache is rewritten. typeNo is left alone, so the callback
                // reports the type of the checked radio.
                if (isShowMonth) {
                    monthString = selsectDate;
                    valueOfMonth = String.format(FORMAT1, year, month);
                    tv_time.setText(valueOfMonth);
                    monthTime = String.format("%d-%d", year, month);
                    loadTime = monthTime;
                } else {
                    yearString = selsectDate;
                    valueOfYear = String.format("%d年", year);
                    tv_time.setText(valueOfYear);
                    yearTime = year + "";
                    loadTime = yearTime;
                }
                dialog.dismiss();
                selectCallBack.callBack(loadTime, typeNo);
            }
        }, dateString, true, isShowMonth, false);
    }

    /**
     * 弹出季度界面对话框
     */
    private void showQuarterDialog() {
        DialogUtils.showQuarterAndYearSelectDialog(mContext, quarterCalendar, rbCheckId, new DialogUtils.DialogQuarterSelectCallBack() {
            @Override
            public void cancleClick(Dialog dialog) {
                dialog.dismiss();
            }

            @Override
            public void okClick(Dialog dialog, String time, Calendar mCalendar, int checkId, int year) {
                // Any checkId other than the first three buttons falls through to the fourth
                // quarter.
                if (checkId == R.id.rb_first) {
                    quarterTime = String.format(FORMAT3, year, 1);
                    valueOfQuarter = String.format(FORMAT2, year, 1);
                } else if (checkId == R.id.rb_second) {
                    quarterTime = String.format(FORMAT3, year, 2);
                    valueOfQuarter = String.format(FORMAT2, year, 2);
                } else if (checkId == R.id.rb_third) {
                    quarterTime = String.format(FORMAT3, year, 3);
                    valueOfQuarter = String.format(FORMAT2, year, 3);
                } else {
                    quarterTime = String.format(FORMAT3, year, 4);
                    valueOfQuarter = String.format(FORMAT2, year, 4);
                }
                loadTime = quarterTime;
                // The calendar and checkId are saved so that reopening the dialog shows the last
                // confirmed quarter and year.
                quarterString = time;
                tv_time.setText(time);
                quarterCalendar = mCalendar;
                rbCheckId = checkId;
                dialog.dismiss();
                selectCallBack.callBack(loadTime, typeNo);
            }
        });
    }


    /**
     * 回调接口
     */
    public interface SelectedCallBack {
        /**
         * time is the request parameter, for example "year-5", "year-2" or "year"; typeNo is 1 for
         * month, 2 for quarter and 3 for year.
         */
        void callBack(String time, int typeNo);
    }
}
