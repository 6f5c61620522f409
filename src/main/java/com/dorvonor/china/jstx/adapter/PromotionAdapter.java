/*
 * Binds a list of products to expandable rows, each listing promotion entries with a type, a
 * price, three cost inputs, a computed total and a photo grid. getView rebuilds every entry view
 * on each bind and wires listeners that pass the row position and entry index to the hosting
 * PromotionActivity. Each price or cost edit is sent with an INPUT_* code to the activity's
 * setAndReturnInputMessage, and the string it returns is shown as that entry's total. canEdittor
 * decides whether these listeners are attached or the inputs are locked, and expanding a row shows
 * a row-level delete control only while editing is on.
 */
package com.dorvonor.china.jstx.adapter;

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
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.DynamicMattersFullImagePreview;
import com.dorvonor.china.jstx.activity.PromotionActivity;
import com.dorvonor.china.jstx.model.ItemPromotionModel;
import com.dorvonor.china.jstx.model.NewPromotionModel;

import java.util.ArrayList;

/**
 * 促销信息的集合适配器,每一项内含一个促销条目的二级列表
 */

public class PromotionAdapter extends BaseAdapter {
    /**
     * 推广价格输入框
     */
    private static final int INPUT_PRICE = 1;
    /**
     * 费用输入框
     */
    private static final int INPUT_PAYCOSTS = 2;
    /**
     * 物料成本输入框
     */
    private static final int INPUT_MATERIELCOSTS = 3;
    /**
     * 人员成本输入框
     */
    private static final int INPUT_PERSONALCOSTS = 4;
    /**
     * 统计成本
     */
    private static final int INPUT_TOTALCOSTS = 5;
    private ArrayList<NewPromotionModel> promotionList;
    private Context context;
    /**
     * Read only at bind or click time, so a change applies once rows are rebound or toggled again.
     */
    private boolean canEdittor = true;

    public PromotionAdapter(Context context, ArrayList<NewPromotionModel> promotionList) {
        this.context = context;
        this.promotionList = promotionList;

    }

    @Override
    public int getCount() {
        // Unlike a null check, this requires promotionList to be non-null from the constructor and
        // every changeList call.
        return promotionList.size();
    }

    @Override
    public Object getItem(int position) {
        // Callers must index promotionList by position themselves, since no item or id is exposed.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Fetched before the holder is set up; promotionList must contain this position.
        final NewPromotionModel newPromotionModel = promotionList.get(position);// 拿到总的列表的每一项数据


        PromotionHolder holder;
        if (convertView == null) {
            // Only row-level views are cached; entry views are inflated fresh inside the loop.
            holder = new PromotionHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_promotion, null);
            holder.linear_delete = (LinearLayout) convertView.findViewById(R.id.linear_delete);
            holder.linear_controlHide = (LinearLayout) convertView.findViewById(R.id.linear_controlHide);
            holder.linear_hide = (LinearLayout) convertView.findViewById(R.id.linear_hide);
            holder.img_indicator = (ImageView) convertView.findViewById(R.id.img_indicator);
            holder.tv_barcodeName = (TextView) convertView.findViewById(R.id.tv_barcodeName);
            convertView.setTag(holder);
        } else {
            holder = (PromotionHolder) convertView.getTag();
        }

        final ArrayList<ItemPromotionModel> itemList = newPromotionModel.getPromotions();

