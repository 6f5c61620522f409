/*
 * Loads form types and their forms from the server, shows them in two grids and opens the
 * transaction screen for the form the user taps. onCreate must bind the views and adapters before
 * setUI uses tv_client and the grids. initData only sends the request; parseResponse later fills
 * three shared lists and refreshes both adapters. The type grid filters the form grid, and a
 * synthetic first type entry shows every form. Tapping a form passes its formNo and formName on
 * and closes this screen.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.DynamicTransactionActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.DynamicFormNameAdapter;
import com.dorvonor.china.jstx.adapter.DynamicFormTypeAdapter;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新建事项表单选择类型页面
 */
public class CreateDynamicFormSelectActivity extends NBActivity1 {



    private DynamicFormTypeAdapter formTypeAdapter;
    private DynamicFormNameAdapter formNameAdapter;
    private MyGridView gv_formType;
    private MyGridView gv_formName;
    /**
     * Type entries of the type grid; when the server returned any types, index 0 is the synthetic
     * "全部" entry, so index i ≥ 1 is the server's type i−1.
     */
    private ArrayList<JSONObject> typeArrayList = new ArrayList<>();
    /**
     * Forms now shown in the form grid; the adapter was built on this same list and the click
     * handler indexes it by grid position, so it must match what the grid shows.
     */
    private ArrayList<JSONObject> nameArrayList = new ArrayList<>();
    /**
     * Every form of every type, kept so the "全部" entry can refill the form grid without another
     * request.
     */
    private ArrayList<JSONObject> allFormNameList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createform_select);

        initView();//组件初始化
        initData();//获取服务器数据
        setUI();

    }

    private void setUI() {
        tv_client.setText("新建事项表单选择");
        gv_formType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Cleared before refilling so the grid shows only the tapped type's forms.
                nameArrayList.clear();
                //数组数据
                JSONArray formNameArrayList = typeArrayList.get(position).optJSONArray("typeList");
                // Highlights the tapped cell and resets the rest; getChildAt returns only child
                // views that exist, and the null check skips the others.
                for (int i = 0; i < parent.getCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (v != null) {
                        TextView textView = (TextView) v.findViewById(R.id.tv_formTypeName);
                        if (position == i) {
                            textView.setBackgroundResource(R.drawable.radiochecked);
                            textView.setTextColor(Color.WHITE);
                        } else {
                            textView.setBackgroundResource(R.drawable.radionormal);
                            textView.setTextColor(Color.BLACK);
                        }
                    }
                }
                try {
                    // Position 0 is "全部" and gets every form. Example: types A with 3 forms and B
                    // with 2 give positions 0, 1, 2 showing 5, 3 and 2 forms.
                    if (position == 0) {
                        nameArrayList.addAll(allFormNameList);
                    } else if (formNameArrayList != null) {
                        for (int i = 0; i < formNameArrayList.length(); i++) {
                            JSONObject formObj = formNameArrayList.getJSONObject(i);
                            nameArrayList.add(formObj);
                        }
                    }
                    formNameAdapter.changDataChanged(nameArrayList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        gv_formName.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                for (int i = 0; i < parent.getCount(); i++) {
                    View v = parent.getChildAt(i);
                    if (v != null) {
                        TextView textView = (TextView) v.findViewById(R.id.tv_formName);
                        if (position == i) {
                            textView.setBackgroundResource(R.drawable.radiochecked);
                            textView.setTextColor(Color.WHITE);
                        } else {
                            textView.setBackgroundResource(R.drawable.radionormal);
                            textView.setTextColor(Color.BLACK);
                        }
                    }
                }
                // nameArrayList is in the same order as the form grid, so the grid position picks
                // the tapped form.
                JSONObject formObj = nameArrayList.get(position);
                Intent intent = new Intent(CreateDynamicFormSelectActivity.this, DynamicTransactionActivity.class);
                // optString yields "" for a missing key, so the next screen gets "" rather than
                // null for these extras.
                intent.putExtra("formNo", formObj.optString("formNo"));
                intent.putExtra("formName", formObj.optString("formName"));
                startActivity(intent);
                // Finishing here means going back from the transaction screen does not return to
                // this selection.
                finish();
            }
        });
    }

    /**
     * Title view, bound in initView and written in setUI.
     */
    private TextView tv_client;

    private void initView() {
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        tv_client = (TextView) findViewById(R.id.client);
        gv_formType = (MyGridView) findViewById(R.id.gv_formType);
        gv_formName = (MyGridView) findViewById(R.id.gv_formName);
        // The adapters receive the list fields themselves, the same lists that changDataChanged
        // refreshes later.
        formTypeAdapter = new DynamicFormTypeAdapter(this, typeArrayList);
        formNameAdapter = new DynamicFormNameAdapter(this, nameArrayList);
        gv_formName.setAdapter(formNameAdapter);
        gv_formType.setAdapter(formTypeAdapter);
    }

    private void initData() {
        getNetFormData();
    }


    private void getNetFormData() {
        HashMap<String, String> data = new HashMap<>();
        // Both values come from preferences, with "" when unset.
        data.put("userid", SharedPrefereceHelper.getString("userid", ""));
        data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        NBRequest1 nbRequest = new NBRequest1();
        // This URL string is the key parseResponse matches on, so the two must stay identical.
        nbRequest.sendRequest1(m_handler, "/app/formControl/getFormType.htk", data, "POST", "JSON", 10000);
    }


    @Override
    public void parseResponse(NBRequest1 request) {
        // The base class sees the reply before this screen's handling.
        super.parseResponse(request);
        JSONObject json = request.getJSONObject();
        if (json != null) {
            // Success is the JSON "success" boolean, which optBoolean reads as false when absent.
            boolean flag = json.optBoolean("success");
            if (flag) {
                try {
                    if ("/app/formControl/getFormType.htk".equals(request.getUrl())) {
                        JSONArray gridArray = json.optJSONArray("data");
                        // All three lists are cleared so a repeated reply replaces the data
                        // instead of appending to it.
                        typeArrayList.clear();
                        nameArrayList.clear();
                        allFormNameList.clear();
                        if (gridArray != null) {
                            int length = gridArray.length();
                            // "全部" is added only when at least one type came back; an empty data
                            // array leaves both grids empty.
                            if (length != 0) {
                                JSONObject defaultJsonObj = new JSONObject();
                                defaultJsonObj.put("typeName", "全部");
                                typeArrayList.add(defaultJsonObj);
                            }

                            for (int i = 0; i < length; i++) {
                                // Each form goes into both the shown list and the full list, so at
                                // first the form grid shows every form, as the "全部" entry would.
                                JSONObject formTypeObj = (JSONObject) gridArray.get(i);
                                JSONArray tempFormList = formTypeObj.optJSONArray("typeList");
                                // A type without typeList still gets a cell, but tapping it shows
                                // no forms.
                                if (tempFormList != null) {
                                    for (int j = 0; j < tempFormList.length(); j++) {
                                        JSONObject tempFormObj = (JSONObject) tempFormList.get(j);
                                        nameArrayList.add(tempFormObj);
                                        allFormNameList.add(tempFormObj);
                                    }
                                }
                                typeArrayList.add(formTypeObj);
                            }
                        }
                        formTypeAdapter.changDataChanged(typeArrayList);
                        formNameAdapter.changDataChanged(nameArrayList);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                if ("/app/formControl/getFormType.htk".equals(request.getUrl())) {
                    // The server's msg is shown when present, otherwise a default failure text.
                    if (!Tool.isEmpty(json.optString("msg"))) {
                        Toast.makeText(this, json.optString("msg"), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(this, "获取数据失败,请重新获取！！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        } else {
            // A null JSON body is reported as a network failure.
            if ("/app/formControl/getFormType.htk".equals(request.getUrl())) {
                Toast.makeText(this, "网络异常，无法获取数据！！", Toast.LENGTH_SHORT).show();
            }
        }
    }


}
