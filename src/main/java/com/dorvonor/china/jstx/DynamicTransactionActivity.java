/*
 * Builds and submits a dynamic form whose fields come from JSON. For a new item it asks the server
 * for the field and process definitions; for an edit it parses the JSON passed in the intent. Both
 * paths flatten the data into datasList, where each row gets a KEY_SAVE value (sent on submit) and
 * a KEY_SHOW value (displayed), and then split the rows into pager pages of ITEM_NUM rows.
 * Fragments call the public picker methods with an on-page position, which is kept in
 * clickPosition so onActivityResult can write the chosen value back into the same row. Submitting
 * runs on a worker thread: it validates required rows, builds the fieids and process JSON plus
 * file upload beans, and uploads them, with MyHandler driving the progress dialogs.
 */
package com.dorvonor.china.jstx;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.bean.UploadParameterBean;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.jstx.activity.DynamicMattersFullImagePreview;
import com.dorvonor.china.jstx.activity.NBFragmentActivity1;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.SelectPicture;
import com.selnedor.afilechooser.FileChooserActivity2;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Listens for clicks on the retry image and the submit button. It also exposes picker methods that
 * use the current pager page and an on-page position to find the row in datasList.
 */
public class DynamicTransactionActivity extends NBFragmentActivity1 implements View.OnClickListener {

