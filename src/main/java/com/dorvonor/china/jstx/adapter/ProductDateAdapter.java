/*
 * Binds a list of products to expandable rows, each listing one or more manufacture-date entries
 * with a stock count, a date picker and a photo grid. getView reuses a row holder but clears the
 * collapsible container on every bind and inflates one child view per date entry. Each child gets
 * listeners that pass the row position and entry index to the hosting ProductDateActivity, which
 * the context must be whenever editing is on. canEdittor is read at bind time and decides whether
 * the editing listeners are attached or the controls are hidden and made read-only.
 */
package com.dorvonor.china.jstx.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.DynamicMattersFullImagePreview;
import com.dorvonor.china.jstx.activity.ProductDateActivity;
import com.dorvonor.china.jstx.model.DateItemModel;
import com.dorvonor.china.jstx.model.ProductDateModel;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.MyGridView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ProductDateAdapter extends BaseAdapter {
    private ArrayList<ProductDateModel> dataList;
    private Context context;
    /**
     * Read only inside getView, so a change takes effect on the next bind.
     */
    private boolean canEdittor = true;
    /**
     * 设置日期格式
     */
    private final SimpleDateFormat sdf;

    public ProductDateAdapter(Context context, ArrayList<ProductDateModel> dataList) {
        this.context = context;
        this.dataList = dataList;
        // One pattern serves stored dates, dialog results and the truncation of today's date, so
        // every date string must use the four-digit-year, dash-separated form.
        sdf = new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public int getCount() {
        // A null list yields zero rows instead of failing.
        return dataList != null ? dataList.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Callers must index dataList by position themselves, since no item or id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ProductDateHolder holder;
        // Only row-level views are cached in the holder; per-entry views are rebuilt on each bind.
        if (convertView == null) {
            holder = new ProductDateHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_promotion, null);
            holder.tv_barcodeName = (TextView) convertView.findViewById(R.id.tv_barcodeName);
            holder.linear_hide = (LinearLayout) convertView.findViewById(R.id.linear_hide);
            holder.linear_controlHide = (LinearLayout) convertView.findViewById(R.id.linear_controlHide);
            holder.img_indicator = (ImageView) convertView.findViewById(R.id.img_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ProductDateHolder) convertView.getTag();
        }
        // dataList must be non-null whenever getCount reported rows.
        final ProductDateModel productDateModel = dataList.get(position);
        holder.tv_barcodeName.setText(productDateModel.getProductName());
        final ArrayList<DateItemModel> dateList = productDateModel.getManufacture_date();//获得生产日期信息的集合
        // A new toggle listener replaces the old one on each bind, so it always acts on this
        // bind's holder; the entry index 0 is not used by it.
        holder.linear_controlHide.setOnClickListener(new MyClickListener(holder, position, 0) {
            @Override
            void myOnClick(ProductDateHolder holder, View view, int pos, int productDateOrder) {
                //点击隐藏,内部的日期信息可折叠
                if (holder.linear_hide.getVisibility() == View.GONE) {
                    // The expanded state lives only on the view and getView never resets it, so a
                    // recycled row keeps the state it last had.
                    holder.linear_hide.setVisibility(View.VISIBLE);
                    holder.img_indicator.setSelected(true);
                } else {
                    holder.linear_hide.setVisibility(View.GONE);
                    holder.img_indicator.setSelected(false);
                }
            }
        });
        // An empty or null list still shows one blank entry, with no listeners attached, so
        // nothing in it can be edited or saved.
        if (dateList == null || dateList.size() == 0) {//如果没有数据的话,则显示一个默认的生产日期条目
            holder.linear_hide.removeAllViews();
            final View view = LayoutInflater.from(context).inflate(R.layout.productdate_item, null);
            holder.linear_hide.addView(view);
        } else {
            // A recycled convertView still holds the previous row's entries; without clearing,
            // entries from several rows would pile up.
            holder.linear_hide.removeAllViews();
            for (int i = 0; i < dateList.size(); i++) {//遍历生产日期状态数据
                //找到填加生产日期的布局,并填进父布局里
                View addView = LayoutInflater.from(context).inflate(R.layout.productdate_item, null);
                holder.linear_hide.addView(addView);
                final DateItemModel dateItemModle = dateList.get(i);
                ArrayList<String> datePhotoList = null;
                if (dateItemModle != null) datePhotoList = dateItemModle.getPhotoList();
                // A null photo list is replaced by a local empty list so the grid adapter and
                // preview intent never get null; the model is not updated with it.
                if (datePhotoList == null) datePhotoList = new ArrayList<String>();
                //填加生产日期的列表布局
                LinearLayout linear_addProductDate = (LinearLayout) addView.findViewById(R.id.linear_addProductDate);
                LinearLayout linear_delDate = (LinearLayout) addView.findViewById(R.id.linear_delDate);
                ImageView img_camear = (ImageView) addView.findViewById(R.id.img_camera);
                TextView tv_delete = (TextView) addView.findViewById(R.id.tv_delete);
                final TextView tv_selectDate = (TextView) addView.findViewById(R.id.tv_selectDate);
                MyGridView gv_photo = (MyGridView) addView.findViewById(R.id.gv_photo);
                final VisitProductPictureAdapter visitPictureAdapter = new VisitProductPictureAdapter(context, datePhotoList);
                gv_photo.setAdapter(visitPictureAdapter);
                // Copies the loop index into a final variable so the long-click listener can
                // capture it.
                final int finalI = i;
                final ArrayList<String> finalDatePhotoList = datePhotoList;
                gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int clickPos, long id) {
                        Intent intent = new Intent(context, DynamicMattersFullImagePreview.class);
                        // The preview activity receives the full photo list and the tapped index,
                        // so it can open at that photo.
                        intent.putExtra("photos", finalDatePhotoList);
                        intent.putExtra("position", clickPos);
                        context.startActivity(intent);
                    }
                });
                EditText edt_num = (EditText) addView.findViewById(R.id.edt_num);
                // The text is set before the watcher is attached, so filling in the stored count
                // does not call setStockNum; because the EditText is freshly inflated, watchers
                // never accumulate across binds.
                edt_num.setText(dateItemModle != null ? dateItemModle.getInfoNum() : null);
                final String stringDate = dateItemModle != null ? dateItemModle.getManufactureDate() : null;//获得生产日期
                tv_selectDate.setText(stringDate);
                if (canEdittor) {
                    // Only the last entry shows the add control, so new entries are always
                    // requested from the end.
                    if (i != dateList.size() - 1) {
                        linear_addProductDate.setVisibility(View.GONE);
                    } else {
                        linear_addProductDate.setVisibility(View.VISIBLE);
                    }
                    // The first entry hides its delete control, so at least one entry always
                    // remains.
                    if (i == 0) {
                        linear_delDate.setVisibility(View.GONE);
                    } else {
                        linear_delDate.setVisibility(View.VISIBLE);
                    }
                    // Returning true consumes the long press so the item click that opens the
                    // preview does not also fire.
                    gv_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                            ((ProductDateActivity) context).deletePhoto(position, finalI, pos);
                            return true;
                        }
                    });
                    // Adding an entry needs only the row position; the entry index is ignored.
                    linear_addProductDate.setOnClickListener(new MyClickListener(holder, position, i) {
                        @Override
                        void myOnClick(ProductDateHolder holder, View view, int pos, int productDateOrder) {
                            ((ProductDateActivity) context).addProductDateLayout(pos);
                        }
                    });
                    img_camear.setOnClickListener(new MyClickListener(holder, position, i) {
                        @Override
                        void myOnClick(ProductDateHolder holder, View view, int pos, int productDateOrder) {
                            ((ProductDateActivity) context).getPhotoFromCamera(pos, productDateOrder);
                        }
                    });
                    tv_selectDate.setOnClickListener(new MyClickListener(holder, position, i) {
                        @Override
                        void myOnClick(ProductDateHolder holder, View view, final int pos, final int productDateOrder) {
                            // Reads the date from the model at click time rather than the value
                            // captured at bind, so a date chosen earlier in this same view is the
                            // one shown.
                            final String itemDate = dateItemModle != null ? dateItemModle.getManufactureDate() : null;
                            Calendar calendar = Calendar.getInstance();
                            // An empty or unparsable date leaves the calendar at the current
                            // moment; a parse failure is only printed.
                            if (!TextUtils.isEmpty(itemDate)) {//如果存在时间字符串,设置为calendar的时间
                                try {
                                    Date parse = sdf.parse(itemDate);
                                    calendar.setTime(parse);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            }
                            final Calendar finalCalendar = calendar;
                            DialogUtils.showAndSetDate(context, new DialogUtils.DateSimpleResultCallBack() {
                                //点击确定按钮回调
                                @Override
                                public void ok(Dialog dialog, String result) {
                                    dialog.dismiss();
                                    // Formatting and re-parsing today drops the time, so the
                                    // comparison is against midnight: picking today passes, while
                                    // picking tomorrow is after midnight today and is rejected.
                                    String format = sdf.format(new Date());
                                    try {
                                        Date currentDate = sdf.parse(format);
                                        Date selectDate = sdf.parse(result);
                                        if (selectDate.after(currentDate)) {
                                            ToastUtils.showToast(context, R.string.cannotExceedCurrentTime);
                                        } else {
                                            finalCalendar.setTime(selectDate);
                                            tv_selectDate.setText(result);
                                            // The model is updated in place and the activity is
                                            // told the row and entry index, so reopening the
                                            // picker starts from the chosen date.
                                            if (dateItemModle != null) dateItemModle.setManufactureDate(result);
                                            ((ProductDateActivity) context).upDateProductDate(result, pos, productDateOrder);
                                        }
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }
                                }

                                //点击取消按钮时回调
                                @Override
                                public void cancle(Dialog dialog, String result) {
                                    dialog.dismiss();

                                }

                                //点击清空按钮时回调
                                @Override
                                public void clean(Dialog dialog, String result) {
                                    dialog.dismiss();
                                    tv_selectDate.setText(result);
                                    // Clearing empties the model's date, while the label and the
                                    // activity receive the dialog's result string.
                                    if (dateItemModle != null) dateItemModle.setManufactureDate("");
                                    ((ProductDateActivity) context).upDateProductDate(result, pos, productDateOrder);
                                }
                            }, finalCalendar);
                        }
                    });
                    // Deletion goes through the activity, which receives both the row position and
                    // the entry index.
                    tv_delete.setOnClickListener(new MyClickListener(holder, position, i) {
                        @Override
                        void myOnClick(ProductDateHolder holder, View view, int pos, int productDateOrder) {
                            ((ProductDateActivity) context).deleteItemDialog(pos, productDateOrder);
                        }
                    });
                    // 库存数的改变会实时回调接口更新
                    edt_num.addTextChangedListener(new MyTextWatcher(position, i));
                } else {
                    // Removing the key listener stops typing but keeps the shown count; in this
                    // branch no editing listeners are attached at all.
                    img_camear.setVisibility(View.GONE);
                    tv_delete.setVisibility(View.GONE);
                    edt_num.setKeyListener(null);
                    linear_addProductDate.setVisibility(View.GONE);
                }


            }
        }


        return convertView;
    }

    /**
     * Call before the adapter binds, or follow with ChangeList/notifyDataSetChanged, since
     * existing rows keep their old controls.
     */
    public void setCanEdittor(boolean canEdittor) {
        this.canEdittor = canEdittor;
    }

    /**
     * 刷新数据源 刷新数据
     *
     * @param dataList
     */
    public void ChangeList(ArrayList<ProductDateModel> dataList) {
        // Replaces the reference rather than copying and rebinds every visible row.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Fixed to one row position and entry index at construction, so each stock field reports to
     * its own slot.
     */
    private class MyTextWatcher implements TextWatcher {
        private int mPos;
        private int mDateOrder;

        public MyTextWatcher(int pos, int dataOrder) {
            mPos = pos;
            mDateOrder = dataOrder;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Sends the whole current text after every edit, so the activity always holds the
            // latest value.
            String content = s.toString();
            if (TextUtils.isEmpty(content)) content = "";
            ((ProductDateActivity) context).setStockNum(content, mPos, mDateOrder);
        }
    }

    class ProductDateHolder {
        TextView tv_barcodeName;
        LinearLayout linear_hide;
        LinearLayout linear_controlHide;
        ImageView img_indicator;

    }

    /**
     * Captures the holder, row position and entry index when created, and passes them to myOnClick
     * so the anonymous subclasses need no captured locals.
     */
    abstract class MyClickListener implements View.OnClickListener {
        private int productDateOrder;
        private ProductDateHolder myHolder;
        private int myPos;

        public MyClickListener(ProductDateHolder myHolder, int myPos, int productDateOrder) {
            this.productDateOrder = productDateOrder;
            this.myHolder = myHolder;
            this.myPos = myPos;
        }

        @Override
        public void onClick(View v) {
            myOnClick(myHolder, v, myPos, productDateOrder);
        }

        abstract void myOnClick(ProductDateHolder holder, View view, int pos, int productDateOrder);
    }
}