        holder.tv_barcodeName.setText(newPromotionModel.getProductName());
        //如果数据集合为空,默认填一条数据作为显示
        if (itemList == null || itemList.size() == 0) {
            // A recycled row still holds the previous row's entries, which would otherwise pile
            // up.
            holder.linear_hide.removeAllViews();
            View view = LayoutInflater.from(context).inflate(R.layout.promotion_add_type, null);
            // The placeholder entry hides its delete area and gets no listeners, so it only
            // displays.
            view.findViewById(R.id.linear_proDel).setVisibility(View.GONE);
            holder.linear_hide.addView(view);
        } else {
            holder.linear_hide.removeAllViews();
            for (int i = 0; i < itemList.size(); i++) {
                View addView = LayoutInflater.from(context).inflate(R.layout.promotion_add_type, null);
                holder.linear_hide.addView(addView);// 将所添加的促销条目添加到布局中
                final ItemPromotionModel itemPromotionModel = itemList.get(i);//拿到item

                ArrayList<String> promotionPhotoList = null;
                if (itemPromotionModel != null) promotionPhotoList = itemPromotionModel.getPromotionPhotoList();
                // A null photo list becomes a local empty list for the grid and preview; the model
                // is not updated with it.
                if (promotionPhotoList == null) promotionPhotoList = new ArrayList<String>();

                // The first entry hides its delete area whether or not editing is on, so at least
                // one entry always remains.
                if (i == 0) {
                    //当集合元素为第一个,隐藏删除条目按钮
                    addView.findViewById(R.id.linear_proDel).setVisibility(View.GONE);
                } else {
                    addView.findViewById(R.id.linear_proDel).setVisibility(View.VISIBLE);
                }
                TextView tv_typeName = (TextView) addView.findViewById(R.id.tv_typeName);
                final TextView tv_deleteItem = (TextView) addView.findViewById(R.id.tv_deleteItem);
                ImageView img_camera = (ImageView) addView.findViewById(R.id.img_camera);
                LinearLayout linear_addPromotion = (LinearLayout) addView.findViewById(R.id.linear_addPromotion);
                GridView gv_picture = (GridView) addView.findViewById(R.id.gv_picture);

                final VisitProductPictureAdapter visitPictureAdapter = new VisitProductPictureAdapter(context, promotionPhotoList);
                gv_picture.setAdapter(visitPictureAdapter);
                // Copies the loop index into a final variable so the long-click listener can
                // capture it.
                final int finalI = i;
                final ArrayList<String> finalPromotionPhotoList = promotionPhotoList;
                gv_picture.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int clickPos, long id) {
                        Intent intent = new Intent(context, DynamicMattersFullImagePreview.class);
                        // The preview activity receives the full photo list and the tapped index,
                        // so it can open at that photo.
                        intent.putExtra("photos", finalPromotionPhotoList);
                        intent.putExtra("position", clickPos);
                        context.startActivity(intent);
                    }
                });
                final EditText edt_promotionPrice = (EditText) addView.findViewById(R.id.edt_promotionPrice);
                final EditText edt_promotionPayCosts = (EditText) addView.findViewById(R.id.edt_promotionPayCosts);
                final EditText edt_materielCosts = (EditText) addView.findViewById(R.id.edt_materielCosts);
                final EditText edt_personalCosts = (EditText) addView.findViewById(R.id.edt_personalCosts);
                final TextView tv_totalCosts = (TextView) addView.findViewById(R.id.tv_totalCosts);
                // A null entry leaves every field as inflated, with no stored values shown.
                if (itemPromotionModel != null) {
                    tv_typeName.setText(itemPromotionModel.getPromotionType());
                    edt_promotionPrice.setText(itemPromotionModel.getPromotionPrice());
                    edt_promotionPayCosts.setText(itemPromotionModel.getCost());
                    edt_materielCosts.setText(itemPromotionModel.getSuppliesCost());
                    edt_personalCosts.setText(itemPromotionModel.getStaffCost());
                    tv_totalCosts.setText(itemPromotionModel.getTotalCosts());
                }
                if (canEdittor) {
                    // Only the last entry shows the add control, so new entries are requested from
                    // the end.
                    if (i != itemList.size() - 1) {
                        //当集合元素的位置不在末尾,隐藏添加条目
                        linear_addPromotion.setVisibility(View.GONE);
                    } else {
                        linear_addPromotion.setVisibility(View.VISIBLE);
                    }
                    if (i == 0) {
                        //当集合元素为第一个,隐藏删除条目按钮
                        tv_deleteItem.setVisibility(View.GONE);
                    } else {
                        tv_deleteItem.setVisibility(View.VISIBLE);
                    }
                    // Adding an entry needs only the row position; the entry index is ignored.
                    linear_addPromotion.setOnClickListener(new MyClickListener(holder, position, i) {
                        @Override
                        void myOnClick(PromotionHolder holder, View view, int pos, int promotionTypeOrder) {


                            ((PromotionActivity) context).addPromotionTypeLayout(pos);
                        }
                    });
                    // Watchers are attached after the fields were filled, so loading stored values
                    // does not call the activity; the fields are freshly inflated, so watchers
                    // never accumulate across binds.
                    edt_promotionPrice.addTextChangedListener(new MyTextWatcher(INPUT_PRICE, position, i, tv_totalCosts));
                    edt_promotionPayCosts.addTextChangedListener(new MyTextWatcher(INPUT_PAYCOSTS, position, i, tv_totalCosts));
                    edt_materielCosts.addTextChangedListener(new MyTextWatcher(INPUT_MATERIELCOSTS, position, i, tv_totalCosts));
                    edt_personalCosts.addTextChangedListener(new MyTextWatcher(INPUT_PERSONALCOSTS, position, i, tv_totalCosts));
                    // Type selection is delegated to the activity with the row and entry index.
                    tv_typeName.setOnClickListener(new MyClickListener(holder, position, i) {
                        @Override
                        void myOnClick(PromotionHolder holder, View view, int pos, int promotionTypeOrder) {
                            ((PromotionActivity) context).selectPromotionType(pos, promotionTypeOrder);
                        }
                    });
                    // Returning true consumes the long press so the preview item click does not
                    // also fire.
                    gv_picture.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                        @Override
                        public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {
                            ((PromotionActivity) context).deletePhoto(position, finalI, pos);
                            return true;
                        }
                    });
                    // Entry deletion goes through the activity, which receives both the row
                    // position and the entry index.
                    tv_deleteItem.setOnClickListener(new MyClickListener(holder, position, i) {
                        @Override
                        void myOnClick(PromotionHolder holder, View view, int pos, int promotionTypeOrder) {
                            ((PromotionActivity) context).deleteItem(pos, promotionTypeOrder);
                        }
                    });
                    img_camera.setOnClickListener(new MyClickListener(holder, position, i) {
                        @Override
                        void myOnClick(PromotionHolder holder, View view, int pos, int promotionTypeOrder) {
                            ((PromotionActivity) context).getPhotoFromCamera(pos, promotionTypeOrder);
                        }
                    });
                } else {
                    // Removing key listeners stops typing but keeps the shown values; no editing
                    // listeners are attached in this branch.
                    edt_materielCosts.setKeyListener(null);
                    edt_promotionPrice.setKeyListener(null);
                    edt_promotionPayCosts.setKeyListener(null);
                    edt_personalCosts.setKeyListener(null);
                    linear_addPromotion.setVisibility(View.GONE);
                    addView.findViewById(R.id.img_camera).setVisibility(View.GONE);
                    tv_deleteItem.setVisibility(View.GONE);
                    img_camera.setVisibility(View.GONE);
                }
            }
        }
        // Attached after the entry loop, so it applies to both the placeholder and the real
        // entries; the expanded state is never reset here, so a recycled row keeps the state it
        // last had.
        holder.linear_controlHide.setOnClickListener(new MyClickListener(holder, position, 0) {
            @Override
            void myOnClick(PromotionHolder holder, View view, int pos, int promotionTypeOrder) {
                if (holder.linear_hide.getVisibility() == View.GONE) {
                    holder.linear_hide.setVisibility(View.VISIBLE);
                    holder.img_indicator.setSelected(true);
                    if (canEdittor) {
                        // The row delete control appears on expand only while editing is on.
                        holder.linear_delete.setVisibility(View.VISIBLE);
                    } else {
                        holder.linear_delete.setVisibility(View.GONE);
                    }
                } else {
                    holder.linear_hide.setVisibility(View.GONE);
                    holder.img_indicator.setSelected(false);
                    // INVISIBLE rather than GONE keeps the control's space, so the header layout
                    // does not shift when collapsing.
                    holder.linear_delete.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Deleting the whole product row needs only the row position; the entry index 0 is unused.
        holder.linear_delete.setOnClickListener(new MyClickListener(holder, position, 0) {
            @Override
            void myOnClick(PromotionHolder holder, View view, int pos, int promotionTypeOrder) {
                ((PromotionActivity) context).showDeleteDialog(pos);
            }
        });

        return convertView;
    }

    public void changeList(ArrayList<NewPromotionModel> promotionList) {
        // Replaces the reference rather than copying and rebinds every visible row.
        this.promotionList = promotionList;
        this.notifyDataSetChanged();
    }

    public void setCanEdittor(boolean canEdittor) {
        this.canEdittor = canEdittor;
    }

    class PromotionHolder {
        TextView tv_barcodeName;
        LinearLayout linear_delete;
        LinearLayout linear_hide;
        LinearLayout linear_controlHide;
        ImageView img_indicator;
    }

    /**
     * Captures the holder, row position and entry index when created, and passes them to myOnClick
     * so the anonymous subclasses need no captured locals.
     */
    abstract class MyClickListener implements View.OnClickListener {
        private int promotionTypeOrder;
        private PromotionHolder myHolder;
        private int myPos;

        public MyClickListener(PromotionHolder myHolder, int myPos, int promotionTypeOrder) {
            this.promotionTypeOrder = promotionTypeOrder;
            this.myHolder = myHolder;
            this.myPos = myPos;
        }

        @Override
        public void onClick(View v) {
            myOnClick(myHolder, v, myPos, promotionTypeOrder);
        }

        abstract void myOnClick(PromotionHolder holder, View view, int pos, int promotionTypeOrder);
    }

    /**
     * inputType tells the activity which field changed; pos and promotionOrder pick the row and
     * entry, and tv_totalCosts is that entry's own total label.
     */
    class MyTextWatcher implements TextWatcher {
        private int promotionOrder;
        private int pos;
        private TextView tv_totalCosts;
        private int inputType;

        public MyTextWatcher(int inputType, int position, int promotionOrder, TextView tv_totalCosts) {
            this.inputType = inputType;
            this.pos = position;
            this.promotionOrder = promotionOrder;
            this.tv_totalCosts = tv_totalCosts;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String inputContent = s.toString();
            // An emptied field is reported as "0", so clearing the price sends "0" rather than an
            // empty string.
            if (TextUtils.isEmpty(s.toString())) {
                inputContent = "0";
            }
            // The activity stores the value and returns the new total text, which replaces the
            // label at once after every keystroke.
            String totalCost = ((PromotionActivity) context).setAndReturnInputMessage(inputType, pos, inputContent, promotionOrder);
            tv_totalCosts.setText(totalCost);
        }
    }


}
