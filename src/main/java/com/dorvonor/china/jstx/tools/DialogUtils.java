/*
 * Builds and shows the app's custom dialogs: a bottom menu sheet, alert and text-input prompts,
 * list pickers, date, time, date-range and quarter pickers, and a two-account login form. Each
 * builder puts a layout into a Dialog styled dialog_style_01 (the menu uses its own style) and
 * looks up views by id. It then fills in texts and starting values, wires button listeners that
 * report through one of the nested callback interfaces, and shows the dialog; getMenuDialog is the
 * only builder that returns without calling show(). Pickers hold 0-based months internally and
 * hand back zero-padded strings with 1-based months. Among the custom layouts, only
 * showAlertDialog and showDateAndTimeDialog1 dismiss the dialog themselves; the rest pass the
 * Dialog to the callback, which decides when to close it.
 */
package com.dorvonor.china.jstx.tools;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.view.CustomEditText;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

/**
 * 生成并显示对话框的工具
 */
public class DialogUtils {
    /**
     * Pattern used to parse the "keyShow" value in showDateAndTimeDialog; that dialog's result
     * string has the same shape, so a returned value can be fed back in as the next starting time.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd HH:mm";
    public static final String TIME_DATE = "yyyy年MM月dd日";
    /**
     * Pattern for the plain date strings that the date-only dialogs parse as their starting value
     * and produce as their result.
     */
    public static final String TIME_DATE1 = "yyyy-MM-dd";

    /**
     * 获取包含 menuView 界面的 Dialog 底部菜单界面
     */
    public static Dialog getMenuDialog(Activity context, View menuView) {

        // The dialog is only built and configured here, never shown, so the caller must call
        // show() on the returned object.
        Dialog menuDialog = new Dialog(context, R.style.MenuDialogStyle);
        menuDialog.setContentView(menuView);

        // The window is placed at the bottom of the screen with the sheet animation, and its width
        // is set on the window's layout attributes to the full display width in pixels.
        Window menuWindow = menuDialog.getWindow();
        WindowManager.LayoutParams lp = menuWindow.getAttributes();
        int screenWidth = getScreenWidth(context);// 屏幕宽度

        lp.width = screenWidth;
        menuWindow.setGravity(Gravity.BOTTOM);
        menuWindow.setWindowAnimations(R.style.MenuDialogAnimation);
        return menuDialog;
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Activity context) {
        // Reads the metrics of the activity's default display; widthPixels is the width in raw
        // pixels for the current orientation.
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    /**
     * 普通的警告对话框
     *
     * @param context
     * @param title
     * @param msg
     * @param ccb
     */
    public static void showAlertDialog(Context context, String title, String msg, final ClickCallBack ccb) {
        // The callback is not null-checked, so a non-null ClickCallBack is required or either
        // button click throws a NullPointerException.
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.common_alert_dialog);
        final TextView mTitle = (TextView) dialog.findViewById(R.id.mTitle);
        TextView mMessage = (TextView) dialog.findViewById(R.id.mMessage);
        TextView cancle = (TextView) dialog.findViewById(R.id.cancle);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);

        mTitle.setText(title);
        mMessage.setText(msg);

        // Each button first notifies the callback and then dismisses, so the callback runs while
        // the dialog is still showing.
        cancle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ccb.cancleClick();
                dialog.dismiss();
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ccb.okClick();
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * 显示修改的对话框
     *
     * @param context
     * @param title
     * @param messageTitle
     * @param sureStr
     * @param cancesStr
     * @param callBack
     */
    public static void showChangeContentDialog(Context context, String title, String messageTitle, String sureStr, String cancesStr, final DialogClickReturnResultCallBack callBack) {
        // Neither button closes this dialog; the callback receives the Dialog and must dismiss it,
        // for example only after validating the entered text.
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.common_change_content);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        TextView tv_cancel = (TextView) dialog.findViewById(R.id.tv_cancel);
        TextView tv_sure = (TextView) dialog.findViewById(R.id.tv_sure);
        final EditText edt_content = (EditText) dialog.findViewById(R.id.edt_content);

        // The heading is the fixed prefix "保存" followed by the given title, while the bare title
        // becomes the input hint.
        tv_title.setText("保存" + title);
        tv_message.setText(messageTitle);
        tv_cancel.setText(cancesStr);
        tv_sure.setText(sureStr);
        edt_content.setHint(title);

