/*
 * Office tab fragment. It sets the title text, looks up the grid view, and posts a request to
 * "/app/Project/getAll.htk" from loadData, printing whatever comes back. It also offers a helper
 * that decodes a Base64 string into a Bitmap.
 */
package com.dorvonor.china.jstx.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest;

import java.util.HashMap;

/**
 * OA
 */
public class OAFragment extends SuperFragment {
    private View mBaseView;
    private GridView oA_gridview;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mBaseView = inflater.inflate(R.layout.oa_layout, container, false);
        InitUi();
        return mBaseView;
    }

    private void InitUi() {
        TextView title = (TextView) mBaseView.findViewById(R.id.client);
        title.setText("办公");
        oA_gridview = (GridView) mBaseView.findViewById(R.id.OA_gridview);
    }

    /**
     * base64转为bitmap
     */
    public Bitmap stringtoBitmap(String string) {
        // 将字符串转换成Bitmap类型
        Bitmap bitmap = null;
        try {
            byte[] bitmapArray;
            // Returns null when the input is not valid Base64, because the exception is caught. It
            // also returns null when BitmapFactory cannot read the decoded bytes as an image.
            bitmapArray = Base64.decode(string, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    @Override
    public void loadData() {


        HashMap<String, String> param = new HashMap<>();
        // The request carries one entry with an empty key and value.
        param.put("", "");
        NBRequest request = new NBRequest();
        request.sendRequest(resultHandler, "/app/Project/getAll.htk", param, "POST", "JSON");

    }

    @Override
    public void parseResponse(NBRequest request) {

        // The response is only printed to standard output; nothing in the view is updated.
        System.out.println(request);
    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }
}
