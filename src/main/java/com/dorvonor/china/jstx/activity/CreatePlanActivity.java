/*
 * Lets the user pick terminals from a paged, searchable list and submit them as a visit plan for a
 * chosen date and person. Each list, subordinate and create request goes out through NBRequest1,
 * and parseResponse branches on the request URL to fill the terminal rows, fill the planner names
 * or confirm the plan. Rows in data are drawn by an anonymous ListCommonAdapter whose checkbox
 * adds models to checkData and removes them; per-row task flags and remarks are written straight
 * into the models. Rows missing location or province open an editor, and onActivityResult
 * completes and selects them. Submitting turns checkData into a JSON array; after success the
 * selection is cleared and leaving the screen returns RESULT_OK.
 */
package com.dorvonor.china.jstx.activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.AddPlanNameAdapter;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.VisitCommonModel;
import com.dorvonor.china.jstx.model.VisitPlanModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.other.FlowLayoutManager;
import com.dorvonor.china.other.RecyclerViewFlowLayoutDivider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener (pull down loads page 1, pull up the next page) and as
 * the click listener for the header and toolbar views, dispatched by id in onClick.
 */
public class CreatePlanActivity extends NBActivity1 implements PullToRefreshBase.OnRefreshListener2<ListView>, View.OnClickListener {
    private ListView lv_list;
    private PullToRefreshListView pull_toRefreshView;
    /**
     * Rows currently shown; after a reload, checked models from checkData are put back in first so
     * a selection survives paging and searches.
     */
    private ArrayList<VisitPlanModel> data = new ArrayList<>();
    /**
     * Selected rows in the order they were checked; only this list is submitted by
     * createPlanVisit. Membership is tested through ArrayList.contains, so it follows
     * VisitPlanModel.equals.
     */
    private ArrayList<VisitPlanModel> checkData = new ArrayList<>();
    private ListCommonAdapter<VisitPlanModel> mAdapter;
    private TextView tv_selectTime, tv_person, tv_sure;
    private RecyclerView recyclerView_person;
    private AddPlanNameAdapter planNameAdapter;
    /**
     * Choices for the planner dialog: the signed-in user first, then each subordinate returned by
     * the server, kept as raw JSON objects with userId and name.
     */
    private ArrayList<JSONObject> nameList = new ArrayList<>();
    private EditText et_search;
    private ImageView ivClearText;