        tv_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reports a null key rather than the typed text.
                callBack.cancleClick(dialog, null);
            }
        });

        tv_sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is passed untrimmed; an empty field arrives as an empty string, never
                // null.
                String content = edt_content.getText().toString();
                callBack.okClick(dialog, content);
            }
        });

        dialog.show();
    }

    /**
     * 显示日期的对话框
     *
     * @param context
     * @param title
     * @param onClickSelect
     * @param calendar
     */
    public static void showDateAndTimeDialog1(Context context, String title, final DialogSelectReturnResultCallBack onClickSelect, Calendar calendar) {
        // Shows a date picker together with a 24-hour time picker. The pickers start at the given
        // calendar's date and time, or at today and 00:00 when calendar is null.
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.common_time_dialog);
        final TextView mTitle = (TextView) dialog.findViewById(R.id.mTitle);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        final TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);

        // The time picker is reset to 00:00 before the optional calendar overwrites it, so a null
        // calendar yields midnight rather than the current time.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(0);
        timePicker.setCurrentMinute(0);
        if (calendar != null) {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            int minute = calendar.get(Calendar.MINUTE);
            datePicker.updateDate(year, month, day);

            timePicker.setCurrentHour(hour);
            timePicker.setCurrentMinute(minute);

        }

        ok.setText("确定");
        cancel.setText("取消");
        mTitle.setText(title);

        // With a null callback, neither button does anything, not even dismiss, so the dialog can
        // then only be closed by the back key or an outside touch, as far as the style allows.
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickSelect != null) {
                    onClickSelect.cancleClick(dialog);
                    dialog.dismiss();
                }
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickSelect != null) {
                    // DatePicker months are 0-based, hence the +1. For example, March on the
                    // picker (getMonth() 2) at 9:05 gives a string whose month part is "03" and
                    // whose time part is "09:05".
                    String time = String.format("%d年%02d月%02d日 %02d:%02d", datePicker
                                    .getYear(), (datePicker.getMonth() + 1),
                            datePicker.getDayOfMonth(), timePicker
                                    .getCurrentHour(), timePicker.getCurrentMinute());
                    // 未传入日历时使用当前时间的日历
                    Calendar result = calendar != null ? calendar : Calendar.getInstance();
                    // The passed calendar is changed in place and handed back, so the caller's
                    // instance now holds the picked date and minute. Its seconds and milliseconds
                    // keep their old values because set() leaves those fields alone.
                    result.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(), timePicker
                            .getCurrentHour(), timePicker.getCurrentMinute());

                    onClickSelect.okClick(dialog, time, result);
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * 显示云K3登录的对话框
     *
     * @param context
     * @param saveCloudName
     * @param saveK3Name
     * @param callBack
     */
    public static void showCloudLoginDialog(final Context context, String saveCloudName, String saveK3Name, final DialogSureResultCallBack callBack) {
        // Login form with two account/password pairs. The pair from edt_cloudName and edt_cloudPsw
        // and the pair from edt_k3Name and edt_k3Psw are kept apart. Only the account names are
        // prefilled; both passwords start empty.
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.cloud_k3_login);
        TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        final CustomEditText edt_cloudName = (CustomEditText) dialog.findViewById(R.id.edt_cloudName);
        final CustomEditText edt_cloudPsw = (CustomEditText) dialog.findViewById(R.id.edt_cloudPsw);
        final CustomEditText edt_k3Name = (CustomEditText) dialog.findViewById(R.id.edt_k3Name);
        final CustomEditText edt_k3Psw = (CustomEditText) dialog.findViewById(R.id.edt_k3Psw);
        final ImageView img_delCloudPsw = (ImageView) dialog.findViewById(R.id.img_delCloudPsw);
        final ImageView img_delK3Psw = (ImageView) dialog.findViewById(R.id.img_delK3Psw);
        TextView tv_login = (TextView) dialog.findViewById(R.id.tv_login);

        tv_title.setText("云之家&K/3Cloud");
        edt_cloudName.setText(saveCloudName);
        edt_k3Name.setText(saveK3Name);

        // Shows the clear icon for the first password field only while it holds text. The watcher
        // fires only on changes, so the icon's state before any typing comes from the layout.
        edt_cloudPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    img_delCloudPsw.setVisibility(View.GONE);
                } else {
                    img_delCloudPsw.setVisibility(View.VISIBLE);
                }
            }
        });

        // Same show-or-hide rule for the clear icon of the second password field.
        edt_k3Psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (TextUtils.isEmpty(s.toString())) {
                    img_delK3Psw.setVisibility(View.GONE);
                } else {
                    img_delK3Psw.setVisibility(View.VISIBLE);
                }
            }
        });

        // Clearing the field through setText("") also fires the watcher above, which then hides
        // the icon again.
        img_delCloudPsw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_cloudPsw.setText("");
            }
        });

        img_delK3Psw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                edt_k3Psw.setText("");
            }
        });

        tv_login.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // All four values are trimmed, so input made only of spaces counts as empty, and
                // passwords lose leading and trailing spaces before they reach the callback.
                String cloudName = edt_cloudName.getText().toString().trim();
                String cloudPsw = edt_cloudPsw.getText().toString().trim();
                String k3Name = edt_k3Name.getText().toString().trim();
                String k3Psw = edt_k3Psw.getText().toString().trim();

                // Fields are checked in screen order and only the first empty one gets a toast.
                // The callback runs only when all four are non-empty, and the dialog stays open
                // either way until the callback dismisses it.
                if (TextUtils.isEmpty(cloudName)) {
                    ToastUtils.showToast(context, "请输入云之家账号");
                } else if (TextUtils.isEmpty(cloudPsw)) {
                    ToastUtils.showToast(context, "请输入云之家密码");
                } else if (TextUtils.isEmpty(k3Name)) {
                    ToastUtils.showToast(context, "请输入金蝶K3账号");
                } else if (TextUtils.isEmpty(k3Psw)) {
                    ToastUtils.showToast(context, "请输入金蝶K3密码");
                } else {
                    callBack.sureClick(dialog, cloudName, cloudPsw, k3Name, k3Psw);
                }

            }
        });

        dialog.show();
    }

    /**
     * 显示选择的选框
     *
     * @param context
     * @param title
     * @param onClickSelect
     * @param adapter
     * @param onItemClickListener
     * @return
     */
    public static Dialog showSelectAlertDialog(Context context, String title, final DialogClickCallBack
            onClickSelect, BaseAdapter adapter,
                                               AdapterView.OnItemClickListener onItemClickListener) {
        // Convenience overload that passes a null JSONObject to the full version.
        return showSelectAlertDialog(context, title, onClickSelect, adapter, onItemClickListener, null);
    }

    /**
     * 显示选择的对话框
     *
     * @param context
     * @param title
     * @param onClickSelect
     * @param adapter
     * @param onItemClickListener
     * @param object
     */
    public static Dialog showSelectAlertDialog(Context context, String title, final DialogClickCallBack
            onClickSelect, BaseAdapter adapter,
                                               AdapterView.OnItemClickListener onItemClickListener, JSONObject object) {
        // List picker with cancel and confirm buttons. Item taps go straight to the given
        // OnItemClickListener, and the buttons only report through DialogClickCallBack without
        // dismissing.
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.common_select_alert_dialog);
        TextView mTitle = (TextView) dialog.findViewById(R.id.mTitle);
        ListView listView = (ListView) dialog.findViewById(R.id.listview);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);

        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        ok.setText("确定");
        cancel.setText("取消");

        mTitle.setText(title);

        // 条目过多时限制列表高度
        int maxShowItem = 4;
        // With more than four items, the list is fixed to the height of four rows. The first row
        // is built with getView and measured with an unspecified spec (measure(0, 0)). For
        // example, 120 px rows with 2 px dividers give 120*4 + 2*3 = 486 px. With four or fewer
        // items, the layout's own height is kept. The estimate assumes all rows are as tall as the
        // first.
        if (adapter != null && adapter.getCount() > maxShowItem) {
            View listItem = adapter.getView(0, null, listView);
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = itemHeight * maxShowItem + listView.getDividerHeight() * (maxShowItem - 1);
            listView.setLayoutParams(params);
        }

        // If no item listener is given, taps on rows have no effect beyond the list's default
        // selection feedback.
        if (onItemClickListener != null) {
            listView.setOnItemClickListener(onItemClickListener);
        }
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickSelect != null) {
                    onClickSelect.cancleClick(dialog);
                }
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickSelect != null) {
                    onClickSelect.okClick(dialog);
                }
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * 显示并设置一个 date dialog
     *
     * @param context
     * @param onDateSetListener
     * @return
     */
    public static final DatePickerDialog showDateDialog(Context context,
                                                        DatePickerDialog.OnDateSetListener onDateSetListener) {
        // Delegates with a null JSONObject, so the platform date dialog opens on today's date.
        return showDateDialog(context, onDateSetListener, null);
    }

    /**
     * 显示一个 date dialog
     *
     * @param context
     * @return
     */
    public static final DatePickerDialog showDateDialog(Context context,
                                                        DatePickerDialog.OnDateSetListener onDateSetListener, JSONObject jsonObject) {
        // Seeds the platform DatePickerDialog with today's year, 0-based month and day, and shows
        // it. The listener receives the picked values in the same 0-based month form.
        Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(context, onDateSetListener, mYear, mMonth, mDay);
        dialog.show();
        return dialog;
    }

    public static final DatePickerDialog showAndSetDateDialog(Context context,
                                                              DatePickerDialog.OnDateSetListener onDateSetListener, Date date) {
        // A null date leaves the calendar at the current moment, so the picker opens on today.
        Calendar c = Calendar.getInstance();
        if (date != null) {
            c.setTime(date);
        }
        return showAndSetDateDialog(context, onDateSetListener, c);
    }

    public static final DatePickerDialog showAndSetDateDialog(Context context,
                                                              DatePickerDialog.OnDateSetListener onDateSetListener, Calendar c) {
        // When no calendar is given, today is used instead. The month passed to DatePickerDialog
        // stays 0-based, exactly as Calendar.MONTH returns it.
        int mYear, mMonth, mDay;
        if (c != null) {
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        } else {
            c = Calendar.getInstance();
            mYear = c.get(Calendar.YEAR);
            mMonth = c.get(Calendar.MONTH);
            mDay = c.get(Calendar.DAY_OF_MONTH);
        }
        DatePickerDialog dialog = new DatePickerDialog(context, onDateSetListener, mYear, mMonth, mDay);
        dialog.show();
        return dialog;
    }

    /**
     * 显示日期和时间的对话框
     *
     * @param context
     * @param title
     * @param onSeleteClick
     */
    public static Dialog showDateAndTimeDialog(Context context, String title, final DialogClickReturnResultCallBack
            onSeleteClick, JSONObject object) {

        // Same date-and-time layout as showDateAndTimeDialog1, but the starting value comes from
        // the "keyShow" string of the JSONObject and the result is a plain string, with no
        // Calendar.
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.common_time_dialog);
        TextView mTitle = (TextView) dialog.findViewById(R.id.mTitle);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);

        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(0);
        timePicker.setCurrentMinute(0);

        // org.json's optString returns an empty string for a missing key. When "keyShow" is
        // present, it must match TIME_FORMAT; a value that fails to parse shows a toast and leaves
        // the pickers at the layout's default date and 00:00.
        if (object != null) {
            try {
                if (!Tool.isEmpty(object.optString("keyShow"))) {
                    String time = object.optString("keyShow");
                    SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_FORMAT);
                    Date date = dateFormat.parse(time);
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);
                    int year = calendar.get(Calendar.YEAR);
                    int month = calendar.get(Calendar.MONTH);
                    int day = calendar.get(Calendar.DAY_OF_MONTH);

                    int hour = calendar.get(Calendar.HOUR_OF_DAY);
                    int minute = calendar.get(Calendar.MINUTE);

                    datePicker.updateDate(year, month, day);

                    timePicker.setCurrentHour(hour);
                    timePicker.setCurrentMinute(minute);
                }
            } catch (ParseException e) {
                Toast.makeText(context, "时间解析异常！！", Toast.LENGTH_SHORT).show();
            }
        }
        ok.setText("确定");
        cancel.setText("取消");
        mTitle.setText(title);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeleteClick != null) {
                    // Cancel reports an empty-string key and does not dismiss.
                    onSeleteClick.cancleClick(dialog, "");
                }
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeleteClick != null) {
                    // Produces the TIME_FORMAT shape with the month shifted to 1-based. For
                    // example, picker month 11 and time 18:30 give a month part of "12" and a time
                    // part of "18:30".
                    String time = String.format("%d-%02d-%02d %02d:%02d", datePicker
                                    .getYear(), (datePicker.getMonth() + 1),
                            datePicker.getDayOfMonth(), timePicker
                                    .getCurrentHour(), timePicker.getCurrentMinute());
                    onSeleteClick.okClick(dialog, time);
                }
            }
        });

        dialog.show();
        return dialog;
    }


    /**
     * 显示日期选择的对话框
     *
     * @param context
     * @param title
     * @param onSeleteClick
     * @return
     */
    public static Dialog showDateDialog(Context context, String title,
                                        final DialogClickReturnResultCallBack
                                                onSeleteClick, String date, boolean isDayShow) {

        // Date-only picker. The time picker is hidden, and when isDayShow is false one child of
        // the picker's internal view tree is also hidden.
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.common_time_dialog);
        TextView mTitle = (TextView) dialog.findViewById(R.id.mTitle);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        timePicker.setVisibility(View.GONE);

        // Hiding works by walking the DatePicker's internal child views. Above API 14 it hides the
        // third child of the nested group; on API 14 it hides the first; below 14 it changes
        // nothing. The casts require those children to be ViewGroups, or a ClassCastException is
        // thrown.
        if (!isDayShow) {
            int SDKVersion = Build.VERSION.SDK_INT;
            if (SDKVersion > 14) {
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                        .getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            } else if (SDKVersion == 14) {
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                        .getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
            }
        }

        // The starting date must be in TIME_DATE1 form. A parse failure only shows a toast, and
        // the picker keeps its default date.
        if (date != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_DATE1);
                Date time = dateFormat.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                datePicker.updateDate(year, month, day);
            } catch (ParseException e) {
                Toast.makeText(context, "时间解析异常！！", Toast.LENGTH_SHORT).show();
            }
        }
        ok.setText("确定");
        cancel.setText("取消");
        mTitle.setText(title);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeleteClick != null) {
                    onSeleteClick.cancleClick(dialog, "");
                }
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeleteClick != null) {
                    // The result always includes the day part, even when the day column was
                    // hidden, in which case it is whatever day the picker holds.
                    String time = null;
                    time = String.format("%d-%02d-%02d", datePicker.getYear(),
                            (datePicker.getMonth() + 1), datePicker.getDayOfMonth());

                    onSeleteClick.okClick(dialog, time);
                }
            }
        });


        dialog.show();
        return dialog;
    }

    /***
     * 显示年及月日
     *
     * @param context 上下文
     * @param title   标题
     * @param onSeleteClick
     * @param date
     * @param isDayShow
     * @return
     */
    public static Dialog showYearAndMonthDialog(Context context, String title,
                                                final DialogDateSelectCallBack
                                                        onSeleteClick, String date, boolean isDayShow) {

        // Same as the date-only dialog above, except that confirming goes to a
        // DialogDateSelectCallBack, which also receives the year and the month as numbers.
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.common_time_dialog);
        TextView mTitle = (TextView) dialog.findViewById(R.id.mTitle);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        timePicker.setVisibility(View.GONE);

        if (!isDayShow) {
            int SDKVersion = Build.VERSION.SDK_INT;
            if (SDKVersion > 14) {
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                        .getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            } else if (SDKVersion == 14) {
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                        .getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
            }
        }

        if (date != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_DATE1);
                Date time = dateFormat.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                datePicker.updateDate(year, month, day);
            } catch (ParseException e) {
                Toast.makeText(context, "时间解析异常！！", Toast.LENGTH_SHORT).show();
            }
        }
        ok.setText("确定");
        cancel.setText("取消");
        mTitle.setText(title);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeleteClick != null) {
                    onSeleteClick.cancleClick(dialog, "");
                }
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeleteClick != null) {
                    String time = null;
                    time = String.format("%d-%02d-%02d", datePicker.getYear(),
                            (datePicker.getMonth() + 1), datePicker.getDayOfMonth());
                    // Confirm passes the year and a 1-based month alongside the date string. For
                    // example, picker month 0 gives month 1 and the string month "01".
                    onSeleteClick.okClick(dialog, time, datePicker.getYear(), datePicker.getMonth() + 1);
                }
            }
        });


        dialog.show();
        return dialog;
    }

    /**
     * Date picker whose year, month and day parts can each be hidden separately. The flags map to
     * child indices 0, 1 and 2 of the picker's internal view tree.
     */
    public static Dialog showDateSelectDialog(Context context, String title,
                                              final DialogDateSelectCallBack
                                                      onSeleteClick, String date, boolean isYearShow, boolean isMonthShow, boolean isDayShow) {

        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.common_time_dialog);
        TextView mTitle = (TextView) dialog.findViewById(R.id.mTitle);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        final DatePicker datePicker = (DatePicker) dialog.findViewById(R.id.datePicker);
        TimePicker timePicker = (TimePicker) dialog.findViewById(R.id.timePicker);
        timePicker.setVisibility(View.GONE);

        // Above API 14 the parts sit one nesting level deeper than on API 14 and below, so the two
        // branches walk different depths. The casts throw a ClassCastException if the tree does
        // not have that shape.
        if (!isDayShow) {
            int SDKVersion = Build.VERSION.SDK_INT;
            if (SDKVersion > 14) {
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                        .getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            } else if (SDKVersion <= 14) {
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            }
        }
        if (!isMonthShow) {
            int SDKVersion = Build.VERSION.SDK_INT;
            if (SDKVersion > 14) {
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                        .getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            } else if (SDKVersion <= 14) {
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(1).setVisibility(View.GONE);
            }
        }
        if (!isYearShow) {
            int SDKVersion = Build.VERSION.SDK_INT;
            if (SDKVersion > 14) {
                ((ViewGroup) ((ViewGroup) datePicker.getChildAt(0))
                        .getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
            } else if (SDKVersion <= 14) {
                ((ViewGroup) datePicker.getChildAt(0)).getChildAt(0).setVisibility(View.GONE);
            }
        }

        // A non-null date must follow TIME_DATE1; otherwise a toast is shown and the picker keeps
        // its default date.
        if (date != null) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat(TIME_DATE1);
                Date time = dateFormat.parse(date);
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(time);
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);
                datePicker.updateDate(year, month, day);
            } catch (ParseException e) {
                Toast.makeText(context, "时间解析异常！！", Toast.LENGTH_SHORT).show();
            }
        }
        ok.setText("确定");
        cancel.setText("取消");
        mTitle.setText(title);

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeleteClick != null) {
                    onSeleteClick.cancleClick(dialog, "");
                }
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeleteClick != null) {
                    String time = null;
                    time = String.format("%d-%02d-%02d", datePicker.getYear(),
                            (datePicker.getMonth() + 1), datePicker.getDayOfMonth());
                    // The callback receives the full date string and 1-based month whether or not
                    // some parts were hidden.
                    onSeleteClick.okClick(dialog, time, datePicker.getYear(), datePicker.getMonth() + 1);
                }
            }
        });


        dialog.show();
        return dialog;
    }

    /**
     * 显示日期区间的对话框
     *
     * @param context
     * @param onSeleteClick
     */
    public static Dialog showDateRangeDialog(Context context,
                                             final DateRangeResultCallBack onSeleteClick, JSONObject object) {

        // Start and end pickers side by side, plus a clean button that reports through its own
        // callback method. No button dismisses the dialog itself.
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.common_date_range_dialog);
        TextView view = (TextView) dialog.findViewById(R.id.tv_startTime);
        TextView view1 = (TextView) dialog.findViewById(R.id.tv_endTime);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView tv_clean = (TextView) dialog.findViewById(R.id.tv_clean);
        final DatePicker dp_start = (DatePicker) dialog.findViewById(R.id.dp_start);
        final DatePicker dp_end = (DatePicker) dialog.findViewById(R.id.dp_end);

        ok.setText("确定");
        cancel.setText("取消");
        tv_clean.setText("清空");

        // "sTime" and "eTime" are expected as year-month-day split on "-". A value is applied only
        // if it is non-empty and splits into exactly three parts; the month is shifted to 0-based,
        // so a month part of 05 becomes index 4. A part that is not a number makes Integer.valueOf
        // throw NumberFormatException.
        if (object != null) {
            String sTime = object.optString("sTime");
            String[] sTimeSplit = sTime.split("-");
            if (!TextUtils.isEmpty(sTime) && sTimeSplit.length == 3) {
                dp_start.init(Integer.valueOf(sTimeSplit[0]), Integer.valueOf(sTimeSplit[1]) - 1, Integer.valueOf(sTimeSplit[2]), null);
            }

            String eTime = object.optString("eTime");
            String[] eTimeSplit = eTime.split("-");
            if (!TextUtils.isEmpty(eTime) && eTimeSplit.length == 3) {
                dp_end.init(Integer.valueOf(eTimeSplit[0]), Integer.valueOf(eTimeSplit[1]) - 1, Integer.valueOf(eTimeSplit[2]), null);
            }
        }

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeleteClick != null) {
                    onSeleteClick.cancleClick(dialog, "");
                }
            }
        });

        tv_clean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeleteClick != null) {
                    // Clean only notifies the callback with an empty key; the pickers keep their
                    // values.
                    onSeleteClick.cleanClick(dialog, "");
                }
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onSeleteClick != null) {
                    String startTime = null;
                    String endTime = null;

                    // Both ends are formatted on their own as year-month-day with 1-based months.
                    // The key argument of okClick is always an empty string.
                    startTime = String.format("%d-%02d-%02d", dp_start.getYear(),
                            (dp_start.getMonth() + 1), dp_start.getDayOfMonth());
                    endTime = String.format("%d-%02d-%02d", dp_end.getYear(),
                            (dp_end.getMonth() + 1), dp_end.getDayOfMonth());

                    onSeleteClick.okClick(dialog, "", startTime, endTime);
                }
            }
        });

        dialog.show();


        return dialog;
    }


    /**
     * Single date picker with confirm, cancel and clean buttons. It starts at the given calendar's
     * date, or today when calendar is null; the calendar itself is only read, never modified.
     */
    public static Dialog showAndSetDate(Context context, final DateSimpleResultCallBack onClickSelect, final Calendar calendar) {
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.common_date_single_dialog);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);
        TextView tv_clean = (TextView) dialog.findViewById(R.id.tv_clean);
        final DatePicker dp_date = (DatePicker) dialog.findViewById(R.id.dp_date);

        Calendar currentCalendar = calendar;
        if (currentCalendar == null) {
            currentCalendar = Calendar.getInstance();
        }
        dp_date.updateDate(currentCalendar.get(Calendar.YEAR), currentCalendar.get(Calendar.MONTH), currentCalendar.get(Calendar.DAY_OF_MONTH));

        ok.setText("确定");
        cancel.setText("取消");
        tv_clean.setText("清空");

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickSelect != null) {
                    String dateTime = String.format("%d-%02d-%02d", dp_date.getYear(),
                            (dp_date.getMonth() + 1), dp_date.getDayOfMonth());
                    // Confirm sends the picked date as year-month-day with a 1-based month, for
                    // example picker month 6 gives month part "07".
                    onClickSelect.ok(dialog, dateTime);
                }
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickSelect != null) {
                    String dateTime = String.format("%d-%02d-%02d", dp_date.getYear(),
                            (dp_date.getMonth() + 1), dp_date.getDayOfMonth());
                    // Cancel and clean both pass a null key, so the callback cannot tell the
                    // picked date from these calls.
                    onClickSelect.cancle(dialog, null);
                }
            }
        });

        tv_clean.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickSelect != null) {
                    onClickSelect.clean(dialog, null);
                }
            }
        });

        dialog.show();
        return dialog;
    }

    /**
     * Plain two-button callback used by showAlertDialog, which dismisses the dialog right after
     * either method returns.
     */
    public static interface ClickCallBack {
        public void okClick();

        public void cancleClick();
    }

    /**
     * Callback for the list pickers; both methods receive the still-open dialog and are
     * responsible for dismissing it.
     */
    public static interface DialogClickCallBack {
        public void okClick(Dialog dialog);

        public void cancleClick(Dialog dialog);
    }

    /**
     * 回调带参数
     */
    public static interface DialogClickReturnResultCallBack {
        public void okClick(Dialog dialog, String key);

        public void cancleClick(Dialog dialog, String key);
    }

    /**
     * Used by showDateAndTimeDialog1, which dismisses the dialog after either method. On confirm,
     * the Calendar is the caller's own instance updated in place, or a new one when none was
     * passed.
     */
    public static interface DialogSelectReturnResultCallBack {
        public void okClick(Dialog dialog, String key, Calendar calendar);

        public void cancleClick(Dialog dialog);
    }

    /**
     * Callback for the date-range dialog; startTime and endTime are year-month-day strings, and
     * the key argument is always an empty string.
     */
    public static interface DateRangeResultCallBack {
        public void okClick(Dialog dialog, String key, String startTime, String endTime);

        public void cancleClick(Dialog dialog, String key);

        public void cleanClick(Dialog dialog, String key);
    }

    /**
     * Callback for showAndSetDate. Only ok carries the date string; cancle and clean always get a
     * null key.
     */
    public static interface DateSimpleResultCallBack {
        public void ok(Dialog dialog, String dateTime);

        public void cancle(Dialog dialog, String key);

        public void clean(Dialog dialog, String key);
    }

    /**
     * Callback for the year/month/day pickers; the date-only variants pass an empty date string to
     * cancleClick.
     */
    public static interface DialogDateSelectCallBack {
        /**
         * @param dialog
         * @param date   返回日期的字符串（年-月-日）
         * @param year
         * @param month
         */
        public void okClick(Dialog dialog, String date, int year, int month);

        public void cancleClick(Dialog dialog, String date);
    }

    /**
     * Receives the four trimmed, non-empty login values; it is called only after every field
     * passes the empty check.
     */
    public static interface DialogSureResultCallBack {
        public void sureClick(Dialog dialog, String cloudName, String cloudPsw, String k3Name, String k3Psw);
    }


    /**
     * 显示 【单选】 的 Dialog
     */
    public static Dialog showsSingleSelectAlertDialog(Context context, String title, String okValue, final DialogClickCallBack
            onClickSelect, BaseAdapter adapter,
                                                      AdapterView.OnItemClickListener onItemClickListener, ArrayList<String> selects) {
        // Same list picker as showSelectAlertDialog, with the confirm button's label taken from
        // okValue instead of the fixed text. It uses the same four-row height cap.
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.common_select_alert_dialog);
        TextView mTitle = (TextView) dialog.findViewById(R.id.mTitle);
        ListView listView = (ListView) dialog.findViewById(R.id.listview);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        TextView ok = (TextView) dialog.findViewById(R.id.ok);

        if (adapter != null) {
            listView.setAdapter(adapter);
        }
        ok.setText(okValue);  // 修改 ok 的提示值
        cancel.setText("取消");

        mTitle.setText(title);

        // Limits the list to four rows, measured from the first row; see the worked numbers in
        // showSelectAlertDialog.
        int maxShowItem = 4;
        if (adapter != null && adapter.getCount() > maxShowItem) {
            View listItem = adapter.getView(0, null, listView);
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();

            ViewGroup.LayoutParams params = listView.getLayoutParams();
            params.height = itemHeight * maxShowItem + listView.getDividerHeight() * (maxShowItem - 1);
            listView.setLayoutParams(params);
        }

        if (onItemClickListener != null) {
            listView.setOnItemClickListener(onItemClickListener);
        }
        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickSelect != null) {
                    onClickSelect.cancleClick(dialog);
                }
            }
        });

        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onClickSelect != null) {
                    onClickSelect.okClick(dialog);
                }
            }
        });

        dialog.show();
        return dialog;
    }

    /***
     * 显示选择季度的 dialog
     *
     * @param context
     * @param calendar 初始 日期
     * @param checkId  选中的season
     * @param callBack callBack
     * @return
     */
    public static Dialog showQuarterAndYearSelectDialog(Context context, Calendar calendar, int checkId, final DialogQuarterSelectCallBack callBack) {
        // Year stepper plus a radio group of quarter buttons. The arrows move a Calendar one year
        // at a time, and confirm reports the year together with the checked button's text and id.
        final Dialog dialog = new Dialog(context, R.style.dialog_style_01);
        dialog.setContentView(R.layout.quarter_year_select_dialog);
        View img_leftArrow = dialog.findViewById(R.id.img_leftArrow);
        View img_rightArrow = dialog.findViewById(R.id.img_rightArrow);
        final TextView tv_year = (TextView) dialog.findViewById(R.id.tv_year);
        final RadioGroup rg_quarter = (RadioGroup) dialog.findViewById(R.id.rg_quarter);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancle);
        TextView sure = (TextView) dialog.findViewById(R.id.ok);

        // Without a calendar a new one at the current time is used. A passed-in calendar is shared
        // with the arrow handlers and is changed in place as the user steps through years.
        if (calendar == null) {
            calendar = Calendar.getInstance();
        }

        // checkId must be -1 for "nothing checked" or the id of a RadioButton in this layout;
        // findViewById returning null or another view type would throw here.
        if (-1 != checkId) {
            RadioButton checkButton = (RadioButton) dialog.findViewById(checkId);
            checkButton.setChecked(true);
        }

        tv_year.setText("" + calendar.get(Calendar.YEAR));

        final Calendar finalInstance = calendar;
        img_leftArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each arrow click shifts the shared calendar by one year and refreshes the label,
                // so the label and the calendar always show the same year.
                finalInstance.add(Calendar.YEAR, -1);
                tv_year.setText("" + finalInstance.get(Calendar.YEAR));
            }
        });

        img_rightArrow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finalInstance.add(Calendar.YEAR, 1);
                tv_year.setText("" + finalInstance.get(Calendar.YEAR));
            }
        });

        cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is not null-checked, so a non-null DialogQuarterSelectCallBack is
                // required for the cancel and confirm clicks.
                callBack.cancleClick(dialog);
            }
        });

        sure.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The year is read back from the label text, which only ever holds the number
                // written by the code above, so Integer.valueOf succeeds.
                String yearString = tv_year.getText().toString();
                Integer year = Integer.valueOf(yearString);

                int checkedRadioButtonId = rg_quarter.getCheckedRadioButtonId();
                // If no quarter is checked, confirm does nothing and no callback is made.
                if (checkedRadioButtonId == -1) {
                    return;
                }
                RadioButton selectButton = (RadioButton) dialog.findViewById(checkedRadioButtonId);
                String quarterString = selectButton.getText().toString();

                // Joins the year and the button's label. For example, year label 2020 and button
                // text Q give "2020年Q".
                String result = String.format("%d年%s", year, quarterString);
                callBack.okClick(dialog, result, finalInstance, checkedRadioButtonId, year);
            }
        });

        dialog.show();

        return dialog;
    }

    /**
     * Confirm passes the label text, the shared Calendar, the id of the checked RadioButton
     * (usable as checkId when reopening) and the year as an int.
     */
    public static interface DialogQuarterSelectCallBack {
        void cancleClick(Dialog dialog);

        /**
         * @param dialog
         * @param yearQuarterString
         * @param calendar
         * @param checkdId
         * @param year
         */
        void okClick(Dialog dialog, String yearQuarterString, Calendar calendar, int checkdId, int year);
    }

}
