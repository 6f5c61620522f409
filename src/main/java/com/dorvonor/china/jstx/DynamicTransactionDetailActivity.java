/*
 * Shows one form transaction fetched from the server: a header, the form's fields split across
 * pager pages, and a list of approval process entries, with buttons to approve, reject, revoke or
 * edit depending on the handle type. initData sends the details request, and parseResponse
 * receives every server reply, choosing what to do by the request URL. A successful details reply
 * flattens the field array into datasList and the process array into sheetList, then fills the
 * process list, buttons and header before the pager is built. Pages are cut either by a fixed
 * count of ITEM_NUM items or by comparing each field's measured pixel height with the room left
 * for the pager, and listSizes records how many datasList entries each page holds. Approve, reject
 * and revoke replies update sheetList in place or close the screen, and a handler reacts to
 * download start, progress, finish and failure messages with a horizontal progress dialog.
 */
package com.dorvonor.china.jstx;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.image.CommonUtil;
import com.dorvonor.china.jstx.activity.NBFragmentActivity1;
import com.dorvonor.china.jstx.adapter.ApprovalProcessAdapter;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.TextMeasureTools;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.NoScrollGridView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DynamicTransactionDetailActivity extends NBFragmentActivity1 implements View.OnClickListener {
    /**
     * Spinner shown while a request runs; it is null whenever no spinner is showing, which lets
     * showProgressDialog avoid stacking a second one.
     */
    private ProgressDialog mDialog;

    private TextView tv_first, tv_second;
    private View v_line, v_line1;
    private Button btn_file;
    private ListView lv_sheet;
    private LinearLayout ll_content, linear_indicator;
    private ImageView iv_network_error;
    private ViewPager mPager;
    private TextView tv_pagerNum, tv_totalNum, tv_slideNotice, tv_menuName;
    private FragmentStatePagerAdapter mdAdapter;
    /**
     * Number of datasList entries on each page, in page order; its size is the page count the
     * adapter reports, and running sums of it give each page's start and end index in datasList.
     */
    private ArrayList<Integer> listSizes = new ArrayList<Integer>();
    /**
     * Fragments keyed by page position, filled as getItem creates them; a re-created page replaces
     * the earlier entry for that position.
     */
    private HashMap<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();
    private ProgressDialog horizontalProgressDialog;
    private View linear_handler;
    /**
     * jsonObject集合
     */
    private ArrayList<JSONObject> datasList = new ArrayList<JSONObject>();
    /**
     * Approval process entries from the reply's "process" array, shown in lv_sheet; a successful
     * approval reply changes the current user's pending entry here in place.
     */
    private ArrayList<JSONObject> sheetList = new ArrayList<JSONObject>();
    private ApprovalProcessAdapter adapter;
    /**
     * Page count set only in fixed mode, as datasList size divided by ITEM_NUM rounded up; in
     * height mode it keeps its previous value and listSizes alone decides the pages.
     */
    private int pageNum = 0;

    private Handler mHandler = new MyHandler(this);
    /**
     * 判断是否为固定的页数 true 为固定页数
     */
    private boolean isFixNum = false;
    private String affairNo;
    private String formNo;
    /**
     * "1" shows approve and reject buttons, "2" hides the action bar, and any other non-empty
     * value shows revoke and edit when the reply marks the item editable.
     */
    private String handleType;
    /**
     * Remembers which choice was sent for approval, so the reply handler knows whether to mark the
     * process entry as passed or not passed.
     */
    private boolean isPass;
    /**
     * processState values found in sheetList entries; an entry whose state is APPROVAL_NONE is
     * treated as still waiting on its approver.
     */
    public static final String APPROVAL_PASS = "2";
    public static final String APPROVAL_NOPASS = "1";
    public static final String APPROVAL_NONE = "0";
    private FrameLayout fl_first, fl_second;
    /**
     * Request code for the edit screen; a RESULT_OK result with this code reloads the details.
     */
    private static final int CODE_EDIT = 100;
    private JSONObject dataJson;
    TextView tv_examineType, tv_formName, tv_formStartName, tv_formStartTime;
    CircleImageView civ_icon;
    private ImageDownLoad imgdownLoad;
    /**
     * Key under which image fields (type 5) or attachment fields (type 6) sharing one fieidsSort
     * are grouped into a single datasList entry; the measure methods read the same key as the
     * literal "fileArray".
     */
    public static final String KEY_ARRAY = "fileArray";
    /**
     * Highest fieidsType this screen handles; any field above it stops parsing and shows an
     * upgrade message.
     */
    private static final int ALL_TYPE = 16;
    /**
     * Items per page when pages are cut by count instead of by height.
     */
    public static final int ITEM_NUM = 10;
    /**
     * Once the process list holds more entries than this, setBottomData caps lv_sheet's height at
     * this many rows.
     */
    private int maxShowItem = 4;
    /**
     * Width of a measured text row, cached by the first measureText call; zero means the row has
     * not been measured yet.
     */
    private int measureViewWidth = 0;
    /**
     * Height of an empty text row from that same first measurement, used as the minimum height of
     * any text field.
     */
    private int neasureViewHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_transaction_detail);
        // initData sends the details request and shows the spinner; initView then binds the views
        // that parseResponse fills once the reply comes back.
        initData();
        initView();
    }

    @Override
    protected void onDestroy() {
        // Dismisses the spinner so it does not outlive the window, and clears the picture cache
        // built up for this screen.
        closeProgressDialog();
        Pictures.clearCache();
        super.onDestroy();
    }

    private void initData() {
        // affairNo identifies the transaction and goes with the details and revoke requests;
        // handleType picks which buttons appear.
        affairNo = getIntent().getStringExtra("affairNo");
        handleType = getIntent().getStringExtra("handleType");
        getNetData();
    }

    private void getNetData() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("affairNo", affairNo);
        // The current user's number comes from shared preferences under "userAisinNum", empty if
        // never stored.
        data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        NBRequest1 m_Request = new NBRequest1();
        // The reply comes back through parseResponse, which matches this URL to parse the details.
        m_Request.sendRequest1(m_handler, "/app/formControl/transactionDetails.htk", data, "POST", "JSON", 10000);
        // The spinner is closed again by parseResponse or netErrorOperation.
        showProgressDialog();
    }

    private void initView() {
        ((TextView) findViewById(R.id.client)).setText("内容详情");
        btn_file = (Button) findViewById(R.id.btn_file);
        tv_examineType =(TextView) findViewById(R.id.tv_examineType);
        tv_formName =(TextView) findViewById(R.id.tv_formName);
        tv_formStartName =(TextView) findViewById(R.id.tv_formStartName);
        tv_formStartTime =(TextView) findViewById(R.id.tv_formStartTime);
        tv_menuName =(TextView) findViewById(R.id.tv_menuName);
        civ_icon =(CircleImageView) findViewById(R.id.civ_icon);
        tv_slideNotice = (TextView) findViewById(R.id.tv_slideNotice);
        linear_indicator = (LinearLayout) findViewById(R.id.linear_indicator);
        tv_pagerNum = (TextView) findViewById(R.id.tv_pagerNum);
        tv_totalNum = (TextView) findViewById(R.id.tv_totalNum);
        lv_sheet = (ListView) findViewById(R.id.lv_sheet);
        ll_content = (LinearLayout) findViewById(R.id.ll_content);
        mPager = (ViewPager) findViewById(R.id.pager);
        iv_network_error = (ImageView) findViewById(R.id.iv_network_error);
        linear_handler = findViewById(R.id.linear_handler);
        fl_first = (FrameLayout) findViewById(R.id.fl_first);
        fl_second = (FrameLayout) findViewById(R.id.fl_second);
        tv_first = (TextView) findViewById(R.id.tv_first);
        tv_second = (TextView) findViewById(R.id.tv_second);
        v_line = findViewById(R.id.v_line);
        v_line1 = findViewById(R.id.v_line1);

        // Content stays hidden until a reply succeeds; isLoadingSuccess swaps it with the error
        // image.
        ll_content.setVisibility(View.GONE);
        btn_file.setText("审批记录");
        btn_file.setVisibility(View.VISIBLE);
        btn_file.setOnClickListener(this);
        // Tapping the error image resends the details request through onClick.
        iv_network_error.setOnClickListener(this);
        fl_first.setOnClickListener(this);
        fl_second.setOnClickListener(this);
    }

    private void setHeaderData(JSONObject json) {
        // ImageDownLoad is fetched lazily on the first header fill and reused on reloads.
        if (imgdownLoad == null){
            imgdownLoad = ImageDownLoad.getInstance(this);
        }
        String time =null;
        try {
            // The start time is affairNo read as milliseconds since the epoch, or the current time
            // when affairNo is empty; a non-numeric affairNo throws, shows a toast and leaves time
            // null, so the time field is set to null.
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            if (!Tool.isEmpty(affairNo)){
                Date date = new Date(Long.valueOf(affairNo));
                time = dateFormat.format(date);
            }else {
                time= dateFormat.format(new Date());
            }
        } catch (Exception e) {
            Toast.makeText(this, "日期格式转换异常",Toast.LENGTH_SHORT).show();
        }
        String iconPath = null ;
        if(json!=null){
            tv_examineType.setText(json.optString("typeName"));
            tv_formStartName.setText(json.optString("name"));
            tv_menuName.setText(json.optString("formName"));
            // The icon path is read from the field whose key is the value of personalNo; for
            // personalNo "A1" it reads json field "A1". With json null the path stays null.
            iconPath = json.optString(json.optString("personalNo"));
        }
        tv_formName.setVisibility(View.GONE);
        // The time is set even when json is null, since it depends only on affairNo.
        tv_formStartTime.setText(time);
        imgdownLoad.downLoadImageUserIcon1(civ_icon, iconPath);
    }

    private void initFrameLayoutContent() {
        // With an empty handleType the buttons keep their layout defaults; the "else" branch reads
        // dataJson, so this must run after parseResponse has set it.
        if (!Tool.isEmpty(handleType)) {
            if ("1".equals(handleType)) {// 待办
                tv_first.setText("通过");
                tv_second.setText("不通过");
            } else if ("2".equals(handleType)) {// 已办
            	linear_handler.setVisibility(View.GONE);
            } else {// 事项
                // editable defaults to 0 when missing, which hides the action bar.
                if (dataJson.optInt("editable", 0) == 1) {// 可进行编辑、可撤回
                    Drawable drawable = getResources().getDrawable(R.drawable.ic_recall);
                    tv_first.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
                    tv_first.setText("撤销");
                    Drawable secondDrawable = getResources().getDrawable(R.drawable.ic_transcation);
                    tv_second.setCompoundDrawablesWithIntrinsicBounds(secondDrawable, null, null, null);
                    tv_second.setText("编辑");
                } else {// 不可进行编辑、撤回
                    linear_handler.setVisibility(View.GONE);
                }
            }
        }
        v_line.setVisibility(View.VISIBLE);
    }

    private void initViewPagerByGetHeight() {
        // The pager has zero height until it is laid out, and height-mode paging needs that
        // height, so building is put off until a layout pass gives a positive height.
        ViewTreeObserver vto = mPager.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int height = mPager.getHeight();
                if (height > 0) {
                    // The listener removes itself before building so initViewPager runs only once
                    // for each call of this method.
                    mPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    initViewPager();
                }
            }
        });
    }

    /**
     * 初始化ViewPager
     */
    private void initViewPager() {
    	// listSizes is rebuilt first because the adapter's page count and each page's slice are
    	// read from it.
    	countPageNum(isFixNum);
        FragmentManager fm = getSupportFragmentManager();
        // The page indicator and total count appear only when there is more than one page.
        if (pageNum > 1 || listSizes.size() > 1) {// 分页数>1，显示分页
            linear_indicator.setVisibility(View.VISIBLE);
            tv_totalNum.setText("" + listSizes.size());
            // The swipe hint shows the first time a multi-page form is opened; the flag is cleared
            // at once, and the hint hides after 5000 ms.
            if (SharedPrefereceHelper.getBoolean("isSlideNotice", true)) {
                tv_slideNotice.setVisibility(View.VISIBLE);
                SharedPrefereceHelper.putBoolean("isSlideNotice", false);
                tv_slideNotice.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_slideNotice.setVisibility(View.GONE);
                    }
                }, 5000);
            }
        }
        // The adapter is made once; later reloads reuse it and only call notifyDataSetChanged at
        // the end.
        if (mdAdapter == null) {
            mdAdapter = new FragmentStatePagerAdapter(fm) {
                @Override
				public Object instantiateItem(ViewGroup container, int position) {
					return super.instantiateItem(container, position);
				}
                @Override
				public void destroyItem(ViewGroup container, int position,
						Object object) {
					super.destroyItem(container, position, object);
				}
				@Override
                public int getItemPosition(Object object) {
                    // Returning POSITION_NONE makes the pager drop and rebuild every page on
                    // notifyDataSetChanged, so a reload with new listSizes shows the new slices.
                    return FragmentStatePagerAdapter.POSITION_NONE;
                }

                @Override
                public int getCount() {
                    return listSizes.size();
                }

                @Override
                public Fragment getItem(int position) {
                    Fragment fragment = null;
                    if (fragment == null) {
                        // A page's slice runs from the sum of the sizes of the pages before it up
                        // to the sum through this page, capped at datasList size. For listSizes
                        // [3, 2, 4], page 1 takes indexes 3 and 4, and page 0 starts at 0 because
                        // position -1 sums nothing.
                        int max = countListByPosition(position);
                        if (max > datasList.size()) {
                            max = datasList.size();
                        }
                        ArrayList<JSONObject> objs = new ArrayList<JSONObject>();
                        for (int i = countListByPosition(position - 1); i < max; i++) {
                            objs.add(datasList.get(i));
                        }
                        // Each call builds a new fragment over a fresh list of the slice and
                        // records it under its position.
                        fragment = new TransactionDetailFragment(objs, position);
                        fragmentMap.put(position, fragment);
                    }
                    return fragment;
                }
            };
            mPager.setAdapter(mdAdapter);
            // Keeps one page on each side alive besides the shown one.
            mPager.setOffscreenPageLimit(1);
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {
                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                    // The page number follows scrolling and shows position + 1 of the leftmost
                    // visible page.
                    tv_pagerNum.setText("" + (position + 1));
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                }
            });
        }
        // The content is shown again here, since initViewPager may run on reloads after an error
        // view.
        isLoadingSuccess(true);
        mdAdapter.notifyDataSetChanged();
    }

    /**
     * Sums listSizes from index 0 through position, with position clamped to the last index, so it
     * gives the end index of that page in datasList. A negative position or an empty listSizes
     * sums nothing and returns 0.
     */
    private int countListByPosition(int position) {
    	int size = 0;
    	int mPosition =0;
    	if (position > listSizes.size()-1) {
    		mPosition = listSizes.size() - 1;
		}else{
			mPosition = position;
		}
		for (int i = 0; i <= mPosition; i++) {
			size += listSizes.get(i);
		}
        return size;
    }

    /**
     * 计算页数
     * 
     * @param isFix
     */
    private void countPageNum(boolean isFix) {
        if (listSizes == null) {
            listSizes = new ArrayList<Integer>();
        } else {
            listSizes.clear();
        }
        if (isFix) {
            int dataSize = datasList.size();
            if (dataSize == 0) {// 无数据时
                pageNum = 0;
            } else {
                pageNum = (int) Math.ceil((double) dataSize / ITEM_NUM);
            }
            for (int i = 0; i < pageNum; i++) {
                int over = dataSize - i * ITEM_NUM;
                listSizes.add(over > ITEM_NUM ? ITEM_NUM : over);
            }
        } else {
            int pageViewHeight = measuredPagerViewHeight();
            int totalHeight = 0;
            int totalNum = 0;
            for (int i = 0; i < datasList.size(); i++) {
                JSONObject object = datasList.get(i);
                int itemHeight = getHeightByTypeAndValue(object.optInt("fieidsType"), object);
                totalHeight += itemHeight;
                if (totalHeight > pageViewHeight) {
                    // An item that overflows an empty page gets a page to itself, and the running
                    // height and count restart from zero.
                    if (totalNum == 0) {
                        listSizes.add(1);
                        totalHeight = 0;
                    } else {
                        listSizes.add(totalNum);
                        // Otherwise the current page closes with the items counted so far, and the
                        // overflowing item becomes the first item of the next page.
                        totalHeight = itemHeight;
                        totalNum = 1;
                    }
                } else {
                    totalNum++;
                }
            }
            // The last, partly filled page is added here; with no data, listSizes stays empty and
            // the adapter shows no pages.
            if (totalNum != 0) {
                listSizes.add(totalNum);
            }
        }
    }

    private int measuredPagerViewHeight() {
        int[] location = new int[2];
        mPager.getLocationOnScreen(location);
        int pagerViewTop = location[1];
        int screenHeight = CommonUtil.getScreenHeight(this);
        int handlerHeight = 0;
        // A hidden action bar takes no space, so its height counts only when isShown is true.
        if (linear_handler.isShown()) {
            handlerHeight = linear_handler.getMeasuredHeight();
        }
        return screenHeight - handlerHeight - lv_sheet.getMeasuredHeight() - pagerViewTop - v_line1.getMeasuredHeight()
                - ((ViewGroup.MarginLayoutParams) v_line1.getLayoutParams()).topMargin;
    }

    /**
     * Returns the fragment recorded for the pager's current page, or null if none has been
     * recorded for it.
     */
    private Fragment getPageCurrentFragment() {
        return fragmentMap.get(mPager.getCurrentItem());
    }
    
    @Override
    protected void netErrorOperation() {
    	super.netErrorOperation();
        closeProgressDialog();
        isLoadingSuccess(false);
    }

	@Override
    public void parseResponse(NBRequest1 request) {
        closeProgressDialog();
        JSONObject object = request.getJSONObject();
        if(object==null){
        	isLoadingSuccess(false);
        	showToast(R.string.networkUnavailable);
        }else if (object!=null&&object.optBoolean("success")) {
            isLoadingSuccess(true);
            if (request.getUrl().equals("/app/formControl/transactionDetails.htk")) {
                // formNo is kept for the edit screen, and dataJson as a whole is passed there too.
                dataJson = object.optJSONObject("data");
                formNo = dataJson.optString("formNo");
                JSONArray dynamicArray = dataJson.optJSONArray("fieids");
                JSONArray sheetArray = dataJson.optJSONArray("process");
                // datasList and sheetList are cleared and refilled rather than replaced, so the
                // adapters built on them keep pointing at the same lists.
                if (datasList == null) {
                    datasList = new ArrayList<JSONObject>();
                } else {
                    datasList.clear();
                }
                if (dynamicArray != null) {
                	int sort = -1;
                    for (int i = 0; i < dynamicArray.length(); i++) {
                        JSONObject itemObject = dynamicArray.optJSONObject(i);
                        // An unsupported field type stops parsing at once, hides the content and
                        // asks the user to upgrade; entries added before it stay in datasList.
                        if (itemObject.optInt("fieidsType") > ALL_TYPE) {
                            isLoadingSuccess(false);
                            ToastUtils.showToast(this, "本版本不支持该表单,请升级到最新版本再使用.");
                            return;
                        }
                        int type = itemObject.optInt("fieidsType");
                        int itemSort = itemObject.optInt("fieidsSort");
                        // Adjacent image or attachment fields with the same fieidsSort share one
                        // entry. For (type 5, sort 3), (type 5, sort 3), (type 6, sort 4), the
                        // first two go into one wrapper's array and the third starts a new
                        // wrapper.
                        if (type == 5 || type == 6) {
                            if (itemSort == sort && !datasList.isEmpty()
                                    && datasList.get(datasList.size() - 1).optJSONArray(KEY_ARRAY) != null) {
                                // The merge happens only when the previous entry is a wrapper
                                // holding a KEY_ARRAY.
                                JSONObject jsonAtLast = datasList.get(datasList.size() - 1);
                                JSONArray lastArray = jsonAtLast.optJSONArray(KEY_ARRAY);
                                lastArray.put(itemObject);
                            } else {
                                JSONArray array = new JSONArray();
                                array.put(itemObject);
                                // The wrapper copies requiredFieids, fieidsName and fieidsType
                                // from its first field; fieidsType is stored as a string, which
                                // optInt parses back when pages are measured.
                                JSONObject obj = new JSONObject();
                                try {
    								obj.put(KEY_ARRAY, array);
    								obj.put("requiredFieids", itemObject.optString("requiredFieids"));
                                    obj.put("fieidsName", itemObject.optString("fieidsName"));
                                    obj.put("fieidsType", itemObject.optString("fieidsType"));
    							} catch (JSONException e) {
    								e.printStackTrace();
    							}
                                datasList.add(obj);
                            }
                        } else if (type == 8) {// 材料子集
                            // Each child of a materials field becomes its own entry. A header
                            // entry with the parent's name and type "8" goes before the first
                            // child and before every child whose identification differs from the
                            // previous one, so identifications 1, 1, 2 give header, child, child,
                            // header, child.
                            JSONArray childArray = itemObject.optJSONArray("childList");
                            int matterPosition = 0;
                            for (int j = 0; j < childArray.length(); j++) {
                                JSONObject matterObject = childArray.optJSONObject(j);
                                if (j == 0 || matterPosition != matterObject.optInt("identification")) {
                                    JSONObject childObject = new JSONObject();
									try {
										childObject.put("fieidsName", itemObject.optString("fieidsName"));
										 childObject.put("fieidsType", "8");
	                                    datasList.add(childObject);// 材料子集名称
									} catch (JSONException e) {
										e.printStackTrace();
									}
                                   
                                }
                                datasList.add(matterObject);
                                matterPosition = matterObject.optInt("identification");
                            }
                        } else {
                            datasList.add(itemObject);
                        }
                        // sort is updated after every field, so a field of another type between
                        // two image fields keeps them apart.
                        sort = itemSort;
                    }
                }
                if (sheetList == null) {
                    sheetList = new ArrayList<JSONObject>();
                } else {
                    sheetList.clear();
                }
                if (sheetArray != null) {
                    for (int i = 0; i < sheetArray.length(); i++) {
                        JSONObject itemObject = sheetArray.optJSONObject(i);
                        sheetList.add(itemObject);
                    }
                }
                // Order matters: the process list is sized and the buttons set up before the pager
                // is built, because the height-based paging measures the space those views leave.
                setBottomData();
                initFrameLayoutContent();
                setHeaderData(dataJson);
                initViewPagerByGetHeight();
            } else if (request.getUrl().equals("/app/formControl/JudgeTransaction.htk")) {
                // After a successful approval, the action bar is hidden and a "MattersDataChanged"
                // broadcast is sent so listeners can reload.
                showToast(object.optString("msg"));
                linear_handler.setVisibility(View.GONE);
                Intent intent = new Intent();
                intent.setAction("MattersDataChanged");
                sendBroadcast(intent);
                // Only the first entry that belongs to the current user and still has state "0" is
                // marked, as "2" for pass or "1" for fail, and the list is then redrawn.
                for (int i = 0; i < sheetList.size(); i++) {
                    JSONObject sheetObject = sheetList.get(i);
					try {
						if (SharedPrefereceHelper.getString("userAisinNum", "").equals(sheetObject.optString("processValue"))
						        && APPROVAL_NONE.equals(sheetObject.optString("processState"))) {
						    if (isPass) {
						        sheetObject.put("processState", APPROVAL_PASS);
						    } else {
						        sheetObject.put("processState", APPROVAL_NOPASS);
						    }
						    break;
						}
					} catch (JSONException e) {
						 e.printStackTrace();
						 showToast("数据解析异常！！");
					}
                }
                adapter.notifyDataSetChanged();
            } else if (request.getUrl().equals("/app/formControl/transactionDelete.htk")) {
                // After a successful revoke, a "MineMattersDataChanged" broadcast is sent and the
                // screen closes.
                showToast(object.optString("msg"));
                Intent intent = new Intent();
                intent.setAction("MineMattersDataChanged");
                sendBroadcast(intent);
                finish();
            }
        } else {
            if (request.getUrl().equals("/app/formControl/transactionDetails.htk")) {
                // A failed details or approval reply shows the server's msg, or a fallback text
                // when msg is empty; a failed revoke shows msg as given.
                if (Tool.isEmpty(object.optString("msg"))) {
                    showToast("数据解析出错,请联系管理员");
                } else {
                    showToast(object.optString("msg"));
                }
            } else if (request.getUrl().equals("/app/formControl/JudgeTransaction.htk")) {
                if (Tool.isEmpty(object.optString("msg"))) {
                    showToast("审批失败");
                } else {
                    showToast(object.optString("msg"));
                }
            } else if (request.getUrl().equals("/app/formControl/transactionDelete.htk")) {
                showToast(object.optString("msg"));
            }
        }
    }

    private void setBottomData() {
        // The adapter is made once over sheetList, which is refilled in place, so later calls only
        // resize and refresh it.
        if (adapter == null) {
            adapter = new ApprovalProcessAdapter(this, sheetList);
            lv_sheet.setAdapter(adapter);
        }
        if (adapter != null && adapter.getCount() > maxShowItem) {
            // The first row is measured unconstrained (a MeasureSpec of 0 means UNSPECIFIED) to
            // size the list. With rows of 120 px and dividers of 2 px, four rows give 120 × 4 + 2
            // × 3 = 486 px.
            View listItem = adapter.getView(0, null, lv_sheet);
            listItem.measure(0, 0);
            int itemHeight = listItem.getMeasuredHeight();
            ViewGroup.LayoutParams params = lv_sheet.getLayoutParams();
            params.height = itemHeight * maxShowItem + lv_sheet.getDividerHeight() * (maxShowItem - 1);
            lv_sheet.setLayoutParams(params);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows either the content or the retry image, never both.
     */
    private void isLoadingSuccess(boolean isSuccess) {
        iv_network_error.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        ll_content.setVisibility(isSuccess ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // fl_first approves for handleType "1" and revokes otherwise; fl_second rejects for "1"
        // and opens the edit screen otherwise.
        switch (v.getId()) {
            case R.id.iv_network_error:
                getNetData();
                break;
            case R.id.fl_first:
                if ("1".equals(handleType)) {
                    showIsPassDialog();
                } else {
                    showDeleteDialog();
                }
                break;
            case R.id.fl_second:
                if ("1".equals(handleType)) {
                    showNoPassDialog();
                } else {
                    // Editing is blocked once the first process entry has left state "0"; with no
                    // process entries at all, editing is allowed.
                    JSONObject object = sheetList.isEmpty() ? null : sheetList.get(0);
                    if (object != null && !"0".equals(object.optString("processState"))) {
                        showToast("该事项在处理中，无法重新编辑！！");
                        return;
                    }
                    toEditActivity();
                }
                break;
            case R.id.btn_file:
                toTransactionHistoryActivity();
                break;
            default:
                break;
        }
    }

    /**
     * 撤销dialog
     */
    private void showDeleteDialog() {
        // Confirming sends the revoke request for this affairNo; cancelling only closes the
        // dialog.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("撤销").setMessage("撤销本条审批事项？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                deleteData(affairNo);
                dialog.dismiss();
            }

        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * No spinner is shown for the revoke request; its reply is handled in parseResponse.
     */
    private void deleteData(String affairNo) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("affairNo", affairNo);
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest1(m_handler, "/app/formControl/transactionDelete.htk", data, "POST", "JSON", 10000);
    }

    /**
     * 通过dialog
     */
    private void showIsPassDialog() {
        // isPass is set before the request so the reply handler marks the entry as passed.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("确定通过审批？").setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                isPass = true;
                judgeTransaction("", "YES");
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 不通过dialog
     */
    private void showNoPassDialog() {
        // The reject dialog uses its own layout with a reason field; an empty reason keeps it open
        // and shows a toast.
        View view = getLayoutInflater().inflate(R.layout.dialog_process_no, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        final AlertDialog dialog = builder.create();
        dialog.show();
        final EditText edt_reason = (EditText) view.findViewById(R.id.et_reason);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        view.findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edt_reason.getText().toString();
                if (Tool.isEmpty(content)){
                    showToast("请输入不通过的原因！！");
                }else{
                    isPass = false;
                    judgeTransaction(content, "NO");
                    dialog.dismiss();
                }
            }
        });
        // The window width is set after show, to 300 dp converted to pixels, with wrap-content
        // height.
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = Tool.dip2px(this, 300.0F);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(params);
    }

    /**
     * 审批 通过、不通过
     */
    private void judgeTransaction(String content, String isPassed) {
        // The affairNo sent here comes from the first process entry rather than from the intent,
        // and is null when there are no entries.
        showProgressDialog();
        String affairNo = null;
        if (sheetList != null && sheetList.size() != 0) {
            affairNo = sheetList.get(0).optString("affairNo");
        }
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        data.put("remarks", content);
        data.put("affairNo", affairNo);
        data.put("mark", isPassed);
        String sort = null;
        // processSort is that of the current user's first entry whose state is 0, and it is sent
        // as null if no such entry exists.
        for (int i = 0; i < sheetList.size(); i++) {
            JSONObject object = sheetList.get(i);
            if (SharedPrefereceHelper.getString("userAisinNum", "no").equals(object.optString("processValue"))
                    && object.optInt("processState") == 0) {// 拿到当前用户的排序号
                sort = object.optString("processSort");
                break;
            }
        }
        data.put("processSort", sort);
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest1(m_handler, "/app/formControl/JudgeTransaction.htk", data, "POST", "JSON", 10000);
    }

    private void toEditActivity() {
        // The whole details object goes as a string so the edit screen can prefill the form; a
        // RESULT_OK return reloads this screen.
        Intent intent = new Intent(this, DynamicTransactionActivity.class);
        intent.putExtra("isEdit", true);
        intent.putExtra("formName", "编辑界面");
        intent.putExtra("affairNo", affairNo);
        intent.putExtra("formNo", formNo);
        intent.putExtra("dataJson", dataJson.toString());
        startActivityForResult(intent, CODE_EDIT);
    }

    /**
     * 跳转到审批记录界面
     */
    private void toTransactionHistoryActivity() {
        // Opens the approval history for this affairNo.
        Intent intent = new Intent(this, TransactionHistoryActivity.class);
        intent.putExtra("affairNo", affairNo);
        startActivity(intent);
    }

    /**
     * Only one spinner is made at a time; it can be cancelled by the back key, and its dismiss
     * listener clears the field so the next call can create a new one.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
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

    /**
     * Dismissing also fires the dismiss listener, which clears the same field again.
     */
    private void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * The spinner is swapped for a horizontal bar; the blank number format hides the progress
     * count text.
     */
    private void showHorizontalProgressDialog() {
        // 销毁圆形的，显示水平的进度
        if (mDialog != null) {
            closeProgressDialog();
        }

        if (horizontalProgressDialog == null) {
            horizontalProgressDialog = new ProgressDialog(this);
            horizontalProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            horizontalProgressDialog.setMessage("正在下载 ，请等待...");
            horizontalProgressDialog.setIndeterminate(false);
            horizontalProgressDialog.setCancelable(true);
            horizontalProgressDialog.setCanceledOnTouchOutside(false);
            horizontalProgressDialog.setProgressNumberFormat(" ");
            horizontalProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                @Override
                public void onDismiss(DialogInterface dialog) {
                }
            });
            horizontalProgressDialog.show();
        }
    }

    private void closeHorizontalProgressDialog() {
        if (horizontalProgressDialog != null) {
            horizontalProgressDialog.dismiss();
            horizontalProgressDialog = null;
        }
    }

    /**
     * Returns the handler whose messages 100 to 103 drive the download progress dialog.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case CODE_EDIT:
                    getNetData();
                    break;
            }
        }
    }

    /**
     * @param type
     *            int 4:单行文本| 1:多行文本|3:日期|2:选择框 +5:图片, +6:附件 ；+7未知;+8材料 +9
     * @param object
     *            JSONObject
     * @return 高度（像素）
     */
    public int getHeightByTypeAndValue(int type, JSONObject object) {
        int height = 0;// 像素
        switch (type) {
            case 5:// 图片
                height = measureImageList(object);
                break;
            case 6:// 附件
                height = measureFileList(object);
                break;
            case 8:// 材料子集
                height = measureHeightByType8(object);
                break;
            default:
                height = measureText(object);
                break;
        }
        return height;
    }

    /**
     * Height is the measured header row plus one measured file row for each entry in fileArray.
     * With a header of 80 px, rows of 60 px and 3 files it gives 260 px; a missing array counts
     * only the header.
     */
    private int measureFileList(JSONObject object) {
        JSONArray array = object.optJSONArray("fileArray");
        View view = getLayoutInflater().inflate(R.layout.item_dynamicdetail_type6, null);
        TextView tv_fieldName = (TextView) view.findViewById(R.id.tv_fieldName);
        if (tv_fieldName != null) {
            tv_fieldName.setText(object.optString("fieidsName"));
        }
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        View view1 = getLayoutInflater().inflate(R.layout.find_imag, null);
        view1.measure(w, h);
        int itemHeight = view1.getMeasuredHeight();
        if (array != null) {
            height += array.length() * itemHeight;
        }
        return height;
    }

    /**
     * The API level mark fits the call to the grid's getVerticalSpacing, which needs API 16.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private int measureImageList(JSONObject object) {
        JSONArray array = object.optJSONArray("fileArray");
        View view = getLayoutInflater().inflate(R.layout.item_dynamicdetail_type5, null);
        TextView tv_fieldName = (TextView) view.findViewById(R.id.tv_fieldName);
        NoScrollGridView nso_picture_grid = (NoScrollGridView) view.findViewById(R.id.nso_picture_grid);
        if (tv_fieldName != null) {
            tv_fieldName.setText(object.optString("fieidsName"));
        }
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        int height = view.getMeasuredHeight();
        View view1 = getLayoutInflater().inflate(R.layout.item_pic_50, null);
        view1.measure(w, h);
        int itemHeight = view1.getMeasuredHeight();
        // Up to 5 images take one thumbnail row, more take two rows plus the grid's vertical
        // spacing. With a header of 80, rows of 150 and spacing of 10, 7 images give 80 + 300 + 10
        // = 390 px.
        if (array != null && array.length() > 5) {
            height += itemHeight * 2 + nso_picture_grid.getVerticalSpacing();
        } else {
            height += itemHeight;
        }
        return height;
    }

    private int measureText(JSONObject object) {
        View view = getLayoutInflater().inflate(R.layout.item_dynamic_detail_text, null);
        TextView tv_fieldName = (TextView) view.findViewById(R.id.tv_fieldName);
        TextView tv_fieldValue = (TextView) view.findViewById(R.id.tv_fieldValue);
        // The empty row is measured only once and cached in the two fields; later calls skip this
        // measure pass.
        if (measureViewWidth == 0) {
            int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            tv_fieldName.measure(w, h);
            tv_fieldValue.measure(w, h);
            view.measure(w, h);
            measureViewWidth = view.getMeasuredWidth();
            neasureViewHeight = view.getMeasuredHeight();
        }
        Rect rect = new Rect();
        String fieidsName = object.optString("fieidsName") + ":";
        tv_fieldName.getPaint().getTextBounds(fieidsName, 0, fieidsName.length(), rect);

        ViewGroup.MarginLayoutParams nameLayout = (ViewGroup.MarginLayoutParams) tv_fieldName.getLayoutParams();
        ViewGroup.MarginLayoutParams valueLayout = (ViewGroup.MarginLayoutParams) tv_fieldValue.getLayoutParams();

        // The room for the value is the display width minus both views' side margins and the pixel
        // width of the label with its colon.
        int tv_fieldValueMaxWidth = getWindowManager().getDefaultDisplay().getWidth() - nameLayout.leftMargin
                - nameLayout.rightMargin - valueLayout.leftMargin - valueLayout.rightMargin - rect.width();
        int height;
        // If the label alone uses up the width, the field counts as 0 px high.
        if (tv_fieldValueMaxWidth < 0) {
            height = 0;
        } else {
            int[] measure = TextMeasureTools.measureTextViewHeight(tv_fieldValue, object.optString("fieidsValue"),
                    tv_fieldValueMaxWidth, Integer.MAX_VALUE);
            // The value is measured at that width with no line limit, and the taller of the cached
            // row height and the second element of the result is used.
            height = neasureViewHeight > measure[1] ? neasureViewHeight : measure[1];
        }
        return height;
    }

    /**
     * Measures the type 8 header row, with its name and a colon, unconstrained; a header entry
     * carries no value text.
     */
    private int measureHeightByType8(JSONObject object) {
        View view = getLayoutInflater().inflate(R.layout.item_dynamicdetail_type8, null);
        TextView tv_fieldName = (TextView) view.findViewById(R.id.tv_fieldName);
        tv_fieldName.setText(object.optString("fieidsName") + ":");
        int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        view.measure(w, h);
        return view.getMeasuredHeight();
    }

    /**
     * Handles download messages on the main thread and does nothing once the activity behind the
     * weak reference has been collected.
     */
    class MyHandler extends Handler {
        WeakReference<Activity> mActivityReference;

        MyHandler(Activity activity) {
            mActivityReference = new WeakReference<Activity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {

            super.handleMessage(msg);
            final Activity activity = mActivityReference.get();
            if (activity != null) {
                switch (msg.what) {
                    // 100 swaps the spinner for a horizontal bar, and 101 sets the bar's progress
                    // from arg1.
                    case 100:// 开始下载
                        showHorizontalProgressDialog();
                        break;
                    case 101:// 更新下载进度
                        int progress = msg.arg1;
                        if (horizontalProgressDialog != null) {
                            horizontalProgressDialog.setProgress(progress);
                        }
                        break;
                    // 102 closes the bar and opens the file at the path carried in obj.
                    case 102:// 下载完毕
                        closeHorizontalProgressDialog();
                        String fileDownloadOkPath = msg.obj.toString();
                        OpenFileUtils.openFile(new File(fileDownloadOkPath), DynamicTransactionDetailActivity.this);
                        break;
                    // 103 deletes the file at the path in obj, closes the bar and shows a centred
                    // connection-error toast.
                    case 103:// 下载失败
                        String fileDownloadErrorPath = msg.obj.toString();
                        File file = new File(fileDownloadErrorPath);
                        file.delete();
                        closeHorizontalProgressDialog();
                        Toast t = Toast.makeText(DynamicTransactionDetailActivity.this, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
                        t.setGravity(Gravity.CENTER, 0, 0);
                        t.show();

                        break;
                }
            }
        }
    }
}
