/*
 * Screen that switches among three fragments for month, quarter and year periods and feeds the
 * shown one a region filter, a period and a search keyword. onCreate builds the views and
 * fragments, sets the current month as the default period, then asks the server for the user's
 * province. The radio group, the date dialogs and the area dialog each write shared fields (type,
 * typeNum, selectYear and the four mss region ids) and then call setRefresh, which hands those
 * fields to whichever fragment mContent points at. Search text goes to that same mContent fragment
 * through setValue.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.fragment.EndCustomerCostMonthFragment;
import com.dorvonor.china.jstx.fragment.EndCustomerCostQuarterFragment;
import com.dorvonor.china.jstx.fragment.EndCustomerCostYearFragment;
import com.dorvonor.china.jstx.fragment.SuperFragment1;
import com.dorvonor.china.jstx.model.AddressModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.AreaDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Also serves as the click listener; onClick dispatches by view id for the period label, the clear
 * icon, the search button and the region label.
 */
public class EndCustomerCostActivity extends NBFragmentActivity1 implements View.OnClickListener {

    private RadioGroup rg_type; // 月份、季度和年的切换
    /**
     * 层级选择
     */
    private TextView tv_areaOrChainStore;

    /**
     * 查询条件
     */
    private EditText et_search;
    /**
     * 时间选择
     */
    private TextView tv_type;


    private AreaDialog areaDialog;

    /**
     * Calendar handed to the quarter dialog; a confirmed quarter pick replaces it with the
     * dialog's calendar, so the next opening starts on that year.
     */
    private Calendar quarterCalendar; // 日历的使用

    /**
     * Stays -1 until a quarter is confirmed, then is handed back to the quarter dialog as the
     * preselected button.
     */
    private int rbCheckId = -1; // 季度弹框中选中的按钮id
    /**
     * Initial text for the month/year dialog, copied from monthString or yearString just before it
     * opens.
     */
    private String dateString; // 日期默认显示的数据

    private FragmentManager fm;
    /**
     * Fragment currently shown; search keywords and setRefresh always target it, and switchContent
     * reassigns it.
     */
    private SuperFragment1 mContent;
    private SuperFragment1 monthCostFragment;
    private SuperFragment1 quarterCostFrament;
    private SuperFragment1 yearCostFragment;

    private ImageView ivClearText; // 清除搜索框的文字


    private int start = 1;


    private String valueOfYear; // 选择年的值
    private String valueOfMonth;// 选择的年月
    private String valueOfQuarter; // 选择的年季度
    /**
     * Last picked period per mode as FORMAT3 text (year-month, year-quarter) or the bare year; the
     * radio listener feeds the matching one to updateDateByChangeModel, so switching tabs restores
     * that mode's period.
     */
    private String monthTime;
    private String quarterTime;
    private String yearTime;


    /**
     * Text that preselects the month dialog, starting as today's yyyy-MM-dd string; yearString
     * plays the same role for the year dialog.
     */
    private String monthString; // 月份选择框的默认日期
    private String quarterString; // 季度的时候的字符串数据
    private String yearString;

    // 切换时必须的三个变量
    private String type;
    /**
     * Month or quarter number as text; it becomes an empty string when the saved value has no
     * dash, as with yearTime.
     */
    private String typeNum;
    private String selectYear;


    /**
     * %02d needs a number, so saveDate converts the month text with Integer.valueOf; month 5 shows
     * as 05.
     */
    private static final String FORMAT1 = "%s年%02d月";// 年月的显示格式
    private static final String FORMAT2 = "%s年第%s季度";// 年季度的显示格式
    /**
     * Produces the year-number strings that updateDateByChangeModel splits on the dash.
     */
    private static final String FORMAT3 = "%d-%d";// 季度和月份传值数据的格式


