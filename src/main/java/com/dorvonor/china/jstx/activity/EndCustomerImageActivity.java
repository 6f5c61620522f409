/*
 * Shows a paged grid of visit photos grouped by terminal: each terminal becomes a full-width title
 * row followed by its images, three images to a row. With a non-empty "screentoneNo" intent extra
 * it queries that one terminal; otherwise it queries all terminals and offers a name search.
 * Search text, the time range and the photo type are kept in fields, and any change to them calls
 * getImageInfo(1). Replies for both the image and the type requests arrive in parseResponse, which
 * picks a branch by request URL. The branch then rebuilds or extends datas, or fills typeLists and
 * opens the type picker.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.lxj.xrefreshlayout.XRefreshLayout;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.CommonRecyclerMoreTypeAdapter;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.ImageInfoModel;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.table_recyclerview.adapter.DividerGridItemDecoration;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the refresh listener for pull-to-refresh and load-more, and as the click listener for
 * the filter bar, search and clear views.
 */
public class EndCustomerImageActivity extends NBActivity1 implements XRefreshLayout.OnRefreshListener, View.OnClickListener {
    private XRefreshLayout xRefreshLayout;
    private RecyclerView mRecyclerView;
    private CommonRecyclerMoreTypeAdapter<ImageInfoModel> mAdapter;
    /**
     * Flat list that feeds both the adapter and the span lookup; each TYPE_TITLE entry is directly
     * followed by the TYPE_IMAGE entries of that terminal.
     */
    private ArrayList<ImageInfoModel> datas = new ArrayList<>();
    /**
     * Stays empty until the first type request returns; after that, index 0 is the "全部" entry with
     * an empty id.
     */
    private ArrayList<TypeModel> typeLists = new ArrayList<>();
    private TextView tv_time, tv_type;
    private View fl_time, fl_type;
    private ProgressDialog mDialog;
    /**
     * Last page counted as loaded; onLoadMore requests start + 1, and parseResponse moves it only
     * when a full page comes back.
     */
    private int start = 1;
    // Page number sent with the latest image request.
    private int requestedStart = 1;
    /**
     * Page size sent as "limit"; a reply of exactly this many terminals is treated as a full page.
     */
    private int limitNum = 10;
    private EditText et_search;
    /**
     * Sent as "likeName" only when surfaceType is TYPE_ALL.
     */
    private String filter = "";
    /**
     * Committed type selection used by getImageInfo; cacheTypePosition is the tentative pick while
     * the dialog is open.
     */
    private int currentTypePosition = 0;
    private int cacheTypePosition = 0;//当前dialog类型位置
    /**
     * An empty startTime and endTime are still sent, as empty strings, when no range is chosen.
     */
    private String startTime = "";
    private String endTime = "";
    private ListCommonAdapter<TypeModel> typeAdapter;//dialog数据源--选择类型
    private String screentoneNo = "";//如果有值代表查单个终端所有的拜访图片信息

    private final static int TYPE_ALL = 0;//查询所有终端列表的照片
    private final static int TYPE_PRIVATE = 1;//查询单个终端所有的照片
    /**
     * Decided once in initData and read by initTitleView and getImageInfo.
     */
    private int surfaceType = TYPE_ALL;

