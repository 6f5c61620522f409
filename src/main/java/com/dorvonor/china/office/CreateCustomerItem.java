/*
 * Shows a searchable pick-list whose content depends on the "createcustomer" extra: customer
 * types, customer natures, areas under a parent id, or barcodes. It sends the result back to the
 * calling screen. onCreate reads the extras and sends exactly one request, and parseResponse fills
 * list (or list1 for natures) and builds the adapter. Typing in the search box points the adapter
 * at the filtered copies searchlist/searchlist1, and clearing it points the adapter back at the
 * full lists. A tap either returns the chosen row at once, or, in barcode mode, toggles a "   √"
 * mark on it and keeps barcodename and barcodeid in step until the OK button returns both lists.
 */
package com.dorvonor.china.office;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.model.CreateCustomerModel;
import com.dorvonor.china.jstx.model.CustomerNatureModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class CreateCustomerItem extends NBActivity1 {

    /**
     * Mode read from the "createcustomer" extra: "1" types, "6" barcodes, "7" natures; any other
     * value shows areas.
     */
    private String type;

    /**
     * Rows for every mode except "7", filled only by parseResponse.
     */
    private ArrayList<CreateCustomerModel> list = new ArrayList<CreateCustomerModel>();

    /**
     * Nature rows, used only in mode "7".
     */
    private ArrayList<CustomerNatureModel> list1 = new ArrayList<CustomerNatureModel>();
    /**
     * Names of checked barcodes, kept in step with barcodeid at equal indexes; both lists are
     * created only in mode "6".
     */
    private ArrayList<String> barcodename;
    private ArrayList<String> barcodeid;
    /**
     * Stays null until the first successful response, so the search watcher ignores typing until
     * then.
     */
    private Myadapter myadapter;
    private ListView mListview;
    private TextView mClient;
    private EditText mEtsearch;
    /**
     * Filtered subsets that the adapter shows while a search is active; they are cleared and
     * refilled in place on each text change.
     */
    private ArrayList<CreateCustomerModel> searchlist = new ArrayList<CreateCustomerModel>();
    private ArrayList<CustomerNatureModel> searchlist1 = new ArrayList<CustomerNatureModel>();
    private ImageView mIvClearText;
    /**
     * True when no filter is active, meaning list positions index list/list1; false means
     * positions index searchlist/searchlist1.
     */
    private boolean issearch = true;
    private InputMethodManager imm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_customer_item);
        type = getIntent().getStringExtra("createcustomer");
        // Parent area id used by loadArea.
        String pid = getIntent().getStringExtra("pid");
        ArrayList<String> barcodenames = getIntent().getStringArrayListExtra("barcodename");
        ArrayList<String> barcodeids = getIntent().getStringArrayListExtra("barcodeid");
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        Button mBtnOK = (Button) findViewById(R.id.btn_file);
        mClient = (TextView) findViewById(R.id.client);
        mListview = (ListView) findViewById(R.id.listView1);
        // Each mode sets the header text and decides whether the OK button shows, and only mode
        // "6" shows it.
        if ("1".equals(type)) {
            mBtnOK.setVisibility(View.GONE);
            mClient.setText("客户类型");
            loadType();
        } else if ("6".equals(type)) {
            mBtnOK.setVisibility(View.VISIBLE);
            mBtnOK.setText("完成");
            mClient.setText("已进条码");
            // Fresh lists are made here, so barcodename and barcodeid are non-null in mode "6"
            // even when the caller sent no extras.
            barcodename = new ArrayList<String>();
            barcodeid = new ArrayList<String>();
            if (barcodenames != null) {
                barcodename.addAll(barcodenames);
            }
            if (barcodeids != null) {
                barcodeid.addAll(barcodeids);
            }
            loadBarcode();
        } else if ("7".equals(type)) {
            mBtnOK.setVisibility(View.GONE);
            mClient.setText("客户性质");
            loadNature();
        } else {
            mBtnOK.setVisibility(View.GONE);
            mClient.setText("客户区域");
            // Mode "2" loads even with an empty pid, while deeper area levels need a pid;
            // otherwise only a toast is shown and no adapter is ever built.
            if ("2".equals(type) || !Tool.isEmpty(pid)) {
                loadArea(pid);
            } else {
                showToast("请先选择前一级");
            }
        }
        mEtsearch = (EditText) findViewById(R.id.et_search_item);
        mIvClearText = (ImageView) findViewById(R.id.ivClearText_item);
        mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Holds the tapped row across calls; it is reassigned on every tap before use.
            private CreateCustomerModel model;

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Barcode mode does not finish. A tap flips the row between checked and unchecked
                // and updates the two result lists.
                if ("6".equals(type)) {
                    if (!issearch) {
                        model = searchlist.get(position);
                    } else {
                        model = list.get(position);
                    }
                    String name = model.getName();
                    // A checked row carries the "   √" suffix in its own name, so "A01   √" splits
                    // to "A01" and unchecks the row.
                    if (name.contains("   √")) {
                        String[] split = name.split("   √");
                        if (!issearch) {
                            // While filtering, position refers to searchlist, so the row's index
                            // in the full list is found by object identity through indexOf.
                            int i = list.indexOf(model);
                            model.setName(split[0]);
                            // Removing and re-adding at the same index keeps the row in place; the
                            // object itself was already renamed above.
                            list.remove(i);
                            list.add(i, model);
                            searchlist.remove(position);
                            searchlist.add(position, model);
                        } else {
                            model.setName(split[0]);
                            list.remove(position);
                            list.add(position, model);
                        }
                        // The name at the id's place goes, so names stay paired with ids when two
                        // barcodes share a name (a row checked on load by a namesake's name has none).
                        if (barcodeid.contains(model.getId())) {
                            barcodename.remove(barcodeid.indexOf(model.getId()));
                        }
                        barcodeid.remove(model.getId());
                    } else {
                        if (!issearch) {
                            int i = list.indexOf(model);
                            model.setName(name + "   √");
                            list.remove(i);
                            list.add(i, model);
                            searchlist.remove(position);
                            searchlist.add(position, model);
                        } else {
                            model.setName(name + "   √");
                            list.remove(position);
                            list.add(position, model);
                        }
                        // The name is taken before the suffix is added, so barcodename gets the
                        // plain name.
                        barcodename.add(name);
                        barcodeid.add(model.getId());
                    }
                    // Redraws so the mark appears or disappears.
                    myadapter.notifyDataSetChanged();
                } else if ("7".equals(type)) {
                    // Natures come from list1 or searchlist1 and are returned with result code 7.
                    CustomerNatureModel customerNatureModel;
                    if (!issearch) {
                        customerNatureModel = searchlist1.get(position);
                    } else {
                        customerNatureModel = list1.get(position);
                    }
                    Intent intent1 = new Intent();
                    intent1.putExtra("customermodel", customerNatureModel);
                    setResult(7, intent1);
                    finish();
                } else {
                    // For modes "1" to "5" the result code equals the mode number; for any other
                    // mode the screen finishes without calling setResult.
                    if (!issearch) {
                        model = searchlist.get(position);
                    } else {
                        model = list.get(position);
                    }
                    Intent intent = new Intent();
                    intent.putExtra("customermodel", model);
                    if ("1".equals(type)) {
                        setResult(1, intent);
                    } else if ("2".equals(type)) {
                        setResult(2, intent);
                    } else if ("3".equals(type)) {
                        setResult(3, intent);
                    } else if ("4".equals(type)) {
                        setResult(4, intent);
                    } else if ("5".equals(type)) {
                        setResult(5, intent);
                    }
                    finish();
                }
            }
        });
        // Visible only in mode "6". It hands back both barcode lists with result code 5.
        mBtnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("barcodename", barcodename);
                intent.putStringArrayListExtra("barcodeid", barcodeid);
                setResult(5, intent);
                finish();
            }
        });
        mEtsearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing before data has loaded does nothing.
                if (myadapter == null) {
                    return;
                }
                String content = mEtsearch.getText().toString();
                if (!Tool.isEmpty(content)) {
                    issearch = false;
                    searchlist.clear();
                    searchlist1.clear();
                    mIvClearText.setVisibility(View.VISIBLE);
                    // Input holding a CJK ideograph is matched as plain substring text. Mode "1"
                    // matches on the type name and the other modes match on the name.
                    if (isHaveChina(content)) {
                        for (int i = 0; i < list.size(); i++) {
                            CreateCustomerModel model = list.get(i);
                            if ("1".equals(type)) {
                                if (model.getTypeName().contains(content)) {
                                    searchlist.add(model);
                                }
                            } else {
                                if (model.getName().contains(content)) {
                                    searchlist.add(model);
                                }
                            }
                        }
                        // Both lists are filtered in every mode. getCount decides which one the
                        // adapter reads.
                        for (int i = 0; i < list1.size(); i++) {
                            CustomerNatureModel nature = list1.get(i);
                            if (nature.getTypeName().contains(content)) {
                                searchlist1.add(nature);
                            }
                        }

                    } else {
                        // Other input is compared in uppercase against PinYinUtil.getPingYin of
                        // the row text, so typing "bei" and "BEI" give the same matches.
                        for (int i = 0; i < list.size(); i++) {
                            CreateCustomerModel model = list.get(i);
                            if ("1".equals(type)) {
                                String l = PinYinUtil.getPingYin(model.getTypeName());
                                l = l.toUpperCase();
                                String tempStr = content.toUpperCase();
                                if (l.contains(tempStr)) {
                                    searchlist.add(model);
                                }
                            } else {
                                String l = PinYinUtil.getPingYin(model.getName());
                                l = l.toUpperCase();
                                String tempStr = content.toUpperCase();
                                if (l.contains(tempStr)) {
                                    searchlist.add(model);
                                }
                            }
                        }
                        for (int i = 0; i < list1.size(); i++) {
                            CustomerNatureModel nature = list1.get(i);
                            String l = PinYinUtil.getPingYin(nature.getTypeName());
                            if (l.toUpperCase().contains(content.toUpperCase())) {
                                searchlist1.add(nature);
                            }
                        }
                    }
                    // The adapter now reads the same searchlist objects, and the next text change
                    // clears and refills them in place.
                    myadapter.changelist(searchlist);
                    myadapter.changelist1(searchlist1);
                    myadapter.notifyDataSetChanged();
                } else {
                    issearch = true;
                    mIvClearText.setVisibility(View.GONE);
                    mEtsearch.clearFocus();
                    hideInput();
                    myadapter.changelist(list);
                    myadapter.changelist1(list1);
                    myadapter.notifyDataSetChanged();
                    // Clearing is done only after the adapter points back at list and list1, so
                    // the visible rows are not emptied.
                    searchlist.clear();
                    searchlist1.clear();
                }
            }
        });
        mIvClearText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text runs afterTextChanged, and its empty branch resets the list.
                mEtsearch.setText("");
            }
        });
    }

    /**
     * Returns true if any character lies in the basic CJK Unified Ideographs range U+4E00 to
     * U+9FA5. An empty string returns false, and the loop keeps scanning after a hit.
     */
    public boolean isHaveChina(String str) {
        boolean hasChinese = false;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            boolean s = String.valueOf(ch).matches("[\\u4E00-\\u9FA5]");
            if (s) {
                hasChinese = true;
            }
        }
        return hasChinese;
    }

    /**
     * Hides the soft keyboard for the search box, and only does so when the input method reports
     * it is active.
     */
    private void hideInput() {
        //判断是否可用
        if (imm.isActive()) {
            //隐藏键盘
            imm.hideSoftInputFromWindow(mEtsearch.getWindowToken(),
                    0);
        }

    }

    /**
     * Caches the row's TextView so recycled rows skip findViewById.
     */
    class ViewHolder {
        TextView mName;
    }

    /**
     * Each loader posts one request through m_handler, and its reply comes back in parseResponse.
     * This one sends the blocNo stored in shared preferences.
     */
    private void loadType() {
        HashMap<String, String> datas = new HashMap<String, String>();
        datas.put("blocNo", SharedPrefereceHelper.getString("blocNo", ""));
        NBRequest1 req = new NBRequest1();
        req.sendRequest(m_handler, "/app/customer/getType.htk", datas, "POST", "JSON");
    }

    private void loadNature() {
        HashMap<String, String> datas = new HashMap<String, String>();
        datas.put("blocNo", SharedPrefereceHelper.getString("blocNo", ""));
        NBRequest1 req = new NBRequest1();
        req.sendRequest(m_handler, "/app/customer/getCompanyType.htk", datas, "POST", "JSON");
    }

    /**
     * Asks for the areas whose parent is pid.
     */
    private void loadArea(String pid) {
        HashMap<String, String> datas = new HashMap<String, String>();
        datas.put("pid", pid);
        NBRequest1 req = new NBRequest1();
        req.sendRequest(m_handler, "/app/customer/getArea.htk", datas, "POST", "JSON");
    }

    /**
     * Sends the stored "userAisinNum" value as personalNo.
     */
    private void loadBarcode() {
        HashMap<String, String> datas = new HashMap<String, String>();
        datas.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        NBRequest1 req = new NBRequest1();
        req.sendRequest(m_handler, "/app/baseBarcode/getAll.htk", datas, "POST", "JSON");
    }

    /**
     * Holds either the model list or the nature list. getCount and getView pick one by mode, so
     * the list that was never set stays unread.
     */
    class Myadapter extends BaseAdapter {

        private ArrayList<CreateCustomerModel> mList;

        private ArrayList<CustomerNatureModel> mList1;

        public Myadapter(ArrayList<CreateCustomerModel> List) {
            mList = List;
        }

        /**
         * The int argument only selects this overload and is not stored.
         */
        public Myadapter(ArrayList<CustomerNatureModel> list1, int t) {
            mList1 = list1;
        }

        public void changelist(ArrayList<CreateCustomerModel> List) {
            mList = List;
        }

        private void changelist1(ArrayList<CustomerNatureModel> List) {
            mList1 = List;
        }

        @Override
        public int getCount() {
            // In mode "7" only mList1 is set, which is why the mode is checked before mList is
            // touched.
            return type.equals("7") ? mList1.size() : mList.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed here; the click handler reads the backing lists directly.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        /**
         * Reuses convertView when one is given and otherwise inflates createcustomeritem.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup viewGroup) {
            ViewHolder viewHolder;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                getLayoutInflater();
                convertView = LayoutInflater.from(
                        getApplicationContext()).inflate(R.layout.createcustomeritem,
                        null);
                viewHolder.mName = (TextView) convertView.findViewById(R.id.tv_type);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            // Natures and types show their type name, and areas and barcodes show their name.
            if ("7".equals(type)) {
                CustomerNatureModel customerNatureModel = mList1.get(position);
                viewHolder.mName.setText(customerNatureModel.getTypeName());
            } else {
                CreateCustomerModel model = mList.get(position);
                if ("1".equals(type)) {
                    viewHolder.mName.setText(model.getTypeName());
                } else {
                    viewHolder.mName.setText(model.getName());
                }
            }
            return convertView;
        }
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        // The reply URL picks the parser: barcodes and natures are read from "msg", types and
        // areas from "data".
        super.parseResponse(request);
        try {
            JSONObject rs = request.getJSONObject();
            // A reply without success=true changes nothing, so the list stays empty and the
            // adapter unset.
            if (rs.optBoolean("success")) {
                if (request.getUrl().equals("/app/baseBarcode/getAll.htk")) {
                    JSONArray jr = rs.optJSONArray("msg");
                    for (int i = 0; i < jr.length(); i++) {
                        JSONObject m = jr.optJSONObject(i);

                        Gson gson = new Gson();
                        CreateCustomerModel model = gson.fromJson(m.toString(), CreateCustomerModel.class);
                        String name = model.getName();
                        // Rows are pre-checked by matching the name, not the id, against the names
                        // the caller passed in.
                        if (barcodename.contains(name)) {
                            name = name + "   √";
                            model.setName(name);
                        }
                        list.add(model);
                    }

                } else if (request.getUrl().equals("/app/customer/getCompanyType.htk")) {
                    // getJSONArray throws when "msg" is missing, and that exception is swallowed
                    // by the catch below.
                    JSONArray jsonArray = rs.getJSONArray("msg");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject m = jsonArray.optJSONObject(i);
                        Gson gson = new Gson();
                        CustomerNatureModel customer = gson.fromJson(m.toString(), CustomerNatureModel.class);
                        list1.add(customer);
                    }
                } else {
                    JSONArray jr = rs.optJSONArray("data");
                    for (int i = 0; i < jr.length(); i++) {
                        JSONObject m = jr.optJSONObject(i);
                        Gson gson = new Gson();
                        CreateCustomerModel model = gson.fromJson(m.toString(), CreateCustomerModel.class);
                        list.add(model);
                    }
                }
                // A new adapter is built after each successful reply, always over the full lists.
                if (type.equals("7")) {
                    myadapter = new Myadapter(list1, 1);
                } else {
                    myadapter = new Myadapter(list);
                }
                mListview.setAdapter(myadapter);
                myadapter.notifyDataSetChanged();
            }

        } catch (Exception e) {

        }
    }

    /**
     * Does nothing beyond the base class's teardown.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

    }
}
