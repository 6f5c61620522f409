/*
 * Shows the signed-in user's transactions in a pull-to-refresh list, ten per page, and lets the
 * user comment on an item with text, emoji, photos or files, or pass or fail one of four kinds of
 * steps on it. Requests go out through NBRequest1 to resultHandler, and parseResponse turns each
 * JSON reply into MoneTion objects in arrayList, which myAdapter renders. Row clicks post Messages
 * to handler, which records the row index in mReplyPosition before opening the reply bar, the
 * verdict popup or the detail screen. Later server replies, activity results and broadcasts all
 * use mReplyPosition to find the item they update, so it must be set first. Shared preferences
 * carry state between these calls: "PULLUP" marks an appended page, "TongGon" the chosen step
 * kind, "yeson" the chosen verdict and "nameuserid" the user id matched against step owners.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dk.view.drop.WaterDrop;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dorvonor.china.jstx.activity.PartnerCircleImagePreview1;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PublishImage;
import com.dorvonor.china.jstx.adapter.FaceAdapter;
import com.dorvonor.china.jstx.adapter.FacePageAdeapter;
import com.dorvonor.china.jstx.adapter.PartnerCircleImageAdapter1;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.MoneTion;
import com.dorvonor.china.jstx.db.approvalslist;
import com.dorvonor.china.jstx.db.auditslist;
import com.dorvonor.china.jstx.db.fileslist;
import com.dorvonor.china.jstx.db.handlinglist;
import com.dorvonor.china.jstx.db.reportlist;
import com.dorvonor.china.jstx.db.resultlist;
import com.dorvonor.china.jstx.db.reviewlist;
import com.dorvonor.china.jstx.fragment.SuperFragment1;
import com.dorvonor.china.jstx.model.GetType;
import com.dorvonor.china.jstx.model.ManagerReplayFileModel;
import com.dorvonor.china.jstx.model.ManagerReplayModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.BzUtil;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.jstx.view.CirclePageIndicator;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the reply bar's send, emoji, image and file buttons, and as
 * the refresh listener of the pull-to-refresh list. Server replies reach it through the
 * parseResponse override. Most UI fields below are bound once in initVie and reused for the life
 * of the cached root view.
 */
public class MyaffairsFragment extends SuperFragment1 implements View.OnClickListener, PullToRefreshBase.OnRefreshListener<ListView> {
    private static final int DATE_DIALOG_ID = 30;
    private static final int SHOW_DATAPICK = 20;
    private static final int SHOW_TIMEPICK = 40;
    private static final int TIME_DIALOG_ID = 50;
    /**
     * Created and registered only on the first onCreateView, so a recreated view does not register
     * a second receiver; onDestroy unregisters it.
     */
    private MyBroadcastReciver reciver;
    /**
     * Root view, inflated only once. A later onCreateView returns the same hierarchy, so initVie
     * and the first requests are not repeated when the fragment's view is recreated.
     */
    private View BaseView;
    private WaterDrop drop01;
    private WaterDrop drop02;
    private WaterDrop drop03;
    private WaterDrop drop04;
    /**
     * Shared image loader used by the adapter to fill each row's circular user icon.
     */
    private ImageDownLoad imageDownLoad;
    private ListView listview;
    private boolean isRefreshing;
    private PullToRefreshListView parent;
    private View headView;
    private Button inten_too;
    private myAdapter adapter;
    private Handler listhandler;
    private TextView paixu_text;
    private TextView shenpi_text;
    private TextView shenhe_text;
    private PopupWindow pwone;
    private PopupWindow popowind;
    private ProgressDialog dialog;
    private String filePath;
    private String string;
    private Button yish_text2;
    private Button daish_text2;
    private Button yish_text;
    private Button daish_text;
    // 相册和拍照
    public static final int GET_PHOTO_FROM_CAMERA = 0;
    public static final int GET_PHOTO_FROM_ALBUM = 1;
    private static final int GET_FILE_FROM_LOCAL = 8;
    /**
     * Used as a Handler message code rather than an activity request code: the background file
     * upload posts it with the new reply as the message object. Its value stays clear of codes 0
     * to 6, which the row listeners post.
     */
    private static final int PUBLISH_TEXT = 10;
    private static final int PUBLISH_IMAGE = 11;
    private LinearLayout face_ll;
    private View replyLayout;
    private EditText mReply;
    private Button mReplyBtn;
    private Button mReplyImg;
    private Button mReplyFile;
    private Button mEmoji;
    private InputMethodManager imm;
    /**
     * Index into arrayList of the row last acted on. Written by handler before a reply, verdict or
     * detail action, and read afterwards by parseResponse, onActivityResult, replyManagerFile and
     * the broadcast receiver to decide which item to change.
     */
    private int mReplyPosition;
    /**
     * Set back to true whenever the list is touched.
     */
    private Boolean filterHidden = true;
    // 分页加载
    private boolean scrollFlag = false;// 标记是否滑动
    /**
     * First visible row seen at the last direction change. onScroll compares the new first row
     * with it to tell which way the list moved.
     */
    private int lastVisibleItemPosition = 0;// 标记上次滑动位置
    /**
     * Items currently shown, in server order. Pages are appended to it, and a first-page reload
     * clears it; myAdapter reads it directly.
     */
    private ArrayList<MoneTion> arrayList = new ArrayList<>();
    private int flag = 0;// 加载初始化
    /**
     * Total item count from the last list reply, or -1 before any reply. With -1, a footer load
     * finds arrayList.size() >= COUNT true even on an empty list, so no page past the first is
     * requested until a count has arrived.
     */
    private int COUNT = -1;
    /**
     * Type code to type name pairs from the getType reply, used to show each row's type name. Each
     * getType reply appends to it and nothing clears it.
     */
    private ArrayList<GetType> typelist = new ArrayList<>();

    /**
     * Page of the emoji pager the user last selected. A grid click combines it with the cell
     * position to find the face in the flat face map.
     */
    public int mCurrentPage = 0;
    private ArrayList<String> emojiArrayList;
    /**
     * Face map keys copied into a list once in initVie so each key can be found by index. Grid
     * clicks index it with the same number they use on the map's values.
     */
    private ArrayList<String> mFaceMapKeys;
    private ViewPager mFaceViewPager;
    private String path;
    /**
     * Row info taken from the last comment message; only its position is read, into
     * mReplyPosition.
     */
    private ItemInfo item;//存储itme中View对象

