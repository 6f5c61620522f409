/*
 * Builds the rows of a work log form from a list of JSONObject field descriptors, choosing a
 * layout by each object's fieidsType. getView gets or creates a holder, publicFunction sets the
 * label from fieidsName, and differentFunction dispatches to a per-type method that shows keyShow.
 * For text, text-area and yes/no rows it writes user edits back into the same JSONObject under
 * keySave and keyShow, so the caller's list holds the entered values. mTouchItemPosition remembers
 * which row had focus so focus returns after rows are rebuilt, and isEnable switches inputs on or
 * off at the next bind.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工作日志建立adapter
 */
public class WorkDailyCreateAdapter extends BaseAdapter {
    // 普通文本输入框
    public static final int TYPE_TEXT = 0;
    // 是否
    public static final int TYPE_JUDGE = 1;
    // 日期
    public static final int TYPE_DATE = 2;
    // 文本域
    public static final int TYPE_TEXT_AREA = 3;
    // 选择客户
    public static final int TYPE_CUSTOMER_AREA = 4;
    // 我自己
    public static final int TYPE_NAME_MYSELF = 5;
    // 职位
    public static final int TYPE_JOB = 6;
    // 默认日期
    public static final int TYPE_DATE_DEFAULT = 7;
    // 二级标题
    public static final int TYPE_SECOND_TITLE = 8;
    // 区域
    public static final int TYPE_AREA = 9;
    //数字
    public static final int TYPE_NUM = 10;

    /**
     * Held by reference as passed in; edits made in the rows are written into these objects.
     */
    private ArrayList<JSONObject> datas;
    private Context context;

    private LayoutInflater inflater;

    // 获得焦点的位置
    private int mTouchItemPosition = -1;
    private int mInputPosition = -1;

    /**
     * The start value -1 matches no row, so no text field takes focus until one is touched or
     * setmTouchItemPosition picks a row.
     */
    public int getmTouchItemPosition() {
        return mTouchItemPosition;
    }

    public void setmTouchItemPosition(int mTouchItemPosition) {
        this.mTouchItemPosition = mTouchItemPosition;
    }

    public WorkDailyCreateAdapter(Context context, ArrayList<JSONObject> _dynamicDatas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        datas = _dynamicDatas;
    }

    @Override
    public int getCount() {
        return (datas == null) ? 0 : datas.size();
    }

    @Override
    public JSONObject getItem(int position) {
        // Returns null for a position at or past the end instead of throwing.
        return (datas.size() > position) ? datas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // 类型取值为 0 到 TYPE_NUM
        return TYPE_NUM + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Types outside 0 to TYPE_NUM, the range declared in getViewTypeCount, are not recycled.
        // A missing key reads as 0, which is TYPE_TEXT.
        int type = datas.get(position).optInt("fieidsType");
        return type >= 0 && type <= TYPE_NUM ? type : IGNORE_ITEM_VIEW_TYPE;
    }

    // 设置条目是否可以点击
    private boolean isEnable = true;