    /**
     * Chosen date for display as month and day; stringDate holds the same day in the form sent as
     * planTime.
     */
    private String dateTime;
    /**
     * Set only after a successful subordinate reply, so the list is fetched once and later dialogs
     * reuse nameList.
     */
    private boolean isLoadSub = false;
    private SimpleDateFormat sdf;
    /**
     * visitUserNo is the id of the person the plan is for; it starts as the signed-in user and
     * changes when a name is picked in the person dialog.
     */
    private String visitUserNo, clientId, dotId;
    private String visitUserName;
    /**
     * Last page number loaded; pull-up asks for start + 1, and parseResponse advances it only when
     * a full page arrives.
     */
    private int start = 1;
    /**
     * Page size; a reply with exactly this many rows is taken to mean more pages may follow.
     */
    private int limitNum = 10;
    private String stringDate;
    /**
     * Search text sent with each list request; set by the search button, the keyboard action or
     * typing more than three characters, and emptied by the clear icon.
     */
    private String filter;
    private static final int CODE_EDIT = 100;
    private static final int REQUEST_SELECT_ROUTE = 99;
    /**
     * Adapter position of the row sent to the editor with CODE_EDIT, read back in onActivityResult
     * to update that model.
     */
    private int itemEditClick = -1;
    /**
     * Set when a plan is created or a route is chosen, so onBackPressed reports RESULT_OK to the
     * caller.
     */
    private boolean isAddPlan = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before initView looks up views, and initData must run first so
        // dateTime exists when the date label is filled.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_plan);
        initData();
        initView();
    }

    /**
     * Requests one page of terminals: item is the page number sent as start, with limitNum rows
     * and the current filter. The reply is handled in parseResponse under the getInfo URL.
     */
    private void getClientAndDotInfo(int item) {
        HashMap hashMap = new HashMap();
        hashMap.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        hashMap.put("getType", "1");
        hashMap.put("start", item + "");
        hashMap.put("limit", limitNum + "");
        hashMap.put("filter", filter);
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/BaseVisitCreate/getInfo.htk", hashMap, "POST", "JSON");
    }

    /**
     * Defaults the plan to today and to the signed-in user.
     */
    private void initData() {
        visitUserNo = SharedPrefereceHelper.getString("oa_userid", "");
        sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date date = new Date();
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR); //获取年
        int month = c.get(Calendar.MONTH);//获取月份，0表示1月份
        int day = c.get(Calendar.DAY_OF_MONTH);//获取当前天数
        // Evaluated left to right, so month + 1 is added as numbers before the text joins: with
        // month 2 and day 5 this gives "3月5日", not "21月5日".
        dateTime = month + 1 + "月" + day + "日";
        stringDate = DateUtil.getStringDate(year, month, day);
    }

    /**
     * Wires the header, search box and list. Every search path reloads by calling setRefreshing on
     * the list, which starts a refresh handled by this activity's listener methods, so all of them
     * share one request and reply path.
     */
    private void initView() {
        findViewById(R.id.Search_butt).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_file).setVisibility(View.INVISIBLE);
        ImageView img_planMore = (ImageView) findViewById(R.id.set);
        img_planMore.setVisibility(View.VISIBLE);
        TextView tv_title = (TextView) findViewById(R.id.client);
        et_search = (EditText) findViewById(R.id.et_search);
        tv_title.setVisibility(View.GONE);
        et_search.setHint("搜索终端");
        tv_selectTime = (TextView) findViewById(R.id.tv_selectTime);
        tv_selectTime.setText(dateTime);
        tv_person = (TextView) findViewById(R.id.tv_person);
        tv_person.setText(SharedPrefereceHelper.getString("realname", ""));
        tv_sure = (TextView) findViewById(R.id.tv_sure);

        pull_toRefreshView = (PullToRefreshListView) findViewById(R.id.scroll_parent);
        // BOTH allows pull-down reload and pull-up next page; parseResponse narrows it to
        // PULL_FROM_START once a short or empty page shows nothing more is left.
        pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
        pull_toRefreshView.setOnRefreshListener(this);
        lv_list = pull_toRefreshView.getRefreshableView();
        lv_list.setDivider(new ColorDrawable(getResources().getColor(R.color.divercolor1)));
        lv_list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.divierHeight));
        // An empty footer; with footer dividers enabled, a divider is drawn under the last real
        // row.
        lv_list.addFooterView(new View(this));
        lv_list.setFooterDividersEnabled(true);
        // Starts the first load of page 1 as soon as the screen opens.
        pull_toRefreshView.setRefreshing();
        TextView tv_clearSelect = (TextView) findViewById(R.id.tv_clearSelect);
        initAdapter();
        lv_list.setAdapter(mAdapter);
        lv_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // ListView positions count header views, so those are subtracted before indexing
                // data.
                VisitPlanModel item = data.get(position - lv_list.getHeaderViewsCount());
                Intent intent = new Intent(CreatePlanActivity.this, ClientOrDotDetailActivity.class);
                intent.putExtra("dataType", item.getDataType());
                intent.putExtra("title", item.getName());
                intent.putExtra("ClientOrDotId", item.getId());
                startActivity(intent);
            }
        });

        ivClearText = (ImageView) findViewById(R.id.ivClearText);
        et_search = (EditText) findViewById(R.id.et_search);


        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the editor action with code 3 runs a search; returning false for other
                // actions leaves them to default handling.
                if (actionId == 3) {
                    String string = v.getText().toString().trim();
                    filter = string;
                    pull_toRefreshView.setRefreshing();
                    return true;
                }
                return false;
            }
        });
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Typing searches only when the trimmed text is longer than three characters
                // ("abcd" searches, "abc" does not); shorter text only toggles the clear icon.
                if (!TextUtils.isEmpty(s.toString())) {
                    ivClearText.setVisibility(View.VISIBLE);
                    String string = s.toString().trim();
                    if (string.length() > 3) {
                        filter = string;
                        pull_toRefreshView.setRefreshing();
                    }
                } else {
                    ivClearText.setVisibility(View.GONE);
                }
            }
        });


        // All these views share onClick, which switches on the view id.
        tv_clearSelect.setOnClickListener(this);
        tv_selectTime.setOnClickListener(this);
        img_planMore.setOnClickListener(this);
        tv_person.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
        ivClearText.setOnClickListener(this);
    }

    /**
     * Builds the row adapter over data; each convert call rebinds a possibly reused row view to
     * the model at position, replacing its listeners so the row writes only to its current model.
     */
    private void initAdapter() {
        mAdapter = new ListCommonAdapter<VisitPlanModel>(this, data, R.layout.item_create_plan) {
            // Position of the row whose remark field last gained focus; convert gives focus back
            // to that row after the list redraws, since redraws rebind reused views.
            private int mTouchItemPosition = -1;

            @Override
            public void convert(final ListCommonViewHolder holder, final VisitPlanModel item, final int position) {
                final VisitCommonModel visitCommonModel = CreatePlanActivity.this.data.get(position);
                holder.getView(R.id.view).setVisibility(View.GONE);
                final TextView tv_companyName = (TextView) holder.getView(R.id.tv_companyName);
                tv_companyName.setText(visitCommonModel.getName());
                holder.setText(R.id.tv_companyAddress, visitCommonModel.getAddress());
                holder.setText(R.id.tv_companyType, visitCommonModel.getTypeName());
                // Task flags are stored as strings; "1" marks the task selected, any other value
                // unselected.
                holder.setSelected(R.id.tv_checkIn, item.getCheckIn().equals("1") ? true : false);
                holder.setSelected(R.id.tv_promotion, item.getPromotion().equals("1") ? true : false);
                holder.setSelected(R.id.tv_orderForm, item.getOrderForm().equals("1") ? true : false);
                holder.setSelected(R.id.tv_stock, item.getStock().equals("1") ? true : false);
                tv_companyName.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT,1));
                final CheckBox cb_check = (CheckBox) holder.getView(R.id.cb_check);
                // Registered before setShowByChcek runs at the end of convert, so the setChecked
                // made there reaches this row's own listener and not one left from the model the
                // row showed before.
                cb_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                        // A row can only be checked once it has latitude, longitude and province.
                        // Otherwise the box is unchecked again, which re-enters this listener with
                        // false and leaves checkData unchanged, and the editor opens;
                        // onActivityResult then fills the values and checks the row.
                        if (b && (TextUtils.isEmpty(item.getLat())||TextUtils.isEmpty(item.getLng())||TextUtils.isEmpty(item.getMss_province()))){
                            ToastUtils.showToast(CreatePlanActivity.this,String.format("请完善%s信息",item.getName()));
                            setShowByChcek(holder,false);
                            itemEditClick = position;
                            Intent intent = new Intent(CreatePlanActivity.this,EditClientOrDotActivity.class);
                            intent.putExtra("id",visitCommonModel.getId());
                            intent.putExtra("dataType",visitCommonModel.getDataType());
                            startActivityForResult(intent,CODE_EDIT);
                            return;
                        }
                        setShowByChcek(holder, b);
                        // The model's flag drives the redraw in convert, and checkData is kept
                        // free of duplicates.
                        if (b) {
                            item.setCheck(true);
                            if (!checkData.contains(item)) {
                                checkData.add(item);
                            }
                        } else {
                            item.setCheck(false);
                            if (checkData.contains(item)) {
                                checkData.remove(item);
                            }
                        }
                    }
                });
                // The wider frame forwards taps to the checkbox, so a tap anywhere in it toggles
                // the row and fires the listener above.
                holder.getView(R.id.fl_check).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        cb_check.performClick();
                    }
                });

                // Each task label flips its selected state and writes the new value into the model
                // as "1" or "0", so createPlanVisit sends what the row shows.
                holder.getView(R.id.tv_checkIn).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean selected = view.isSelected();
                        item.setCheckIn(selected ? "0" : "1");
                        view.setSelected(!selected);
                    }
                });
                holder.getView(R.id.tv_promotion).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean selected = view.isSelected();
                        item.setPromotion(selected ? "0" : "1");
                        view.setSelected(!selected);
                    }
                });
                holder.getView(R.id.tv_orderForm).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean selected = view.isSelected();
                        item.setOrderForm(selected ? "0" : "1");
                        view.setSelected(!selected);
                    }
                });
                holder.getView(R.id.tv_stock).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        boolean selected = view.isSelected();
                        item.setStock(selected ? "0" : "1");
                        view.setSelected(!selected);
                    }
                });
                final EditText cet_remark = (EditText) holder.getView(R.id.cet_remark);
                // The position tag is read by the focus listener below to record which row is
                // being edited.
                cet_remark.setTag(position);
                // A reused row keeps the watcher of the row it showed before (kept in the field's
                // tag under its id); it is taken off, so only the one of the row it shows now writes.
                cet_remark.removeTextChangedListener((TextWatcher) cet_remark.getTag(R.id.cet_remark));
                cet_remark.setTag(R.id.cet_remark, new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        item.setOther(s.toString());
                    }
                });
                cet_remark.addTextChangedListener((TextWatcher) cet_remark.getTag(R.id.cet_remark));
                // Set after the new watcher is attached, so filling the field writes the same
                // remark back into this model and into no other.
                holder.setText(R.id.cet_remark, item.getOther());
                cet_remark.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        // Only gaining focus is recorded; losing it leaves the last edited row in
                        // mTouchItemPosition.
                        if (b) {
                            int tag = (int) view.getTag();
                            mTouchItemPosition = tag;
                        }
                    }
                });

                if (mTouchItemPosition == position) { //重新设置焦点
                    cet_remark.requestFocus();
                    cet_remark.setSelection(cet_remark.getText().length());// 游标设置在最后
                } else {
                    cet_remark.clearFocus();
                }

                // Runs last so the checkbox and sections match this model's saved check state.
                setShowByChcek(holder, item.isCheck());
            }

            // Sets the checkbox and the row sections together: a checked row swaps the address
            // line for the divider, remark field and task selectors, and unchecking reverses that.
            private void setShowByChcek(ListCommonViewHolder holder, boolean b) {
                CheckBox cb_check = (CheckBox) holder.getView(R.id.cb_check);
                if (b) {
                    cb_check.setChecked(true);
                    holder.setVisibility(R.id.tv_companyAddress, false);
                    holder.setVisibility(R.id.v_line, true);
                    holder.setVisibility(R.id.ll_remark, true);
                    holder.setVisibility(R.id.ll_selects, true);
                } else {
                    cb_check.setChecked(false);
                    holder.setVisibility(R.id.tv_companyAddress, true);
                    holder.setVisibility(R.id.v_line, false);
                    holder.setVisibility(R.id.ll_remark, false);
                    holder.setVisibility(R.id.ll_selects, false);
                }
            }
        };

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode==RESULT_OK){
            if (requestCode==CODE_EDIT){
                // itemEditClick is the position saved by the checkbox listener when the editor was
                // opened.
                VisitPlanModel model = this.data.get(itemEditClick);
                String lat = data.getStringExtra("lat");
                String lng = data.getStringExtra("lng");
                String mss_province = data.getStringExtra("mss_province");
                model.setLat(lat);
                model.setLng(lng);
                // Latitude and longitude are always taken from the editor, but the province only
                // fills an empty one, so an existing province is kept.
                if (TextUtils.isEmpty(model.getMss_province())){
                    model.setMss_province(mss_province);
                }
                // The row becomes selected, as the user tried to check it before the editor
                // opened; the redraw reopens its remark and task sections.
                model.setCheck(true);
                if (!this.checkData.contains(model)){
                    this.checkData.add(model);
                }
                mAdapter.notifyDataSetChanged();
            }else if (requestCode==REQUEST_SELECT_ROUTE){
                // A chosen route only marks that plans changed, for onBackPressed.
                isAddPlan = true;
            }
        }
    }

    @Override
    public void onPullDownToRefresh(final PullToRefreshBase<ListView> refreshView) {
        // Pull-down always asks for page 1; parseResponse then clears data before adding the
        // reply.
        getClientAndDotInfo(1);
    }

    @Override
    public void onPullUpToRefresh(final PullToRefreshBase<ListView> refreshView) {
        // Pull-up asks for the page after the last full one loaded.
        getClientAndDotInfo(start + 1);
    }

    /**
     * Deselects every row and calls clean on each model, then redraws so checkboxes and sections
     * follow.
     */
    private void cleanData() {
        checkData.clear();
        for (int i = 0; i < data.size(); i++) {
            VisitPlanModel visitPlanModel = data.get(i);
            visitPlanModel.setCheck(false);
            visitPlanModel.clean();
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.search:
                // The search button reads the box directly, so text of any length searches, unlike
                // typing.
                String string = et_search.getText().toString().trim();
                filter = string;
                pull_toRefreshView.setRefreshing();
                break;
            case R.id.tv_selectTime:
                showDatePickDialog();
                break;
            case R.id.tv_person:
                showSelsectPersonDialog();
                break;
            case R.id.tv_clearSelect:
                cleanData();
                break;
            case R.id.tv_sure:
                // Submitting needs at least one checked row.
                if (checkData.size() == 0) {
                    Toast.makeText(this, "请选择要计划拜访的终端！！", Toast.LENGTH_SHORT).show();
                } else {
                    createPlanVisit();
                    Log.i(CreatePlanActivity.class.getSimpleName(), "============" + checkData.toString());
                }
                break;
            case R.id.ivClearText:
                // Clearing also resets filter and reloads, so the list returns to the unfiltered
                // first page.
                et_search.setText("");
                filter = "";
                pull_toRefreshView.setRefreshing();
                break;
            case R.id.set:
                ShowMoreOfPlan();
                break;
        }
    }

    /**
     * Builds one JSON object per checked row, all sharing the planner id from visitUserNo, the
     * name shown in tv_person, stringDate and the creating user, plus the row's id, task flags and
     * remark. The array goes out as one string parameter named data, and the reply is handled in
     * parseResponse. If a put throws, the stack trace is printed and the object is still added.
     */
    private void createPlanVisit() {
        HashMap hashMap = new HashMap();
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < checkData.size(); i++) {
            VisitPlanModel visitPlanModel = checkData.get(i);
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("planUsreId", visitUserNo);
                jsonObject.put("planUsreName", tv_person.getText().toString().trim());
                jsonObject.put("planTime", stringDate);
                jsonObject.put("screentoneNo", visitPlanModel.getId());
                jsonObject.put("createUserId", SharedPrefereceHelper.getString("oa_userid", ""));
                jsonObject.put("createUserName", SharedPrefereceHelper.getString("realname", ""));
                jsonObject.put("checkIn", visitPlanModel.getCheckIn());
                jsonObject.put("promotion", visitPlanModel.getPromotion());
                jsonObject.put("orderForm", visitPlanModel.getOrderForm());
                jsonObject.put("stock", visitPlanModel.getStock());
                jsonObject.put("other", visitPlanModel.getOther());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            jsonArray.put(jsonObject);
        }
        hashMap.put("data", jsonArray.toString());
        NBRequest1 nbRequest1 = new NBRequest1();
        nbRequest1.sendRequest(m_handler, "/app/BaseVisitCreate/create_visitPlan.htk", hashMap, "POST", "JSON");
    }

    private void showSelsectPersonDialog() {
        // Subordinates are fetched once; until the reply arrives the dialog shows the current
        // nameList, and the reply refreshes planNameAdapter through changeData.
        if (!isLoadSub) {
            loadSubordinate();
        }
        // A new dialog and adapter are built on each call, over the shared nameList.
        final Dialog dialog = new Dialog(this, R.style.dialog_style_01);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_select_person, null);
        recyclerView_person = (RecyclerView) view.findViewById(R.id.recycler_person);
        recyclerView_person.setLayoutManager(new FlowLayoutManager());
        recyclerView_person.addItemDecoration(new RecyclerViewFlowLayoutDivider(getResources().getDimensionPixelOffset(R.dimen.Divider_5)));
        planNameAdapter = new AddPlanNameAdapter(this, nameList);
        // -1 opens the dialog with no name marked.
        planNameAdapter.setSelectPosition(-1);
        recyclerView_person.setAdapter(planNameAdapter);
        planNameAdapter.setOnItemClickListener(new AddPlanNameAdapter.MyItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Picking a name sets the planner id used by createPlanVisit and the label whose
                // text is sent as the planner name.
                JSONObject jsonObject = nameList.get(position);
                visitUserNo = jsonObject.optString("userId");
                tv_person.setText(jsonObject.optString("name"));
                dialog.dismiss();
            }

        });
        dialog.setContentView(view);
        dialog.show();
    }

    private void loadSubordinate() {
        // The progress dialog is closed in parseResponse, which runs for each reply.
        showProgressDialog("正在加载中。。。", true);
        HashMap hashMap = new HashMap();
        hashMap.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(m_handler, "/app/VisitManage/getSubordinate.htk", hashMap, "POST", "JSON");
    }

    /**
     * Shows the shared more-actions popup with every entry hidden except one, relabeled to open
     * RouteActivity for a result; taps on the left and bottom areas close it.
     */
    private void ShowMoreOfPlan() {
        View view = LayoutInflater.from(this).inflate(R.layout.popup_visit_add, null);
        // 创建弹出窗口对象，参数：布局，宽度，高度，true表示可获得焦点
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setTouchable(true); // 设置支持点击
        popupWindow.setOutsideTouchable(true);
        view.findViewById(R.id.tv_addVisit).setVisibility(View.GONE);
        view.findViewById(R.id.tv_addPlan).setVisibility(View.GONE);
        view.findViewById(R.id.tv_visitDiver).setVisibility(View.GONE);
        view.findViewById(R.id.tv_planDiver).setVisibility(View.GONE);
        view.findViewById(R.id.tv_managerClient).setVisibility(View.GONE);
        view.findViewById(R.id.tv_managerDiver).setVisibility(View.GONE);
        view.findViewById(R.id.tv_managerDiver1).setVisibility(View.GONE);
        view.findViewById(R.id.tv_managerPoint).setVisibility(View.GONE);
        TextView tv_managerSubordinate = (TextView) view.findViewById(R.id.tv_managerSubordinate);
        tv_managerSubordinate.setText("选择路线");
        tv_managerSubordinate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                Intent intent = new Intent(CreatePlanActivity.this,RouteActivity.class);
                startActivityForResult(intent,REQUEST_SELECT_ROUTE);
            }
        });

        view.findViewById(R.id.linear_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        view.findViewById(R.id.linear_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        // On API level 24 the popup is placed at an absolute screen position just below the set
        // button; on other levels it is anchored to the button with showAsDropDown.
        if (Build.VERSION.SDK_INT == 24) {
            int[] location = new int[2];
            findViewById(R.id.set).getLocationOnScreen(location);
            int y = location[1];
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, y + findViewById(R.id.set).getHeight());
        } else {
            popupWindow.showAsDropDown(findViewById(R.id.set));
        }
    }

    /**
     * Opens a date picker starting on today; the chosen day is accepted only if it is not before
     * today.
     */
    private void showDatePickDialog() {
        Calendar calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                try {
                    // The selected date keeps the current time of day, while date1 is today at
                    // midnight because formatting to yyyy-MM-dd and parsing back drops the time.
                    // At 15:00 on the 5th, picking the 5th gives 15:00 on the 5th, which is not
                    // before midnight and passes; picking the 4th fails.
                    Calendar calendar = Calendar.getInstance();
                    calendar.set(year, monthOfYear, dayOfMonth);
                    Date daySelect = calendar.getTime();
                    Date date1 = sdf.parse(sdf.format(new Date()));
                    if (daySelect.before(date1)){
                        ToastUtils.showToast(CreatePlanActivity.this,"新建计划时间不能早于当前时间！！");
                    }else {
                        // The label and the value sent as planTime change only for an accepted
                        // date.
                        dateTime = monthOfYear + 1 + "月" + dayOfMonth + "日";
                        tv_selectTime.setText(dateTime);
                        stringDate = DateUtil.getStringDate(year, monthOfYear, dayOfMonth);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    @Override
    public void parseResponse(NBRequest1 nbRequest) {
        dismissProgressDialog();
        JSONObject jsonObject = nbRequest.getJSONObject();
        if (jsonObject != null) {
            boolean success = jsonObject.optBoolean("success");
            String url = nbRequest.getUrl();
            if (success) {
                try {
                    if (url.equals("/app/VisitManage/getSubordinate.htk")) {
                        // The list is rebuilt from scratch with the signed-in user first, so a
                        // later reply does not duplicate names.
                        isLoadSub = true;
                        JSONArray msg = jsonObject.optJSONArray("msg");
                        nameList.clear();
                        JSONObject jsonObject1 = new JSONObject();
                        jsonObject1.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
                        jsonObject1.put("name", SharedPrefereceHelper.getString("realname", ""));
                        nameList.add(jsonObject1);
                        if (msg != null) {
                            int length = msg.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject2 = msg.getJSONObject(i);
                                nameList.add(jsonObject2);
                            }
                            // Covers a reply that arrives before any dialog has created the
                            // adapter.
                            if (planNameAdapter == null) {
                                planNameAdapter = new AddPlanNameAdapter(this, nameList);
                            }
                            planNameAdapter.changeData(nameList);
                        }
                    } else if (url.equals("/app/BaseVisitCreate/getInfo.htk")) {
                        JSONArray jsonArray = jsonObject.optJSONArray("msg");
                        if (jsonArray != null) {
                            int length = jsonArray.length();
                            // A full page from pull-up advances start; a full page from pull-down
                            // resets start to 1 and replaces the rows; both keep pull-up
                            // available. An empty or short page leaves only PULL_FROM_START, and a
                            // short pull-down page still replaces the rows.
                            if (length == limitNum) {
                                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                                    start++;
                                } else {
                                    start = 1;
                                    data.clear();
                                }
                                pull_toRefreshView.onRefreshComplete();
                                pull_toRefreshView.setMode(PullToRefreshBase.Mode.BOTH);
                            } else if (length == 0) {
                                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                                    Toast.makeText(this, "无更多数据可加载！！", Toast.LENGTH_SHORT).show();
                                } else {
                                    data.clear();
                                    Toast.makeText(this, "无终端数据！！", Toast.LENGTH_SHORT).show();
                                }
                                pull_toRefreshView.onRefreshComplete();
                                pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            } else {
                                if (pull_toRefreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
                                    data.clear();
                                }
                                pull_toRefreshView.onRefreshComplete();
                                pull_toRefreshView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                            }
                            // Selected rows are put back into data ahead of the new page, skipping
                            // any already there, so checked terminals stay visible after a reload
                            // or search.
                            StringBuffer stringBuffer = new StringBuffer();
                            for (int i = 0; i < checkData.size(); i++) {
                                VisitPlanModel visitPlanModel = checkData.get(i);
                                stringBuffer.append(visitPlanModel.getId()).append(",");
                                if (!data.contains(visitPlanModel)) {
                                    data.add(visitPlanModel);
                                }
                            }
                            // comma-delimited so that one id is not matched as part of another
                            String checkId = "," + stringBuffer.toString();
                            // Server rows whose id is already selected are skipped, so the
                            // selected model with its flags and remark is kept instead of a fresh
                            // copy. With checked ids 12 and 7, checkId is ",12,7,"; a row with id
                            // 7 is skipped, and a row with id 2 is added because ",2," does not
                            // occur.
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                if (!checkId.contains("," + jsonObject1.optString("id") + ",")) {
                                    VisitPlanModel visitPlanModel = JSONToClassUtils.toConversionVisitPlanModel(jsonObject1);
                                    data.add(visitPlanModel);
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (url.equals("/app/BaseVisitCreate/create_visitPlan.htk")) {
                        // Shows the server's message, marks the result for the caller and clears
                        // every selection, so a further submit needs new choices.
                        Toast.makeText(this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                        isAddPlan = true;
                        cleanData();
                    }
                } catch (JSONException e) {
                }
            } else {
                // On failure only the server message is shown; rows and selection stay as they
                // were.
                Toast.makeText(this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        }
        pull_toRefreshView.onRefreshComplete();
    }

    @Override
    public void onBackPressed() {
        // Reports RESULT_OK only when a plan was created or a route chosen here; otherwise no
        // result is set.
        if (isAddPlan){
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void LeftAction(View view) {
        onBackPressed();
    }
}