    // 层级
    private String mssProvince; // 省的区域标识
    /**
     * Region ids by level; parseResponse fills only the province, and the area dialog resets all
     * four before filling as many levels as were picked.
     */
    private String mssCity; // 城市的区域标识
    private String mssArea; // 区县的区域标识
    private String mssTown; // 乡镇的区域标识

    /**
     * Mode keys matched in saveDate's switch and passed on to the fragments as type.
     */
    private static final String TYPE_MONTH = "month";
    private static final String TYPE_QUARTER = "quarter";
    private static final String TYPE_YEAR = "year";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Order matters: initTitleView must set et_search before switchContent writes into it, and
        // initDateView must find tv_type before setInitDateValue's saveDate sets its text.
        // switchContent itself does not refresh, so the first data load comes from parseResponse
        // once the province arrives.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_customer_cost);
        initData();
        initTitleView();
        initFragment();
        initDateView();
        setInitDateValue();
        getCityInfo();
        // mContent still holds the unadded instance from initFragment, so it differs from
        // monthCostFragment and the month fragment gets added.
        switchContent(mContent, monthCostFragment);
    }

    /**
     * 初始化好Fragment
     */
    private void initFragment() {
        // A separate instance from monthCostFragment that is never added; it only gives the first
        // switchContent a from fragment and gives search calls a non-null target before that.
        mContent = new EndCustomerCostMonthFragment();
        monthCostFragment = new EndCustomerCostMonthFragment();
        quarterCostFrament = new EndCustomerCostQuarterFragment();
        yearCostFragment = new EndCustomerCostYearFragment();
    }

    /**
     * 设置初始化的创建的时候的值
     */
    private void setInitDateValue() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        quarterCalendar = Calendar.getInstance();
        int year = quarterCalendar.get(Calendar.YEAR);
        int month = quarterCalendar.get(Calendar.MONTH) + 1;
        valueOfYear = String.format("%d年", year);
        valueOfMonth = String.format(FORMAT1, year, month);
        monthString = format.format(quarterCalendar.getTime());
        yearString = monthString;
        valueOfQuarter = String.format(FORMAT2, year, month / 3);
        monthTime = String.format(FORMAT3, year, month);
        yearTime = String.format("%d", year);
        // Quarter is the month divided by 3, rounded up: month 5 gives 5 % 3 = 2, so 5 / 3 + 1 =
        // 2; month 6 gives 6 / 3 = 2.
        quarterTime = String.format(FORMAT3, year, (month % 3 == 0 ? month / 3 : month / 3 + 1));
        // Makes month the starting mode and shows the current year and month on tv_type without a
        // refresh.
        saveDate(TYPE_MONTH, year + "", month + "");
    }

    /**
     * 时间相关的
     */
    private void initDateView() {
        rg_type = (RadioGroup) findViewById(R.id.rg_type);
        tv_areaOrChainStore = (TextView) findViewById(R.id.tv_areaOrChainStore);
        tv_type = (TextView) findViewById(R.id.tv_type);

        tv_type.setOnClickListener(this);
        tv_areaOrChainStore.setOnClickListener(this);

        // Each branch shows its fragment first, so the period saved and the refresh inside
        // updateDateByChangeModel reach the new mContent.
        rg_type.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb_month) {
                    // 显示月的数据
                    switchContent(mContent, monthCostFragment);
                    updateDateByChangeModel(TYPE_MONTH, monthTime);
                } else if (checkedId == R.id.rb_quarter) {
                    // 显示季度的数据
                    switchContent(mContent, quarterCostFrament);
                    updateDateByChangeModel(TYPE_QUARTER, quarterTime);
                } else if (checkedId == R.id.rb_year) {
                    // 年的数据
                    switchContent(mContent, yearCostFragment);
                    updateDateByChangeModel(TYPE_YEAR, yearTime);
                }
                setRefresh();
            }
        });

    }

    /**
     * 标题
     */
    private void initTitleView() {
        TextView tv_title = (TextView) findViewById(R.id.client);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_title.setVisibility(View.GONE);
        et_search.setHint("搜索客户/终端");

        findViewById(R.id.Search_butt).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_file).setVisibility(View.INVISIBLE);

        ivClearText = (ImageView) findViewById(R.id.ivClearText);
        et_search = (EditText) findViewById(R.id.et_search);


        // Returning true consumes the search action; other editor actions fall through to the
        // default handling.
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = v.getText().toString().trim();
                    mContent.setValue(text); // 设置这个关键字
                    return true;
                }
                return false;
            }
        });

        et_search.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon follows the raw text, so spaces alone still show it even though
                // the trimmed keyword is empty.
                if (!TextUtils.isEmpty(s.toString())) {
                    ivClearText.setVisibility(View.VISIBLE);
                } else {
                    ivClearText.setVisibility(View.GONE);
                }
                String text = s.toString().trim();
                // The keyword is pushed only when the trimmed text is longer than 3 characters.
                // Shorter or cleared text drops a keyword longer than that; the search action sets
                // text of any length.
                if (text.length() > 3) { // 字符串大于3个时设置关键字
                    mContent.setValue(text); // 设置这个关键字
                } else if (mContent.getValue() != null && mContent.getValue().length() > 3) {
                    mContent.setValue("");
                }
            }
        });

        findViewById(R.id.search).setOnClickListener(this);

        ivClearText.setOnClickListener(this);
    }

    private void initData() {
        quarterCalendar = Calendar.getInstance();
    }

    /**
     * 切换模式时保存对应的日期并刷新数据
     *
     * @param _type 月，季度还是年的模式
     * @param save  需要进行保存的数据，格式为"年-序号"或"年"
     */
    private void updateDateByChangeModel(String _type, String save) {
        // Example: a value of the form year-5 gives that year and typeNum 5; yearTime has no dash,
        // so saves has length 1 and typeNum becomes empty.
        String[] saves = save.split("-");
        String year = saves[0];
        saveDateAndUpdate(_type, year, (saves.length == 1 ? "" : saves[1]));// 保存当前的值
    }


    /**
     * 保存当前的数据
     *
     * @param _type   月，季度还是年的模式
     * @param _value1 选择的年
     * @param _value2 选择的月份或季度
     */
    private void saveDate(String _type, String _value1, String _value2) {
        type = _type;
        // type is stored before the switch, so an unknown mode still becomes the current type but
        // leaves typeNum, selectYear and the label unchanged.
        switch (_type) {
            case TYPE_MONTH:
                typeNum = _value2;
                selectYear = _value1;
                // Integer.valueOf throws NumberFormatException on non-numeric text, so month mode
                // needs a numeric _value2.
                tv_type.setText(String.format(FORMAT1, _value1, Integer.valueOf(_value2)));
                break;
            case TYPE_QUARTER:
                typeNum = _value2;
                selectYear = _value1;
                tv_type.setText(String.format(FORMAT2, _value1, _value2));
                break;
            case TYPE_YEAR:
                typeNum = _value2;
                selectYear = _value1;
                tv_type.setText(String.format("%s年", _value1));
                break;
        }
    }

    /**
     * 保存当前的数据，并进行数据的更新
     *
     * @param _type   月，季度还是年的模式
     * @param _value1 选择的年
     * @param _value2 选择的月份或季度
     */
    private void saveDateAndUpdate(String _type, String _value1, String _value2) {
        // Fields are written before the refresh so the fragment receives the new period.
        saveDate(_type, _value1, _value2);
        setRefresh();
    }


    /**
     * 获取用户所在的省份区域
     */
    private void getCityInfo() {
        // parseResponse dismisses this dialog first, whatever the response holds.
        showProgressDialog("正在加载中。。。", true);
        HashMap<String, String> data = new HashMap<>();
        // The user id comes from stored preferences, with an empty string when none is saved.
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        NBRequest1 nbRequest1 = new NBRequest1();
        // parseResponse tells this reply apart by comparing its URL with this same path.
        nbRequest1.sendRequest(m_handler, "/app/VisitManage/get_user_provinceArea.htk", data, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject object = request.getJSONObject();
        // A missing body or a false success flag returns silently, leaving the region label
        // unchanged and making no refresh.
        if (object == null) return;
        boolean success = object.optBoolean("success");
        if (!success) return;
        try {
            if (url.equals("/app/VisitManage/get_user_provinceArea.htk")) {
                JSONObject msgJson = object.optJSONObject("msg");
                if (msgJson != null) {
                    // Only the province level is set here; mssCity, mssArea and mssTown stay null
                    // until the area dialog runs, and are passed to operateData as null.
                    mssProvince = msgJson.optString("areaId");
                    tv_areaOrChainStore.setText(msgJson.optString("provinceName"));
                    setRefresh(); // 进行和获取城市信息进行数据的刷新
                } else {
                    ToastUtils.showToast(EndCustomerCostActivity.this, "数据解析错误，请联系管理员");
                }
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_type://时间的弹出框
                // The dialog that opens depends on the checked tab; with none checked nothing
                // opens.
                int checkedId = rg_type.getCheckedRadioButtonId();
                if (checkedId == R.id.rb_month) {
                    showMonthOrYearDialog(true);
                } else if (checkedId == R.id.rb_quarter) {
                    showQuarterDialog();
                } else if (checkedId == R.id.rb_year) {
                    showMonthOrYearDialog(false);
                }
                break;
            case R.id.ivClearText:// 清除搜索框的数据
                // Clearing the text fires the TextWatcher, which hides the icon; setValue("") then
                // clears a keyword of 3 characters or fewer, which the watcher would keep.
                et_search.setText("");
                mContent.setValue("");
                break;
            case R.id.search:
                mContent.setValue(et_search.getText().toString().trim());
                break;
            case R.id.tv_areaOrChainStore: // 城市或者连锁
                showAreaAndChainStoreDialog();
                break;
        }
    }

    private void showAreaAndChainStoreDialog() {
        areaDialog = new AreaDialog(this, R.style.dialog_style_03, true, new AreaDialog
                .ReturnResult() {
            @Override
            public void getResult(ArrayList<AddressModel> models) {
                // A null or empty pick only closes the dialog and keeps the previous region.
                if (models == null || models.size() == 0) {
                    areaDialog.dismiss();
                    return;
                }
                // The deepest picked level supplies the label text.
                AddressModel addressModel = models.get(models.size() - 1);
                // All four ids are reset first, so picking only province and city (two models)
                // leaves area and town empty instead of keeping older values.
                mssProvince = "";
                mssCity = "";
                mssArea = "";
                mssTown = "";
                StringBuffer buffer = new StringBuffer();
                for (int i = 0; i < models.size(); i++) {
                    buffer.append(models.get(i).getName());
                    // List index maps to level: 0 province, 1 city, 2 area, 3 town; further
                    // entries set no id.
                    switch (i) {
                        case 0: // 省
                            mssProvince = models.get(i).getId();
                            break;
                        case 1:
                            mssCity = models.get(i).getId();
                            break;
                        case 2:
                            mssArea = models.get(i).getId();
                            break;
                        case 3:
                            mssTown = models.get(i).getId();
                            break;
                    }
                }
                tv_areaOrChainStore.setText(addressModel.getName());
                setRefresh();
                areaDialog.dismiss();
            }
        });
        areaDialog.show();
    }

    /**
     * 展示年月或年份选择的弹框
     */
    private void showMonthOrYearDialog(final boolean isShowMonth) {
        if (isShowMonth) {
            // Preselects the dialog with the last month pick in month mode, otherwise the last
            // year pick.
            dateString = monthString;
        } else {
            dateString = yearString;
        }

        DialogUtils.showDateSelectDialog(this, "选择年月",
                new DialogUtils.DialogDateSelectCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog, String text) {
                        dialog.dismiss();
                    }

                    @Override
                    public void okClick(Dialog dialog, String text, int year, int month) {
                        if (isShowMonth) {
                            // Saves under the current type field; monthString and monthTime are
                            // kept for reopening the dialog and for switching back to the month
                            // tab.
                            saveDateAndUpdate(type, year + "", month + "");
                            monthString = text;
                            monthTime = String.format(FORMAT3, year, month);
                        } else { // 年
                            yearString = text;
                            // yearTime holds only the year, so switching back to the year tab
                            // splits it into an empty typeNum.
                            yearTime = year + "";
                            saveDateAndUpdate(type, year + "", month + "");
                        }
                        dialog.dismiss();
                    }
                }, dateString, true, isShowMonth, false);
    }


    /**
     * 展示季度的方法
     */
    private void showQuarterDialog() {
        DialogUtils.showQuarterAndYearSelectDialog(EndCustomerCostActivity.this,
                quarterCalendar, rbCheckId, new DialogUtils.DialogQuarterSelectCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void okClick(Dialog dialog, String text, Calendar calendar, int rbId,
                                        int year) {
                        // Quarter number 1 to 4. Any other button id falls through to quarter 4;
                        // the dialog answers only once a quarter is checked.
                        int monthInt; // 选中的是第几季度
                        if (rbId == R.id.rb_first) {
                            monthInt = 1;
                            quarterTime = String.format(FORMAT3, year, 1);
                        } else if (rbId == R.id.rb_second) {
                            monthInt = 2;
                            quarterTime = String.format(FORMAT3, year, 2);
                        } else if (rbId == R.id.rb_third) {
                            monthInt = 3;
                            quarterTime = String.format(FORMAT3, year, 3);
                        } else {
                            monthInt = 4;
                            quarterTime = String.format(FORMAT3, year, 4);
                        }
                        // quarterString matches quarterTime, e.g. quarter 3 gives year-3, which
                        // updateDateByChangeModel splits back into year and quarter number.
                        quarterString = String.format(FORMAT3, year, monthInt);
                        updateDateByChangeModel(type, quarterString);

                        // The dialog's calendar and button id are kept so the next opening starts
                        // on this year and quarter.
                        quarterCalendar = calendar;
                        rbCheckId = rbId;
                        dialog.dismiss();
                    }
                });
    }


    /**
     * 切换内容的方法
     *
     * @param from 当前显示的Fragment
     * @param to   要显示的Fragment
     */
    public void switchContent(SuperFragment1 from, SuperFragment1 to) {
        // Calling with the fragment already shown skips the transaction but still reloads the
        // search box.
        if (to != mContent) {
            mContent = to;
            // The manager is fetched once; the whole back stack is then popped from its first
            // entry inclusive, so no earlier entry remains to return to.
            if (fm == null)
                fm = getSupportFragmentManager();
            // 清空回退栈
            if (fm.getBackStackEntryCount() > 0)
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // Each fragment is added once and afterwards only shown or hidden, so it keeps its own
            // state, including its keyword; commitAllowingStateLoss lets the switch commit even
            // after state has been saved.
            if (!to.isAdded()) { // 先判断是否被add过
                transaction.hide(from).add(R.id.fragment_container, to).commitAllowingStateLoss(); // 隐藏当前的fragment，add下一个到Activity中
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss(); // 隐藏当前的fragment，显示下一个
            }
        }
        // Restores the new fragment's keyword into the box; this fires the TextWatcher, which
        // pushes it back into mContent when longer than 3 characters.
        et_search.setText(mContent.getValue());
    }

    /**
     * 进行选择的区域，时间段进行刷新数据信息
     */
    private void setRefresh() {
        // Only the shown fragment gets the region ids and period; a hidden one receives them when
        // a tab switch makes it mContent and refreshes.
        mContent.operateData(mssProvince, mssCity, mssArea, mssTown, type, typeNum, selectYear);
    }
}