    /**
     * Reports the same isEnable flag that the per-type methods use to enable or disable their
     * input widgets.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return isEnable;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final JSONObject jsonObject = datas.get(position);
        int type = jsonObject.optInt("fieidsType");
        ViewHolder holder;
        // Text, text-area, name-myself and job rows are always inflated fresh, because every bind
        // adds another TextWatcher. On a reused EditText the earlier watchers would keep writing
        // into other rows' objects.
        if (convertView == null || type == TYPE_TEXT || type == TYPE_TEXT_AREA
                || type == TYPE_NAME_MYSELF || type == TYPE_JOB) {
            holder = getViewHolder(type);
            convertView = inflaterView(convertView, holder, type);
        } else {
            // A recycled view comes back only for the same view type, and getItemViewType reports
            // fieidsType itself, so the tag holds the holder subclass this type expects.
            holder = (ViewHolder) convertView.getTag();
        }
        // 公共操作
        publicFunction(holder, jsonObject);
        // 各类型不同的操作
        differentFunction(holder, jsonObject, type, position);

        // TYPE_NUM and unlisted types get no holder and no layout, so convertView is still null
        // here and an empty TextView is returned instead.
        if (convertView == null) convertView = new TextView(context);
        return convertView;

    }

    /**
     * 根据类型不同，创建不同的view holder
     *
     * @param type
     * @return holder
     */
    private ViewHolder getViewHolder(int type) {
        // TYPE_NUM and any other unlisted type leave the holder null; inflaterView, publicFunction
        // and differentFunction all pass over such a row.
        ViewHolder holder = null;
        switch (type) {
            case TYPE_TEXT:
            case TYPE_NAME_MYSELF:
            case TYPE_JOB:
                holder = new ViewHolderEditText();
                break;
            case TYPE_DATE:
            case TYPE_CUSTOMER_AREA:
            case TYPE_DATE_DEFAULT:
            case TYPE_AREA:
                holder = new ViewHolder4();
                break;
            case TYPE_JUDGE:
                holder = new ViewHolderJudge();
                break;
            case TYPE_TEXT_AREA:
                holder = new ViweHolderTextArea();
                break;
            case TYPE_SECOND_TITLE:
                holder = new ViewHolderSecondTitle();
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * 根据不同的类型，将view绑定到holder对象上，其中公用的holder属性，在inflateview后，设置tag
     *
     * @param convertView
     * @param holder
     * @param type
     * @return
     */
    private View inflaterView(View convertView, ViewHolder holder, int type) {
        // Date, default-date, customer and area rows share one layout and differ only in the hint
        // set later.
        switch (type) {
            case TYPE_TEXT:
            case TYPE_NAME_MYSELF:
            case TYPE_JOB:
                ViewHolderEditText holder0 = (ViewHolderEditText) holder;
                convertView = inflater.inflate(R.layout.item_work_daily_text_unit,
                        null);
                holder0.et_fieldName = (EditText) convertView
                        .findViewById(R.id.et_fieldName);
                holder0.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
                break;
            case TYPE_DATE:
            case TYPE_CUSTOMER_AREA:
            case TYPE_DATE_DEFAULT:
            case TYPE_AREA:
                ViewHolder4 holder4 = (ViewHolder4) holder;
                convertView = inflater.inflate(R.layout.item_work_daily_date, null);
                holder4.tv_content = (TextView) convertView
                        .findViewById(R.id.tv_content);
                break;
            case TYPE_JUDGE:
                ViewHolderJudge holderJudge = (ViewHolderJudge) holder;
                convertView = inflater.inflate(R.layout.item_work_daily_judge,
                        null);
                holderJudge.cb_check = (CheckBox) convertView
                        .findViewById(R.id.cb_check);
                break;
            case TYPE_TEXT_AREA:
                ViweHolderTextArea holder3 = (ViweHolderTextArea) holder;
                convertView = inflater.inflate(R.layout.item_work_daily_text_area,
                        null);
                holder3.et_fieldName = (EditText) convertView
                        .findViewById(R.id.et_fieldName);
                break;
            case TYPE_SECOND_TITLE:
                ViewHolderSecondTitle holderSecondTitle = (ViewHolderSecondTitle) holder;
                convertView = inflater.inflate(R.layout.item_work_daily_second_title,
                        null);
                holderSecondTitle.tv_second = (TextView) convertView
                        .findViewById(R.id.tv_second);
                break;
            default:
                break;
        }
        // The label is looked up after the switch because it is common to every layout; if a
        // layout lacks it the field stays null, which publicFunction allows for. For an unlisted
        // type convertView is still null and nothing is tagged.
        if (convertView != null) {
            holder.tv_fieldName = (TextView) convertView
                    .findViewById(R.id.tv_fieldName);
            convertView.setTag(holder);
        }
        return convertView;
    }

    /**
     * type不同，却有相同的操作
     *
     * @param holder
     * @param object
     */
    private void publicFunction(ViewHolder holder, JSONObject object) {
        if (holder != null && holder.tv_fieldName != null) {
            holder.tv_fieldName.setText(object.optString("fieidsName"));
        }
    }

    /**
     * 不同type，不同的操作
     *
     * @param holder
     * @param object
     * @param type
     * @param position
     */
    private void differentFunction(final ViewHolder holder,
                                   final JSONObject object, int type, final int position) {
        // TYPE_NUM falls to default and gets no per-type behaviour.
        switch (type) {
            case TYPE_TEXT:
            case TYPE_NAME_MYSELF:
            case TYPE_JOB:
                // 文字输入框
                typeTextFunction(holder, object, position);
                break;
            case TYPE_DATE:
            case TYPE_DATE_DEFAULT:
                // 时间
                typeDateFunction(holder, object, position);
                break;
            case TYPE_JUDGE:
                // 选择框
                typeJudgeFunction(holder, object, position);
                break;
            case TYPE_CUSTOMER_AREA:
                // 选择客户
                typeCustomerAreaFunction(holder, object, position);
                break;
            case TYPE_TEXT_AREA:
                // 文本域
                typeTextAreaFunction(holder, object, position);
                break;
            case TYPE_SECOND_TITLE:
                // 二级标题
                typeSecondTitleFunction(holder, object, position);
                break;
            case TYPE_AREA:
                //区域
                typeAreaFunction(holder, object, position);
                break;
            default:
                break;
        }
    }

    /**
     * 操作二级标题
     *
     * @param holder
     * @param object
     * @param position
     */
    private void typeSecondTitleFunction(final ViewHolder holder,
                                         final JSONObject object, int position) {
        ViewHolderSecondTitle holderSecondTitle = (ViewHolderSecondTitle) holder;
        // Second-level titles show keyShow as the heading text and offer nothing to edit.
        holderSecondTitle.tv_second.setText(object.optString("keyShow"));
    }

    /**
     * 操作文本行
     *
     * @param holder
     * @param object
     * @param position
     */
    private void typeTextFunction(final ViewHolder holder,
                                  final JSONObject object, final int position) {
        final ViewHolderEditText holder0 = (ViewHolderEditText) holder;
        // The unit text is cleared and fieidsArray is set as its hint, which a TextView displays
        // while its text is empty.
        holder0.tv_unit.setText("");
        holder0.et_fieldName.setEnabled(isEnable);
        // setText runs before the watcher below is attached, so filling the row does not write
        // keyShow or keySave back.
        holder0.et_fieldName.setText(object.optString("keyShow"));
        holder0.tv_unit.setHint(object.optString("fieidsArray"));
        // The tag carries the row position for the focus listener, which records the focused row
        // in mTouchItemPosition.
        holder0.et_fieldName.setTag(position);
        holder0.et_fieldName
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mTouchItemPosition = (Integer) v.getTag();
                            mInputPosition = ((EditText) v).getSelectionStart();
                        }
                    }
                });

        // When the list redraws, the row whose field last gained focus takes focus again with the
        // cursor at the end of its text, and all other rows drop focus. Example: focusing row 2
        // sets mTouchItemPosition to 2, so the next bind of row 2 calls requestFocus.
        if (mTouchItemPosition == position) {
            holder0.et_fieldName.setSelection(holder0.et_fieldName.getText()
                    .length());
            holder0.et_fieldName.requestFocus();
        } else {
            holder0.et_fieldName.clearFocus();
        }
        holder0.et_fieldName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                mInputPosition = start + count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Both keys receive the typed text, so keyShow redisplays it on the next bind
                    // and keySave holds the same value; a JSONException is only logged.
                    object.put("keySave", s.toString());
                    object.put("keyShow",s.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 操作区域选择
     *
     * @param holder
     * @param object
     * @param position
     */
    private void typeAreaFunction(final ViewHolder holder,
                                  final JSONObject object, int position) {
        // Picker rows show keyShow with a hint and attach no listener, so a chosen value appears
        // only after keyShow in datas is updated and the row is bound again.
        final ViewHolder4 holder4 = (ViewHolder4) holder;
        holder4.tv_content.setEnabled(isEnable);
        holder4.tv_content.setHint("选择区域");
        holder4.tv_content.setText(object.optString("keyShow"));
    }


    /**
     * 操作文本域
     *
     * @param holder
     * @param object
     * @param position
     */
    private void typeTextAreaFunction(final ViewHolder holder,
                                      final JSONObject object, final int position) {
        // Works like typeTextFunction on the multi-line layout: fieidsArray becomes the field's
        // own hint, there is no unit label, and focus is requested before the cursor is moved to
        // the end.
        final ViweHolderTextArea holder3 = (ViweHolderTextArea) holder;
        holder3.et_fieldName.setEnabled(isEnable);
        holder3.et_fieldName.setText(object.optString("keyShow"));
        holder3.et_fieldName.setHint(object.optString("fieidsArray"));
        holder3.et_fieldName.setTag(position);
        holder3.et_fieldName
                .setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        if (hasFocus) {
                            mTouchItemPosition = (Integer) v.getTag();
                        }
                    }
                });
        if (mTouchItemPosition == position) {
            holder3.et_fieldName.requestFocus();
            holder3.et_fieldName.setSelection(holder3.et_fieldName.getText()
                    .length());
        } else {
            holder3.et_fieldName.clearFocus();
        }
        holder3.et_fieldName.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                mInputPosition = start + count;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Edits are stored under both keys, as in text rows.
                    object.put("keySave", s.toString());
                    object.put("keyShow",s.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 操作日期选择
     *
     * @param holder
     * @param object
     * @param position
     */
    private void typeDateFunction(final ViewHolder holder,
                                  final JSONObject object, int position) {
        // Same display-only pattern as the area row, with a time hint.
        final ViewHolder4 holder4 = (ViewHolder4) holder;
        holder4.tv_content.setEnabled(isEnable);
        holder4.tv_content.setHint("选择时间");
        holder4.tv_content.setText(object.optString("keyShow"));
    }

    /**
     * 操作客户
     *
     * @param holder
     * @param object
     * @param position
     */
    private void typeCustomerAreaFunction(final ViewHolder holder,
                                          final JSONObject object, int position) {
        // Same display-only pattern as the area row, with a customer hint.
        final ViewHolder4 holder4 = (ViewHolder4) holder;
        holder4.tv_content.setEnabled(isEnable);
        holder4.tv_content.setHint("选择客户");
        holder4.tv_content.setText(object.optString("keyShow"));
    }

    /**
     * 操作是否
     *
     * @param holder
     * @param object
     * @param position
     */
    private void typeJudgeFunction(final ViewHolder holder,
                                   final JSONObject object, int position) {
        final ViewHolderJudge holderJudge = (ViewHolderJudge) holder;
        // The listener is set before setChecked, so changes made during binding go to this row's
        // object. For example, a recycled box that was checked, shown for a row with no keyShow
        // (read as "0"), is unchecked and writes "0" into that row's keySave and keyShow.
        holderJudge.cb_check
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        String check = isChecked ? "1" : "0";
                        try {
                            object.put("keySave", check);
                            object.put("keyShow",check);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
        // Only the string "1" counts as checked; any other value, or none, leaves the box
        // unchecked.
        if ("1".equals(object.optString("keyShow", "0"))) {
            holderJudge.cb_check.setChecked(true);
        } else {
            holderJudge.cb_check.setChecked(false);
        }
        holderJudge.cb_check.setEnabled(isEnable);
    }

    /**
     * 都有的控件
     */
    class ViewHolder {
        /**
         * Set in inflaterView for every layout; null when a layout has no tv_fieldName view.
         */
        TextView tv_fieldName;

    }

    /**
     * 文本框
     */
    class ViewHolderEditText extends ViewHolder {
        EditText et_fieldName;
        TextView tv_unit;
    }

    /**
     * 文本域
     */
    class ViweHolderTextArea extends ViewHolder {
        EditText et_fieldName;
    }

    /**
     * 是否判断
     */
    class ViewHolderJudge extends ViewHolder {
        CheckBox cb_check;
    }

    /**
     * 选择类型
     */
    class ViewHolder4 extends ViewHolder {
        /**
         * Shared by date, default-date, customer and area rows, which all inflate the date layout.
         */
        TextView tv_content;
    }

    /**
     * 二级标题
     */
    class ViewHolderSecondTitle extends ViewHolder {
        TextView tv_second;
    }

    public boolean isEnable() {
        return isEnable;
    }

    /**
     * Applies to rows bound after this call; the adapter does not refresh itself, so existing rows
     * keep their state until the list redraws.
     */
    public void setEnable(boolean isEnable) {
        this.isEnable = isEnable;
    }

}