    /**
     * Used both as ImageInfoModel.getImageType values and as adapter view types, so the two must
     * stay in step.
     */
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_IMAGE = 2;
    private ImageView ivClearText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_end_customer_image);
        // initData must run first because initTitleView branches on surfaceType; initAdapter must
        // precede initView, which passes mAdapter to the RecyclerView.
        initData();
        initTitleView();
        initAdapter();
        initView();
        getImageInfo(1);
    }


    private void initView() {
        xRefreshLayout = (XRefreshLayout) findViewById(R.id.xRefreshLayout);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        fl_time = findViewById(R.id.fl_time);
        fl_type = findViewById(R.id.fl_type);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_type = (TextView) findViewById(R.id.tv_type);

        fl_time.setOnClickListener(this);
        fl_type.setOnClickListener(this);


        // The divider width comes from a dimension resource, so it scales with screen density.
        int width = getResources().getDimensionPixelSize(R.dimen.Divider_3);
        mRecyclerView.addItemDecoration(new DividerGridItemDecoration(this, 0xFFF3F3F3, width));
        xRefreshLayout.setOnRefreshListener(this);

        //适用于分组显示
        GridLayoutManager layoutManage = new GridLayoutManager(this, 3);
        // A grid of 3 spans: a title row takes all 3 and fills a line, while each image takes 1,
        // giving three thumbnails per line.
        layoutManage.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                ImageInfoModel object = datas.get(position);
                int type = object.getImageType();
                if (type == TYPE_TITLE) {
                    return 3;
                } else {
                    return 1;
                }
            }
        });
        mRecyclerView.setLayoutManager(layoutManage);
        mRecyclerView.setAdapter(mAdapter);
    }


    /**
     * The progress dialog opened here is closed in parseResponse or netErrorOperation; the reply
     * also opens the type dialog.
     */
    private void loadPhotoType() {
        showProgressDialog();
        NBRequest1 request = new NBRequest1();
        request.sendRequest(m_handler, "/app/BaseVisitInfo/getPromotionType.htk", null, "GET", "JSON");
    }


    /**
     * Records the page in requestedStart before sending, so that parseResponse can decide whether
     * to append or replace.
     */
    private void getImageInfo(int start) {
        HashMap<String, String> data = new HashMap<>();
        requestedStart = start;
        data.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
        data.put("start", start + "");
        data.put("limit", limitNum + "");
        data.put("startTime", startTime);
        data.put("endTime", endTime);
        // Before any types are loaded, typeLists is empty and no typeNo is sent; once they are
        // loaded, position 0 sends the empty id of "全部".
        if (typeLists != null && currentTypePosition < typeLists.size())
            data.put("typeNo", typeLists.get(currentTypePosition).getTypeId());
        // A single terminal is filtered by its number, and the all-terminals list by the search
        // text; the two parameters are never sent together.
        if (surfaceType == TYPE_PRIVATE) {
            data.put("screentoneNo", screentoneNo);
        } else if (surfaceType == TYPE_ALL) {
            data.put("likeName", filter);
        }
        NBRequest1 nbRequest1 = new NBRequest1();
        nbRequest1.sendRequest(m_handler, "/app/BaseVisitInfo/getImages.htk", data, "POST", "JSON");
    }


    private void initData() {
        // A missing or empty extra gives TYPE_ALL.
        screentoneNo = getIntent().getStringExtra("screentoneNo");
        if (TextUtils.isEmpty(screentoneNo)) {
            surfaceType = TYPE_ALL;
        } else {
            surfaceType = TYPE_PRIVATE;
        }
    }


    private void initTitleView() {
        TextView tv_title = ((TextView) findViewById(R.id.client));
        et_search = (EditText) findViewById(R.id.et_search);
        ivClearText = (ImageView) findViewById(R.id.ivClearText);
        findViewById(R.id.Search_butt).setVisibility(View.VISIBLE);
        findViewById(R.id.btn_file).setVisibility(View.INVISIBLE);
        // TYPE_ALL turns the header into a search box; TYPE_PRIVATE hides the search and file
        // buttons and shows a fixed title.
        if (surfaceType == TYPE_ALL) {
            tv_title.setVisibility(View.GONE);
            et_search.setHint("搜索终端名称");
            findViewById(R.id.Search_butt).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_file).setVisibility(View.INVISIBLE);
            et_search = (EditText) findViewById(R.id.et_search);
            // Returns true only for the IME search action, so other editor actions keep their
            // default handling.
            et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handleed = false;
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String res = v.getText().toString().trim();
                        filter = res;
                        getImageInfo(1);
                        handleed = true;
                    }
                    return handleed;
                }
            });
            et_search.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The clear icon is visible whenever the box has any text, even whitespace.
                    if (!TextUtils.isEmpty(s.toString())) {
                        ivClearText.setVisibility(View.VISIBLE);
                    } else {
                        ivClearText.setVisibility(View.GONE);
                    }
                    String res = s.toString().trim();
                    // Live search fires only past three trimmed characters: "abcd" queries page 1,
                    // "abc" does nothing, and deleting text does not reset filter; the clear icon
                    // does that.
                    if (res.length() > 3) {
                        filter = res;
                        getImageInfo(1);
                    }
                }
            });
            findViewById(R.id.search).setOnClickListener(this);
            ivClearText.setOnClickListener(this);
        } else if (surfaceType == TYPE_PRIVATE) {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText("历史图片");
            findViewById(R.id.Search_butt).setVisibility(View.GONE);
            findViewById(R.id.btn_file).setVisibility(View.GONE);
        }

    }

    private void initAdapter() {
        //适用分类显示mAdapter
        mAdapter = new CommonRecyclerMoreTypeAdapter<ImageInfoModel>(this, datas) {
            @Override
            public int getItemViewType(int position) {
                ImageInfoModel object = datas.get(position);
                int type = object.getImageType();
                if (type == TYPE_TITLE) {
                    return TYPE_TITLE;
                } else {
                    return TYPE_IMAGE;
                }
            }

            @Override
            protected int getItemLayoutViewId(int viewType) {
                return viewType == TYPE_TITLE ? R.layout.item_section_title : R.layout.item_section_image;
            }

            @Override
            public void onBindData(final ImageInfoModel model, CommonRecyclerViewHolder holder, int position) {
                if (model.getImageType() == TYPE_TITLE) {
                    // A title row shows createTime and screentoneName joined by a space.
                    holder.setText(R.id.tv_sectionTitle, model.getCreateTime() + " " + model.getScreentoneName());
                } else {
                    holder.setImageResource(R.id.iv_sectionImage, R.drawable.default_img);
                    Glide
                            .with(EndCustomerImageActivity.this)
                            .load(model.getThumbnailUrl())
                            .fitCenter()
                            .error(R.drawable.img_fail)
                            .placeholder(R.drawable.default_img)
                            .crossFade()
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                            .into((ImageView) holder.getSubView(R.id.iv_sectionImage));

                    holder.getSubView(R.id.iv_sectionImage).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only image rows open the viewer, which receives just the images with
                            // the title rows filtered out.
                            if (model.getImageType() == TYPE_IMAGE) {
                                ArrayList<ImageInfoModel> transferLists = new ArrayList<ImageInfoModel>();
                                for (int i = 0, size = datas.size(); i < size; i++) {
                                    ImageInfoModel m = datas.get(i);
                                    if (m.getImageType() == TYPE_IMAGE) {
                                        transferLists.add(m);
                                    }
                                }
                                // For datas [title, A, B, title, C], tapping C gives transferLists
                                // [A, B, C] and clickPosition 2.
                                int clickPosition = transferLists.indexOf(model);
                                Intent intent = new Intent(EndCustomerImageActivity.this, ImageDetailActivity.class);
                                intent.putParcelableArrayListExtra("data", transferLists);
                                intent.putExtra("position", clickPosition);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }

        };


    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search:
                // The search button uses the text untrimmed, unlike the IME and live searches.
                String res = et_search.getText().toString();
                filter = res;
                getImageInfo(1);
                break;
            case R.id.fl_time:
                showDateRangeDialog();
                break;
            case R.id.fl_type:
                // Types are fetched on the first tap only; after that the cached list opens the
                // dialog directly.
                if (typeLists == null || typeLists.size() == 0) {
                    loadPhotoType();
                } else {
                    showSelectPhotoTypeDialog();
                }
                break;
            case R.id.ivClearText:
                et_search.setText("");
                filter = "";
                getImageInfo(1);
                break;
        }
    }


    /**
     * 选择时间段
     */
    private void showDateRangeDialog() {
        // The current range goes to the dialog under "sTime" and "eTime".
        JSONObject object = new JSONObject();
        try {
            object.put("sTime", startTime);
            object.put("eTime", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Dialog addServiceDialog = DialogUtils.showDateRangeDialog(this, new DialogUtils.DateRangeResultCallBack() {
            @Override
            public void cancleClick(Dialog dialog, String result) {
                dialog.dismiss();
            }

            // Clearing empties both bounds, restores the label and reloads page 1 without a date
            // filter.
            @Override
            public void cleanClick(Dialog dialog, String result) {
                startTime = "";
                endTime = "";
                tv_time.setText("选择时间段");
                dialog.dismiss();
                getImageInfo(1);
            }

            @Override
            public void okClick(Dialog dialog, String result, String start, String end) {
                startTime = start;
                endTime = end;
                tv_time.setText(String.format("%s ~ %s", startTime, endTime));
                dialog.dismiss();
                getImageInfo(1);
            }
        }, object);
        addServiceDialog.show();
    }


    @Override
    protected void netErrorOperation() {
        super.netErrorOperation();
        Toast.makeText(this, "网络异常，请连接网络！！！", Toast.LENGTH_SHORT).show();
        closeProgressDialog();
        dismissProgressDialog();
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        closeProgressDialog();
        JSONObject object = request.getJSONObject();
        if (object != null) {
            // On failure, "msg" holds an error text instead of the data array and is shown as a
            // toast.
            boolean success = object.optBoolean("success");
            String url = request.getUrl();
            if (success) {
                try {
                    // The reply is matched by the URL that the request was sent to.
                    if (url.equals("/app/BaseVisitInfo/getImages.htk")) {
                        JSONArray array = object.optJSONArray("msg");
                        if (array != null) {
                            int length = array.length();
                            // A full page (10 items) means more may follow, so load-more stays on.
                            // Whether the page is appended or replaces datas depends on the
                            // start value sent, not on the layout's current mode.
                            if (length == limitNum) {
                                if (requestedStart > 1) {
                                    start++;
                                } else {
                                    start = 1;
                                    datas.clear();
                                }
                                xRefreshLayout.completeRefresh();
                                xRefreshLayout.setLoadMore(true);
                            } else if (length == 0) {
                                if (requestedStart > 1) {
                                    Toast.makeText(this, "无更多图片数据可加载！！", Toast.LENGTH_SHORT).show();
                                } else {
                                    datas.clear();
                                    Toast.makeText(this, "无图片数据！！", Toast.LENGTH_SHORT).show();
                                }
                                xRefreshLayout.completeRefresh();
                                xRefreshLayout.setLoadMore(false);
                            } else {
                                if (requestedStart <= 1) {
                                    datas.clear();
                                }
                                xRefreshLayout.completeRefresh();
                                xRefreshLayout.setLoadMore(false);
                            }
                            // Each terminal object adds one title entry and then one entry per
                            // element of "images"; two terminals with 3 and 2 images add 7 rows.
                            for (int i = 0; i < length; i++) {
                                JSONObject jsonObject = array.getJSONObject(i);
                                ImageInfoModel model = new ImageInfoModel();
                                model.setScreentoneNo(jsonObject.optString("ScreentoneNo"));
                                model.setScreentoneName(jsonObject.optString("screentoneName"));
                                model.setCreateTime(jsonObject.optString("createTime"));
                                model.setImageType(TYPE_TITLE);
                                datas.add(model);

                                JSONArray itemArray = jsonObject.optJSONArray("images");
                                if (itemArray != null) {
                                    for (int j = 0; j < itemArray.length(); j++) {
                                        JSONObject itemJson = itemArray.optJSONObject(j);
                                        ImageInfoModel imageModel = new ImageInfoModel();
                                        imageModel.setScreentoneNo(itemJson.optString("ScreentontNo"));
                                        imageModel.setScreentoneName(itemJson.optString("screentontName"));
                                        imageModel.setCreateTime(itemJson.optString("createTime"));
                                        imageModel.setId(itemJson.optString("id"));
                                        // Both URLs are relative in the reply and are prefixed
                                        // with NetConstants.VISIT_IMG_DOWNLOAD_URL.
                                        imageModel.setOriginalUrl(NetConstants.VISIT_IMG_DOWNLOAD_URL + itemJson.optString("originalUrl"));
                                        imageModel.setThumbnailUrl(NetConstants.VISIT_IMG_DOWNLOAD_URL + itemJson.optString("thumbnailUrl"));
                                        imageModel.setTypeNo(itemJson.optString("typeNo"));
                                        imageModel.setTypeName(itemJson.optString("typeName"));
                                        imageModel.setImageType(TYPE_IMAGE);
                                        datas.add(imageModel);
                                    }
                                }
                            }
                            mAdapter.notifyDataSetChanged();
                        }
                    } else if (url.equals("/app/BaseVisitInfo/getPromotionType.htk")) {
                        JSONArray array = object.optJSONArray("msg");
                        // The list is cleared and refilled in place unless it is null, so the list
                        // object given to typeAdapter stays the same.
                        if (typeLists == null) {
                            typeLists = new ArrayList<>();
                        }
                        typeLists.clear();
                        //先添加全部
                        typeLists.add(new TypeModel("", "全部"));
                        if (array != null) {
                            int length = array.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject object1 = array.optJSONObject(i);
                                TypeModel model = new TypeModel(object1.optString("type_id"), object1.optString("type_name"));
                                typeLists.add(model);
                            }
                        }
                        // The dialog opens as soon as the types arrive, finishing the tap that
                        // started the load.
                        showSelectPhotoTypeDialog();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(this, "数据解析出错，请联系管理员", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, object.optString("msg"), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, "数据解析出错，请联系管理员", Toast.LENGTH_SHORT).show();
        }
        // Runs on every path, including failures, so the refresh and load-more indicators always
        // stop.
        xRefreshLayout.completeRefresh();
    }


    //选择类型
    private void showSelectPhotoTypeDialog() {
        // Starts the dialog from the committed choice, so cancelling drops any tentative pick.
        cacheTypePosition = currentTypePosition;
        // The adapter is built once and reused on later openings.
        if (typeAdapter == null) {
            typeAdapter = new ListCommonAdapter<TypeModel>(this, typeLists, R.layout.item_select) {
                @Override
                public void convert(ListCommonViewHolder holder, TypeModel item, int position) {
                    holder.setText(R.id.tv_name, item.getTypenName());
                    if (cacheTypePosition == position) {
                        holder.setImageResource(R.id.iv_icon, R.drawable.ic_select);
                    } else {
                        holder.setImageResource(R.id.iv_icon, R.drawable.ic_select_defalut);
                    }
                }
            };
        }
        DialogUtils.showsSingleSelectAlertDialog(EndCustomerImageActivity.this, "选择类型", "确定", new DialogUtils.DialogClickCallBack() {
                    @Override
                    public void cancleClick(Dialog dialog) {
                        dialog.dismiss();
                    }

                    @Override
                    public void okClick(Dialog dialog) {
                        // Only OK commits the pick, updates the label and reloads page 1.
                        currentTypePosition = cacheTypePosition;
                        tv_type.setText(typeLists.get(currentTypePosition).getTypenName());
                        getImageInfo(1);
                        dialog.dismiss();
                    }
                }, typeAdapter, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Re-tapping the item that is already selected skips the redraw.
                        if (cacheTypePosition != position) {
                            cacheTypePosition = position;
                            typeAdapter.notifyDataSetChanged();
                        }
                    }
                }, null
        );
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh reloads page 1 with the current filters.
        getImageInfo(1);
    }

    @Override
    public void onLoadMore() {
        // After page 1 and one full page 2, start is 2, so this asks for page 3.
        getImageInfo(start + 1);
    }

    /**
     * Does nothing while a dialog already exists, so the message is set only when the dialog is
     * created; the dismiss listener clears mDialog when the user cancels.
     */
    private void showProgressDialog1(String message) {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage(message);
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    private void showProgressDialog() {
        showProgressDialog1("正在加载 ，请等待...");
    }

    /**
     * Clears mDialog here as well, so a later call to showProgressDialog1 creates a new dialog.
     */
    private void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    
    /**
     * Holds an id and a display name; an empty id stands for all types.
     */
    class TypeModel {
        String typeId;
        String typenName;

        public TypeModel(String typeId, String typenName) {
            this.typeId = typeId;
            this.typenName = typenName;
        }

        public String getTypeId() {
            return typeId;
        }

        public void setTypeId(String typeId) {
            this.typeId = typeId;
        }

        public String getTypenName() {
            return typenName;
        }

        public void setTypenName(String typenName) {
            this.typenName = typenName;
        }
    }
}
