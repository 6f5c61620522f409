/*
 * Renders the fields of a dynamic form detail as list rows, one JSONObject per row, and picks each
 * row's layout from the item's integer "fieidsType". getView creates or reuses a row, then runs
 * two passes on its holder. publicFunction writes the shared label from "fieidsName", and
 * differentFunction dispatches by type to fill in the value part. Types 5 and 6 build nested
 * adapters from the item's "fileArray": a picture grid whose taps open a full-screen preview, and
 * an attachment list whose taps start a download. The three switches over type list the same
 * cases, since each one casts to the holder class that getViewHolder chose.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.chatnet.FileDownloadUtil;
import com.dorvonor.china.jstx.DynamicTransactionDetailActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.DynamicMattersFullImagePreview;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.view.NoScrollGridView;
import com.dorvonor.china.office.view.MyListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing rows, each read for "fieidsType", "fieidsName" and, depending on the type,
     * "fieidsValue" or "fileArray"; getCount treats a null list as empty.
     */
    private ArrayList<JSONObject> dynamicDatas;

    public DynamicDetailAdapter(Context context,
                                ArrayList<JSONObject> _dynamicDatas, Handler handler) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.dynamicDatas = _dynamicDatas;
    }

    /**
     * 修改数据
     *
     * @param dynamicDatas
     */
    public void setDynamicDatas(ArrayList<JSONObject> dynamicDatas) {
        // Only swaps the list reference; the caller still has to call notifyDataSetChanged for the
        // list view to redraw.
        this.dynamicDatas = dynamicDatas;
    }

    public int getCount() {
        return dynamicDatas == null ? 0 : dynamicDatas.size();
    }

    public JSONObject getItem(int position) {
        // Returns null instead of throwing when position is past the end, e.g. position 3 on a
        // list of size 3.
        return dynamicDatas.size() > position ? dynamicDatas.get(position) : null;
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * One view type for each value 0 through 16, so Android keeps a separate recycle pool per type
     * and never hands a type-5 row to a type-0 item.
     */
    public static final int TYPE_NUM = 17;

    @Override
    public int getViewTypeCount() {
        return TYPE_NUM;
    }

    @Override
    public int getItemViewType(int position) {
        int type = dynamicDatas.get(position).optInt("fieidsType");
        // Values outside 0..16, e.g. 20 or -1, become IGNORE_ITEM_VIEW_TYPE so the list view does
        // not recycle them; a missing key reads as 0.
        return type >= 0 && type < TYPE_NUM ? type : IGNORE_ITEM_VIEW_TYPE;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return super.areAllItemsEnabled();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject jsonObject = dynamicDatas.get(position);
        int type = jsonObject.optInt("fieidsType");
        ViewHolder holder;

        // A recycled view comes from the pool of the same type, so its tag holds the holder class
        // that this type expects.
        if (convertView == null) {
            holder = getViewHolder(type);
            convertView = inflaterView(convertView, holder, type);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // 公共部分
        publicFunction(holder, jsonObject);

        // 不同部分
        differentFunction(holder, jsonObject, type, position);

        // For a type with no layout, e.g. 20, inflaterView returns null and an empty TextView is
        // returned so the list still gets a view. publicFunction runs before differentFunction so
        // that type 8 can replace the label that ends in a colon.
        return convertView == null ? new TextView(context) : convertView;
    }

    /**
     * Single-value types share one text holder, while types 5, 6 and 8 get their own holders;
     * unlisted types, including negatives and 17 and above, get null.
     */
    private ViewHolder getViewHolder(int type) {
        ViewHolder holder = null;
        // "0":普通文本
        // "1":数字
        // "2":手机
        // "3":邮箱
        // "4":身份证
        // "5":多图
        // "6": 附件
        // "7": 地区
        // "8": 标题
        // "9":日期（yyyy-MM-dd）
        // "10":日期时间（yyyy-MM-dd HH:mm）
        // "11":时间（HH:mm）
        // "12"：时间（HH）
        // "13":时间（mm）
        // "14": 手写签字
        // "15": 时间(开始到结束)
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                holder = new TextViewHolder();
                break;
            case 5:
                holder = new ViewHolder5();
                break;
            case 6:
                holder = new ViewHolder6();
                break;
            case 8:
                holder = new ViewHolder8();
                break;
            default:
                break;
        }
        return holder;
    }

    /**
     * Each branch casts the holder it is given, so this switch has to match getViewHolder case for
     * case or the cast throws ClassCastException.
     */
    private View inflaterView(View convertView, ViewHolder holder, int type) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                TextViewHolder holder0 = (TextViewHolder) holder;
                convertView = inflater.inflate(
                        R.layout.item_dynamic_detail_text, null);
                holder0.tv_fieldValue = (TextView) convertView
                        .findViewById(R.id.tv_fieldValue);
                break;
            case 5:
                ViewHolder5 holder5 = (ViewHolder5) holder;
                convertView = inflater.inflate(
                        R.layout.item_dynamicdetail_type5, null);
                holder5.nso_picture_grid = (NoScrollGridView) convertView
                        .findViewById(R.id.nso_picture_grid);
                holder5.img_camera = (ImageView) convertView
                        .findViewById(R.id.img_camera);
                // The camera button here and the file button below are hidden; this adapter only
                // shows existing images and attachments.
                holder5.img_camera.setVisibility(View.GONE);
                break;
            case 6:
                ViewHolder6 holder6 = (ViewHolder6) holder;
                convertView = inflater.inflate(
                        R.layout.item_dynamicdetail_type6, null);
                holder6.lv_content = (MyListView) convertView
                        .findViewById(R.id.lv_content);
                holder6.btn_file = (Button) convertView
                        .findViewById(R.id.btn_file);
                holder6.btn_file.setVisibility(View.GONE);
                break;
            case 8:
                ViewHolder8 holder8 = (ViewHolder8) holder;
                // Title rows bind only the name label, which the shared lookup below finds.
                convertView = inflater.inflate(
                        R.layout.item_dynamicdetail_type8, null);
                break;
            default:
                break;
        }
        // Skipped when no branch matched and convertView is still null; publicFunction also checks
        // tv_fieldName for null.
        if (convertView != null) {
            holder.tv_fieldName = (TextView) convertView
                    .findViewById(R.id.tv_fieldName);
            convertView.setTag(holder);
        }
        return convertView;
    }

    private void publicFunction(ViewHolder holder, JSONObject object) {
        if (holder != null && holder.tv_fieldName != null) {
            // The label is the field name plus a colon, e.g. "Phone:"; a missing name gives just
            // ":".
            holder.tv_fieldName.setText(object.optString("fieidsName") + ":");
            holder.tv_fieldName.setTextColor(context.getResources().getColor(
                    R.color.textcolor_gray));
        }
    }

    private void differentFunction(ViewHolder holder, JSONObject object,
                                   int type, int position) {
        switch (type) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
                typeFunction0(holder, object, position);
                break;
            case 5:
                typeFunction5(holder, object, position);
                break;
            case 6:
                typeFunction6(holder, object, position);
                break;
            case 8:
                typeFunction8(holder, object, position);
                break;
            default:
                break;
        }
    }

    private void typeFunction0(ViewHolder holder, JSONObject object,
                               int position) {
        TextViewHolder holder0 = (TextViewHolder) holder;
        // Shows the server string as is for every single-value type; a missing value shows as
        // empty.
        holder0.tv_fieldValue.setText(object.optString("fieidsValue"));
    }

    private void typeFunction5(ViewHolder holder, JSONObject object,
                               int position) {
        ViewHolder5 holder5 = (ViewHolder5) holder;

        // imageObjects feeds the thumbnails, and imagePathList holds the matching download URLs in
        // the same order. An element that is not a JSON object is skipped in both lists, so a
        // tapped grid index still picks the right URL.
        final ArrayList<JSONObject> imageObjects = new ArrayList<JSONObject>();
        // 从网络中下载的文件路径
        final ArrayList<String> imagePathList = new ArrayList<String>();
        JSONArray array = object.optJSONArray("fileArray");
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject jsonObject = array.getJSONObject(i);
                    String storageFileId = jsonObject.optString("storageFileId");
                    imageObjects.add(jsonObject);
                    // The URL is the download prefix plus the storage id; a missing id leaves only
                    // the prefix.
                    imagePathList.add(NetConstants.DYNAMIC_IMG_DOWNLOAD + storageFileId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        // A new grid adapter and a new listener are built on each bind, so a recycled row drops
        // the images of the previous item.
        DynamicDetailImageAdapter adapter = new DynamicDetailImageAdapter(context,
                imageObjects);
        holder5.nso_picture_grid.setAdapter(adapter);
        holder5.nso_picture_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int itemPosition, long id) {
                Intent intent = new Intent(context,
                        DynamicMattersFullImagePreview.class);
                // The preview gets the whole URL list plus the tapped index, e.g. tapping the
                // third thumbnail sends position 2.
                intent.putStringArrayListExtra("photos", imagePathList);
                intent.putExtra("position", itemPosition);
                context.startActivity(intent);
            }
        });

    }

    private void typeFunction6(ViewHolder holder, JSONObject object,
                               int position) {
        ViewHolder6 holder6 = (ViewHolder6) holder;
        // A missing "fileArray" is passed as null, and the file adapter counts that as zero rows.
        final DynamicFileTypeDetailAdapter adapter = new DynamicFileTypeDetailAdapter(context, object.optJSONArray("fileArray"));
        holder6.lv_content.setAdapter(adapter);

        holder6.lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //启动异步下载加载
                JSONObject jsonObject = adapter.getItem(position);
                // The local name is storage id, underscore, original name, e.g. id 42 and "a.pdf"
                // give "42_a.pdf", so files with the same name but different ids stay apart.
                String fileName = jsonObject.optString("storageFileId") + "_" + jsonObject.optString("storageFileName");
                String url = NetConstants.DYNAMIC_IMG_DOWNLOAD + jsonObject.optString("storageFileId");
                // The download starts only when the context is the detail activity, whose Handler
                // is passed to the download; in any other context the tap does nothing.
                if (context instanceof DynamicTransactionDetailActivity) {
                    Handler handler = ((DynamicTransactionDetailActivity) context).getmHandler();
                    FileDownloadUtil.downloadFile(fileName, url, handler);
                }
            }
        });

    }

    private void typeFunction8(ViewHolder holder, JSONObject object,
                               int position) {
        // Overwrites the label that publicFunction set with the bare name, without the colon,
        // because a title row has no value.
        holder.tv_fieldName.setText(object.optString("fieidsName"));
    }

    /**
     * Every row type has a name label, so publicFunction can work on any holder subclass.
     */
    class ViewHolder {
        public TextView tv_fieldName;
    }

    class TextViewHolder extends ViewHolder {
        public TextView tv_fieldValue;
    }

    class ViewHolder5 extends ViewHolder {
        public View rel_image;
        public NoScrollGridView nso_picture_grid;
        public ImageView img_camera;
    }

    class ViewHolder6 extends ViewHolder {
        public MyListView lv_content;
        public Button btn_file;
    }

    class ViewHolder8 extends ViewHolder {
    }

}
