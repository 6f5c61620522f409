/*
 * Lists attachment files as rows of icon and name, built from two comma-separated strings of
 * display names and file paths. The constructor fills the icon table, then splits both strings
 * into parallel lists, so index i in each refers to the same file. getView takes the shown name
 * from the path for a local file or from the names list for an http path. It uses the text after
 * the last dot as the extension and looks up an icon, with a generic fallback. removePosition
 * deletes from both lists together to keep them aligned.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DynamicFileTypeAdapter extends BaseAdapter {
    private Context context;
    private LayoutInflater inflater;

    /**
     * getView reads filePathLists at every position below dataLists' size, so both strings have to
     * split into the same number of non-empty parts.
     */
    private ArrayList<String> dataLists = new ArrayList<String>();
    private ArrayList<String> filePathLists = new ArrayList<String>();


    public DynamicFileTypeAdapter(Context context, String datas, String filePath) {
        super();
        this.context = context;
        inflater = LayoutInflater.from(context);

        initiconMap();
        setData(datas);
        setFilePath(filePath);
    }

    /**
     * This initializer runs before the constructor body even though it is declared after it, so
     * initiconMap can fill the map.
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

    public List<String> getDataLists() {
        return dataLists;
    }

    /**
     * 删除数据
     *
     * @param position
     */
    public void removePosition(int position) {
        // Positions past the end are ignored; both lists shrink together and the view refreshes.
        if (dataLists.size() > position) {
            dataLists.remove(position);
            filePathLists.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Appends instead of replacing: "a.doc,,b.pdf" adds two entries and skips the empty part, and
     * a value without a comma is added whole. Only an empty or null value clears the list.
     */
    public void setData(String value) {
        if (!TextUtils.isEmpty(value)) {
            if (value.contains(",")) {
                String[] datas = value.split(",");
                for (int i = 0; i < datas.length; i++) {
                    if (!TextUtils.isEmpty(datas[i])) {
                        dataLists.add(datas[i]);
                    }
                }
            } else {
                dataLists.add(value);
            }
        } else {
            dataLists.clear();
        }
    }

    /**
     * Same splitting rules as setData, but private, so paths are set only in the constructor.
     */
    private void setFilePath(String filePath) {
        if (!TextUtils.isEmpty(filePath)) {
            if (filePath.contains(",")) {
                String[] datas = filePath.split(",");
                for (int i = 0; i < datas.length; i++) {
                    if (!TextUtils.isEmpty(datas[i])) {
                        filePathLists.add(datas[i]);
                    }
                }
            } else {
                filePathLists.add(filePath);
            }
        } else {
            filePathLists.clear();
        }
    }

    public String getFilePath(int position) {
        return filePathLists.get(position);
    }

    public int getCount() {
        return dataLists == null ? 0 : dataLists.size();
    }

    public String getItem(int position) {
        return dataLists.get(position);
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

        String fileName = null;
        String filePath = filePathLists.get(position);

        //如果是网络路径，则使用数据中的文件名，否则取路径中的文件名
        if (filePath.startsWith("http")) {
            fileName = dataLists.get(position);
        } else {
            fileName = filePath.substring(filePath
                    .lastIndexOf(File.separator) + 1);
        }

        // The extension is everything after the last dot; a name with no dot, e.g. "README", gives
        // the whole name, which matches no icon and gets the fallback.
        String suffix = fileName.substring(fileName.lastIndexOf(".") + 1);

        holder.title.setText(fileName);
        setImageResource(holder.img, suffix);

        return convertView;
    }

    private void setImageResource(ImageView imageView, String fileType) {
        // Lower-casing lets "PDF" and "pdf" share an icon; a missing key gives null, which is
        // replaced by the weizhi drawable.
        fileType = fileType.toLowerCase();
        Integer imgid = 0;
        imgid = iconMap.get(fileType);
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
