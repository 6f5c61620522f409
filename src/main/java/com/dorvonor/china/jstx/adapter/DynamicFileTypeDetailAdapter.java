/*
 * Shows a JSON array of stored attachments as rows of icon and file name; the detail adapter uses
 * it for its attachment list. Each element supplies "storageFileName" for the label and
 * "storageFileType" for the icon lookup, and the lookup accepts the type with or without a leading
 * dot. A null array gives an empty list.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 显示文件附件
 */
public class DynamicFileTypeDetailAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * Holds the array it was given; getItem returns null for a position whose element is not a
     * JSON object.
     */
    private JSONArray dataLists;

    public DynamicFileTypeDetailAdapter(Context context, JSONArray datas) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);

        dataLists = datas;
        initiconMap();
    }

    /**
     * This initializer runs before the constructor body, so initiconMap can fill the map.
     */
    private HashMap<String, Integer> iconMap = new HashMap<String, Integer>();

    private void initiconMap() {
        // 清空map数组
        iconMap.clear();
        // 文档类型
        iconMap.put("doc", R.drawable.gs_file_w);
        iconMap.put("docx", R.drawable.gs_file_w);
        iconMap.put("xls", R.drawable.gs_file_x);
        iconMap.put("xlsx", R.drawable.gs_file_x);
        iconMap.put("ppt", R.drawable.gs_file_ppt);
        iconMap.put("pptx", R.drawable.gs_file_ppt);
        iconMap.put("pdf", R.drawable.gs_file_p);
        iconMap.put("zip", R.drawable.gs_file_z);
        iconMap.put("rar", R.drawable.gs_file_z);
        iconMap.put("apk", R.drawable.gs_file_z);
        iconMap.put("txt", R.drawable.gs_file_t);
        iconMap.put("xml", R.drawable.gs_file_t);

        // image
        iconMap.put("png", R.drawable.gs_file_png);
        iconMap.put("jpg", R.drawable.gs_file_j);
        iconMap.put("jpeg", R.drawable.gs_file_j);
        iconMap.put("gif", R.drawable.gs_file_g);
        iconMap.put("bmp", R.drawable.gs_file_b);

        // music
        iconMap.put("mp3", R.drawable.gs_file_v);
        iconMap.put("wmv", R.drawable.gs_file_v);

        // video
        iconMap.put("flv", R.drawable.gs_attach_play);
        iconMap.put("mp4", R.drawable.gs_attach_play);
        iconMap.put("rmvb", R.drawable.gs_attach_play);
    }

    public int getCount() {
        return dataLists == null ? 0 : dataLists.length();
    }

    public JSONObject getItem(int position) {
        return dataLists.optJSONObject(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.find_imag, null);
            holder.img = (ImageView) convertView.findViewById(R.id.img);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        JSONObject object = dataLists.optJSONObject(position);

        // A missing name shows as empty, and a missing type falls through to the fallback icon.
        holder.title.setText(object.optString("storageFileName"));
        setImageResource(holder.img, object.optString("storageFileType"));

        return convertView;
    }

    private void setImageResource(ImageView imageView, String fileType) {
        fileType = fileType.toLowerCase();
        // e.g. ".PDF" becomes "pdf" after lower-casing; replace removes every dot, not only the
        // leading one.
        if (!Tool.isEmpty(fileType) && fileType.startsWith(".")) {
            fileType = fileType.replace(".", "");
        }
        Integer imgid = 0;
        // An empty type skips the lookup and keeps 0, which the next check turns into the fallback
        // icon.
        if (!Tool.isEmpty(fileType)) {
            imgid = iconMap.get(fileType);
        }
        if (imgid == null || imgid == 0) {
            imgid = R.drawable.weizhi;
        }

        if (imageView != null) {
            imageView.setImageResource(imgid);
        }
    }

    class ViewHolder {
        public ImageView img;
        public TextView title;
    }
}