    /**
     * One fragment per page index, created lazily by the adapter. refreshCurrentFragment also
     * looks up the visible page's fragment here by the pager's current item.
     */
    private HashMap<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();
    /**
     * Edit-mode form data read from the "dataJson" extra. analyzeData reads its "fieids" and
     * "process" arrays. It stays null outside edit mode or when the extra does not parse.
     */
    private JSONObject dataJson;
    private String formNo;
    private String formName;
    /**
     * Flat row list: form fields first, in server order, then process rows tagged with fieidsType
     * 99. A row's index is page * ITEM_NUM + its position on the page.
     */
    private ArrayList<JSONObject> datasList = new ArrayList<JSONObject>();
    /**
     * On-page position of the row that opened the current picker, or -1 when no picker is open. It
     * must be set before the picker starts, and it is reset after every onActivityResult.
     */
    private int clickPosition = -1;
    private ViewPager mPager;
    /**
     * Request code for the system single-file chooser started by getFileFromSdcard.
     */
    private static final int CODE_GET_FILE_FROM_LOCAL = 99;
    /**
     * Request code for the multi-file chooser, whose result carries a "paths" list.
     */
    private static final int CODE_GET_MORE_FILE_FROM_LOCAL = 98;
    /**
     * Picture limit per row. showPhotoDialog subtracts the pictures already in the row to get
     * remainPicNum.
     */
    private int maxPicNum = 9;
    private ImageView iv_network_error;
    /**
     * Request code for the single-select person chooser. Its result is accepted only with result
     * code 20.
     */
    public static final int CODE_ZZJG_CRICLE = 100;
    /**
     * Request code for MoreMatterActivity, which returns the grouped child data and a group count.
     */
    public static final int CODE_MORE_MATTER = 101;
    /**
     * Request code for the department chooser. It also returns result code 20.
     */
    public static final int CODE_ZZJG_CRICLE_DEPART = 102;
    /**
     * Page count used by the adapter's getCount. countPageNum sets it from datasList's size.
     */
    private int pageNum = 0;
    private int remainPicNum = 9;
    /**
     * Reused buffer holding the photo paths handed to the full-screen preview.
     */
    private ArrayList<String> arrayList = new ArrayList<String>();
    private boolean isEdit = false;
    /**
     * Row key for the submitted value: ids for process rows, URLs or local paths for file rows,
     * grouped JSON text for type 8 rows, plain text for the other field types.
     */
    public static final String KEY_SAVE = "keySave";
    /**
     * Row key for the text the fragments display, for example person names or file names, or the
     * "N个title" summary for type 8 rows.
     */
    public static final String KEY_SHOW = "keyShow";
    /**
     * Identifier of the item being edited. It is sent unchanged by editData, while submitData
     * generates a fresh one.
     */
    private String affairNo;
    /**
     * Comma-joined ids gathered by addDeleteId. Only editData sends them, as "storageFileIds".
     */
    private String storageFileIds = "";
    /**
     * Receives progress messages from FileUploadUtil and from callers of getmHandler. It is
     * created with the activity, so it exists before any upload starts.
     */
    private Handler mHandler = new MyHandler(DynamicTransactionActivity.this);
    /**
     * Camera photo path delivered through mTXDCallBack. The camera result (request code 0) adds it
     * to Pictures.addrs.
     */
    private String path;
    /**
     * Records whether the last picture result came from the camera or the local gallery.
     */
    private String imageFrom;
    private SelectPicture mSelectPicture;
    private SelectPicture.TXDCallBack mTXDCallBack;
    private Button btn_file;
    /**
     * Spinner shown while loading. It is null whenever no spinner is visible, and
     * showProgressDialog relies on that to avoid stacking dialogs.
     */
    private ProgressDialog mDialog;
    //每页显示999条数据
    public static final int ITEM_NUM = 999;
    /**
     * Horizontal progress dialog for uploads and downloads. MyHandler updates it, and it is null
     * when hidden.
     */
    private ProgressDialog horizontalProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dynamic_transaction);
        initData();
        initView();
        // In edit mode the data is already local, so the pager is built at once. A new form
        // instead waits for parseResponse.
        if (isEdit) {
            isLoadingSuccess(true);
            analyzeData();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismisses the spinner before the window goes away and empties the shared Pictures cache
        // so no paths carry over to the next screen.
        closeProgressDialog();
        Pictures.clearCache();
        super.onDestroy();
    }

    /**
     * Reads the mode flag and form identity from the intent. If "dataJson" fails to parse, the
     * error is only logged and dataJson stays null.
     */
    private void initData() {
        isEdit = getIntent().getBooleanExtra("isEdit", false);
        formNo = getIntent().getStringExtra("formNo");
        formName = getIntent().getStringExtra("formName");
        if (isEdit) {
            try {
                dataJson = new JSONObject(getIntent().getStringExtra("dataJson"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            affairNo = getIntent().getStringExtra("affairNo");
        } else {
            // A new form has no local data, so the definitions are fetched from the server.
            getNetData();
        }

    }

    /**
     * Appends an id to storageFileIds with a comma separator. For example, "" plus "12" gives
     * "12", and adding "34" then gives "12,34".
     */
    public void addDeleteId(String id) {
        StringBuffer buffer = new StringBuffer(storageFileIds);
        if (!TextUtils.isEmpty(buffer)) {
            buffer.append(",");
        }
        buffer.append(id);
        storageFileIds = buffer.toString();
    }

    /**
     * Rebuilds datasList from edit-mode data. Both the "fieids" and "process" arrays must be
     * present, because their lengths are read without null checks.
     */
    private void analyzeData() {
        datasList.clear();
        JSONArray fieidsJson = dataJson.optJSONArray("fieids");
        JSONArray processJson = dataJson.optJSONArray("process");
        // fieidsSort of the previous entry, starting at -1. Consecutive file entries with the same
        // sort are merged into one row.
        int sort = -1;
        for (int i = 0; i < fieidsJson.length(); i++) {
            JSONObject object = fieidsJson.optJSONObject(i);
            int type = object.optInt("fieidsType");
            int itemSort = object.optInt("fieidsSort");
            // Plain value types copy fieidsValue into both keys, so the row shows and resends its
            // stored value.
            if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4 || type == 7
                    || type == 9 || type == 10 || type == 11 || type == 12 || type == 13
                    || type == 14 || type == 15 || type == 16) {
                try {
                    object.put(KEY_SAVE, object.optString("fieidsValue"));
                    object.put(KEY_SHOW, object.optString("fieidsValue"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                datasList.add(object);
            } else if (type == 5 || type == 6) {
                // An entry with the same sort as the one before is merged into the last row. For
                // example, files with ids a and b, named x.jpg and y.jpg, become save "URLa,URLb"
                // and show "x.jpg,y.jpg".
                if (itemSort == sort) {
                    JSONObject fileObject = datasList.get(datasList.size() - 1);
                    StringBuffer buffer = new StringBuffer(fileObject.optString(KEY_SAVE));
                    if (!TextUtils.isEmpty(buffer)) {
                        buffer.append(",");
                    }
                    buffer.append(getUrlById(object.optString("storageFileId")));
                    StringBuffer showBuffer = new StringBuffer(fileObject.optString(KEY_SHOW));
                    if (!TextUtils.isEmpty(showBuffer)) {
                        showBuffer.append(",");
                    }
                    showBuffer.append(object.optString("storageFileName"));
                    try {
                        fileObject.put(KEY_SAVE, buffer.toString());
                        fileObject.put(KEY_SHOW, showBuffer.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // The first file of a field starts a new row. Its saved value is a
                        // download URL, which editData later recognises by its "http" prefix and
                        // does not re-upload.
                        object.put(KEY_SAVE, getUrlById(object.optString("storageFileId")));
                        object.put(KEY_SHOW, object.optString("storageFileName"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    datasList.add(object);
                }
            } else if (type == 8) {
                JSONArray matterArray = object.optJSONArray("childList");
                if (matterArray != null) {
                    int matterPosition = 0;
                    int num = 0;
                    JSONArray groupArray = new JSONArray();
                    JSONArray childArray = new JSONArray();
                    for (int j = 0; j < matterArray.length(); j++) {
                        JSONObject matterObject = matterArray.optJSONObject(j);
                        try {
                            matterObject.put(KEY_SAVE, matterObject.optString("fieidsValue"));
                            matterObject.put(KEY_SHOW, matterObject.optString("fieidsValue"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Trace for identifications 1, 1, 2. At j=0, num becomes 1 and the child
                        // list is [c0]. At j=1 it is [c0,c1]. At j=2 the id differs, so num
                        // becomes 2, the group list gets [c0,c1], and a new list starts with [c2].
                        // At the last index that list is added too, giving [[c0,c1],[c2]] with num
                        // 2.
                        if (j == 0) {
                            num++;
                            matterPosition = matterObject.optInt("identification");
                        }
                        if (matterPosition != matterObject.optInt("identification")) {
                            num++;
                            groupArray.put(childArray);
                            childArray = new JSONArray();
                            childArray.put(matterObject);
                        } else {
                            childArray.put(matterObject);
                        }
                        if (j == matterArray.length() - 1) {
                            groupArray.put(childArray);
                        }
                        matterPosition = matterObject.optInt("identification");
                    }
                    // Builds a blank template of one group from a reparsed copy. Blanking its
                    // values therefore does not touch the objects already stored in groupArray.
                    JSONArray initItemArray = getInitItemArray(matterArray.toString(),
                            object.optInt("fieidsArray"));
                    try {
                        object.put("childList", initItemArray);
                        // Shows the group count with the field name. KEY_SAVE holds the grouped
                        // children as JSON text, which MoreMatterActivity and the submit methods
                        // read back.
                        object.put(KEY_SHOW, DynamicTransactionActivity.getMatterNumString(num, object.optString("fieidsName")));
                        object.put(KEY_SAVE, groupArray.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    datasList.add(object);
                }
            }
            // Updated for every entry, including skipped types, so merging only happens between
            // entries that are next to each other.
            sort = itemSort;
        }
        // Process rows are tagged 99. They save processValue (the chosen ids) and show
        // storageProcessReserve (the display names).
        for (int i = 0; i < processJson.length(); i++) {
            JSONObject itemObject = processJson.optJSONObject(i);
            try {
                itemObject.put("fieidsType", 99);
                itemObject.put(KEY_SAVE, itemObject.optString("processValue"));
                itemObject.put(KEY_SHOW, itemObject.optString("storageProcessReserve"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            datasList.add(itemObject);
        }
        // Builds the pager only after every row has been added, because the page count comes from
        // the list size.
        initViewPager();
    }

    /**
     * Returns the first length / groupNum children with their values blanked, which is one group.
     * For example, 6 children with groupNum 3 give the first 2. A groupNum of 0 throws
     * ArithmeticException, and a parse failure returns null.
     */
    private JSONArray getInitItemArray(String array, int groupNum) {
        JSONArray result;
        try {
            JSONArray jsonArray = new JSONArray(array);
            result = new JSONArray();
            int num = jsonArray.length() / groupNum;
            for (int i = 0; i < num; i++) {
                JSONObject object = jsonArray.optJSONObject(i);
                object.remove("fieidsValue");
                object.put("fieidsValue", "");
                object.put(KEY_SAVE, "");
                object.put(KEY_SHOW, "");
                result.put(object);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Download URL for a stored file: the id appended to the download base constant.
     */
    private String getUrlById(String id) {
        return NetConstants.DYNAMIC_IMG_DOWNLOAD + id;
    }

    /**
     * Posts formNo to the field-definition endpoint and shows the spinner. parseResponse or
     * netErrorOperation below closes the spinner and handles the outcome.
     */
    private void getNetData() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("formNo", formNo);
        NBRequest1 m_Request = new NBRequest1();
        m_Request.sendRequest1(m_handler,"/app/formControl/getFormFieIds.htk", data, "POST", "JSON", 5000000);
        showProgressDialog();
    }

    /**
     * Uses a default title when formName is empty. The shared button is turned into the submit
     * button, and the picture-dialog callback just stores the camera output path.
     */
    private void initView() {
        TextView tv_client = (TextView) findViewById(R.id.client);
        if (!Tool.isEmpty(formName)) {
            tv_client.setText(formName);
        } else {
            tv_client.setText("新建事项");
        }
        btn_file = (Button) findViewById(R.id.btn_file);
        mPager = (ViewPager) findViewById(R.id.pager);
        iv_network_error = (ImageView) findViewById(R.id.iv_network_error);

        btn_file.setVisibility(View.VISIBLE);
        btn_file.setText("提交");
        mTXDCallBack = new SelectPicture.TXDCallBack() {

            @Override
            public void callBack(String picturePath) {
                path = picturePath;
            }

        };

        iv_network_error.setOnClickListener(this);
        btn_file.setOnClickListener(this);
    }

    /**
     * Builds the pager. pageNum is computed first so getCount is correct when the adapter is
     * attached.
     */
    private void initViewPager() {
        countPageNum();
        FragmentManager fm = getSupportFragmentManager();
        FragmentPagerAdapter mdAdapter = new FragmentPagerAdapter(fm) {
            @Override
            public int getCount() {
                return pageNum;
            }

            @Override
            public Fragment getItem(int position) {
                // Fragments are cached, so each page is sliced only once. The slice holds the same
                // JSONObject instances as datasList, which is why writing to a row and calling
                // refresh() updates the page.
                Fragment fragment = fragmentMap.get(position);
                if (fragment == null) {
                    // Each page takes the range [position*ITEM_NUM, min((position+1)*ITEM_NUM,
                    // size)). For example, with 1200 rows, page 0 gets 0..998 and page 1 gets
                    // 999..1199.
                    int max = (position + 1) * ITEM_NUM;
                    if (max > datasList.size()) {
                        max = datasList.size();
                    }
                    ArrayList<JSONObject> objs = new ArrayList<JSONObject>();
                    for (int i = position * ITEM_NUM; i < max; i++) {
                        objs.add(datasList.get(i));
                    }
                    fragment = new TransactionFragment(objs, position);
                    fragmentMap.put(position, fragment);
                }
                return fragment;
            }
        };
        mPager.setAdapter(mdAdapter);
        // Keeps every other page alive, so cached fragments stay attached when the user swipes.
        // ViewPager treats a limit below 1 as 1.
        mPager.setOffscreenPageLimit(pageNum - 1);
        isLoadingSuccess(true);
        mdAdapter.notifyDataSetChanged();
    }

    /**
     * Page count is the ceiling of size / ITEM_NUM. For example, 999 rows give 1 page, 1000 rows
     * give 2, and an empty list gives 0.
     */
    private void countPageNum() {
        int dataSize = datasList.size();
        if (dataSize == 0) {
            pageNum = 0;
        } else {
            pageNum = (int) Math.ceil(dataSize / (double) ITEM_NUM);
        }
    }

    /**
     * Joins the non-empty KEY_SAVE ids of every process row except the clicked one. For example,
     * process saves "7", "" and "8,9" with the third row clicked give "7". The chooser receives
     * this as "organizationalID".
     */
    public String getApprovalAllID(int pos) {
        int position = getPageCurrentNum() * ITEM_NUM + pos;
        int count = datasList.size();
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < count; i++) {
            if (position != i) {
                JSONObject data = datasList.get(i);
                if (data.optInt("fieidsType") == 99) {
                    String personIDs = data.optString(KEY_SAVE);
                    if (!TextUtils.isEmpty(personIDs)) {
                        if (!TextUtils.isEmpty(buffer.toString())) {
                            buffer.append(",");
                        }
                        buffer.append(personIDs);
                    }
                }
            }
        }
        return buffer.toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every branch writes into the row at getClickItemPosition(). That position depends on
        // clickPosition, which the picker method set before starting the request.
        super.onActivityResult(requestCode, resultCode, data);
        // 20 is the result code of the chooser screens. A department
        // choice stores the name in both KEY_SAVE and KEY_SHOW.
        if (CODE_ZZJG_CRICLE_DEPART == requestCode && resultCode == 20) {
            int position = data.getExtras().getInt("customPosition");
            String id = data.getExtras().getString("id", "");
            String peronalName = data.getExtras().getString("name", "");
            // The chooser's "customPosition" extra is read but not used. The row is found through
            // clickPosition and the current page instead.
            JSONObject dataJson = datasList.get(getClickItemPosition());
            try {
                dataJson.put(KEY_SAVE, peronalName);
                dataJson.put(KEY_SHOW, peronalName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (requestCode == CODE_ZZJG_CRICLE && resultCode == 20) {
            int position = data.getExtras().getInt("customPosition");
            String peronalId = data.getExtras().getString("id", "");
            String peronalName = data.getExtras().getString("name", "");
            JSONObject dataJson = datasList.get(getClickItemPosition());
            int type = dataJson.optInt("fieidsType");
            // A type 12 row stores the name in both keys. A process row (99) stores the id for
            // submission and the name for display. Other types are left unchanged.
            if (type == 12) {
                try {
                    dataJson.put(KEY_SAVE, peronalName);
                    dataJson.put(KEY_SHOW, peronalName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type == 99) {
                try {
                    dataJson.put(KEY_SAVE, peronalId);
                    dataJson.put(KEY_SHOW, peronalName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CODE_GET_FILE_FROM_LOCAL && resultCode == RESULT_OK) {
            if (data != null && data.getData() != null) {
                Uri uri = data.getData();
                String filePath = null;
                // From API 19 the URI is resolved with FileUtils.getPath. Older versions look the
                // path up from the content URI.
                if (Build.VERSION.SDK_INT >= 19) {
                    filePath = FileUtils.getPath(DynamicTransactionActivity.this, uri);
                } else {
                    filePath = FileUtils.getFilePathFromContentUri(DynamicTransactionActivity.this,uri);
                }
                // If the path cannot be resolved, the row is left unchanged.
                if (filePath != null) {
                    JSONObject object = datasList.get(getClickItemPosition());
                    // Appends the full path to both keys with a comma separator. Submit splits
                    // these lists on commas and uploads each path.
                    StringBuffer buffer = new StringBuffer(object.optString(KEY_SAVE));
                    if (!TextUtils.isEmpty(buffer)) {
                        buffer.append(",");
                    }
                    buffer.append(filePath);
                    StringBuffer showBuffer = new StringBuffer(object.optString(KEY_SHOW));
                    if (!TextUtils.isEmpty(showBuffer)) {
                        showBuffer.append(",");
                    }
                    showBuffer.append(filePath);
                    try {
                        object.put(KEY_SAVE, buffer.toString());
                        object.put(KEY_SHOW, showBuffer.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == CODE_GET_MORE_FILE_FROM_LOCAL
                && resultCode == RESULT_OK) {
            if (data != null) {
                JSONObject object = datasList.get(getClickItemPosition());
                StringBuffer buffer = new StringBuffer(object.optString(KEY_SAVE));
                StringBuffer showBuffer = new StringBuffer(object.optString(KEY_SHOW));
                // The chooser returns the selected files as an ArrayList<File> in the "paths"
                // extra. Each absolute path is appended to both keys in order.
                ArrayList<File> files = (ArrayList<File>) data.getSerializableExtra("paths");
                for (int i = 0; i < files.size(); i++) {
                    String filePath = files.get(i).getAbsolutePath();
                    if (!TextUtils.isEmpty(buffer)) {
                        buffer.append(",");
                    }
                    buffer.append(filePath);
                    if (!TextUtils.isEmpty(showBuffer)) {
                        showBuffer.append(",");
                    }
                    showBuffer.append(filePath);
                }
                try {
                    object.put(KEY_SAVE, buffer.toString());
                    object.put(KEY_SHOW, showBuffer.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == 0 && resultCode == RESULT_OK) {
            SharedPrefereceHelper.putString("IsFour", "false");
            imageFrom = "camera";
            if (SelectPicture.localservice != null) {
                stopService(SelectPicture.localservice);
            }
            Pictures.addrs.add(path);
            getSaveImagePath();
        } else if (requestCode == 1 && resultCode == RESULT_OK) {
            SharedPrefereceHelper.putString("IsFour", "false");
            imageFrom = "local";
            if (SelectPicture.localservice != null) {
                stopService(SelectPicture.localservice);
            }
            getSaveImagePath();
        } else if (requestCode == CODE_MORE_MATTER && resultCode == RESULT_OK) {
            JSONObject dataJson = datasList.get(getClickItemPosition());
            int num = data.getIntExtra("num", 0);
            try {
                dataJson.put(KEY_SAVE, data.getStringExtra("data"));
                dataJson.put(KEY_SHOW, DynamicTransactionActivity.getMatterNumString(num,
                        dataJson.optString("fieidsName")));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Redraws the visible page from the changed row, then clears the click so a later result
        // cannot land on a stale row.
        refreshCurrentFragment();
        clickPosition = -1;
    }

    /**
     * Formats a count before a title; for example, 3 and "Item" give "3个Item".
     */
    public static final String getMatterNumString(int num, String title) {
        return String.format("%d个%s", num, title);
    }

    /**
     * Looks up the visible page's fragment by the pager's current index. It is null if that page
     * has not been created.
     */
    private Fragment getPageCurrentFragment() {
        return fragmentMap.get(mPager.getCurrentItem());
    }

    private void refreshCurrentFragment() {
        Fragment fragment = getPageCurrentFragment();
        if (fragment instanceof TransactionFragment) {
            ((TransactionFragment) fragment).refresh();
        }
    }

    private int getPageCurrentNum() {
        return mPager.getCurrentItem();
    }

    /**
     * Integer division by the page size. For example, row 1500 is on page 1.
     */
    private int getPageNumByPosition(int position) {
        return position / ITEM_NUM;
    }

    /**
     * Turns the on-page click into a datasList index. For example, page 1 with clickPosition 5
     * gives 1004. clickPosition must have been set by a picker method first.
     */
    private int getClickItemPosition() {
        return getPageCurrentNum() * ITEM_NUM + clickPosition;
    }

    /**
     * Appends each path in Pictures.addrs to both keys of the clicked row, then empties the cache
     * so the next pick starts fresh. The cache is cleared only if both puts succeed.
     */
    private void getSaveImagePath() {
        JSONObject jsonObject = datasList.get(getClickItemPosition());
        StringBuilder stringBuilder = new StringBuilder(jsonObject.optString(KEY_SHOW));
        StringBuilder saveBuilder = new StringBuilder(jsonObject.optString(KEY_SAVE));
        for (int i = 0; i < Pictures.addrs.size(); i++) {
            if (!Tool.isEmpty(stringBuilder.toString())) {
                stringBuilder.append(",");
            }
            stringBuilder.append(Pictures.addrs.get(i));

            if (!Tool.isEmpty(saveBuilder.toString())) {
                saveBuilder.append(",");
            }
            saveBuilder.append(Pictures.addrs.get(i));
        }
        try {
            jsonObject.put(KEY_SAVE, saveBuilder.toString());
            jsonObject.put(KEY_SHOW, stringBuilder.toString());
            Pictures.clearCache();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the spinner and shows the retry image. Tapping that image calls getNetData again.
     */
    @Override
    protected void netErrorOperation() {
        super.netErrorOperation();
        closeProgressDialog();
        isLoadingSuccess(false);
    }

    /**
     * A null body means no usable response. A body without "success" true shows the parse-error
     * toast. Otherwise datasList is rebuilt from the server data.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        closeProgressDialog();
        JSONObject object = request.getJSONObject();
        if (object == null) {
            isLoadingSuccess(false);
            showToast(R.string.networkUnavailable);
        } else if (object != null && object.optBoolean("success")) {
            JSONObject dataJson = object.optJSONObject("data");
            JSONArray dynamicArray = dataJson.optJSONArray("fieids");
            JSONArray sheetArray = dataJson.optJSONArray("process");
            if (datasList == null) {
                datasList = new ArrayList<JSONObject>();
            } else {
                datasList.clear();
            }
            if (dynamicArray != null) {
                for (int i = 0; i < dynamicArray.length(); i++) {
                    JSONObject itemObject = dynamicArray.optJSONObject(i);
                    int type = itemObject.optInt("fieidsType");
                    //事项类型大于16时为不支持版本
                    if (type > 16) {
                        isLoadingSuccess(false);
                        ToastUtils.showToast(DynamicTransactionActivity.this, "本版本不支持该表单,请升级到最新版本再使用.");
                        return;
                    }
                    // Types 9, 10, 13 and 14 are prefilled from stored profile values: realname,
                    // "coName-deptName", username and userDuty. A missing value becomes "".
                    if (type == 9) {
                        try {
                            String value = SharedPrefereceHelper.getString("realname", "");
                            itemObject.put(KEY_SAVE, value);
                            itemObject.put(KEY_SHOW, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 10) {
                        try {
                            String coName = SharedPrefereceHelper.getString("coName", "");
                            String deptName = SharedPrefereceHelper.getString("deptName", "");
                            String value = String.format("%s-%s", coName, deptName);
                            itemObject.put(KEY_SAVE, value);
                            itemObject.put(KEY_SHOW, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 13) {
                        try {
                            String value = SharedPrefereceHelper.getString("username", "");
                            itemObject.put(KEY_SAVE, value);
                            itemObject.put(KEY_SHOW, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 14) {
                        try {
                            String value = SharedPrefereceHelper.getString("userDuty", "");
                            itemObject.put(KEY_SAVE, value);
                            itemObject.put(KEY_SHOW, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 15) {
                        // Types 15 and 16 default to today at 08:00 and 18:00 respectively,
                        // formatted as "yyyy-MM-dd HH:mm".
                        try {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, 8);
                            calendar.set(Calendar.MINUTE, 0);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String value = format.format(calendar.getTime());
                            itemObject.put(KEY_SAVE, value);
                            itemObject.put(KEY_SHOW, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else if (type == 16) {
                        try {
                            Calendar calendar = Calendar.getInstance();
                            calendar.set(Calendar.HOUR_OF_DAY, 18);
                            calendar.set(Calendar.MINUTE, 0);
                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                            String value = format.format(calendar.getTime());
                            itemObject.put(KEY_SAVE, value);
                            itemObject.put(KEY_SHOW, value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // Only rows whose fieidsHidden is "0" are shown and submitted. A missing flag
                    // reads as "", so that row is dropped too.
                    if ("0".equals(itemObject.optString("fieidsHidden"))) {
                        datasList.add(itemObject);
                    }
                }
            }
            // Every process row is kept and tagged 99. Unlike in edit mode, their keys start
            // unset, so isAllRequiredFieids blocks submission until a person is chosen.
            if (sheetArray != null) {
                for (int i = 0; i < sheetArray.length(); i++) {
                    JSONObject itemObject = sheetArray.optJSONObject(i);
                    try {
                        itemObject.put("fieidsType", 99);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    datasList.add(itemObject);
                }
            }
            initViewPager();
        } else {
            isLoadingSuccess(false);
            showToast("数据解析出错,请联系管理员");
        }
    }

    /**
     * Shows either the pager or the retry image, never both.
     */
    private void isLoadingSuccess(boolean isSuccess) {
        iv_network_error.setVisibility(isSuccess ? View.GONE : View.VISIBLE);
        mPager.setVisibility(!isSuccess ? View.GONE : View.VISIBLE);
    }

    /**
     * Submission runs off the UI thread because FileUploadUtil.uploadFileGetInfo returns the
     * server reply directly. The button stays disabled until the finally block re-enables it,
     * which happens on every exit path, including the early return.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_network_error:
                getNetData();
                break;
            case R.id.btn_file:
                btn_file.setEnabled(false);
                new Thread() {
                    public void run() {
                        super.run();
                        try {
                            if (isEdit) {
                                editData();
                            } else {
                                submitData();
                            }
                            if (true) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //关闭滚轮
                                        closeProgressDialog();
                                        //关闭进度条
                                        closeHorizontalProgressDialog();
                                    }
                                });
                                return;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } finally {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btn_file.setEnabled(true);
                                }
                            });
                        }
                    }
                }.start();
                break;
            default:
                break;
        }
    }

    /**
     * Sends changes to an existing item, but only if every required row has a value. A KEY_SAVE
     * that is not valid JSON text in a type 8 row throws, and onClick's handler catches it.
     */
    private void editData() throws JSONException {
        if (isAllRequiredFieids()) {
            Map<String, String> map = new HashMap<String, String>();
            ArrayList<UploadParameterBean> beans = new ArrayList<UploadParameterBean>();
            JSONArray process = new JSONArray();
            JSONArray fieids = new JSONArray();
            for (int i = 0; i < datasList.size(); i++) {
                JSONObject json = datasList.get(i);
                int type = json.optInt("fieidsType");
                if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4
                        || type == 7 || type == 9 || type == 10 || type == 11 || type == 12
                        || type == 13 || type == 14 || type == 15 || type == 16) {
                    // Plain fields identify themselves by storageFieidsId and send only type, sort
                    // and the saved value.
                    JSONObject object = new JSONObject();
                    object.put("fieidsType", json.optString("fieidsType"));
                    object.put("fieidsSort", json.optString("fieidsSort"));
                    object.put("storageFieidsId", json.optString("storageFieidsId"));
                    object.put("fieidsValue", json.optString(KEY_SAVE));
                    fieids.put(object);
                } else if (type == 5 || type == 6) {
                    String saveString = json.optString(KEY_SAVE);
                    if (!TextUtils.isEmpty(saveString)) {
                        String[] saves = saveString.split(",");
                        for (int j = 0; j < saves.length; j++) {
                            String save = saves[j];
                            // Only local paths are uploaded. Entries starting with "http" are
                            // files that are already stored; they came from getUrlById in
                            // analyzeData.
                            if (!save.startsWith("http")) {
                                JSONObject object = new JSONObject();
                                object.put("fieidsNo", json.optString("fieidsNo"));
                                object.put("fieidsName", json.optString("fieidsName"));
                                object.put("fieidsSort", json.optString("fieidsSort"));
                                object.put("requiredFieids", json.optString("requiredFieids"));
                                // The upload name is the text after the last separator. For
                                // example, "/sdcard/a/b.pdf" gives "b.pdf".
                                object.put("uploadFileName", save.substring(save.lastIndexOf(File.separator) + 1));
                                UploadParameterBean bean = new UploadParameterBean();
                                bean.setFilePath(save);
                                bean.setFileType(type == 5 ? "filePic" : "file");
                                bean.setParameterJson(object);
                                beans.add(bean);
                            }
                        }
                    }
                } else if (type == 8) {
                    // Each group's children are reduced to fieidsNo, childNo and value.
                    // fieidsArray is the group count, for example "2" for two groups. With no
                    // groups, the value is "" and fieidsArray is "1".
                    JSONObject object = new JSONObject();
                    object.put("fieidsNo", json.optString("fieidsNo"));
                    object.put("fieidsType", json.optString("fieidsType"));
                    object.put("storageFieidsId", json.optString("storageFieidsId"));
                    String value = json.optString(KEY_SAVE);
                    JSONArray array = null;
                    if (!TextUtils.isEmpty(value)) {
                        array = new JSONArray(json.optString(KEY_SAVE));
                    }
                    JSONArray saveArray = null;
                    if (array != null && array.length() > 0) {
                        saveArray = new JSONArray();
                        for (int j = 0; j < array.length(); j++) {
                            JSONArray itemArray = array.optJSONArray(j);
                            JSONArray itemSaveArray = new JSONArray();
                            for (int k = 0; k < itemArray.length(); k++) {
                                JSONObject itemObject = itemArray.optJSONObject(k);
                                JSONObject itemSaveObject = new JSONObject();
                                itemSaveObject.put("fieidsNo", itemObject.optString("fieidsNo"));
                                itemSaveObject.put("childNo", itemObject.optString("childNo"));
                                itemSaveObject.put("fieidsValue", itemObject.optString(KEY_SAVE));
                                itemSaveArray.put(itemSaveObject);
                            }
                            saveArray.put(itemSaveArray);
                        }
                    }
                    if (saveArray != null) {
                        object.put("fieidsArray", "" + array.length());
                        object.put("fieidsValue", saveArray.toString());
                    } else {
                        object.put("fieidsValue", "");
                        object.put("fieidsArray", "1");
                    }
                    fieids.put(object);
                } else if (type == 99) {
                    // Process rows send the chosen ids as processValue and the display names as
                    // storageProcessReserve.
                    JSONObject object = new JSONObject();
                    object.put("processSort", json.optString("processSort"));
                    object.put("storageProcessId", json.optString("storageProcessId"));
                    object.put("processValue", json.optString(KEY_SAVE));
                    object.put("storageProcessReserve", json.optString(KEY_SHOW));
                    process.put(object);
                }
            }
            map.put("fieids", fieids.toString());
            map.put("process", process.toString());
            map.put("affairNo", affairNo);
            // The caller's identity comes from stored preferences. Missing values are sent as "".
            map.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
            map.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
            map.put("formNo", formNo);
            map.put("storageFileIds", storageFileIds);
            // This call blocks until the upload finishes. Progress messages 1000 to 1002 reach
            // mHandler along the way.
            String result = FileUploadUtil.uploadFileGetInfo(NetConstants.UPDATA_SHEET, map, beans, mHandler);
            // An empty reply means a network failure, and an unparsable reply shows the
            // parse-error toast. On success the dialogs are closed, RESULT_OK is set and the
            // screen finishes; otherwise the server's "msg" is shown.
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    showToastOnMainThread("数据解析出错,请联系管理员");
                    return;
                }
                if (object == null) {
                    showToastOnMainThread("数据解析出错,请联系管理员");
                } else {
                    if (object.optBoolean("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭滚轮
                                closeProgressDialog();
                                //关闭进度条
                                closeHorizontalProgressDialog();
                            }
                        });
                        showToastOnMainThread("修改成功");
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        showToastOnMainThread(object.optString("msg"));
                    }
                }
            } else {
                showToastOnMainThread("网络出现异常,请检查网络");
            }
        }
    }

    /**
     * Scans the rows in order and stops at the first missing value. A field counts only if
     * requiredFieids is 1, but every process row is required. Its toast and page switch are posted
     * to the UI thread, because this runs on the submit worker.
     */
    private boolean isAllRequiredFieids() {
        for (int i = 0; i < datasList.size(); i++) {
            JSONObject data = datasList.get(i);
            if (data.optInt("fieidsType") != 99) {
                if (data.optInt("requiredFieids") == 1) {
                    if (TextUtils.isEmpty(data.optString(KEY_SAVE))) {
                        showToastOnMainThread(data.optString("fieidsName") + "不能为空");
                        transferViewPagerByReckon(i);
                        return false;
                    }
                }
            } else {
                if (TextUtils.isEmpty(data.optString(KEY_SAVE))) {
                    showToastOnMainThread(data.optString("processName") + "不能为空");
                    transferViewPagerByReckon(i);
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Switches to the page that holds the row, but only when it is a different page that exists.
     * The pager must be changed on the UI thread.
     */
    private void transferViewPagerByReckon(final int position) {
        final int desNum = getPageNumByPosition(position);
        if (desNum != getPageCurrentNum() && desNum < pageNum) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mPager.setCurrentItem(desNum);
                }
            });
        }
    }

    /**
     * Creates a new item. Compared with editData, it sends field names, required flags and
     * fieidsArray instead of storage ids, uploads every file entry, and reports success by
     * broadcast.
     */
    private void submitData() throws JSONException {
        if (isAllRequiredFieids()) {
            Map<String, String> map = new HashMap<String, String>();
            ArrayList<UploadParameterBean> beans = new ArrayList<UploadParameterBean>();
            JSONArray process = new JSONArray();
            JSONArray fieids = new JSONArray();
            for (int i = 0; i < datasList.size(); i++) {
                JSONObject json = datasList.get(i);
                int type = json.optInt("fieidsType");
                if (type == 0 || type == 1 || type == 2 || type == 3 || type == 4
                        || type == 7 || type == 9 || type == 10 || type == 11 || type == 12
                        || type == 13 || type == 14 || type == 15 || type == 16) {
                    JSONObject object = new JSONObject();
                    object.put("fieidsNo", json.optString("fieidsNo"));
                    object.put("fieidsName", json.optString("fieidsName"));
                    object.put("fieidsType", json.optString("fieidsType"));
                    object.put("fieidsSort", json.optString("fieidsSort"));
                    object.put("requiredFieids", json.optString("requiredFieids"));
                    object.put("fieidsArray", json.optString("fieidsArray"));
                    object.put("fieidsValue", json.optString(KEY_SAVE));
                    fieids.put(object);
                } else if (type == 5 || type == 6) {
                    String saveString = json.optString(KEY_SAVE);
                    if (!TextUtils.isEmpty(saveString)) {
                        String[] saves = saveString.split(",");
                        for (int j = 0; j < saves.length; j++) {
                            String save = saves[j];
                            JSONObject object = new JSONObject();
                            object.put("fieidsNo", json.optString("fieidsNo"));
                            object.put("fieidsName", json.optString("fieidsName"));
                            object.put("requiredFieids", json.optString("requiredFieids"));
                            object.put("fieidsSort", json.optString("fieidsSort"));
                            object.put("uploadFileName", save.substring(save.lastIndexOf(File.separator) + 1));
                            UploadParameterBean bean = new UploadParameterBean();
                            bean.setFilePath(save);
                            bean.setFileType(type == 5 ? "filePic" : "file");
                            bean.setParameterJson(object);
                            beans.add(bean);
                        }
                    }
                } else if (type == 8) {
                    JSONObject object = new JSONObject();
                    object.put("fieidsNo", json.optString("fieidsNo"));
                    object.put("fieidsName", json.optString("fieidsName"));
                    object.put("fieidsType", json.optString("fieidsType"));
                    object.put("fieidsSort", json.optString("fieidsSort"));
                    object.put("requiredFieids", json.optString("requiredFieids"));
                    String value = json.optString(KEY_SAVE);
                    JSONArray array = null;
                    if (!TextUtils.isEmpty(value)) {
                        array = new JSONArray(json.optString(KEY_SAVE));
                    }
                    JSONArray saveArray = null;
                    if (array != null && array.length() > 0) {
                        saveArray = new JSONArray();
                        // Set to the group count before the loop. The empty case below overwrites
                        // it with "1".
                        object.put("fieidsArray", "" + array.length());
                        for (int j = 0; j < array.length(); j++) {
                            JSONArray itemArray = array.optJSONArray(j);
                            JSONArray itemSaveArray = new JSONArray();
                            for (int k = 0; k < itemArray.length(); k++) {
                                JSONObject itemObject = itemArray.optJSONObject(k);
                                JSONObject itemSaveObject = new JSONObject();
                                itemSaveObject.put("fieidsNo", itemObject.optString("fieidsNo"));
                                itemSaveObject.put("childNo", itemObject.optString("childNo"));
                                itemSaveObject.put("fieidsValue", itemObject.optString(KEY_SAVE));
                                itemSaveArray.put(itemSaveObject);
                            }
                            saveArray.put(itemSaveArray);
                        }
                    }
                    if (saveArray != null) {
                        object.put("fieidsValue", saveArray.toString());
                    } else {
                        object.put("fieidsValue", "");
                        object.put("fieidsArray", "1");
                    }
                    fieids.put(object);
                } else if (type == 99) {
                    JSONObject object = new JSONObject();
                    // New process rows are identified by processNo, name, type and sort rather
                    // than by a storage id.
                    object.put("processNo", json.optString("processNo"));
                    object.put("processName", json.optString("processName"));
                    object.put("processType", json.optString("processType"));
                    object.put("processSort", json.optString("processSort"));
                    object.put("processValue", json.optString(KEY_SAVE));
                    object.put("storageProcessReserve", json.optString(KEY_SHOW));
                    process.put(object);
                }
            }
            // A new item gets the current time in milliseconds as its affairNo.
            map.put("affairNo", "" + System.currentTimeMillis());
            map.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
            map.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
            map.put("formNo", formNo);
            map.put("fieids", fieids.toString());
            map.put("process", process.toString());
            String result = FileUploadUtil.uploadFileGetInfo(NetConstants.UPLOAD_SHEET_NEW, map, beans, mHandler);
            if (!TextUtils.isEmpty(result)) {
                JSONObject object = null;
                try {
                    object = new JSONObject(result);
                } catch (JSONException e1) {
                    e1.printStackTrace();
                    showToastOnMainThread("数据解析出错,请联系管理员");
                    return;
                }
                if (object == null) {
                    showToastOnMainThread("数据解析出错,请联系管理员");
                } else {
                    if (object.optBoolean("success")) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                //关闭滚轮
                                closeProgressDialog();
                                //关闭进度条
                                closeHorizontalProgressDialog();
                            }
                        });
                        showToastOnMainThread("新建成功");
                        Intent intent = new Intent();
                        intent.setAction("MineMattersDataChanged");
                        // Broadcasts "MineMattersDataChanged" so listeners for that action can
                        // reload.
                        sendBroadcast(intent);
                        finish();
                    } else {
                        if (!Tool.isEmpty(object.optString("msg"))) {
                            showToastOnMainThread(object.optString("msg"));
                        } else {
                            showToastOnMainThread("新建失败！！");
                        }
                    }
                }
            } else {
                showToastOnMainThread("网络出现异常,请检查网络");
            }
        }
    }

    /**
     * A toast has to be shown from the UI thread, and the submit and validation code calls this
     * from the worker thread.
     */
    private void showToastOnMainThread(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(DynamicTransactionActivity.this, title, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 显示加载对话框
     */
    private void showProgressDialog() {
        // Does nothing while a spinner is already shown. The dismiss listener clears the field
        // even when the user cancels with back, so the next call can show a new one.
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);// 设置ProgressDialog 是否为明确进度的控制条
            mDialog.setCancelable(true);// 设置ProgressDialog是否可以按退回按键取消
            mDialog.setCanceledOnTouchOutside(false);// 设置此项为true，那么该对话框就会在触摸外部的时候被消掉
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
     * 关闭加载对话框
     */
    private void closeProgressDialog() {
        // Dismissing also runs the dismiss listener, and clearing the field here keeps the state
        // consistent either way.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }


    /**
     * Opens the single-select person chooser for the row at the given on-page position. The
     * chooser receives the ids already chosen in the other process rows, and the result is handled
     * under CODE_ZZJG_CRICLE.
     */
    public void getZzjgPerson(int position) {
        clickPosition = position;
        String zzjgNO = getApprovalAllID(position);
        Intent intent = new Intent(DynamicTransactionActivity.this,
                ZzjgCricleActivity1.class);
        intent.putExtra("organizationalID", zzjgNO);
        intent.putExtra("customPosition", position);
        intent.putExtra("isSingleSelect", true);
        startActivityForResult(intent, CODE_ZZJG_CRICLE);
    }

    /**
     * Same flow as getZzjgPerson but opens the department chooser. The chosen name is written to
     * both keys.
     */
    public void getZzjgDepart(int position) {
        clickPosition = position;
        String zzjgNO = getApprovalAllID(position);
        Intent intent = new Intent(DynamicTransactionActivity.this,
                ZzjgCricleChooseDepartActivity.class);
        intent.putExtra("organizationalID", zzjgNO);
        intent.putExtra("customPosition", position);
        intent.putExtra("isSingleSelect", true);
        startActivityForResult(intent, CODE_ZZJG_CRICLE_DEPART);
    }

    /**
     * Opens the system chooser for one openable file of any type. The result arrives under
     * CODE_GET_FILE_FROM_LOCAL.
     */
    public void getFileFromSdcard(int position) {
        clickPosition = position;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "选择附件"),
                CODE_GET_FILE_FROM_LOCAL);
    }

    /**
     * Opens the multi-file chooser, whose result is read from the "paths" extra.
     */
    public void getMoreFileFromSdcard(int position) {
        clickPosition = position;
        Intent intent = new Intent(DynamicTransactionActivity.this,
                FileChooserActivity2.class);
        intent.setType("*/*");
        startActivityForResult(intent, CODE_GET_MORE_FILE_FROM_LOCAL);
    }

    /**
     * Passes the row's current grouped value, its title and its one-group template to
     * MoreMatterActivity. The row must have a "childList" array.
     */
    public void getMoreMatter(int position) {
        clickPosition = position;
        JSONObject jsonObject = datasList.get(getClickItemPosition());
        Intent intent = new Intent(DynamicTransactionActivity.this,
                MoreMatterActivity.class);
        intent.putExtra(DynamicTransactionActivity.KEY_SAVE,
                jsonObject.optString(KEY_SAVE));
        intent.putExtra("title", jsonObject.optString("fieidsName"));
        intent.putExtra("data", jsonObject.optJSONArray("childList").toString());
        startActivityForResult(intent, CODE_MORE_MATTER);
    }

    /**
     * Counts the pictures already in the row and allows only the rest. For example, 4 existing
     * pictures leave 5; exactly 9 shows a toast and opens no dialog.
     */
    public void showPhotoDialog(int position) {
        clickPosition = position;
        String s = datasList.get(getClickItemPosition()).optString(KEY_SHOW);
        remainPicNum = maxPicNum;
        if (!Tool.isEmpty(s)) {
            String[] split = s.split(",");
            if (split.length == 9) {
                showToast("最多只能上传9张！！");
                return;
            }
            remainPicNum = maxPicNum - split.length;
        }
        mSelectPicture = new SelectPicture(this, R.style.dialog_style_01,
                mTXDCallBack, remainPicNum);
        mSelectPicture.show();
    }

    /**
     * Splits the row's saved values into the preview list and opens it at itemPosition. It does
     * nothing when the row has no pictures.
     */
    public void getImage(int position, int itemPosition) {
        clickPosition = position;
        String s = datasList.get(getClickItemPosition()).optString(KEY_SAVE);
        if (!Tool.isEmpty(s)) {
            String[] split = s.split(",");
            arrayList.clear();
            for (int i = 0; i < split.length; i++) {
                arrayList.add(split[i]);
            }
            Intent intent = new Intent(DynamicTransactionActivity.this,
                    DynamicMattersFullImagePreview.class);
            intent.putExtra("position", itemPosition);
            intent.putStringArrayListExtra("photos", arrayList);
            startActivity(intent);
        }
    }

    /**
     * Lets other components post progress messages to this screen.
     */
    public Handler getmHandler() {
        return mHandler;
    }

    /**
     * Handles progress messages on the main thread. It does nothing once the weak activity
     * reference has been cleared.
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
                // Codes 100 to 103 follow a download: 100 opens the dialog, 101 sets progress from
                // arg1, 102 opens the file at msg.obj, and 103 deletes the partial file and shows
                // a long centred toast. Codes 1000 to 1002 follow an upload in the same way.
                switch (msg.what) {
                    // 开始下载
                    case 100:
                        DynamicTransactionActivity.this.showHorizontalProgressDialog(0);
                        break;
                    // 下载中
                    case 101:
                        int progress = msg.arg1;
                        if (DynamicTransactionActivity.this.horizontalProgressDialog != null) {
                            DynamicTransactionActivity.this.horizontalProgressDialog.setProgress(progress);
                        }
                        break;
                    // 下载完成
                    case 102:
                        DynamicTransactionActivity.this.closeHorizontalProgressDialog();
                        String fileDownloadOkPath = msg.obj.toString();
                        OpenFileUtils.openFile(new File(fileDownloadOkPath), DynamicTransactionActivity.this);
                        break;
                    // 下载出错
                    case 103:
                        String fileDownloadErrorPath = msg.obj.toString();
                        File file = new File(fileDownloadErrorPath);
                        file.delete();
                        DynamicTransactionActivity.this.closeHorizontalProgressDialog();
                        Toast t2 = Toast.makeText(DynamicTransactionActivity.this, "连接错误！请稍后再试！", Toast.LENGTH_LONG);
                        t2.setGravity(Gravity.CENTER, 0, 0);
                        t2.show();
                        break;
                    // 开始上传
                    case 1000:
                        DynamicTransactionActivity.this.showHorizontalProgressDialog(1);
                        break;
                    // 上传中
                    case 1001:
                        int upProgress = msg.arg1;
                        if (DynamicTransactionActivity.this.horizontalProgressDialog != null) {
                            DynamicTransactionActivity.this.horizontalProgressDialog.setProgress(upProgress);
                        }
                        break;
                    // 上传出错
                    case 1002:
                        DynamicTransactionActivity.this.closeHorizontalProgressDialog();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Closes the spinner first so only one dialog is visible. The dialog is built once per
     * showing: state 0 (download) can be cancelled and state 1 (upload) cannot. While it exists,
     * later calls do nothing.
     */
    private void showHorizontalProgressDialog(int state) {
        if (mDialog != null) { // 如果存在等待的加载进度圈，则关闭它
            closeProgressDialog();
        }
        if (horizontalProgressDialog == null) {
            horizontalProgressDialog = new ProgressDialog(this);
            if (state == 0) {
                horizontalProgressDialog.setMessage("正在下载 ，请等待...");
                horizontalProgressDialog.setCancelable(true);
            } else if (state == 1) {
                horizontalProgressDialog.setMessage("正在上传 ，请等待...");
                horizontalProgressDialog.setCancelable(false);
            }
            horizontalProgressDialog
                    .setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

            horizontalProgressDialog.setIndeterminate(false);// 设置ProgressDialog
            // 是否为明确进度的控制条
            horizontalProgressDialog.setCanceledOnTouchOutside(false);// 设置此项为true，那么该对话框就会在触摸外部的时候被消掉
            // A single-space number format hides the numeric counter, so only the bar shows
            // progress.
            horizontalProgressDialog.setProgressNumberFormat(" ");
            horizontalProgressDialog
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {

                        @Override
                        public void onDismiss(DialogInterface dialog) {
                        }
                    });
            horizontalProgressDialog.show();
        }
    }

    /**
     * 关闭horizontalProgressDialog对话框
     */
    private void closeHorizontalProgressDialog() {
        // The empty dismiss listener does not clear the field, so this method is what makes the
        // next showHorizontalProgressDialog create a fresh dialog.
        if (horizontalProgressDialog != null) {
            horizontalProgressDialog.dismiss();
            horizontalProgressDialog = null;
        }
    }

}