    /**
     * Registers the broadcast receiver and builds the view only the first time. Each later call
     * just returns the cached root view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Side length in pixels of the status icons drawn after names in the step lines; 14dp
        // converted for the current screen density.
        imgSize = Tool.dip2px(getActivity(), 14.0F);
        if (reciver == null) {
            reciver = new MyBroadcastReciver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("myaffirs");
            getActivity().registerReceiver(reciver, intentFilter);//注册广播
        }
        if (BaseView == null) {
            BaseView = inflater.inflate(R.layout.activity_blank_fragment2, container, false);
            imageDownLoad = ImageDownLoad.getInstance(getActivity());
            // Resets the append marker so the first list reply replaces arrayList instead of
            // adding to it.
            SharedPrefereceHelper.putString("PULLUP", "0");
            initVie();
        }
        return BaseView;

    }

    /**
     * Reloads the first page without clearing the list first; parseResponse clears it on arrival
     * because PULLUP is not "1". Its showProgressDialog call does nothing here, since loadTong has
     * already created the dialog and the method only acts when none exists.
     */
    private void addlist() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        data.put("start", 0 + "");
        data.put("mark", "MYTRANSACTION");
        loadTong(data);
        showProgressDialog();
    }

    @SuppressLint("ClickableViewAccessibility")
    public void initVie() {
        gettyne();
        loadDataa("0");
        mFaceViewPager = (ViewPager) BaseView.findViewById(R.id.face_pager);
        List<View> lv = new ArrayList<>();
        Set<String> keySet = AppApplication.getInstance().getFaceMap().keySet();
        mFaceMapKeys = new ArrayList<>();
        mFaceMapKeys.addAll(keySet);
        // Six pages; each grid gets its page index so its FaceAdapter can show that page's faces,
        // with the delete cell at position AppApplication.NUM.
        for (int i = 0; i < 6; i++) {
            lv.add(getGridView(i));
        }
        initFacePage(lv);
        face_ll = (LinearLayout) BaseView.findViewById(R.id.face_ll);
        replyLayout = BaseView.findViewById(R.id.replyLayout);
        mReply = (EditText) BaseView.findViewById(R.id.mReply);
        mReplyBtn = (Button) BaseView.findViewById(R.id.mReplyBtn);
        mReplyBtn.setOnClickListener(this);
        mReplyImg = (Button) BaseView.findViewById(R.id.ReplyImg);
        mReplyImg.setOnClickListener(this);
        mReplyFile = (Button) BaseView.findViewById(R.id.ReplyFile);
        mReplyFile.setOnClickListener(this);
        mEmoji = (Button) BaseView.findViewById(R.id.btn_emoji);
        mEmoji.setOnClickListener(this);
        // One InputMethodManager kept for the life of the view, so the keyboard can be hidden
        // against mReply's window token from any listener.
        imm = (InputMethodManager) mReply.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        parent = (PullToRefreshListView) BaseView.findViewById(R.id.scroll_parent);
        parent.setOnRefreshListener(this);
        // The inner ListView is what holds the adapter and scroll listeners; the wrapper only
        // handles pull gestures and refresh states.
        listview = parent.getRefreshableView();
        listview.setScrollbarFadingEnabled(true);
        listview.setDividerHeight(0);
        listview.setCacheColorHint(getActivity().getResources().getColor(R.color.tm));
        listview.setSelector(android.R.color.transparent);
        listview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        startRefreshLoading();
        inten_too = (Button) BaseView.findViewById(R.id.inten_too);
        // Back-to-top button: scrolls smoothly to the first row and hides itself until the scroll
        // listener shows it again.
        inten_too.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listview.smoothScrollToPosition(0);
                inten_too.setVisibility(View.GONE);

            }
        });
        // Any touch on the list closes an open reply bar and its keyboard. Returning false lets
        // the list still scroll and deliver row clicks.
        listview.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    replyLayout.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
                }
                filterHidden = true;
                return false;
            }
        });
        // Keeps the back-to-top button and the input panels in step with scrolling. Any change of
        // scroll state closes the reply bar and the emoji panel.
        listview.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                switch (scrollState) {
                    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                        scrollFlag = false;
                        // When scrolling stops the button is shown, then hidden again if the first
                        // row is on screen, so it stays visible only when the list rests away from
                        // the top.
                        if (listview.getLastVisiblePosition() <= listview.getCount() - 1) {
                            inten_too.setVisibility(View.VISIBLE);

                        }
                        if (listview.getFirstVisiblePosition() == 0) {
                            inten_too.setVisibility(View.GONE);
                        }
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                        scrollFlag = true;
                        break;
                    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                        scrollFlag = false;
                        break;
                }
                if (replyLayout.getVisibility() == View.VISIBLE) {
                    replyLayout.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
                    // Clears the stored reply target name once the reply bar is closed by
                    // scrolling.
                    SharedPrefereceHelper.putString("ReplyName", "0");
                }
                if (face_ll.getVisibility() == View.VISIBLE) {
                    face_ll.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Acts only during a finger drag and only when the rows overflow the screen.
                // Example: last recorded row 3, now 5, so the list moved down its content, the
                // button shows and 5 is recorded; going from 5 back to 2 hides it. An equal value
                // returns early and keeps the old record.
                if (scrollFlag && visibleItemCount < totalItemCount) {
                    if (firstVisibleItem > lastVisibleItemPosition) {// 上滑
                        inten_too.setVisibility(View.VISIBLE);
                    } else if (firstVisibleItem < lastVisibleItemPosition) {// 下滑
                        inten_too.setVisibility(View.GONE);
                    } else {
                        return;
                    }
                    lastVisibleItemPosition = firstVisibleItem;
                }
            }
        });
    }

    /**
     * Wires the pager of emoji grids to the dot indicator. The page listener goes on the indicator
     * after setViewPager, and it only keeps mCurrentPage current for later grid clicks.
     */
    private void initFacePage(List<View> lv) {
        FacePageAdeapter adapter = new FacePageAdeapter(lv);
        mFaceViewPager.setAdapter(adapter);
        CirclePageIndicator indicator = (CirclePageIndicator) BaseView.findViewById(R.id.indicator);
        indicator.setViewPager(mFaceViewPager);
        adapter.notifyDataSetChanged();
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                mCurrentPage = i;
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
    }

    /**
     * Builds one seven-column emoji page for page index i. Its touch listener consumes move events
     * so the grid does not scroll on its own, and taps still reach the item click listener.
     */
    private GridView getGridView(int i) {
        GridView gv = new GridView(getActivity());
        gv.setNumColumns(7);
        gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gv.setBackgroundColor(Color.TRANSPARENT);
        gv.setCacheColorHint(Color.TRANSPARENT);
        gv.setHorizontalSpacing(1);
        gv.setVerticalSpacing(1);
        gv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        gv.setGravity(Gravity.CENTER);
        gv.setAdapter(new FaceAdapter(getActivity(), i));
        gv.setOnTouchListener(forbidenScroll());
        gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cell at AppApplication.NUM is the delete key. If the character before the
                // cursor is "]" and a "[" comes before it, the whole token is removed: for
                // "hi[smile]" with the cursor at 9, start is 2 and characters 2 to 9 go, leaving
                // "hi". Otherwise one character is deleted, and nothing is deleted with the cursor
                // at 0.
                if (position == AppApplication.NUM) {
                    int selection = mReply.getSelectionStart();
                    String text = mReply.getText().toString();
                    if (selection > 0) {
                        String text2 = text.substring(selection - 1, selection);
                        int start = text.lastIndexOf("[", selection - 1);
                        if ("]".equals(text2) && start >= 0) {
                            int end = selection;
                            mReply.getText().delete(start, end);
                        } else {
                            mReply.getText().delete(selection - 1, selection);
                        }
                    }
                } else {
                    // Flat index of the face across pages. If NUM were n, page 2 position 3 gives
                    // 2n + 3. The same index picks both the resource id from the map values and
                    // the token from mFaceMapKeys, which works because both come from one map in
                    // the same iteration order.
                    int count = mCurrentPage * AppApplication.NUM + position;
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeResource(getResources(),
                                (int) AppApplication.getInstance().getFaceMap().values().toArray()[count]);
                    } catch (Exception e) {
                        // Any failure decoding the face, such as an index past the end of the map,
                        // ends the click with nothing inserted.
                        return;
                    }
                    if (bitmap != null) {
                        int rawHeigh = bitmap.getHeight();
                        int rawWidth = bitmap.getWidth();
                        // Scales the face to 40 by 40 pixels whatever its source size. Example: an
                        // 80 by 60 source gives a width factor of 0.5 and a height factor of about
                        // 0.667.
                        int newHeight = 40;
                        int newWidth = 40;
                        // 计算缩放因子
                        float heightScale = ((float) newHeight) / rawHeigh;
                        float widthScale = ((float) newWidth) / rawWidth;
                        // 新建立矩阵
                        Matrix matrix = new Matrix();
                        matrix.postScale(widthScale, heightScale);
                        // 压缩后图片的宽和高以及kB大小均会变化
                        Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, rawWidth, rawHeigh, matrix, true);
                        ImageSpan imageSpan = new ImageSpan(getActivity(), newBitmap);
                        String emojiStr = mFaceMapKeys.get(count);
                        SpannableString spannableString = new SpannableString(emojiStr);
                        // The span covers the first "[" through the first "]" of the token, so the
                        // field keeps the plain token text while drawing it as the image. append
                        // adds it at the end of the text, not at the cursor.
                        spannableString.setSpan(imageSpan, emojiStr.indexOf('['), emojiStr.indexOf(']') + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        mReply.append(spannableString);
                    } else {
                        // With no bitmap, the token text is inserted at the cursor instead, after
                        // runs of "@" in the current text are collapsed to one "@", and the cursor
                        // moves past the inserted token.
                        String oris = mReply.getText().toString();
                        String ori = oris.replaceAll("\\@@{1,}", "@");
                        int index = mReply.getSelectionStart();
                        StringBuilder stringBuilder = new StringBuilder(ori);
                        stringBuilder.insert(index, mFaceMapKeys.get(count));
                        mReply.setText(stringBuilder.toString());
                        mReply.setSelection(index + mFaceMapKeys.get(count).length());
                    }
                }
            }
        });
        return gv;
    }

    /**
     * Returns a listener that swallows move events so a grid cannot scroll, while down and up
     * events fall through, so taps still select cells.
     */
    private View.OnTouchListener forbidenScroll() {
        return new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    return true;
                }
                return false;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        if (replyLayout.getVisibility() == View.VISIBLE) {
            replyLayout.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
        }
    }

    // 初始化加载
    public void startRefreshLoading() {
        Log.d("m_tag", "====== 开始加载 === ");
        initPullToRefreshLabel(false, true, false);
        parent.setRefreshing();
    }

    // refreshStart :是否下拉 refreshEnd :是否上拉
    private void initPullToRefreshLabel(boolean first, boolean refreshStart, boolean refreshEnd) {
        // 根据显示的标签设置上拉和下拉状态
        if (refreshStart && refreshEnd) {
            parent.setMode(PullToRefreshBase.Mode.BOTH);
        } else if (refreshStart) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else if (refreshEnd) {
            parent.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        } else {
            parent.setMode(PullToRefreshBase.Mode.DISABLED);
        }
        if (!first) {
            if (refreshStart) {
                ILoadingLayout headerLoadingLayout = parent.getLoadingLayoutProxy(true, false);
                if (isAdded()) {
                    headerLoadingLayout.setPullLabel(getResources().getString(R.string.pull_down_refresh));
                    headerLoadingLayout.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
                    headerLoadingLayout.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
                }
            }
            if (refreshEnd) {
                ILoadingLayout footerLoadingLayout = parent.getLoadingLayoutProxy(false, true);
                if (isAdded()) {
                    footerLoadingLayout.setPullLabel(getResources().getString(R.string.pull_up_loading_more));
                    footerLoadingLayout.setReleaseLabel(getResources().getString(R.string.release_to_loading_more));
                    footerLoadingLayout.setRefreshingLabel(getResources().getString(R.string.loading_more));
                }
            }
        } else {
            ILoadingLayout headerLoadingLayout = parent.getLoadingLayoutProxy(true, false);
            if (isAdded()) {
                headerLoadingLayout.setPullLabel(getResources().getString(R.string.pull_down_refresh));
                headerLoadingLayout.setReleaseLabel(getResources().getString(R.string.release_to_refresh));
                headerLoadingLayout.setRefreshingLabel(getResources().getString(R.string.refreshing_now));
            }
        }
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {

        if (refreshView.isHeaderShown()) {
            // 下拉刷新
            loadDataa("0");
        } else if (arrayList.size() >= 10 && refreshView.isFooterShown()) {
            SharedPrefereceHelper.putString("PULLUP", "1");
            loadDataa("1");
        }
    }

    /**
     * Downloads url into filepath with FinalHttp behind a non-cancelable percentage dialog, then
     * opens the file on success. Callers only call it for files that do not exist yet, and failure
     * removes the partial file.
     */
    private void NewdowLoad(String url, final String filepath) {
        Log.d("tag", "url====================" + url);
        Log.d("tag", "urlfilepath====================" + filepath);
        FinalHttp fh = new FinalHttp();
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage("下载中....");
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMax(100);
        dialog.show();
        fh.download(url, filepath,
                new AjaxCallBack() {

                    @Override
                    public void onLoading(long count, long current) {

                        // Percentage done, computed in long arithmetic before the cast so large
                        // files do not overflow. Example: count 2000 and current 500 give 25. A
                        // non-positive total, such as an unknown size, shows 0 instead of dividing
                        // by zero.
                        dialog.setProgress(count > 0 ? (int) (current * 100 / count) : 0);
                    }

                    @Override
                    public void onFailure(Throwable t, String strMsg) {
                        dialog.dismiss();
                        // Deletes the partial file because the file click opens any file that
                        // exists at this path, so a broken leftover would otherwise be opened next
                        // time.
                        new File(filepath).delete();
                        Toast.makeText(getActivity(), "下载失败", Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onSuccess(Object t) {
                        dialog.dismiss();
                        Toast.makeText(getActivity(), "下载成功", Toast.LENGTH_LONG)
                                .show();
                        // The success result is cast to File and opened with the app chosen by
                        // OpenFileUtils.
                        if (!(t == null)) {
                            OpenFileUtils.openFile(((File) t).getAbsoluteFile(),
                                    getActivity());
                        }
                    }
                });

    }

    /**
     * Shows the full-screen verdict popup for the row at mReplyPosition. The title and the two
     * buttons come from the step kind the row button stored in "TongGon" just before posting its
     * message. A tap on any of the four border areas dismisses it.
     */
    public void ShowView() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.add_pingluen, null);
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        pwone = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        pwone.setContentView(contentView);//设置弹出内容
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);// 设置透明
        pwone.setBackgroundDrawable(dw);
        pwone.setFocusable(true);////设置popwindow 设置这个对返回键可以监听
        pwone.setOutsideTouchable(true);//外部可点击
        yish_text2 = (Button) contentView.findViewById(R.id.yish_text);
        daish_text2 = (Button) contentView.findViewById(R.id.daish_text);
        TextView showtile = (TextView) contentView.findViewById(R.id.showtile);
        pwone.showAtLocation(parent, Gravity.CENTER, 0, 0);
        int y = getActivity().findViewById(R.id.inten_too).getHeight()
                     + getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT).getTop();
        String TongGon = SharedPrefereceHelper.getString("TongGon", "");
        contentView.findViewById(R.id.rel_top).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwone.dismiss();
            }
        });
        contentView.findViewById(R.id.rel_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwone.dismiss();
            }
        });
        contentView.findViewById(R.id.rel_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwone.dismiss();
            }
        });
        contentView.findViewById(R.id.rel_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pwone.dismiss();
            }
        });
        showtile.setText(TongGon);
            // Only the four step kinds set labels. With any other value the buttons keep their
            // layout text, so neither verdict branch matches and no request is sent.
            if (TongGon.equals("审核")) {
            yish_text2.setText("审核不通过");
            daish_text2.setText("审核通过");
        } else if (TongGon.equals("审批")) {
            yish_text2.setText("审批不通过");
            daish_text2.setText("审批通过");
        } else if (TongGon.equals("经办")) {
            yish_text2.setText("经办不通过");
            daish_text2.setText("经办通过");
        } else if (TongGon.equals("复核")) {
            yish_text2.setText("复核不通过");
            daish_text2.setText("复核通过");
        }
        // The fail button picks the step mark from its own label text, so these strings must stay
        // identical to the labels set above: review 审核 to AUDCOUNT, approval 审批 to APPCOUNT,
        // handling 经办 to HANCOUNT, recheck 复核 to REVCOUNT. It sends state 0 and stores "yeson" as
        // "0" so parseResponse knows which state to write locally.
        yish_text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPrefereceHelper.putString("yeson", "0");
                if (yish_text2.getText().toString().equals("审核不通过")) {
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
                    data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
                    data.put("state", "0");
                    data.put("mark", "AUDCOUNT");
                    JudgeTran(data);
                    pwone.dismiss();
                } else if (yish_text2.getText().toString().equals("审批不通过")) {
                    SharedPrefereceHelper.putString("yeson", "0");
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
                    data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
                    data.put("state", "0");
                    data.put("mark", "APPCOUNT");
                    JudgeTran(data);
                    pwone.dismiss();
                } else if (yish_text2.getText().toString().equals("经办不通过")) {
                    SharedPrefereceHelper.putString("yeson", "0");
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
                    data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
                    data.put("state", "0");
                    data.put("mark", "HANCOUNT");
                    JudgeTran(data);
                    pwone.dismiss();
                } else if (yish_text2.getText().toString().equals("复核不通过")) {
                    SharedPrefereceHelper.putString("yeson", "0");
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
                    data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
                    data.put("state", "0");
                    data.put("mark", "REVCOUNT");
                    JudgeTran(data);
                    pwone.dismiss();
                }
            }
        });
        // The pass button uses the same label-to-mark matching with state 1 and "yeson" as "1",
        // and it dismisses the popup whatever its label.
        daish_text2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (daish_text2.getText().toString().equals("审核通过")) {
                    SharedPrefereceHelper.putString("yeson", "1");
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
                    data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
                    data.put("state", "1");
                    data.put("mark", "AUDCOUNT");
                    JudgeTran(data);
                } else if (daish_text2.getText().toString().equals("审批通过")) {
                    SharedPrefereceHelper.putString("yeson", "1");
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
                    data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
                    data.put("state", "1");
                    data.put("mark", "APPCOUNT");
                    JudgeTran(data);
                } else if (daish_text2.getText().toString().equals("经办通过")) {
                    SharedPrefereceHelper.putString("yeson", "1");
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
                    data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
                    data.put("state", "1");
                    data.put("mark", "HANCOUNT");
                    JudgeTran(data);
                } else if (daish_text2.getText().toString().equals("复核通过")) {
                    SharedPrefereceHelper.putString("yeson", "1");
                    HashMap<String, String> data = new HashMap<String, String>();
                    data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
                    data.put("transactionId", arrayList.get(mReplyPosition).getTransactionId());
                    data.put("state", "1");
                    data.put("mark", "REVCOUNT");
                    JudgeTran(data);
                }
                pwone.dismiss();
            }
        });
    }

    // 点击排序
    public void PnowView() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.add_tongguo, null);
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        int h = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        popowind = new PopupWindow(contentView, w, FrameLayout.LayoutParams.WRAP_CONTENT, true);
        popowind.setContentView(contentView);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);// 设置透明
        popowind.setBackgroundDrawable(dw);
        popowind.setWidth(w / 2 + 70);
        popowind.setHeight(h / 2 + 60);
        yish_text = (Button) contentView.findViewById(R.id.yish_text);
        daish_text = (Button) contentView.findViewById(R.id.daish_text);
        int y = getActivity().findViewById(R.id.includess).getHeight()
                     + getActivity().findViewById(R.id.linear).getHeight()
                     + getActivity().getWindow().findViewById(Window.ID_ANDROID_CONTENT)
                               .getTop();
        String TongGon = SharedPrefereceHelper.getString("TongGon", "");
        if (TongGon.equals("审批查询")) {
            popowind.showAtLocation((View) getActivity().findViewById(R.id.shenpi_text), Gravity.TOP, 200, y + 20);
            yish_text.setText("已审批");
            daish_text.setText("待审批");
        } else if (TongGon.equals("审核查询")) {
            popowind.showAtLocation((View) getActivity().findViewById(R.id.shenhe_text), Gravity.TOP, -80, y + 20);
            yish_text.setText("已审核");
            daish_text.setText("待审核");
        }
    }

    /**
     * Row view holder stored as the row view's tag, so recycled rows skip the findViewById calls.
     */
    class HoudView {
        WaterDrop water_shenhe;
        WaterDrop water_shenpi;
        WaterDrop water_jingban;
        WaterDrop water_huibao;
        WaterDrop water_fuhe;
        View star_parti;

        TextView textnane;
        TextView textType;
        TextView CreateTime;
        TextView textTitle;
        TextView textImpo;
        TextView textContent;
        public LinearLayout itemReplys;
        ImageView pingluen_bttn;
        TextView shenhe_butt;
        TextView shenpi_butt;
        TextView fuhe_butt;
        TextView jinban_butt;
        TextView tv_huibao;
        TextView tv_fuhe;
        TextView tv_jingban;
        GridView publishImage;
        CircleImageView userTitleIcon;
        TextView title_headname;
        ImageView title_headImg;
        //文件
        View fujian_layout;
        LinearLayout LinearLayout1;
        LinearLayout itemReplys01;
        LinearLayout itemReplys02;
        LinearLayout itemReplys03;
        LinearLayout itemReplys04;
        LinearLayout itemReplys05;
        LinearLayout line_gone01;
        LinearLayout line_gone02;
        LinearLayout line_gone03;
        LinearLayout line_gone04;
        LinearLayout line_gone05;
        WaterDrop drop;
        TextView shenpi_text;
        TextView shenhe_text;
        TextView paixu_text;
        LinearLayout linear_hand;
        ImageView img_hand;
    }

    private int imgSize;

    /**
     * Renders arrayList. Every row is built from benten_map, and each bind first resets the parts
     * a recycled row could carry over from another item.
     */
    private class myAdapter extends BaseAdapter {
        /**
         * Item of the row being bound, overwritten on every getView call. Click listeners
         * therefore capture the final local copy instead of this field.
         */
        private MoneTion moneTion;

        @Override
        public int getCount() {
            return arrayList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 2;
        }

        /**
         * Every row reports type 1, so the switch in getView always takes the benten_map branch.
         */
        @Override
        public int getItemViewType(int position) {
            return 1;
        }

        /**
         * Inflates a row and its holder only when no recycled view is passed, then binds header
         * text, importance, icon, attachments, the four step lines, comment line, replies and the
         * click listeners for the item at position.
         */
        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {// 解析项
            HoudView houdView = null;
            int viewType = getItemViewType(position);
            if (convertView == null) {
                switch (viewType) {
                    case 1:
                        houdView = new HoudView();
                        convertView = getActivity().getLayoutInflater().inflate(
                                R.layout.benten_map, null);
                        houdView.star_parti = convertView
                                                      .findViewById(R.id.star_parti);
                        houdView.textnane = (TextView) convertView
                                                               .findViewById(R.id.textnane);
                        houdView.textType = (TextView) convertView
                                                               .findViewById(R.id.textType);
                        houdView.CreateTime = (TextView) convertView
                                                                 .findViewById(R.id.CreateTime);
                        houdView.textTitle = (TextView) convertView
                                                                .findViewById(R.id.textTitle);
                        houdView.textImpo = (TextView) convertView
                                                               .findViewById(R.id.textImpo);
                        houdView.textContent = (TextView) convertView
                                                                  .findViewById(R.id.textContent);
                        houdView.pingluen_bttn = (ImageView) convertView
                                                                     .findViewById(R.id.pingluen_bttn);
                        houdView.shenhe_butt = (TextView) convertView
                                                                  .findViewById(R.id.shenhe_butt);
                        houdView.shenpi_butt = (TextView) convertView
                                                                  .findViewById(R.id.shenpi_butt);
                        houdView.jinban_butt = (TextView) convertView
                                                                  .findViewById(R.id.jinban_butt);
                        houdView.fuhe_butt = (TextView) convertView
                                                                 .findViewById(R.id.fuhe_butt);
                        houdView.userTitleIcon = (CircleImageView) convertView
                                                                           .findViewById(R.id.userTitleIcon);
                        houdView.fujian_layout = convertView.findViewById(R.id.fujian_layout);
                        houdView.itemReplys01 = (LinearLayout) convertView
                                                                       .findViewById(R.id.itemReplys01);
                        houdView.itemReplys02 = (LinearLayout) convertView
                                                                       .findViewById(R.id.itemReplys02);
                        houdView.itemReplys03 = (LinearLayout) convertView
                                                                       .findViewById(R.id.itemReplys03);
                        houdView.itemReplys04 = (LinearLayout) convertView
                                                                       .findViewById(R.id.itemReplys04);
                        houdView.itemReplys05 = (LinearLayout) convertView
                                                                       .findViewById(R.id.itemReplys05);
                        houdView.line_gone01 = (LinearLayout) convertView
                                                                      .findViewById(R.id.line_gone01);
                        houdView.line_gone02 = (LinearLayout) convertView
                                                                      .findViewById(R.id.line_gone02);
                        houdView.line_gone03 = (LinearLayout) convertView
                                                                      .findViewById(R.id.line_gone03);
                        houdView.line_gone04 = (LinearLayout) convertView
                                                                      .findViewById(R.id.line_gone04);
                        houdView.line_gone05 = (LinearLayout) convertView
                                                                      .findViewById(R.id.line_gone05);
                        houdView.publishImage = (GridView) convertView
                                                                   .findViewById(R.id.publishImage);
                        houdView.itemReplys = (LinearLayout) convertView
                                                                     .findViewById(R.id.itemReplys);
                        houdView.LinearLayout1 = (LinearLayout) convertView
                                                                        .findViewById(R.id.Layoutcomment);
                        houdView.linear_hand = (LinearLayout) convertView.findViewById(R.id.linear_hand);
                        houdView.img_hand = (ImageView) convertView.findViewById(R.id.img_hand);

                        break;
                    default:
                        break;
                }
                convertView.setTag(houdView);
            } else {
                houdView = (HoudView) convertView.getTag();
            }
            moneTion = arrayList.get(position);
            // Final copy captured by the image click listeners, since the moneTion field will
            // point to another item by the time a click arrives.
            final MoneTion transaction = arrayList.get(position);
            houdView.textnane.setText(moneTion.getName());
            houdView.CreateTime.setText(moneTion.getTransactionCreateTime());
            houdView.textTitle.setText(moneTion.getTransactionTitle());
            houdView.textContent.setText(moneTion.getTransactionContent());
            String TransactionType = moneTion.getTransactionType();
            // Linear scan of the loaded types; the last type whose code equals the item's type
            // sets the label. No match leaves the label untouched.
            for (int i = 0; i < typelist.size(); i++) {
                if (TransactionType.equals(typelist.get(i).getTypeNo())) {
                    houdView.textType.setText(typelist.get(i).getTypeName());
                }
            }
            // Importance "3" shows the strongest label in tomato, "2" and "1" show their labels in
            // royal blue, and any other value leaves the label as it is.
            if (moneTion.getTransactionImpo().equals("3")) {
                houdView.textImpo.setText("非常重要");
                houdView.textImpo.setTextColor(getActivity().getResources()
                                                      .getColor(R.color.tomato));
            } else if (moneTion.getTransactionImpo().equals("2")) {
                houdView.textImpo.setText("重要");
                houdView.textImpo.setTextColor(getActivity().getResources()
                                                      .getColor(R.color.royalblue));
            } else if (moneTion.getTransactionImpo().equals("1")) {
                houdView.textImpo.setText("一般");
                houdView.textImpo.setTextColor(getActivity().getResources()
                                                      .getColor(R.color.royalblue));
            }
            String usersUcon = moneTion.getUsersIcon();
            imageDownLoad.downLoadImageUserIcon1(houdView.userTitleIcon, usersUcon);

            // Both attachment areas start hidden, so a recycled row never shows the previous
            // item's attachments.
            houdView.fujian_layout.setVisibility(View.GONE);
            houdView.publishImage.setVisibility(View.GONE);
            if (moneTion.getFiles() != null) {
                final ArrayList<fileslist> arrayfile = moneTion.getFiles();
                ArrayList<fileslist> arraywenjian = new ArrayList<fileslist>();
                ArrayList<fileslist> arraytupian = new ArrayList<fileslist>();
                ArrayList<String> imagUils = new ArrayList<>();
                // A file mark of "0" means a document and anything else an image. Only the image
                // ids are collected, to feed the thumbnail grid.
                for (int i = 0; i < arrayfile.size(); i++) {
                    if (arrayfile.get(i).getFileMark().equals("0")) {
                        arraywenjian.add(arrayfile.get(i));
                    } else {
                        arraytupian.add(arrayfile.get(i));
                        imagUils.add(arrayfile.get(i).getFileId());
                    }
                }

                if (arraywenjian.size() > 0) {
                    houdView.fujian_layout.setVisibility(View.VISIBLE);
                    String s = arraywenjian.size() + "";

                }
                if (arraytupian.size() > 0) {
                    houdView.publishImage.setVisibility(View.VISIBLE);
                    // A grid without an adapter gets a new one; a recycled grid just swaps in this
                    // row's ids and refreshes. Both paths set a new click listener, so a tap
                    // previews this row's images and not the old ones.
                    if (houdView.publishImage.getAdapter() == null) {
                        PartnerCircleImageAdapter1 adapter = new PartnerCircleImageAdapter1(getActivity(), imagUils);
                        houdView.publishImage.setSelector(new ColorDrawable(Color.TRANSPARENT));
                        houdView.publishImage.setAdapter(adapter);
                        houdView.publishImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                // Opens the preview with the image ids gathered during parsing
                                // (files with mark "1") and the index of the tapped thumbnail.
                                Intent intent = new Intent(getActivity(), PartnerCircleImagePreview1.class);
                                ArrayList<String> ImgeUrl = transaction.getImgeUrl();
                                intent.putStringArrayListExtra("photos", ImgeUrl);
                                intent.putExtra("position", position);
                                intent.putExtra("report", "false");
                                getActivity().startActivity(intent);
                            }
                        });
                    } else {
                        ((PartnerCircleImageAdapter1) houdView.publishImage.getAdapter()).setItemList(imagUils);
                        ((PartnerCircleImageAdapter1) houdView.publishImage.getAdapter()).notifyDataSetChanged();
                        houdView.publishImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view,
                                                    int position, long id) {
                                Intent intent = new Intent(getActivity(), PartnerCircleImagePreview1.class);
                                ArrayList<String> ImgeUrl = transaction.getImgeUrl();
                                intent.putStringArrayListExtra("photos", ImgeUrl);
                                intent.putExtra("position", position);
                                getActivity().startActivity(intent);
                            }
                        });
                    }
                }
            }

            // Clears the names and hides the five step lines and four action buttons before this
            // item's data decides what is shown.
            houdView.itemReplys01.removeAllViews();
            houdView.itemReplys02.removeAllViews();
            houdView.itemReplys03.removeAllViews();
            houdView.itemReplys04.removeAllViews();
            houdView.itemReplys05.removeAllViews();
            houdView.line_gone01.setVisibility(View.GONE);
            houdView.line_gone02.setVisibility(View.GONE);
            houdView.line_gone03.setVisibility(View.GONE);
            houdView.line_gone04.setVisibility(View.GONE);
            houdView.line_gone05.setVisibility(View.GONE);

            houdView.shenhe_butt.setVisibility(View.GONE);
            houdView.shenpi_butt.setVisibility(View.GONE);
            houdView.jinban_butt.setVisibility(View.GONE);
            houdView.fuhe_butt.setVisibility(View.GONE);

            houdView.linear_hand.setVisibility(View.GONE);
            // Draws a divider between the action buttons, 15 pixels in from each end.
            houdView.linear_hand.setDividerDrawable(getActivity().getResources().getDrawable(R.drawable.spiltershape));
            houdView.linear_hand.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            houdView.linear_hand.setDividerPadding(15);

            // Only the first element of the result list is read; parsing always stores exactly
            // one. Any of the four counts equal to "1" switches the hand icon to the red-dot
            // version.
            if (moneTion.getResult() != null) {
                final ArrayList<resultlist> result = moneTion.getResult();
                if (result.get(0).getAPPCOUNT().equals("1") || result.get(0).getAUDCOUNT().equals("1") || result.get(0).getREVCOUNT().equals("1") || result.get(0).getHANCOUNT().equals("1")) {
                    houdView.img_hand.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.new_handle_reddot));
                } else {
                    houdView.img_hand.setImageDrawable(getActivity().getResources().getDrawable(R.drawable.new_handle));
                }
                // Tapping the hand icon toggles the action bar. When it opens with all four counts
                // "0", a toast replaces the bar; otherwise only the buttons whose count is "1"
                // become visible.
                houdView.img_hand.setOnClickListener(new MyClickListener(houdView, position) {
                    @Override
                    void click(HoudView h, View v, int p) {
                        if (v.getId() == h.img_hand.getId()) {
                            if (h.linear_hand.getVisibility() == View.VISIBLE) {
                                h.linear_hand.setVisibility(View.GONE);
                            } else {
                                if (result.get(0).getAPPCOUNT().equals("0") && result.get(0).getAUDCOUNT().equals("0") && result.get(0).getREVCOUNT().equals("0") && result.get(0).getHANCOUNT().equals("0")) {
                                    Toast.makeText(getActivity(), "该事项无需你处理或已处理", Toast.LENGTH_SHORT).show();
                                } else {
                                    h.linear_hand.setVisibility(View.VISIBLE);
                                    if (result.get(0).getAPPCOUNT().equals("1")) {
                                        h.shenpi_butt.setVisibility(View.VISIBLE);
                                    }
                                    if (result.get(0).getAUDCOUNT().equals("1")) {
                                        h.shenhe_butt.setVisibility(View.VISIBLE);
                                    }
                                    if (result.get(0).getREVCOUNT().equals("1")) {
                                        h.fuhe_butt.setVisibility(View.VISIBLE);
                                    }
                                    if (result.get(0).getHANCOUNT().equals("1")) {
                                        h.jinban_butt.setVisibility(View.VISIBLE);
                                    }
                                }

                            }
                        }
                    }
                });
            }
            // Approvers: with two or more, the first name is shown with its status icon followed
            // by "..."; with one, that name alone. States "0", "1" and "2" pick the no, yes and
            // none icons, drawn after the text.
            if (moneTion.getApprovals() != null) {
                ArrayList<approvalslist> approvalslists = moneTion.getApprovals();
                if (approvalslists.size() > 0) {
                    houdView.line_gone04.setVisibility(View.VISIBLE);
                }
                if (approvalslists.size() > 1) {
                    for (int i = 0; i < 2; i++) {
                        TextView replytv = new TextView(getActivity());
                        replytv.setTextSize(12);
                        if (i == 1) {
                            replytv.setText("...");

                        } else {
                            replytv.setText(approvalslists.get(i).getApprovalName());
                            if (approvalslists.get(i).getApprovalState().equals("0")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_no);
                                // setCompoundDrawables draws a drawable only with bounds set, so
                                // each icon is given imgSize by imgSize first.
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);

                            } else if (approvalslists.get(i).getApprovalState().equals("1")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_yes);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);
                            } else if (approvalslists.get(i).getApprovalState().equals("2")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_none);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);
                            }
                        }
                        houdView.itemReplys04.addView(replytv);
                    }
                } else {
                    for (int i = 0; i < approvalslists.size(); i++) {
                        TextView replytv = new TextView(getActivity());
                        replytv.setTextSize(12);
                        replytv.setText(approvalslists.get(i).getApprovalName());
                        if (approvalslists.get(i).getApprovalState().equals("0")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_no);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        } else if (approvalslists.get(i).getApprovalState().equals("1")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_yes);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        } else if (approvalslists.get(i).getApprovalState().equals("2")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_none);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        }

                        houdView.itemReplys04.addView(replytv);
                    }
                }

            }
            // Auditors follow the same layout as approvers, but up to two names are shown before
            // "..." is added once there are three or more.
            if (moneTion.getAudits() != null) {
                ArrayList<auditslist> auditslist = moneTion.getAudits();
                if (auditslist.size() > 0) {
                    houdView.line_gone02.setVisibility(View.VISIBLE);
                }
                if (auditslist.size() > 2) {
                    for (int i = 0; i < 3; i++) {
                        TextView replytv = new TextView(getActivity());
                        replytv.setTextSize(12);
                        if (i == 2) {
                            replytv.setText("...");

                        } else {
                            replytv.setText(auditslist.get(i).getAuditName());
                            if (auditslist.get(i).getAuditState().equals("0")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_no);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);

                            } else if (auditslist.get(i).getAuditState().equals("1")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_yes);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);
                            } else if (auditslist.get(i).getAuditState().equals("2")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_none);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);
                            }
                        }
                        houdView.itemReplys02.addView(replytv);
                    }
                } else {
                    for (int i = 0; i < auditslist.size(); i++) {
                        TextView replytv = new TextView(getActivity());
                        replytv.setTextSize(12);
                        replytv.setText(auditslist.get(i).getAuditName());
                        if (auditslist.get(i).getAuditState().equals("0")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_no);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        } else if (auditslist.get(i).getAuditState().equals("1")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_yes);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        } else if (auditslist.get(i).getAuditState().equals("2")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_none);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        }

                        houdView.itemReplys02.addView(replytv);
                    }
                }

            }

            // Handlers: up to two names, with "..." added once there are three or more, each with
            // the same three-state icons.
            if (moneTion.getHandling() != null) {
                ArrayList<handlinglist> handlinglist = moneTion.getHandling();
                if (handlinglist.size() > 0) {
                    houdView.line_gone01.setVisibility(View.VISIBLE);
                }
                if (handlinglist.size() > 2) {
                    for (int i = 0; i < 3; i++) {
                        TextView replytv = new TextView(getActivity());
                        replytv.setTextSize(12);
                        if (i == 2) {
                            replytv.setText("...");

                        } else {
                            replytv.setText(handlinglist.get(i).getHandlingName());
                            if (handlinglist.get(i).getHandlingState().equals("0")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_no);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);

                            } else if (handlinglist.get(i).getHandlingState().equals("1")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_yes);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);
                            } else if (handlinglist.get(i).getHandlingState().equals("2")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_none);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);
                            }
                        }
                        houdView.itemReplys01.addView(replytv);
                    }
                } else {
                    for (int i = 0; i < handlinglist.size(); i++) {
                        TextView replytv = new TextView(getActivity());
                        replytv.setTextSize(12);
                        replytv.setText(handlinglist.get(i).getHandlingName());
                        if (handlinglist.get(i).getHandlingState().equals("0")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_no);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        } else if (handlinglist.get(i).getHandlingState().equals("1")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_yes);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        } else if (handlinglist.get(i).getHandlingState().equals("2")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_none);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        }

                        houdView.itemReplys01.addView(replytv);
                    }
                }

            }
            // Reviewers: a single name plus "..." once there are two or more, as for approvers.
            if (moneTion.getReview() != null) {
                ArrayList<reviewlist> reviewlist = moneTion.getReview();
                if (reviewlist.size() > 0) {
                    houdView.line_gone03.setVisibility(View.VISIBLE);
                }
                if (reviewlist.size() > 1) {
                    for (int i = 0; i < 2; i++) {
                        TextView replytv = new TextView(getActivity());
                        replytv.setTextSize(12);
                        if (i == 1) {
                            replytv.setText("...");
                        } else {
                            replytv.setText(reviewlist.get(i).getReviewName());
                            if (reviewlist.get(i).getReviewState().equals("0")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_no);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);
                            } else if (reviewlist.get(i).getReviewState().equals("1")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_yes);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);
                            } else if (reviewlist.get(i).getReviewState().equals("2")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_none);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);
                            }
                        }
                        houdView.itemReplys03.addView(replytv);
                    }
                } else {
                    for (int i = 0; i < reviewlist.size(); i++) {
                        TextView replytv = new TextView(getActivity());
                        replytv.setTextSize(12);
                        replytv.setText(reviewlist.get(i).getReviewName());
                        if (reviewlist.get(i).getReviewState().equals("0")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_no);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        } else if (reviewlist.get(i).getReviewState().equals("1")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_yes);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        } else if (reviewlist.get(i).getReviewState().equals("2")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_none);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        }

                        houdView.itemReplys03.addView(replytv);
                    }
                }

            }
            // Report entries fill the fifth line with one name plus "..." when there are two or
            // more. Only states "1" and "0" get an icon here.
            if (moneTion.getComment() != null) {
                ArrayList<reportlist> commentlist = moneTion.getComment();
                if (commentlist.size() > 0) {
                    houdView.line_gone05.setVisibility(View.VISIBLE);
                }
                if (commentlist.size() > 1) {
                    for (int i = 0; i < 2; i++) {
                        TextView replytv = new TextView(getActivity());
                        replytv.setTextSize(12);
                        if (i == 1) {
                            replytv.setText("...");
                        } else {
                            replytv.setText(commentlist.get(i).getReportName());
                            if (commentlist.get(i).getReportState().equals("1")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_yes);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);
                            } else if (commentlist.get(i).getReportState().equals("0")) {
                                Drawable img1 = BaseView.getResources().getDrawable(
                                        R.drawable.new_no);
                                img1.setBounds(0, 0, imgSize, imgSize);
                                replytv.setCompoundDrawables(null, null, img1, null);
                            }
                        }
                        houdView.itemReplys05.addView(replytv);
                    }
                } else {
                    for (int i = 0; i < commentlist.size(); i++) {
                        TextView replytv = new TextView(getActivity());
                        replytv.setTextSize(12);
                        replytv.setText(commentlist.get(i).getReportName());
                        if (commentlist.get(i).getReportState().equals("1")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_yes);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        } else if (commentlist.get(i).getReportState().equals("0")) {
                            Drawable img1 = BaseView.getResources().getDrawable(
                                    R.drawable.new_no);
                            img1.setBounds(0, 0, imgSize, imgSize);
                            replytv.setCompoundDrawables(null, null, img1, null);
                        }

                        houdView.itemReplys05.addView(replytv);
                    }
                }

            }

            // 点击进入事项详情
            houdView.star_parti.setTag(position);
            houdView.star_parti.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = v.getTag();
                    handler.sendMessage(msg);
                }
            });


            // The reply container stays hidden unless the loop below adds at least one reply, and
            // it is emptied first so recycled rows lose their old replies.
            houdView.itemReplys.removeAllViews();
            houdView.itemReplys.setVisibility(View.GONE);
            List<ManagerReplayModel> replayModelList = moneTion.getReplayModel();
            for (final ManagerReplayModel replayModel : replayModelList) {
                houdView.itemReplys.setVisibility(View.VISIBLE);
                View reply_item = LayoutInflater.from(getActivity()).inflate(R.layout.partner_circle_reply_item, null);
                TextView mTvReplyName = (TextView) reply_item.findViewById(R.id.tv_replyName);
                TextView mTvReplyMsg = (TextView) reply_item.findViewById(R.id.tv_replyMsg);
                String commentReplyName = replayModel.getCommentReplyName();
                if (commentReplyName == null) {
                    commentReplyName = "";
                }
                String publishName;
                // The author name is blue through an inline font tag; with a reply target it reads
                // as author 回复 (replies to) target, then a colon.
                if ("".equals(commentReplyName)) {
                    publishName = "<font color=\"#499BF7\">" + replayModel.getCommentName() + "</font>" + ":";
                } else {
                    publishName = "<font color=\"#499BF7\">" + replayModel.getCommentName() + "回复" + replayModel.getCommentReplyName() + "</font>" + ":";
                }
                mTvReplyName.setText(Html.fromHtml(publishName));
                // BzUtil turns emoji tokens in the stored text back into images for display.
                mTvReplyMsg.setText(BzUtil.convertNormalStringToSpannableString(getActivity(), replayModel.getCommentContent(), true, mTvReplyMsg));
                houdView.itemReplys.addView(reply_item);
                List<ManagerReplayFileModel> fileModelList = replayModel.getReplayFileModel();
                if (fileModelList != null && fileModelList.size() > 0) {//展示回复文件列表 并实现点击下载打开文件之类动作
                    LinearLayout imgLinear = new LinearLayout(getActivity());//放置网络图片布局
                    imgLinear.setOrientation(LinearLayout.HORIZONTAL);
                    int size = Tool.dip2px(getActivity(), 60);
                    // The first file's mark decides the whole group: "1" renders every file as a
                    // 60dp thumbnail, "0" as a name plus type icon, and any other mark adds an
                    // empty row.
                    if (fileModelList.get(0).getFileMark().equals("1")) {//图片
                        for (int j = 0; j < fileModelList.size(); j++) {
                            final ManagerReplayFileModel fileModel = fileModelList.get(j);
                            final int num = j;
                            ImageView img = new ImageView(getActivity());
                            img.setLayoutParams(new ViewGroup.LayoutParams(size, size));
                            img.setPadding(4, 0, 4, 0);
                            // Thumbnail URL is NetConstants.DETFILE2 followed by the file id, with
                            // the id repeated as the mark parameter; Glide crops it to the square
                            // and shows a placeholder while loading.
                            Glide.with(getActivity()).load(NetConstants.DETFILE2 + fileModel.getFileId() + "&mark=" + fileModel.getFileId()).centerCrop().placeholder(R.drawable.defaultactivity).crossFade().into(img);
                            imgLinear.addView(img);
                            img.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(getActivity(), PartnerCircleImagePreview1.class);
                                    ArrayList<String> fileUrl = replayModel.getReplayFileUrl();
                                    intent.putStringArrayListExtra("photos", fileUrl);
                                    // Preview starts at this thumbnail's index in the reply's own
                                    // file id list.
                                    intent.putExtra("position", num);
                                    intent.putExtra("report", "false");
                                    getActivity().startActivity(intent);
                                }
                            });
                        }
                    } else if ("0".equals(fileModelList.get(0).getFileMark())) {//不是图片
                        for (int i = 0; i < fileModelList.size(); i++) {
                            final ManagerReplayFileModel fileModel = fileModelList.get(i);
                            TextView textView = new TextView(getActivity());
                            textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                            // Names are capped at two thirds of the screen width on one line and
                            // cut with an ellipsis.
                            textView.setMaxWidth(getActivity().getWindowManager().getDefaultDisplay().getWidth() * 2 / 3);
                            textView.setGravity(Gravity.CENTER);
                            textView.setEllipsize(TextUtils.TruncateAt.END);
                            textView.setSingleLine(true);
                            textView.setText(fileModel.getFileName());
                            ImageView img = new ImageView(getActivity());
                            img.setLayoutParams(new ViewGroup.LayoutParams(60, 60));
                            img.setPadding(4, 0, 4, 0);
                            // The first substring that matches picks the icon, so the order of
                            // tests decides: "txt", then image types, pdf, presentation, word,
                            // spreadsheet, else the unknown icon.
                            String fileType = fileModel.getFileType();
                            if (fileType.contains("txt")) {
                                img.setImageResource(R.drawable.txt);
                            } else if (fileType.contains("jpg") || fileType.contains("png") || fileType.contains("jpeg")) {
                                img.setImageResource(R.drawable.jpg);
                            } else if (fileType.contains("pdf")) {
                                img.setImageResource(R.drawable.pdf);
                            } else if (fileType.contains("ppt") || fileType.contains("pptx")) {
                                img.setImageResource(R.drawable.ppt);
                            } else if (fileType.contains("doc") || fileType.contains("docx")) {
                                img.setImageResource(R.drawable.word);
                            } else if (fileType.contains("excel") || fileType.contains("xls") || fileType.contains("xlsx")) {
                                img.setImageResource(R.drawable.excel);
                            } else {
                                img.setImageResource(R.drawable.weizhi);
                            }
                            View.OnClickListener fileClick = new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Local copy path is JsxtFile on external storage plus file id
                                    // plus file type. isInsideFolder rejects any name that
                                    // resolves outside that folder, and then nothing happens. An
                                    // existing file opens directly; otherwise it is downloaded
                                    // there first.
                                    filePath = null;
                                    filePath = Environment.getExternalStorageDirectory()
                                                       + "/JsxtFile/" + fileModel.getFileId() + fileModel.getFileType();
                                    File mFile = new File(filePath);
                                    if (!isInsideFolder(new File(Environment.getExternalStorageDirectory(), "JsxtFile"), mFile)) {
                                        filePath = null;
                                        return;
                                    }
                                    if (!mFile.exists()) {
                                        NewdowLoad(NetConstants.DETFILE2 + fileModel.getFileId(), filePath);
                                    } else {
                                        OpenFileUtils.openFile(new File(filePath), getActivity());
                                    }
                                }
                            };
                            textView.setOnClickListener(fileClick);
                            img.setOnClickListener(fileClick);
                            imgLinear.addView(textView);
                            imgLinear.addView(img);
                        }
                    }
                    houdView.itemReplys.addView(imgLinear);
                }
            }
            //评论
            ItemInfo item = new ItemInfo();
            item.position = position;
            item.v = convertView;
            houdView.pingluen_bttn.setTag(item);
            houdView.pingluen_bttn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = v.getTag();
                    handler.sendMessage(msg);
                }
            });
            // Each of the four step buttons stores its step kind in "TongGon" before posting,
            // because ShowView reads that value to label the verdict popup. Message codes 2 to 5
            // each carry the row position.
            houdView.shenhe_butt.setTag(position);//审核
            houdView.shenhe_butt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefereceHelper.putString("TongGon", "审核");
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = v.getTag();
                    handler.sendMessage(msg);
                }
            });
            houdView.shenpi_butt.setTag(position);//审批
            houdView.shenpi_butt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefereceHelper.putString("TongGon", "审批");
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = v.getTag();
                    handler.sendMessage(msg);
                }
            });
            houdView.jinban_butt.setTag(position);//经办
            houdView.jinban_butt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefereceHelper.putString("TongGon", "经办");
                    Message msg = new Message();
                    msg.what = 4;
                    msg.obj = v.getTag();
                    handler.sendMessage(msg);
                }
            });
            houdView.fuhe_butt.setTag(position);//复合
            houdView.fuhe_butt.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SharedPrefereceHelper.putString("TongGon", "复核");
                    Message msg = new Message();
                    msg.what = 5;
                    msg.obj = v.getTag();
                    handler.sendMessage(msg);
                }
            });

            // Tapping the comment area also opens the item's detail screen through message 6.
            houdView.LinearLayout1.setTag(position);
            houdView.LinearLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.what = 6;
                    msg.obj = v.getTag();
                    handler.sendMessage(msg);
                }
            });

            return convertView;
        }
    }

    /**
     * Row position and row view packed into one message object for the comment flow.
     */
    public class ItemInfo {
        public int position;
        public View v;
    }

    /**
     * Compares canonical paths, so "..", "." and links are resolved before the check. The trailing
     * separator stops a sibling such as JsxtFile2 from passing as a prefix match. Example: a file
     * id of "../x" resolves outside the folder and gives false; an IOException also gives false.
     */
    private static boolean isInsideFolder(File base, File file) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    // 未拉回来的数据
    private int msgpos = 0;
    /**
     * Main-thread dispatcher for row actions and for replies produced on the upload thread. Codes
     * 2 to 6 take an Integer position as the object, code 0 an ItemInfo and PUBLISH_TEXT a
     * ManagerReplayModel.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://评论
                    // Comment toggle: a hidden bar opens with focus and the keyboard, and the
                    // target row is recorded. An open bar closes with its keyboard and emoji
                    // panel.
                    if (replyLayout.getVisibility() == View.GONE || replyLayout.getVisibility() == View.INVISIBLE) {
                        replyType = 0;
                        replyLayout.setVisibility(View.VISIBLE);
                        mReply.setFocusable(true);
                        mReply.requestFocus();
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        item = (ItemInfo) msg.obj;
                        mReplyPosition = item.position;
                        // Waits 500 ms so the bar has been laid out with the keyboard up before
                        // its on-screen position is read into location.
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                replyLayout.getLocationOnScreen(location); //获取在当前窗口内的绝对坐标
                                sendEmptyMessage(1);
                            }
                        }, 500);
                    } else {
                        replyLayout.setVisibility(View.GONE);
                        imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
                        if (face_ll.getVisibility() == View.VISIBLE) {
                            face_ll.setVisibility(View.GONE);
                        }
                    }
                    break;
                case 2://审核
                    // Codes 2 to 5 behave alike; the step kind already sits in "TongGon", so only
                    // the position is needed before opening the verdict popup.
                    mReplyPosition = (int) msg.obj;
                    ShowView();
                    break;
                case 3://审批
                    mReplyPosition = (int) msg.obj;
                    ShowView();
                    break;
                case 4://经办
                    mReplyPosition = (int) msg.obj;
                    ShowView();
                    break;
                case 5://复核
                    mReplyPosition = (int) msg.obj;
                    ShowView();
                    break;
                case 6:
                    mReplyPosition = (int) msg.obj;
                    // Opens Particularsctivity with the item's transaction id, its personalNo and
                    // the marker extra "1".
                    Intent intent = new Intent(getActivity(), Particularsctivity.class);
                    MoneTion moneTion = arrayList.get(mReplyPosition);
                    String transactionId = moneTion.getTransactionId();
                    String personalNo = moneTion.getPersonalNo();
                    intent.putExtra("Particularsctivity", "1");
                    intent.putExtra("transactionId", transactionId);
                    intent.putExtra("personalNo", personalNo);
                    startActivity(intent);
                    break;
                case PUBLISH_TEXT:
                    replyLayout.setVisibility(View.GONE);
                    // Runs on the main thread for a reply uploaded in the background: the returned
                    // reply is appended to the current item's list and the rows are redrawn.
                    arrayList.get(mReplyPosition).getReplayModel().add((ManagerReplayModel) msg.obj);
                    adapter.notifyDataSetChanged();
                    break;
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };
    private int mYear;
    private int mMonth;
    private int mDay;
    private String finish_date22;
    private String finish_date12;
    private int[] location = new int[2];
    private boolean faceclick = true;
    private int replyType;
    private List<ManagerReplayFileModel> replayFileList;
    private ArrayList<String> fileUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_blank_fragment2;
    }

    @Override
    public void loadData() {

    }


    @Override
    public void parseResponse(NBRequest1 request) {
        dismissDialog();
        closeProgressDialog();
        parent.onRefreshComplete();
        JSONObject object = request.getJSONObject();
        if (null != object) {
            if (object.has("success")) {
                try {
                    Object success = object.get("success");
                    String x = success.toString();
                    if (x.equals("false")) {
                        Object msg = object.get("msg");
                        String str = msg.toString();
                        Toast.makeText(getActivity(), str, Toast.LENGTH_SHORT)
                                .show();
                    }
                    if (x.equals("true")) {
                        // The reply's "o" names the step mark that was judged. Every entry of that
                        // step whose user id equals the stored "nameuserid" takes the verdict
                        // saved in "yeson", so the row updates without a reload.
                        if (request.getUrl().equals("/app/transaction/JudgeTransaction.htk")) {
                            Object msg = object.get("msg");
                            String str = object.getString("o");
                            string = msg.toString();
                            if (str.equals("AUDCOUNT")) {
                                ArrayList<auditslist> auditslist = arrayList.get(mReplyPosition).getAudits();
                                for (int i = 0; i < auditslist.size(); i++) {
                                    if (auditslist.get(i).getAuditUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {
                                        if (SharedPrefereceHelper.getString("yeson", "").equals("0")) {
                                            arrayList.get(mReplyPosition).getAudits().get(i).setAuditState("0");
                                        } else {
                                            arrayList.get(mReplyPosition).getAudits().get(i).setAuditState("1");
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (str.equals("APPCOUNT")) {
                                ArrayList<approvalslist> approvalslist = arrayList.get(mReplyPosition).getApprovals();
                                for (int i = 0; i < approvalslist.size(); i++) {
                                    if (approvalslist.get(i).getApprovalUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {


                                        if (SharedPrefereceHelper.getString("yeson", "").equals("0")) {
                                            arrayList.get(mReplyPosition).getApprovals().get(i).setApprovalState("0");
                                        } else {
                                            arrayList.get(mReplyPosition).getApprovals().get(i).setApprovalState("1");
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (str.equals("HANCOUNT")) {
                                ArrayList<handlinglist> handlinglist = arrayList.get(mReplyPosition).getHandling();
                                for (int i = 0; i < handlinglist.size(); i++) {
                                    if (handlinglist.get(i).getHandlingUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {


                                        if (SharedPrefereceHelper.getString("yeson", "").equals("0")) {
                                            arrayList.get(mReplyPosition).getHandling().get(i).setHandlingState("0");
                                        } else {
                                            arrayList.get(mReplyPosition).getHandling().get(i).setHandlingState("1");
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (str.equals("REVCOUNT")) {
                                ArrayList<reviewlist> reviewlist = arrayList.get(mReplyPosition).getReview();
                                for (int i = 0; i < reviewlist.size(); i++) {
                                    if (reviewlist.get(i).getReviewUserId().equals(SharedPrefereceHelper.getString("nameuserid", ""))) {


                                        if (SharedPrefereceHelper.getString("yeson", "").equals("0")) {
                                            arrayList.get(mReplyPosition).getReview().get(i).setReviewState("0");
                                        } else {
                                            arrayList.get(mReplyPosition).getReview().get(i).setReviewState("1");
                                        }
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            }
                            Toast.makeText(getActivity(), string,
                                    Toast.LENGTH_SHORT).show();
                        } else if (request.getUrl().equals("/app/transaction/commentSave.htk")) {
                            List<ManagerReplayModel> model = arrayList.get(mReplyPosition).getReplayModel();
                            JSONObject data = object.getJSONObject("o");
                            ManagerReplayModel replayModel = (new ManagerReplayModel());
                            // The reply text is read from the input here, which is why onClick
                            // hides the bar but leaves the text in place until this point clears
                            // it.
                            replayModel.setCommentContent(mReply.getText().toString().trim());
                            replayModel.setCommentName(data.getString("commentName"));
                            replayModel.setCommentDate(data.getString("commentDate"));
                            replayModel.setCommentUserId(data.getString("commentUserId"));
                            model.add(replayModel);
                            adapter.notifyDataSetChanged();
                            mReply.getText().clear();
                            Toast.makeText(getActivity(), object.optString("msg"),
                                    Toast.LENGTH_SHORT).show();
                        } else if (request.getUrl().equals("/app/transaction/getType.htk")) {

                            // Appends each type entry; keys missing from an entry leave that field
                            // unset.
                            JSONArray array = object.getJSONArray("data");
                            for (int i = 0; i < array.length(); i++) {
                                GetType getType = new GetType();
                                JSONObject itemJson = array.getJSONObject(i);
                                if (itemJson.has("typeNo")) {
                                    String transactionId = itemJson
                                                                   .getString("typeNo");
                                    getType.setTypeNo(transactionId);
                                }
                                if (itemJson.has("personnelNo")) {
                                    String transactionTitle = itemJson
                                                                      .getString("personnelNo");
                                    getType.setPersonnelNo(transactionTitle);
                                }
                                if (itemJson.has("typeName")) {
                                    String transactionContent = itemJson
                                                                        .getString("typeName");
                                    getType.setTypeName(transactionContent);
                                }
                                typelist.add(getType);
                            }
                        } else {
                            // Clears the list unless this reply answers a footer load, then resets
                            // the marker so the next reply replaces the list by default.
                            if (!SharedPrefereceHelper.getString("PULLUP", "").equals("1")) {
                                arrayList.clear();
                            }
                            SharedPrefereceHelper.putString("PULLUP", "0");
                            JSONArray array = object.getJSONArray("data");
                            JSONObject result = object.getJSONObject("result");
                            if (result.has("userId")) {
                                String userId = result.getString("userId");
                                // Saved user id is what the verdict branch matches against step
                                // owners.
                                SharedPrefereceHelper.putString("nameuserid", userId);
                            }
                            if (result.has("COUNT")) {
                                COUNT = result.getInt("COUNT");
                                // The footer stays on only while more than 10 items lie past the
                                // current offset. Example: COUNT 25 with msgpos 10 leaves 15, so
                                // both ends stay on; with msgpos 20 only 5 remain and the footer
                                // is turned off.
                                if (result.getInt("COUNT") - msgpos > 10) {
                                    initPullToRefreshLabel(false, true, true);
                                } else {
                                    initPullToRefreshLabel(false, true, false);
                                }
                            }
                            // Builds one MoneTion per entry. Absent keys leave their fields unset,
                            // and nested arrays become the step, file, report and reply lists the
                            // adapter draws.
                            for (int i = 0; i < array.length(); i++) {
                                MoneTion moneTion = new MoneTion();
                                JSONObject itemJson = array.getJSONObject(i);
                                if (itemJson.has("transactionId")) {
                                    String transactionId = itemJson
                                                                   .getString("transactionId");
                                    moneTion.setTransactionId(transactionId);
                                }
                                if (itemJson.has("userId")) {
                                    String userId = itemJson
                                                            .getString("userId");
                                    moneTion.setUserId(userId);
                                }
                                if (itemJson.has("personnelNo")) {
                                    String personnelNo = itemJson
                                                                 .getString("personnelNo");
                                    moneTion.setPersonnelNo(personnelNo);

                                }
                                if (itemJson.has("transactionTitle")) {
                                    String transactionTitle = itemJson
                                                                      .getString("transactionTitle");
                                    moneTion.setTransactionTitle(transactionTitle);
                                }
                                if (itemJson.has("transactionContent")) {
                                    String transactionContent = itemJson
                                                                        .getString("transactionContent");
                                    moneTion.setTransactionContent(transactionContent);
                                }
                                if (itemJson.has("transactionType")) {
                                    String transactionType = itemJson
                                                                     .getString("transactionType");
                                    moneTion.setTransactionType(transactionType);
                                }
                                if (itemJson.has("transactionImpo")) {
                                    String transactionImpo = itemJson
                                                                     .getString("transactionImpo");
                                    moneTion.setTransactionImpo(transactionImpo);
                                }
                                if (itemJson.has("transactionStartTime")) {
                                    String transactionStartTime = itemJson
                                                                          .getString("transactionStartTime");
                                    moneTion.setTransactionStartTime(transactionStartTime);
                                }
                                if (itemJson.has("transactionEndTime")) {
                                    String transactionEndTime = itemJson
                                                                        .getString("transactionEndTime");
                                    moneTion.setTransactionEndTime(transactionEndTime);
                                }
                                if (itemJson.has("transactionCreateTime")) {
                                    String transactionCreateTime = itemJson
                                                                           .getString("transactionCreateTime");
                                    moneTion.setTransactionCreateTime(transactionCreateTime);
                                }
                                if (itemJson.has("name")) {
                                    String name = itemJson.getString("name");
                                    moneTion.setName(name);
                                }
                                if (itemJson.has("usersIcon")) {
                                    String usersIcon = itemJson
                                                               .getString("usersIcon");
                                    moneTion.setUsersIcon(usersIcon);
                                }
                                if (itemJson.has("personalNo")) {
                                    String personalNo = itemJson
                                                                .getString("personalNo");
                                    moneTion.setPersonalNo(personalNo);
                                }

                                // The single result object is wrapped in a one-element list; the
                                // adapter reads element 0.
                                if (itemJson.has("result")) {
                                    JSONObject Strresult = itemJson.getJSONObject("result");
                                    ArrayList<resultlist> reslist = new ArrayList<resultlist>();
                                    resultlist resultlist = new resultlist();
                                    if (Strresult.has("AUDCOUNT")) {
                                        String AUDCOUNT = Strresult
                                                                  .getString("AUDCOUNT");
                                        resultlist.setAUDCOUNT(AUDCOUNT);
                                    }
                                    if (Strresult.has("APPCOUNT")) {
                                        String APPCOUNT = Strresult
                                                                  .getString("APPCOUNT");
                                        resultlist.setAPPCOUNT(APPCOUNT);
                                    }
                                    if (Strresult.has("REVCOUNT")) {
                                        String REVCOUNT = Strresult
                                                                  .getString("REVCOUNT");
                                        resultlist.setREVCOUNT(REVCOUNT);
                                    }
                                    if (Strresult.has("HANCOUNT")) {
                                        String HANCOUNT = Strresult
                                                                  .getString("HANCOUNT");
                                        resultlist.setHANCOUNT(HANCOUNT);
                                    }
                                    reslist.add(resultlist);
                                    moneTion.setResult(reslist);
                                }
                                if (itemJson.has("approvals")) {
                                    JSONArray Strapprovals = itemJson.getJSONArray("approvals");
                                    ArrayList<approvalslist> applist = new ArrayList<approvalslist>();

                                    for (int j = 0; j < Strapprovals.length(); j++) {
                                        JSONObject Strapp = Strapprovals.getJSONObject(j);
                                        approvalslist approvalslist = new approvalslist();
                                        if (Strapp.has("approvalId")) {
                                            String approvalId = Strapp
                                                                        .getString("approvalId");
                                            approvalslist.setApprovalId(approvalId);
                                        }

                                        if (Strapp.has("transactionId")) {
                                            String approvaltransactionId = Strapp
                                                                                   .getString("transactionId");
                                            approvalslist.setTransactionId(approvaltransactionId);
                                        }

                                        if (Strapp.has("approvalUserId")) {
                                            String approvalUserId = Strapp
                                                                            .getString("approvalUserId");
                                            approvalslist.setApprovalUserId(approvalUserId);
                                        }
                                        if (Strapp.has("approvalState")) {
                                            String approvalState = Strapp
                                                                           .getString("approvalState");
                                            approvalslist.setApprovalState(approvalState);
                                        }
                                        if (Strapp.has("approvalName")) {
                                            String approvalName = Strapp
                                                                          .getString("approvalName");
                                            approvalslist.setApprovalName(approvalName);
                                        }
                                        applist.add(approvalslist);
                                    }

                                    moneTion.setApprovals(applist);
                                }
                                if (itemJson.has("audits")) {
                                    JSONArray Straudits = itemJson.getJSONArray("audits");
                                    ArrayList<auditslist> applist = new ArrayList<auditslist>();

                                    for (int j = 0; j < Straudits.length(); j++) {
                                        JSONObject Strapp = Straudits.getJSONObject(j);
                                        auditslist approvalslist = new auditslist();
                                        if (Strapp.has("auditId")) {
                                            String approvalId = Strapp
                                                                        .getString("auditId");
                                            approvalslist.setAuditId(approvalId);
                                        }

                                        if (Strapp.has("transactionId")) {
                                            String approvaltransactionId = Strapp
                                                                                   .getString("transactionId");
                                            approvalslist.setTransactionId(approvaltransactionId);
                                        }

                                        if (Strapp.has("auditUserId")) {
                                            String audittUserId = Strapp
                                                                          .getString("auditUserId");
                                            approvalslist.setAuditUserId(audittUserId);
                                        }
                                        if (Strapp.has("auditState")) {
                                            String auditState = Strapp
                                                                        .getString("auditState");
                                            approvalslist.setAuditState(auditState);
                                        }
                                        if (Strapp.has("auditName")) {
                                            String auditName = Strapp
                                                                       .getString("auditName");
                                            approvalslist.setAuditName(auditName);
                                        }
                                        applist.add(approvalslist);
                                    }
                                    moneTion.setAudits(applist);
                                }
                                if (itemJson.has("files")) {
                                    JSONArray files = itemJson.getJSONArray("files");
                                    ArrayList<fileslist> applist = new ArrayList<fileslist>();
                                    ArrayList<String> ImagUrl = new ArrayList<>();
                                    for (int j = 0; j < files.length(); j++) {
                                        JSONObject Strapp = files.getJSONObject(j);
                                        fileslist fileslist = new fileslist();
                                        if (Strapp.has("fileId")) {
                                            String fileId = Strapp.getString("fileId");
                                            fileslist.setFileId(fileId);
                                        }
                                        if (Strapp.has("fileName")) {
                                            String transactionId = Strapp.getString("fileName");
                                            fileslist.setFileName(transactionId);
                                        }

                                        if (Strapp.has("fileType")) {
                                            String fileType = Strapp.getString("fileType");
                                            fileslist.setFileType(fileType);
                                        }

                                        if (Strapp.has("fileMark")) {
                                            String fileMark = Strapp.getString("fileMark");
                                            fileslist.setFileMark(fileMark);
                                            // Ids of image files (mark "1") are gathered
                                            // separately so the preview can page through the
                                            // images alone.
                                            if (Strapp.getString("fileMark").equals("1")) {
                                                ImagUrl.add(Strapp.getString("fileId"));
                                            }
                                        }
                                        applist.add(fileslist);
                                    }
                                    moneTion.setImgeUrl(ImagUrl);
                                    moneTion.setFiles(applist);
                                }
                                if (itemJson.has("handling")) {
                                    JSONArray handling = itemJson
                                                                 .getJSONArray("handling");
                                    ArrayList<handlinglist> applist = new ArrayList<handlinglist>();

                                    for (int j = 0; j < handling.length(); j++) {
                                        JSONObject Strapp = handling.getJSONObject(j);
                                        handlinglist handlinlist = new handlinglist();
                                        if (Strapp.has("handlingId")) {
                                            String handlingId = Strapp
                                                                        .getString("handlingId");
                                            handlinlist.setHandlingId(handlingId);
                                        }

                                        if (Strapp.has("transactionId")) {
                                            String handlingtransactionId = Strapp
                                                                                   .getString("transactionId");
                                            handlinlist.setTransactionId(handlingtransactionId);
                                        }

                                        if (Strapp.has("handlingUserId")) {
                                            String handlingUserId = Strapp
                                                                            .getString("handlingUserId");
                                            handlinlist.setHandlingUserId(handlingUserId);
                                        }
                                        if (Strapp.has("handlingState")) {
                                            String handlingState = Strapp
                                                                           .getString("handlingState");
                                            handlinlist.setHandlingState(handlingState);
                                        }
                                        if (Strapp.has("handlingName")) {
                                            String handlingName = Strapp
                                                                          .getString("handlingName");
                                            handlinlist.setHandlingName(handlingName);
                                        }
                                        applist.add(handlinlist);
                                    }
                                    moneTion.setHandling(applist);
                                }
                                if (itemJson.has("review")) {
                                    JSONArray review = itemJson
                                                               .getJSONArray("review");
                                    ArrayList<reviewlist> applist = new ArrayList<reviewlist>();

                                    for (int j = 0; j < review.length(); j++) {
                                        JSONObject Strapp = review.getJSONObject(j);
                                        reviewlist reviewlist = new reviewlist();
                                        if (Strapp.has("reviewId")) {
                                            String reviewId = Strapp
                                                                      .getString("reviewId");
                                            reviewlist.setReviewId(reviewId);
                                        }

                                        if (Strapp.has("transactionId")) {
                                            String reviewtransactionId = Strapp
                                                                                 .getString("transactionId");
                                            reviewlist.setTransactionId(reviewtransactionId);
                                        }

                                        if (Strapp.has("reviewUserId")) {
                                            String reviewUserId = Strapp
                                                                          .getString("reviewUserId");
                                            reviewlist.setReviewUserId(reviewUserId);
                                        }
                                        if (Strapp.has("reviewState")) {
                                            String reviewState = Strapp
                                                                         .getString("reviewState");
                                            reviewlist.setReviewState(reviewState);
                                        }
                                        if (Strapp.has("reviewName")) {
                                            String reviewName = Strapp
                                                                        .getString("reviewName");
                                            reviewlist.setReviewName(reviewName);
                                        }
                                        applist.add(reviewlist);
                                    }
                                    moneTion.setReview(applist);
                                }
                                if (itemJson.has("report")) {
                                    JSONArray report = itemJson
                                                               .getJSONArray("report");
                                    ArrayList<reportlist> reportlist = new ArrayList<reportlist>();

                                    for (int j = 0; j < report.length(); j++) {
                                        JSONObject Strapp = report.getJSONObject(j);
                                        reportlist reportaa = new reportlist();
                                        if (Strapp.has("reportId")) {
                                            String reportId = Strapp
                                                                      .getString("reportId");
                                            reportaa.setReportId(reportId);
                                        }

                                        if (Strapp.has("transactionId")) {
                                            String reporttransactionId = Strapp
                                                                                 .getString("transactionId");
                                            reportaa.setTransactionId(reporttransactionId);
                                        }

                                        if (Strapp.has("reportUserId")) {
                                            String reportUserId = Strapp
                                                                          .getString("reportUserId");
                                            reportaa.setReportUserId(reportUserId);
                                        }
                                        if (Strapp.has("reportState")) {
                                            String reportState = Strapp
                                                                         .getString("reportState");
                                            reportaa.setReportState(reportState);
                                        }
                                        if (Strapp.has("reportPush")) {
                                            String reportPush = Strapp
                                                                        .getString("reportPush");
                                            reportaa.setReportPush(reportPush);
                                        }
                                        if (Strapp.has("reportName")) {
                                            String reportName = Strapp
                                                                        .getString("reportName");
                                            reportaa.setReportName(reportName);
                                        }
                                        reportlist.add(reportaa);
                                    }
                                    moneTion.setComment(reportlist);
                                }

                                // The reply list is attached only when the entry has a "comment"
                                // array.
                                ArrayList<ManagerReplayModel> ReplayList = new ArrayList<>();
                                if (itemJson.has("comment")) {
                                    JSONArray comment = itemJson.getJSONArray("comment");
                                    for (int j = 0; j < comment.length(); j++) {
                                        JSONObject data = comment.getJSONObject(j);
                                        ManagerReplayModel replayModel = new ManagerReplayModel();
                                        if (data.has("commentId")) {
                                            replayModel.setCommentId(data.getString("commentId"));
                                        }
                                        if (data.has("commentUserId")) {
                                            replayModel.setCommentUserId(data.getString("commentUserId"));
                                        }
                                        if (data.has("commentContent")) {
                                            replayModel.setCommentContent(data.getString("commentContent"));
                                        }
                                        if (data.has("commentDate")) {
                                            replayModel.setCommentDate(data.getString("commentDate"));
                                        }
                                        if (data.has("commentName")) {
                                            replayModel.setCommentName(data.getString("commentName"));
                                        }
                                        if (data.has("files")) {
                                            JSONArray files = data.getJSONArray("files");
                                            if (files.length() > 0) {
                                                // Fresh lists per comment with files, so each reply
                                                // keeps its own file models and ids even though the
                                                // fields are reused.
                                                replayFileList = new ArrayList<>();
                                                fileUrl = new ArrayList<>();
                                                for (int k = 0; k < files.length(); k++) {
                                                    JSONObject filesdata = files.getJSONObject(k);
                                                    Gson gson = new Gson();
                                                    ManagerReplayFileModel ReplayFileModel = gson.fromJson(filesdata.toString(), ManagerReplayFileModel.class);
                                                    replayFileList.add(ReplayFileModel);
                                                    fileUrl.add(ReplayFileModel.getFileId());
                                                }
                                                replayModel.setReplayFileModel(replayFileList);
                                                replayModel.setReplayFileUrl(fileUrl);
                                            }
                                        }
                                        ReplayList.add(replayModel);
                                    }
                                    moneTion.setReplayModel(ReplayList);
                                }
                                arrayList.add(moneTion);
                            }
                            // The adapter is created on the first page; later pages only notify
                            // it, because the adapter reads arrayList directly.
                            if (listview.getAdapter() == null) {
                                adapter = new myAdapter();
                                listview.setAdapter(adapter);
                            } else {
                                adapter.notifyDataSetChanged();
                            }
                            if (listhandler != null) {
                                listhandler.sendEmptyMessage(flag);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void dissmisshead() {

    }

    @Override
    public void notifyData() {

    }

    /**
     * 加载数据
     */
    // 点击排序加载
    private void loadTong(HashMap<String, String> data) {
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(resultHandler, "/app/transaction/getRelated.htk",
                data, "POST", "JSON");
        showProgressDialog();
    }

    // 类型
    private void gettyne() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest1(resultHandler, "/app/transaction/getType.htk", data,
                "POST", "JSON", 500000);
    }

    // 分页加载
    private void loadDataa(String Typ) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("personalNo",
                SharedPrefereceHelper.getString("userAisinNum", ""));
        if (Typ.equals("0")) {
            arrayList.clear();
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            msgpos = 0;
            data.put("start", 0 + "");
            data.put("mark", "MYTRANSACTION");
            loadTong(data);
        } else if (arrayList.size() >= COUNT) {
            Toast.makeText(getActivity(), "已经是没有更多的数据了", Toast.LENGTH_SHORT).show();
        } else {
            // Example: after the first page msgpos is 0, so this request asks for start 10 and the
            // next one for 20.
            msgpos += 10;
            data.put("start", msgpos + "");
            data.put("mark", "MYTRANSACTION");
            loadTong(data);
        }

    }

    // 操作
    private void JudgeTran(HashMap<String, String> data) {
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(resultHandler,
                "/app/transaction/JudgeTransaction.htk", data, "POST", "JSON");
        showProgressDialog();
    }

    // 排序加载
    private void Paixun(HashMap<String, String> data) {
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(resultHandler,
                "/app/transaction/getRelated.htk", data, "POST", "JSON");
        showProgressDialog();
    }

    /**
     * Click listener that carries the row's holder and position, so the click body works on that
     * row's views without looking them up.
     */
    abstract class MyClickListener implements View.OnClickListener {
        int position;
        HoudView holder;

        public MyClickListener(HoudView h, int p) {
            this.position = p;
            this.holder = h;
        }

        @Override
        public void onClick(View v) {
            // 回调，转到指定的onClick
            click(holder, v, position);
        }

        abstract void click(HoudView h, View v, int p);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.mReplyBtn:
                if (mReply.getText().toString().trim().equals("")) {
                    Toast.makeText(getActivity(), "评论不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    replaySend(mReply.getText().toString().trim(), arrayList.get(mReplyPosition).getTransactionId(), "", "");
                    replyLayout.setVisibility(View.GONE);
                    imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
                }
                break;
            case R.id.btn_emoji:
                initEmoji();
                break;
            case R.id.ReplyImg://相册和拍照
                imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);
                SharedPrefereceHelper.putString("Manager_replay_img", "1");
                showpopu();
                break;
            case R.id.ReplyFile:
                getFileFromSdcard();
                mReply.setText("");
                break;
        }

    }

    /**
     * Only drops the flag; the emoji panel itself is hidden by hideFaceView.
     */
    private void hideFaceRoot() {
        if (faceShowing) {
            faceShowing = false;
        }
    }

    private boolean faceShowing = false;

    /**
     * Asks the input method manager using the focused view's window token, so a focused view must
     * exist when it is called.
     */
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.showSoftInputFromInputMethod(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideInput() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(mReply.getWindowToken(), 0);// 隐藏
        }
    }

    /**
     * 隐藏自定义表情布局
     */
    private void setBottom2Default() {
        hideInputMethod();
        hideFaceRoot();
    }

    /**
     * 判断有没有表情输入，或者取消表情输入
     */
    protected void initEmoji() {
        if (faceclick) {
            faceclick = false;
            initStaticFaces();
        }
        hideInputMethod();
        if (faceShowing) {
            hideFaceView();
            faceShowing = false;
        } else {
            setBottom2Default();//初始化布局
            hideInput();
            face_ll.setVisibility(View.VISIBLE);
            faceShowing = true;
        }
    }

    /**
     * 初始化表情数据，取得表情数据
     */
    private void initStaticFaces() {
        emojiArrayList = new ArrayList<>();
        try {
            String[] emoji = getActivity().getAssets().list("face/png");
            for (int i = 0; i < emoji.length; i++) {
                emojiArrayList.add(emoji[i]);
            }
            emojiArrayList.remove("emotion_del_normal.png");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void hideFaceView() {
        face_ll.setVisibility(View.GONE);
        faceShowing = false;
    }

    // ——————————————————回复
    public void replaySend(String comment, String transactionId, String file, String filepic) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        data.put("comment", comment);
        data.put("transactionId", transactionId);
        data.put("file", file);
        data.put("filepic", filepic);
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(resultHandler,
                "/app/transaction/commentSave.htk", data, "POST", "JSON");
    }

    // 相册
    public void showpopu() {
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_picture, null);
        int w = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        pw1 = new PopupWindow(contentView, w * 2 / 3, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        pw1.setContentView(contentView);
        ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);// 设置透明
        pw1.setBackgroundDrawable(dw);
        pw1.showAtLocation((View) getActivity().findViewById(R.id.include_title),
                Gravity.CENTER, 0, 0);
        pw1.setOutsideTouchable(true);
        take_photo = (TextView) contentView.findViewById(R.id.take_photo);
        local_photo = (TextView) contentView.findViewById(R.id.local_photo);
        take_photo.setOnClickListener(onClickListener);
        local_photo.setOnClickListener(onClickListener);
    }

    private PopupWindow pw1;
    private TextView take_photo;
    private TextView local_photo;
    /**
     * Most photos one album pick may add; the album is told to allow this minus the pictures
     * already cached.
     */
    private int maxNum = 9;
    private String saveDir = Environment.getExternalStorageDirectory() + File.separator + "rndchina" + File.separator + "jstx" + File.separator + "picture" + File.separator;
    /**
     * Camera: makes the save folder if needed, gives the camera a file Uri to write into and
     * remembers the path for onActivityResult. A missing camera app ends in a toast. Album: opens
     * PhotoAlbum with the remaining photo allowance.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.take_photo:
                    pw1.dismiss();
                    mReply.setText("");
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            File dir = new File(saveDir);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                            File file = new File(saveDir + createPhotoName());
                            path = file.getPath();
                            Uri imageUri = Uri.fromFile(file);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "没有找到储存目录", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), "没有储存卡", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.local_photo:
                    pw1.dismiss();
                    mReply.setText("");
                    Intent intent = new Intent(getActivity(), PhotoAlbum.class);
                    intent.putExtra("max_photo_num", maxNum - Pictures.cache_addrs.size());
                    startActivityForResult(intent, GET_PHOTO_FROM_ALBUM);
                    break;
            }
        }
    };// 相册布局点击事件监听

    /**
     * 使用当前时间来命名所保存的图片
     */
    private String createPhotoName() {
        Date date = new Date(System.currentTimeMillis());            //使用当前时间来命名所保存的照片
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }

    /**
     * 从其他Activity返回的结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case GET_PHOTO_FROM_ALBUM:
                if (!Pictures.addrs.isEmpty()) {
                    Intent intent = new Intent(getActivity(), PublishImage.class);
                    intent.putExtra("transactionId", arrayList.get(mReplyPosition).getTransactionId());
                    startActivityForResult(intent, PUBLISH_IMAGE);
                }
                break;

            case GET_PHOTO_FROM_CAMERA:
                if (resultCode == getActivity().RESULT_OK) {
                    Pictures.addrs.add(path);
                }
                if (!Pictures.addrs.isEmpty()) {
                    Intent intent = new Intent(getActivity(), PublishImage.class);
                    intent.putExtra("transactionId", arrayList.get(mReplyPosition).getTransactionId());
                    startActivityForResult(intent, PUBLISH_IMAGE);
                }
                break;
            case GET_FILE_FROM_LOCAL://文件

                if (data != null && data.getData() != null) {
                    Uri uri = data.getData();
                    String filePath;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        filePath = FileUtils.getPath(getActivity(), uri);
                    } else {
                        filePath = FileUtils.getFilePathFromContentUri(getActivity(), uri);
                    }
                    final String s = filePath;
                    // A Uri that cannot be turned into a file path ends the case without
                    // uploading.
                    if (s == null) {
                        break;
                    }

                    Thread myThread = new Thread() {
                        @Override
                        public void run() {
                            replyManagerFile(s);
                        }
                    };
                    myThread.start();
                }
                break;
            case PUBLISH_IMAGE: // 发布图文信息
                ManagerReplayModel replayModel = data == null ? null : (ManagerReplayModel) data.getSerializableExtra("ManagerReplyImg");
                if (replayModel != null) {
                    arrayList.get(mReplyPosition).getReplayModel().add(replayModel);
                    adapter.notifyDataSetChanged();
                    SharedPrefereceHelper.putString("Manager_replay_img", "");
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Lets the user pick any openable file; the result arrives as GET_FILE_FROM_LOCAL.
     */
    private void getFileFromSdcard() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "选择附件"), GET_FILE_FROM_LOCAL);
    }

    /**
     * Runs on a background thread: posts a multipart comment with an empty text part and the file,
     * and on success builds the returned reply and hands it to handler as PUBLISH_TEXT, since
     * views may only change on the main thread. A failed post or a false success adds nothing and
     * shows nothing.
     */
    private void replyManagerFile(String path) {
        try {
            MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            entity.addPart("comment", new StringBody("", Charset.forName("UTF-8")));
            entity.addPart("personalNo", new StringBody(SharedPrefereceHelper.getString("userAisinNum", ""), Charset.forName(HTTP.UTF_8)));
            entity.addPart("transactionId", new StringBody(arrayList.get(mReplyPosition).getTransactionId(), Charset.forName(HTTP.UTF_8)));
            entity.addPart("filePic", new StringBody("", Charset.forName(HTTP.UTF_8)));
            entity.addPart("file", new FileBody(new File(path)));
            boolean flag = HttpTools.post1("/app/transaction/commentSave.htk", entity);
            if (flag) {
                boolean success = HttpTools.getJsonResponse().optBoolean("success");
                if (success) {
                    try {
                        JSONObject data = HttpTools.getJsonResponse().getJSONObject("o");
                        ManagerReplayModel replayModel = new ManagerReplayModel();
                        if (data.has("commentId")) {
                            replayModel.setCommentId(data.getString("commentId"));
                        }
                        if (data.has("commentUserId")) {
                            replayModel.setCommentUserId(data.getString("commentUserId"));
                        }
                        if (data.has("commentContent")) {
                            replayModel.setCommentContent(data.getString("commentContent"));
                        }
                        if (data.has("commentDate")) {
                            replayModel.setCommentDate(data.getString("commentDate"));
                        }
                        if (data.has("commentName")) {
                            replayModel.setCommentName(data.getString("commentName"));
                        }
                        if (data.has("files")) {
                            JSONArray files = data.getJSONArray("files");
                            if (files.length() > 0) {
                                replayFileList = new ArrayList<ManagerReplayFileModel>();
                                fileUrl = new ArrayList<String>();
                                for (int k = 0; k < files.length(); k++) {
                                    JSONObject filesdata = files.getJSONObject(k);
                                    Gson gson = new Gson();
                                    ManagerReplayFileModel ReplayFileModel = gson.fromJson(filesdata.toString(), ManagerReplayFileModel.class);
                                    replayFileList.add(ReplayFileModel);
                                    fileUrl.add(ReplayFileModel.getFileId());
                                }
                                replayModel.setReplayFileModel(replayFileList);
                                replayModel.setReplayFileUrl(fileUrl);
                            }
                        }
                        handler.obtainMessage(PUBLISH_TEXT, replayModel).sendToTarget();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The single loading spinner; null means none is showing.
     */
    private ProgressDialog mDialog;

    private void closeProgressDialog() {
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * Creates and shows the spinner only when none exists, so repeated calls stack nothing. The
     * dismiss listener nulls the field, so a spinner closed with the back key still lets the next
     * call show a new one.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(getActivity());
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
     * Handles the "myaffirs" broadcast. Two of its author values reload the first page and scroll
     * to the top; "ade" swaps the item at mReplyPosition for the MoneTion sent in the intent, so
     * it relies on mReplyPosition still pointing at the item that was opened.
     */
    private class MyBroadcastReciver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("myaffirs")) {
                String author = intent.getStringExtra("author");
                if (author.equals("Rowan")) {
                    addlist();
                    listview.smoothScrollToPosition(0);
                }
                if (author.equals("deldet")) {
                    addlist();
                    listview.smoothScrollToPosition(0);
                }
                if (author.equals("ade")) {
                    MoneTion moneTion = (MoneTion) intent.getSerializableExtra("monetion");
                    arrayList.remove(mReplyPosition);
                    arrayList.add(mReplyPosition, moneTion);
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }


    /**
     * Unregisters the receiver registered in onCreateView before the fragment is torn down.
     */
    @Override
    public void onDestroy() {
        getActivity().unregisterReceiver(reciver);
        super.onDestroy();
    }
}
