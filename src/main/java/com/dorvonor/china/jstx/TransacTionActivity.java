/*
 * Lets the user compose a new transaction and posts it to the server as a multipart form. The form
 * holds a title, content, start and end dates, one server-supplied type, an importance level,
 * photos picked through a grid capped at six, attached files and user ids for five roles. On a
 * fresh start it clears the role entries kept in shared preferences and requests the type list;
 * parseResponse turns each returned type into a single-choice check box. Each role field opens a
 * picker for a result, and onActivityResult turns the returned id and name maps into
 * comma-terminated strings kept under per-role preference keys. Photos flow from the camera or the
 * album into the static Pictures lists, where loading() scales and caches them in the background.
 * The save button validates the form and uploads it on a background thread, and handlersss reports
 * the server's message on the main thread, offering either to reset the form or to finish the
 * screen.
 */
package com.dorvonor.china.jstx;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PhotoPreview;
import com.dorvonor.china.jstx.activity.ShenqinActivity;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.GetType;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.HttpTools2;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.AutoNextLineLinearlayout;
import com.dorvonor.china.jstx.view.NoScrollGridView;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.TextUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * NBActivity1 supplies the parseResponse callback, which receives the reply to the request approv
 * sends. The activity itself listens for clicks on the whiteboard image and the two date fields,
 * while every other control gets its own listener in ininviwe or getGridView.
 */
public class TransacTionActivity extends NBActivity1 implements OnClickListener {
    /**
     * Read from the application once, when the activity object is built; this screen only prints
     * it, and identifies the user to the server by the userAisinNum preference instead.
     */
    private UserVo mUserVo = AppApplication.getIUserVo();
    private Button wanchen_button;
    private EditText editText_biaoti;
    private EditText editText_neirong;
    private TextView editText_sh;
    private TextView editText_sp;
    private TextView EditText_jb;
    private TextView EditText_fh;
    private TextView EditText_hb;
    private PopupWindow pop = null;
    private ListView fujian_list;
    private View parentView = null;
    /**
     * Request code for the system file chooser opened by getFileFromSdcard; onActivityResult
     * matches it without checking the result code and relies on a null Intent or null data Uri to
     * skip a cancelled pick.
     */
    private static final int GET_FILE_FROM_LOCAL = 8;
    private NoScrollGridView noScrollgridview;
    /**
     * REFRESH_LIST is a message code for handler, while GET_PHOTO_FROM_CAMERA and
     * GET_PHOTO_FROM_ALBUM are request codes; the album's code 1 is the same number the first role
     * picker uses.
     */
    public static final int REFRESH_LIST = 0;
    public static final int GET_PHOTO_FROM_CAMERA = 0;
    public static final int GET_PHOTO_FROM_ALBUM = 1;
    private LinearLayout ll_popup;
    private ScrollView myScrollView;
    /**
     * Mirror the partnerNo and ccNo preferences. partnerNo is the one that matters, because the
     * save check reads this field rather than the preference, so the picker result and the reset
     * set both. ccNo is written by the second picker's result, but the save listener reads its own
     * copy from preferences.
     */
    private String partnerNo,ccNo;
    /**
     * Hold the chosen dates as yyyy-MM-dd text; the save listener parses that text back, so
     * anything written into them must keep that format.
     */
    private TextView star_time, stop_time;
    /**
     * Adapter for the photo grid; handler calls notifyDataSetChanged on it each time loading()
     * finishes a picture.
     */
    private IDCardPreviewAdapter adapter;
    /**
     * Attachments live in three index-aligned lists: list holds a map with the display title,
     * arrayList the file path that is uploaded, listimg the icon resource id. Every add and every
     * long-press removal touches all three at the same index, and MyAdapter reads list and listimg
     * by position, so they must stay the same length.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    private ArrayList<String> arrayList = new ArrayList<String>();
    /**
     * typelist holds the types parsed from the getType reply and viewlist the matching check boxes
     * in the same order; viewlist is what lets one tap uncheck every other box.
     */
    private ArrayList<GetType> typelist = new ArrayList<GetType>();
    private ArrayList<CheckBox> viewlist = new ArrayList<CheckBox>();
    private ArrayList<Integer> listimg=new ArrayList<Integer>();
    private AutoNextLineLinearlayout autoline;
    /**
     * transactionType holds the typeNo of the checked type box and transactionImpo is "3", "2" or
     * "1" from the importance radios; an empty string means nothing chosen and blocks the save.
     */
    private String transactionType = "";
    private String transactionImpo = "";
    /**
     * Comma-terminated id lists for the third, fourth and fifth roles, written by their picker
     * results and read again from preferences on every save tap.
     */
    private String jbren,fhren,hbren;
    /**
     * Rebuilt by getApprovalData on every role tap; approvalAllID is what the picker receives as
     * its organizationalID extra.
     */
    private StringBuilder approvalIdBuilder;
    private String approvalAllID = "";
    private RadioGroup group2;
    private RadioButton radio5, radio6, radio7, radio8;
    /**
     * Photo cap; the same 6 is passed to the grid adapter and written into its getCount, so
     * changing the cap means changing all three places.
     */
    private int maxNum = 6;
    /**
     * Path of the file the camera was told to write; onSaveInstanceState keeps it so a screen
     * recreated while the camera app is in front can still add the photo when the result comes
     * back.
     */
    private String path;
    /**
     * Null whenever no progress dialog is showing; showProgressDialog relies on that to avoid
     * opening a second one.
     */
    private ProgressDialog mDialog;
    public static Bitmap bimap;

    /**
     * Directory for camera captures under external storage; the camera button creates it on demand
     * before each capture.
     */
    private String saveDir = Environment.getExternalStorageDirectory() + File.separator
            + "rndchina" + File.separator + "jstx" + File.separator
            + "picture" + File.separator;
    /**
     * Fixed path at the external storage root that the whiteboard button writes its screenshot to
     * and hands to the handwriting screen; every shot uses this same path.
     */
    public String filePath = Environment.getExternalStorageDirectory() + "/1_0_0.jpg";

    /**
     * Receives REFRESH_LIST from the thread started by loading(); being created with the activity,
     * it runs on the main thread, where touching the grid adapter is allowed.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case REFRESH_LIST:
                    adapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Today's date as yyyy-MM-dd, set by setDateTime; the save check compares the chosen start
     * date against it.
     */
    private String starTime;
    private static final int TIME_DIALOG_ID = 3;
    /**
     * SHOW_DATAPICK is the message both date fields post to dateandtimeHandler; DATE_DIALOG_ID is
     * the managed dialog id that handler opens.
     */
    private static final int SHOW_DATAPICK = 5;
    private static final int DATE_DIALOG_ID = 1;

    public String getString(String str) {
        String path = null;
        if (str == null)
            path = "";
        else {
            for (int i = str.length() - 1; i > 0; i--)
                str.charAt(i);
        }
        return path;
    }

    /**
     * Feeds the photo grid straight from the static Pictures.bmps list, plus one trailing empty
     * cell that acts as the add button until six pictures are present.
     */
    public class IDCardPreviewAdapter extends BaseAdapter {
        public static final int REFRESH_LIST = 0;
        private Context context;
        private Handler handler;
        private int max;

        public void loading() {

        }

        public IDCardPreviewAdapter(Context context, Handler handler, int max) {
            this.context = context;
            this.handler = handler;
            this.max = max;

        }



        /**
         * One extra cell for the add slot unless the grid is full: 2 bitmaps give 3 cells with the
         * third one empty, while 6 bitmaps give exactly 6 and no add cell, which is what stops
         * further picks from the grid.
         */
        public int getCount() {
            return Pictures.bmps.size() == 6 ? Pictures.bmps.size() : (Pictures.bmps
                    .size() + 1);
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_pic_50, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.item);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The cell at index bmps.size() is the add slot, drawn with no bitmap; the item click
            // listener in getGridView uses the same test to tell it apart from a real photo.
            if (position == Pictures.bmps.size()) {
                holder.image.setImageBitmap(null);
                if (position == max) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // Views are recycled, so the bitmap is set on every call rather than only when the
                // view is first inflated.
                holder.image.setImageBitmap(Pictures.bmps.get(position));
            }

            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
        }

    }

    /**
     * Order matters here: preferences are reset before partnerNo is read, approv sends the type
     * request, ininviwe binds the views that the reply and the pickers write into, the two date
     * setters fill both fields and starTime, and the photo grid and attachment list are wired
     * last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // Restores the camera target so that a capture started before recreation can still be
            // added when its result arrives.
            path = savedInstanceState.getString("path");
        }
        System.out.println("----------------gfdgfdg--------------------");
        System.out.println(mUserVo);
        // Kept in parentView because the photo popup is later shown anchored to it.
        parentView = getLayoutInflater().inflate(R.layout.activity_transac_tion, null);
        setContentView(parentView);

        TextView tv_bar_right = (TextView) this.findViewById(R.id.client);
        // Reuses the shared title bar: sets its text and hides its file button, which this screen
        // does not use.
        tv_bar_right.setText("新建事项");
        this.findViewById(R.id.btn_file).setVisibility(View.GONE);
        stop_time = (TextView) this.findViewById(R.id.Stop_time);
        stop_time.setOnClickListener(this);
        star_time = (TextView) this.findViewById(R.id.Star_time);
        star_time.setOnClickListener(this);
        this.findViewById(R.id.baiban_imge).setOnClickListener(this);

        // Role selections live in shared preferences that other screens also read. They are
        // emptied here so a previous form's choices do not carry over. A screen recreated, as on
        // rotation, keeps them and reads back the 审核人 that the check before a save reads. onDestroy,
        // when the screen finishes, and the "create another" path clear them the same way.
        if (savedInstanceState == null) {
            SharedPrefereceHelper.putString("partnerNo", "");
            SharedPrefereceHelper.putString("partnerNoname", "");
            SharedPrefereceHelper.putString("ccNo", "");
            SharedPrefereceHelper.putString("ccNoname", "");
            SharedPrefereceHelper.putString("jbren", "");
            SharedPrefereceHelper.putString("jbrenname", "");
            SharedPrefereceHelper.putString("fhren", "");
            SharedPrefereceHelper.putString("fhrenname", "");
            SharedPrefereceHelper.putString("hbren", "");
            SharedPrefereceHelper.putString("hbrenname", "");
            SharedPrefereceHelper.putString("users", "");
            SharedPrefereceHelper.putString("usersname", "");
        }
        // Read after the reset, so a fresh screen starts with an empty value and a recreated one
        // keeps the earlier pick.
        partnerNo = SharedPrefereceHelper.getString("partnerNo", "");
        // approv only sends the request; parseResponse adds check boxes to autoline, which
        // ininviwe binds right after, so that view has to be found before the reply is handled.
        approv();
        ininviwe();
        setDateTime();
        setDateTime1();
        getGridView();
        getListview();
    }

    /**
     * Binds the form views and installs every listener except those for the date fields and the
     * whiteboard image, which use the activity itself.
     */
    private void ininviwe() {
        editText_biaoti = (EditText) findViewById(R.id.EditText_biaoti);
        editText_neirong = (EditText) findViewById(R.id.EditText_neirong);
        editText_sh = (TextView) findViewById(R.id.editText_sh);
        editText_sp = (TextView) findViewById(R.id.editText_sp);
        EditText_jb = (TextView) findViewById(R.id.EditText_jb);
        EditText_fh = (TextView) findViewById(R.id.EditText_fh);
        EditText_hb = (TextView) findViewById(R.id.EditText_hb);
        myScrollView=(ScrollView)findViewById(R.id.myscrollView1);
        autoline = (AutoNextLineLinearlayout) findViewById(R.id.grouplayout);
        group2 = (RadioGroup) findViewById(R.id.radioGroup2);
        radio5 = (RadioButton) findViewById(R.id.radio5);
        // All four importance radios start unchecked, so transactionImpo stays empty until the
        // user picks one.
        radio5.setChecked(false);
        radio6 = (RadioButton) findViewById(R.id.radio6);
        radio6.setChecked(false);
        radio7 = (RadioButton) findViewById(R.id.radio7);
        radio7.setChecked(false);
        radio8 = (RadioButton) findViewById(R.id.radio8);
        radio8.setChecked(false);
        group2.setOnCheckedChangeListener(new OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Maps the checked radio to the importance code sent as transactionImpo: radio5
                // gives "3", radio6 "2", radio7 "1". radio8 matches no branch, so checking it
                // leaves the earlier value, which after a reset is empty.
                if (checkedId == radio5.getId()) {
                    transactionImpo = "3";
                    radio5.setChecked(true);
                    radio6.setChecked(false);
                    radio7.setChecked(false);
                    radio8.setChecked(false);
                } else if (checkedId == radio6.getId()) {
                    transactionImpo = "2";
                    radio5.setChecked(false);
                    radio6.setChecked(true);
                    radio7.setChecked(false);
                    radio8.setChecked(false);
                } else if (checkedId == radio7.getId()) {
                    transactionImpo = "1";
                    radio5.setChecked(false);
                    radio6.setChecked(false);
                    radio7.setChecked(true);
                    radio8.setChecked(false);
                }
            }
        });
        /*******************审核人*******************/
        editText_sh.setOnClickListener(new OnClickListener() {

            // The five role fields follow one pattern: getApprovalData gathers the other four
            // roles' ids into approvalAllID, a preference sets the picker's title, this role's
            // current ids and names are copied into the shared users and usersname keys, and the
            // picker starts with a request code from 1 to 5 that onActivityResult maps back to
            // this role's keys and label.
            @Override
            public void onClick(View v) {
                getApprovalData("audit");
                SharedPrefereceHelper.putString("AffairActivity_title", "审批人");
                Intent intent = new Intent(TransacTionActivity.this, ZzjgCricleActivity1.class);
                String partnerNo = SharedPrefereceHelper.getString("partnerNo", "");
                SharedPrefereceHelper.putString("users", partnerNo);
                String partnerNoname = SharedPrefereceHelper.getString("partnerNoname", "");
                SharedPrefereceHelper.putString("usersname", partnerNoname);
                intent.putExtra("organizationalID", approvalAllID);
                // Code 1 comes back into the partnerNo branch of onActivityResult, which also sets
                // the partnerNo field that the save check reads.
                startActivityForResult(intent, 1);

            }
        });

        /*******************审批人*******************/
        editText_sp.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getApprovalData("approval");
                SharedPrefereceHelper.putString("AffairActivity_title", "审核人");
                Intent intent = new Intent(TransacTionActivity.this, ZzjgCricleActivity1.class);
                String ccNo = SharedPrefereceHelper.getString("ccNo", "");
                SharedPrefereceHelper.putString("users", ccNo);
                String ccNoname = SharedPrefereceHelper.getString("ccNoname", "");
                SharedPrefereceHelper.putString("usersname", ccNoname);
                intent.putExtra("organizationalID", approvalAllID);
                // Code 2 comes back into the ccNo branch.
                startActivityForResult(intent, 2);
            }
        });

        /*******************经办人*******************/
        EditText_jb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getApprovalData("handle");
                SharedPrefereceHelper.putString("AffairActivity_title", "经办人");
                Intent intent = new Intent(TransacTionActivity.this, ZzjgCricleActivity1.class);
                String jbren = SharedPrefereceHelper.getString("jbren", "");
                SharedPrefereceHelper.putString("users", jbren);
                String jbrenname = SharedPrefereceHelper.getString("jbrenname", "");
                SharedPrefereceHelper.putString("usersname", jbrenname);
                intent.putExtra("organizationalID", approvalAllID);
                // Code 3 comes back into the jbren branch.
                startActivityForResult(intent, 3);
            }
        });

        /*******************复核人*******************/
        EditText_fh.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getApprovalData("review");
                SharedPrefereceHelper.putString("AffairActivity_title", "复核人");
                Intent intent = new Intent(TransacTionActivity.this, ZzjgCricleActivity1.class);
                String fhren = SharedPrefereceHelper.getString("fhren", "");
                SharedPrefereceHelper.putString("users", fhren);
                String fhrenname = SharedPrefereceHelper.getString("fhrenname", "");
                SharedPrefereceHelper.putString("usersname", fhrenname);
                intent.putExtra("organizationalID", approvalAllID);
                // Code 4 comes back into the fhren branch.
                startActivityForResult(intent, 4);

            }
        });

		/*******************汇报人*******************/
        EditText_hb.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                getApprovalData("report");
                SharedPrefereceHelper.putString("AffairActivity_title", "汇报人");
                Intent intent = new Intent(TransacTionActivity.this, ZzjgCricleActivity1.class);
                String hbren = SharedPrefereceHelper.getString("hbren", "");
                SharedPrefereceHelper.putString("users", hbren);
                String hbrenname = SharedPrefereceHelper.getString("hbrenname", "");
                SharedPrefereceHelper.putString("usersname", hbrenname);
                intent.putExtra("organizationalID", approvalAllID);
                // Code 5 comes back into the hbren branch.
                startActivityForResult(intent, 5);

            }
        });

		/*******************添加附件*******************/

        Button seet_fujian = (Button) findViewById(R.id.seet_fujian);
        seet_fujian.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View paramView) {
                // The chooser opens only while two or fewer files are attached, so the third pick
                // is the last one; the limit is checked only here, and onActivityResult adds
                // whatever comes back.
                if (arrayList.size() <= 2) {
                    getFileFromSdcard();
                } else {
                    Toast.makeText(TransacTionActivity.this, "附件最多只能3个",
                            Toast.LENGTH_SHORT).show();
                }
            }
        });

        /*******************完成*******************/
        wanchen_button = (Button) findViewById(R.id.wanchen_button);
        // The listener keeps the form values in its own fields so the upload thread started below
        // can read them; its ccNo shadows the activity's ccNo field, so the upload sends the value
        // read from preferences on this tap.
        wanchen_button.setOnClickListener(new OnClickListener() {
            private String transactionTitle;
            private String transactionContent;
            private String transactionStartTime;
            private String transactionEndTime;
            private String personalNo;
            private String ccNo;

            @SuppressLint("SimpleDateFormat")
            @Override
            public void onClick(View paramView) {
                // The progress dialog opens before validation; every rejecting branch closes it
                // again, and after a passed check it stays open until handlersss receives the
                // outcome.
                showProgressDialog();
                transactionTitle = editText_biaoti.getText().toString();//标题
                transactionContent = editText_neirong.getText().toString();//内容
                transactionStartTime = star_time.getText().toString();//开始时间
                transactionEndTime = stop_time.getText().toString();//结束时间
                personalNo = SharedPrefereceHelper.getString("partnerNo", "");//审批人
                ccNo = SharedPrefereceHelper.getString("ccNo", "");//审核人
                jbren = SharedPrefereceHelper.getString("jbren", "");//经办人
                fhren = SharedPrefereceHelper.getString("fhren", "");//复核人
                hbren = SharedPrefereceHelper.getString("hbren", "");//汇报人
                // Dates are compared at day precision: both field texts and starTime are
                // yyyy-MM-dd, so each parses to midnight and same-day values compare equal, which
                // passes both date checks.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
                Calendar c1 = Calendar.getInstance();//开始时间
                Calendar c2 = Calendar.getInstance();//结束时间
                Calendar c3 = Calendar.getInstance();//系统时间
                StringBuffer stEndime = new StringBuffer();
                stEndime.append(transactionStartTime);
                StringBuffer starTime11 = new StringBuffer();
                starTime11.append(transactionEndTime);
                StringBuffer starTime12 = new StringBuffer();
                starTime12.append(starTime);
                // If a text fails to parse, the stack trace is printed and that Calendar keeps the
                // time getInstance gave it.
                try {
                    c1.setTime(df.parse(stEndime.toString()));
                    c2.setTime(df.parse(starTime11.toString()));
                    c3.setTime(df.parse(starTime12.toString()));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // result above zero means the start is after the end, and result1 above zero means
                // today is after the start; a start on the 5th and an end on the 3rd of the same
                // month gives result above zero and the second toast.
                int result = c1.compareTo(c2);
                int result1=c3.compareTo(c1);
                // Checks run in a fixed order and only the first failure is shown: start before
                // today, start after end, empty title, empty content, no type, no importance, then
                // no role at all.
                if(result1>0){
                    closeProgressDialog();
                    Toast.makeText(TransacTionActivity.this, "开始时间不能小于当前时间", Toast.LENGTH_SHORT).show();
                }else
                if (result > 0) {
                    closeProgressDialog();
                    Toast.makeText(TransacTionActivity.this, "开始时间不能大于结束时间",
                            Toast.LENGTH_SHORT).show();
                } else if (transactionTitle.equals("")) {
                    closeProgressDialog();
                    Toast.makeText(TransacTionActivity.this, "标题不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (transactionContent.equals("")) {
                    closeProgressDialog();
                    Toast.makeText(TransacTionActivity.this, "事务内容不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (transactionType.equals("")) {
                    closeProgressDialog();
                    Toast.makeText(TransacTionActivity.this, "事务类型不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (transactionImpo.equals("")) {
                    closeProgressDialog();
                    Toast.makeText(TransacTionActivity.this, "事务重要性不能为空",
                            Toast.LENGTH_SHORT).show();
                } else if (("".equals(partnerNo) || partnerNo == null)&&("".equals(ccNo) || ccNo == null)&&("".equals(jbren) || jbren == null)&&("".equals(fhren) || fhren == null)&&("".equals(hbren) || hbren == null)) {
                    closeProgressDialog();
                    Toast.makeText(TransacTionActivity.this, "请至少选择一个审批人",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // Network work runs on a plain thread that reports back only through
                    // handlersss and never touches views itself.
                    new Thread() {
                        public void run() {
                            try {
                                // SHOW_LOADING has an empty case in handlersss; the dialog opened
                                // before validation is what the user sees meanwhile.
                                handlersss.sendEmptyMessage(SHOW_LOADING);
                                // The entity and every text part are built with UTF-8, so
                                // non-ASCII titles and content are sent as UTF-8.
                                MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE,
                                        null, Charset.forName("UTF-8"));

/********************************自己的id*******************************************************/
                                multipartEntity.addPart("personalNo", new StringBody(SharedPrefereceHelper
                                        .getString("userAisinNum", ""), Charset.forName("UTF-8")));
/********************************事务标题*******************************************************/
                                multipartEntity.addPart("transactionTitle",
                                        new StringBody(transactionTitle, Charset
                                                .forName("UTF-8")));
/********************************事务内容*******************************************************/
                                multipartEntity.addPart("transactionContent",
                                        new StringBody(transactionContent,
                                                Charset.forName("UTF-8")));
                                // Uploads the scaled copies that loading() wrote to the cache
                                // directory, not the originals in Pictures.addrs; each becomes a
                                // repeated filePic part.
                                for (String path : Pictures.cache_addrs) {
                                    multipartEntity.addPart("filePic", new FileBody(new File(path)));
                                }
/********************************文件*******************************************************/
                                for (int i = 0; i < arrayList.size(); i++) {
                                    multipartEntity.addPart("file",
                                            new FileBody(new File(arrayList.get(i))));
                                }
/********************************事务类型*******************************************************/
                                multipartEntity.addPart("transactionType",
                                        new StringBody(transactionType, Charset
                                                .forName("UTF-8")));
/********************************事务重要性*******************************************************/
                                multipartEntity.addPart("transactionImpo",
                                        new StringBody(transactionImpo, Charset
                                                .forName("UTF-8")));
/********************************开始时间*******************************************************/
                                multipartEntity.addPart("transactionStartTime",
                                        new StringBody(transactionStartTime, Charset
                                                .forName("UTF-8")));
/********************************结束时间*******************************************************/

                                multipartEntity.addPart("transactionEndTime",
                                        new StringBody(transactionEndTime, Charset
                                                .forName("UTF-8")));
/********************************审核人*******************************************************/

                                multipartEntity.addPart("auditUserId",
                                        new StringBody(personalNo,
                                                Charset.forName("UTF-8")));
/********************************审批人*******************************************************/
                                multipartEntity.addPart("approvalUserId",
                                        new StringBody(ccNo, Charset.forName("UTF-8")));
/********************************经办人*******************************************************/
                                multipartEntity.addPart("handlingUserId",
                                        new StringBody(jbren, Charset.forName("UTF-8")));
/********************************复核人*******************************************************/
                                multipartEntity.addPart("reviewUserId",
                                        new StringBody(fhren, Charset.forName("UTF-8")));
/********************************汇报人*******************************************************/
                                multipartEntity.addPart("reportUserId",
                                        new StringBody(hbren, Charset.forName("UTF-8")));

                                // A true result hands the reply's msg text to handlersss, which
                                // compares it against known strings; false is reported as a
                                // network error.
                                boolean b = HttpTools2.post("/app/transaction/save.htk",
                                        multipartEntity);
                                if (b) {
                                    HttpTools2.getJsonResponse().optString(
                                            "success");
                                    // optString gives an empty string when msg is missing, so
                                    // handlersss never receives null on this path.
                                    String body = HttpTools2.getJsonResponse().optString(
                                            "msg");
                                    Message msg = handlersss.obtainMessage(DISMISS_LOADING, body);
                                    handlersss.sendMessage(msg);
                                } else {
                                    String message = "网络异常";
                                    Message msg = handlersss.obtainMessage(ERROR_DISMISS_LOADING, message);
                                    handlersss.sendMessage(msg);
                                }
                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                            super.run();
                        }
                    }.start();
                }
            }
        });
    }

    /***
     * 根据点击的按钮传入不同的type获取不同的审批人员ID
     *
     * @param type
     */
    private void getApprovalData(String type) {
        // Joins the ids of the four roles other than the given type with commas, in the order
        // audit, approval, handle, review, report. Each stored value already ends in a comma, so
        // for audit with ccNo "7," and the rest empty the result is "7,,,,". An unknown type joins
        // all five, and a null or empty type leaves the builder empty so approvalAllID becomes "".
        approvalIdBuilder = new StringBuilder();
        String auditID = SharedPrefereceHelper.getString("partnerNo", "");
        String approvalID = SharedPrefereceHelper.getString("ccNo", "");
        String handleID = SharedPrefereceHelper.getString("jbren", "");
        String reviewID = SharedPrefereceHelper.getString("fhren", "");
        String reportID = SharedPrefereceHelper.getString("hbren", "");
        if (!TextUtils.isEmpty(type)) {
            if (type.equals("audit")) {
                approvalIdBuilder.append(approvalID).append(",").append(handleID).append(",")
                        .append(reviewID).append(",").append(reportID);
            } else if (type.equals("approval")) {
                approvalIdBuilder.append(auditID).append(",").append(handleID).append(",")
                        .append(reviewID).append(",").append(reportID);
            } else if (type.equals("handle")) {
                approvalIdBuilder.append(auditID).append(",").append(approvalID).append(",")
                        .append(reviewID).append(",").append(reportID);
            } else if (type.equals("review")) {
                approvalIdBuilder.append(auditID).append(",").append(approvalID).append(",")
                        .append(handleID).append(",").append(reportID);
            } else if (type.equals("report")) {
                approvalIdBuilder.append(auditID).append(",").append(approvalID).append(",")
                        .append(handleID).append(",").append(reviewID);
            } else {
                approvalIdBuilder.append(auditID).append(",").append(approvalID).append(",")
                        .append(handleID).append(",").append(reviewID).append(",")
                        .append(reportID);
            }
        }

        approvalAllID = approvalIdBuilder.toString();
    }

    /**
     * Shows each attachment's file name and type icon, reading list and listimg at the same
     * position, which is why those lists are kept aligned.
     */
    class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {

            return list.size();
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
        public View getView(final int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflates only when no view is recycled; the text and icon are set on every call
                // because a recycled row still shows the previous attachment.
                convertView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.find_imag, null);
            }
            TextView cpname = (TextView) convertView
                    .findViewById(R.id.title);
            ImageView img = (ImageView) convertView
                    .findViewById(R.id.img);
            cpname.setText(list.get(position).get("title").toString());
            img.setBackgroundResource(listimg.get(position));
            return convertView;
        }
    }

    private MyAdapter adapter2;

    /**
     * Binds the attachment list and lets a long press remove an attachment after a confirmation
     * dialog.
     */
    private void getListview() {

        fujian_list = (ListView) findViewById(R.id.fujian_list);
        adapter2 = new MyAdapter();
        fujian_list.setAdapter(adapter2);
        fujian_list.setOnItemLongClickListener(new OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           final int position, long id) {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        TransacTionActivity.this);
                builder.setTitle("是否要删除该文件");
                builder.setMessage("是否删除");
                builder.setNegativeButton("取消", null);
                builder.setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // position is the row long-pressed when the dialog opened;
                                // removing that index from all three lists keeps them aligned for
                                // MyAdapter and for the upload.
                                list.remove(position);
                                arrayList.remove(position);
                                listimg.remove(position);
                                adapter2.notifyDataSetChanged();
                            }
                        }).show();
                return true;
            }
        });
    }

    /**
     * Builds the bottom popup with camera, album and cancel buttons and wires the photo grid; a
     * tap on the add cell shows the popup, and a tap on a photo opens the preview.
     */
    private void getGridView() {
        pop = new PopupWindow(TransacTionActivity.this);
        View view = getLayoutInflater().inflate(R.layout.item_popupwindows, null);

        pop.setWidth(LayoutParams.MATCH_PARENT);

        pop.setHeight(LayoutParams.WRAP_CONTENT);

        pop.setBackgroundDrawable(new BitmapDrawable());

        pop.setFocusable(false);

        pop.setOutsideTouchable(true);

        pop.setContentView(view);

        ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
        RelativeLayout parent = (RelativeLayout) view.findViewById(R.id.parent);
        Button bt1 = (Button) view.findViewById(R.id.item_popupwindows_camera);
        Button bt2 = (Button) view.findViewById(R.id.item_popupwindows_Photo);
        Button bt3 = (Button) view.findViewById(R.id.item_popupwindows_cancel);

        // Tapping the popup's background area closes it; each button below also dismisses it and
        // clears the slide-in animation started when it was shown.
        parent.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();

                ll_popup.clearAnimation();
            }
        });
        bt1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Needs mounted external storage: the capture target is a new time-stamped file
                // under saveDir, its path is kept in path, and onActivityResult adds that path to
                // Pictures.addrs when the camera reports RESULT_OK.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    try {
                        File dir = new File(saveDir);
                        if (!dir.exists())
                            dir.mkdirs();
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        File file = new File(saveDir + createPhotoName());
                        path = file.getPath();
                        Uri imageUri = Uri.fromFile(file);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                        startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(TransacTionActivity.this, "没有找到储存目录", Toast.LENGTH_LONG)
                                .show();
                    }
                } else {
                    Toast.makeText(TransacTionActivity.this, "没有储存卡", Toast.LENGTH_LONG)
                            .show();
                }
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefereceHelper.putString("tv_talk", "1");
                Intent intent = new Intent(TransacTionActivity.this, PhotoAlbum.class);
                // Tells the album how many more photos it may return: with 4 cached photos and
                // maxNum 6 it passes 2.
                intent.putExtra("max_photo_num", maxNum - Pictures.cache_addrs.size());

                startActivityForResult(intent, GET_PHOTO_FROM_ALBUM);
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        bt3.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                pop.dismiss();
                ll_popup.clearAnimation();
            }
        });
        // A transparent selector, so pressing a cell shows no highlight.
        noScrollgridview = (NoScrollGridView) this.findViewById(R.id.picture_preview_list);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));

        // The 6 here is the same cap as maxNum and as the count in getCount.
        adapter = new IDCardPreviewAdapter(this, handler, 6);

        noScrollgridview.setAdapter(adapter);
        noScrollgridview.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> adapterView, View itemView, int position,
                                    long itemId) {
                // Same add-slot test as getView: position bmps.size() slides the popup in from the
                // bottom and hides the keyboard so it does not cover the popup, while any other
                // position opens PhotoPreview at that index.
                if (position == Pictures.bmps.size()) {
                    Log.i("ddddddd", "----------");

                    ll_popup.startAnimation(AnimationUtils.loadAnimation(TransacTionActivity.this,
                            R.anim.activity_translate_in));
                    pop.showAtLocation(parentView, Gravity.BOTTOM, 0, 0);
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    Intent intent = new Intent(TransacTionActivity.this, PhotoPreview.class);
                    intent.putExtra("position", position);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Picks up pictures added to Pictures.addrs while another screen was in front, and the
        // camera's, which onActivityResult adds after onRestart and onStart.
        loading();
        super.onResume();
    }

    /**
     * Handles the views that registered the activity as their listener: the whiteboard image and
     * the two date fields.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.baiban_imge:
                // The screenshot is written to filePath first, and the handwriting screen receives
                // that same path.
                ScreenShot.shoot(this, filePath);
                Intent it = new Intent(this, HanDwritingActivity.class);
                it.putExtra("path", filePath);
                startActivity(it);
                break;
            case R.id.Star_time:
                // witchdate records which field was tapped, "1" for start and "2" for end, for
                // mDateSetListener, since one dialog and one set of mYear, mMonth and mDay serve
                // both fields.
                SharedPrefereceHelper.putString("witchdate", "1");
                Message datemessage = new Message();
                if (star_time.equals((TextView) v)) {
                    datemessage.what = SHOW_DATAPICK;
                }
                // Posting through dateandtimeHandler opens the dialog on a later pass of the main
                // loop rather than inside this click.
                dateandtimeHandler.sendMessage(datemessage);
                break;
            case R.id.Stop_time:
                SharedPrefereceHelper.putString("witchdate", "2");
                Message timemessage = new Message();
                if (stop_time.equals((TextView) v)) {
                    timemessage.what = SHOW_DATAPICK;
                }
                dateandtimeHandler.sendMessage(timemessage);
                break;
        }
    }

    /**
     * Turns every address in Pictures.addrs from index Pictures.max onward into a scaled bitmap, a
     * cached copy and a grid cell. Pictures.max counts the addresses already handled, so bmps and
     * cache_addrs track addrs up to that index; with 3 addresses and max 1, indices 1 and 2 are
     * handled and max ends at 3. The loop holds the Pictures class lock, so two loading threads
     * started by quick resumes cannot handle the same index twice.
     */
    public void loading() {
        new Thread(new Runnable() {

            @Override
            public void run() {
                synchronized (Pictures.class) {
                while (Pictures.max != Pictures.addrs.size()) {
                    try {
                        String path = Pictures.addrs.get(Pictures.max);
                        System.out.println(path);
                        // When revitionImageSize returns null a bundled drawable is used instead,
                        // so the grid and the upload list still gain one entry for this address.
                        Bitmap bm = Pictures.revitionImageSize(path);
                        if (bm == null) {
                            bm = BitmapFactory.decodeResource(TransacTionActivity.this.getResources(),
                                    R.drawable.friendactivity_mycover_bg);
                        }
                        // The cached copy keeps the original file name: "/x/IMG_1.jpg" is saved as
                        // IMG_1.jpg and recorded as FILE_CACHE_DIR plus "IMG_1.jpg".
                        String newStr = path.substring(path.lastIndexOf("/") + 1, path.length());
                        FileUtils.saveBitmap(bm, "" + newStr);
                        Pictures.bmps.add(bm);
                        Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR + newStr);
                        Pictures.max += 1;
                        // Each picture refreshes the grid as soon as it is ready instead of after
                        // the whole batch.
                        handler.sendEmptyMessage(REFRESH_LIST);

                    } catch (IOException e) {
                        e.printStackTrace();
                        // A failed save drops that address instead of advancing max, so the next
                        // address shifts into index max and the loop still ends once max equals
                        // the smaller size.
                        Pictures.addrs.remove(Pictures.max);
                    }
                }
                }
                // A final refresh after the loop, which also covers a call that found nothing to
                // do.
                handler.sendEmptyMessage(REFRESH_LIST);
            }
        }).start();
    }

    /**
     * Handles four kinds of return: the camera, the album, the five role pickers and the file
     * chooser.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is both GET_PHOTO_FROM_ALBUM and the first role picker, so a picker
        // return also runs the album case's grid refresh; only resultCode 20 sends it into the
        // role branch below.
        switch (requestCode) {
            case GET_PHOTO_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    // Only the address is added here; the bitmap appears once loading() handles
                    // this address.
                    Pictures.addrs.add(path);
                    adapter.notifyDataSetChanged();
                }
                break;
            case GET_PHOTO_FROM_ALBUM:
                adapter.notifyDataSetChanged();
                break;
        }
        // Role pickers answer with resultCode 20 and two HashMap extras: id, whose keys are the
        // user ids, and name, whose values are display names. The keys become a comma-terminated
        // list in map iteration order, so ids 12 and 30 give "12,30,", and the names lose their
        // "√\t\t\t" prefix and are joined the same way.
        if (1 == requestCode && 20 == resultCode) {
            HashMap<Object, String> bundle = (HashMap<Object, String>) data.getExtras().get("id");//得到ID
            HashMap<Object, String> bundle1 = (HashMap<Object, String>) data.getExtras().get("name");//得到名字
            StringBuffer bu1 = new StringBuffer();
            StringBuffer bu2 = new StringBuffer();
            Iterator<Entry<Object, String>> mapite = bundle1.entrySet().iterator(); // 创建迭代

            Iterator<Entry<Object, String>> mapite1 = bundle.entrySet().iterator(); // 创建迭代

            while (mapite.hasNext()) {
                Map.Entry<Object, String> nameEntry = mapite.next();
                String nname = nameEntry.getValue().replace("√\t\t\t", "");
                bu1.append(nname + ",");
            }
            while (mapite1.hasNext()) {
                Map.Entry<Object, String> idEntry = mapite1.next();
                String idp = (String) idEntry.getKey();
                bu2.append(idp);
                bu2.append(",");
            }
            // Field and preference are set together; the save check reads the field and the upload
            // reads the preference.
            partnerNo = bu2.toString();
            SharedPrefereceHelper.putString("partnerNo", partnerNo);
            SharedPrefereceHelper.putString("partnerNoname", bu1.toString());
            editText_sh.setText(bu1.toString());
        }
        // Same conversion for code 2, stored under ccNo and ccNoname and shown in editText_sp.
        if (2 == requestCode && 20 == resultCode) {
            HashMap<Object, String> bundle = (HashMap<Object, String>) data.getExtras().get("id");//得到ID
            HashMap<Object, String> bundle1 = (HashMap<Object, String>) data.getExtras().get("name");//得到名字
            StringBuffer bu1 = new StringBuffer();
            StringBuffer bu2 = new StringBuffer();
            Iterator<Entry<Object, String>> mapite = bundle1.entrySet().iterator(); // 创建迭代

            Iterator<Entry<Object, String>> mapite1 = bundle.entrySet().iterator(); // 创建迭代

            while (mapite.hasNext()) {
                Map.Entry<Object, String> nameEntry = mapite.next();
                String nname = nameEntry.getValue().replace("√\t\t\t", "");
                bu1.append(nname + ",");
            }
            while (mapite1.hasNext()) {
                Map.Entry<Object, String> idEntry = mapite1.next();
                String idp = (String) idEntry.getKey();
                bu2.append(idp);
                bu2.append(",");
            }
            ccNo = bu2.toString();
            SharedPrefereceHelper.putString("ccNo", ccNo);
            SharedPrefereceHelper.putString("ccNoname", bu1.toString());
            editText_sp.setText(bu1.toString());
        }
        // Same conversion for code 3, stored under jbren and jbrenname.
        if (3 == requestCode && 20 == resultCode) {
            HashMap<Object, String> bundle = (HashMap<Object, String>) data.getExtras().get("id");//得到ID
            HashMap<Object, String> bundle1 = (HashMap<Object, String>) data.getExtras().get("name");//得到名字
            StringBuffer bu1 = new StringBuffer();
            StringBuffer bu2 = new StringBuffer();
            Iterator<Entry<Object, String>> mapite = bundle1.entrySet().iterator(); // 创建迭代

            Iterator<Entry<Object, String>> mapite1 = bundle.entrySet().iterator(); // 创建迭代

            while (mapite.hasNext()) {
                Map.Entry<Object, String> nameEntry = mapite.next();
                String nname = nameEntry.getValue().replace("√\t\t\t", "");
                bu1.append(nname + ",");
            }
            while (mapite1.hasNext()) {
                Map.Entry<Object, String> idEntry = mapite1.next();
                String idp = (String) idEntry.getKey();
                bu2.append(idp);
                bu2.append(",");
            }
            jbren = bu2.toString();
            SharedPrefereceHelper.putString("jbren", jbren);
            SharedPrefereceHelper.putString("jbrenname", bu1.toString());
            EditText_jb.setText(bu1.toString());
        }
        // Same conversion for code 4, stored under fhren and fhrenname.
        if (4 == requestCode && 20 == resultCode) {
            HashMap<Object, String> bundle = (HashMap<Object, String>) data.getExtras().get("id");//得到ID
            HashMap<Object, String> bundle1 = (HashMap<Object, String>) data.getExtras().get("name");//得到名字
            StringBuffer bu1 = new StringBuffer();
            StringBuffer bu2 = new StringBuffer();
            Iterator<Entry<Object, String>> mapite = bundle1.entrySet().iterator(); // 创建迭代

            Iterator<Entry<Object, String>> mapite1 = bundle.entrySet().iterator(); // 创建迭代

            while (mapite.hasNext()) {
                Map.Entry<Object, String> nameEntry = mapite.next();
                String nname = nameEntry.getValue().replace("√\t\t\t", "");
                bu1.append(nname + ",");
            }
            while (mapite1.hasNext()) {
                Map.Entry<Object, String> idEntry = mapite1.next();
                String idp = (String) idEntry.getKey();
                bu2.append(idp);
                bu2.append(",");
            }
            fhren = bu2.toString();
            SharedPrefereceHelper.putString("fhren", fhren);
            SharedPrefereceHelper.putString("fhrenname", bu1.toString());
            EditText_fh.setText(bu1.toString());
        }
        // Same conversion for code 5, stored under hbren and hbrenname.
        if (5 == requestCode && 20 == resultCode) {
            HashMap<Object, String> bundle = (HashMap<Object, String>) data.getExtras().get("id");//得到ID
            HashMap<Object, String> bundle1 = (HashMap<Object, String>) data.getExtras().get("name");//得到名字
            StringBuffer bu1 = new StringBuffer();
            StringBuffer bu2 = new StringBuffer();
            Iterator<Entry<Object, String>> mapite = bundle1.entrySet().iterator(); // 创建迭代

            Iterator<Entry<Object, String>> mapite1 = bundle.entrySet().iterator(); // 创建迭代

            while (mapite.hasNext()) {
                Map.Entry<Object, String> nameEntry = mapite.next();
                String nname = nameEntry.getValue().replace("√\t\t\t", "");
                bu1.append(nname + ",");
            }
            while (mapite1.hasNext()) {
                Map.Entry<Object, String> idEntry = mapite1.next();
                String idp = (String) idEntry.getKey();
                bu2.append(idp);
                bu2.append(",");
            }
            hbren = bu2.toString();
            SharedPrefereceHelper.putString("hbren", hbren);
            SharedPrefereceHelper.putString("hbrenname", bu1.toString());
            EditText_hb.setText(bu1.toString());

        }
        //获得文件路径
        if (requestCode == GET_FILE_FROM_LOCAL && data != null && data.getData() != null) {
            // Resolves the chosen content Uri to a file path, through FileUtils.getPath from API
            // 19 onward and getFilePathFromContentUri before it; a null path drops the pick
            // without adding anything.
            Uri originalUri = data.getData();
            String originalPath = "";
            if (Build.VERSION.SDK_INT >= 19) {   // 适配android 4.4
                originalPath = FileUtils.getPath(this, originalUri);
            } else {
                originalPath = FileUtils.getFilePathFromContentUri(this, originalUri);
            }
            if (originalPath == null)
                return;
            // The text after the last dot picks the icon, matched case-sensitively: "report.pdf"
            // gets the pdf icon, but "report.PDF" and a name with no dot fall to the generic one.
            String extension = originalPath.substring(originalPath.lastIndexOf(".") + 1);
            Map<String, Object> map = new HashMap<String, Object>();
            //判断图标类型
            if (extension.equals("apk")) {
                map.put("img", R.drawable.more_game);
                listimg.add(R.drawable.more_game);
            } else if (extension.equals("txt")) {
                map.put("Img", R.drawable.txt);
                listimg.add(R.drawable.txt);
            } else if (extension.equals("jpg") || extension.equals("png") || extension.equals("jpeg")) {
                map.put("Img", R.drawable.jpg);
                listimg.add(R.drawable.jpg);
            } else if (extension.equals("pdf")) {
                map.put("Img", R.drawable.pdf);
                listimg.add(R.drawable.pdf);
            } else if (extension.equals("ppt") || extension.equals("pptx")) {
                map.put("Img", R.drawable.ppt);
                listimg.add(R.drawable.ppt);
            } else if (extension.equals("doc") || extension.equals("docx")) {
                map.put("Img", R.drawable.word);
                listimg.add(R.drawable.word);
            } else if (extension.equals("xls") || extension.equals("xlsx")) {
                map.put("Img", R.drawable.excel);
                listimg.add(R.drawable.excel);
            } else {
                map.put("Img", R.drawable.weizhi);
                listimg.add(R.drawable.weizhi);
            }


            File mFile = new File(originalPath);
            //获得文件名
            String mFileName = mFile.getName();
            // The map carries only the bare file name for display; the full path goes into
            // arrayList at the same index for the upload.
            map.put("title", mFileName);
            list.add(map);
            adapter2.notifyDataSetChanged();
            arrayList.add(originalPath);
            Log.d("PrivMsgDetailActivity", "SHOW_SEND_FILE_VIEW=========================" + path);
        }
    }

    /**
     * Message codes for handlersss; obj carries the server's msg for DISMISS_LOADING and the error
     * text for ERROR_DISMISS_LOADING.
     */
    private static final int SHOW_LOADING = 31;
    private static final int DISMISS_LOADING = 32;
    private static final int ERROR_DISMISS_LOADING = 33;
    /**
     * Runs on the main thread and turns the upload thread's messages into UI: it closes the
     * progress dialog, toasts the text, and for two exact server texts opens a follow-up dialog.
     */
    Handler handlersss = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DISMISS_LOADING:
                    closeProgressDialog();
                    final String boy = (String) msg.obj;
                    Toast.makeText(TransacTionActivity.this, boy, Toast.LENGTH_SHORT).show();
                    // The permission-denied text offers to open ShenqinActivity; cancelling just
                    // closes the dialog.
                    if (boy.equals("暂无此权限")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TransacTionActivity.this);
                        builder.setTitle("是否申请权限");
                        builder.setMessage("是否申请加入集团");
                        builder.setNegativeButton("取消", null);
                        builder.setPositiveButton("申请", new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(new Intent(TransacTionActivity.this,
                                        ShenqinActivity.class));
                            }
                        }).show();
                    }
                    // Only this exact success text opens the follow-up; any other msg ends with
                    // the toast and leaves the form as it was.
                    if (boy.equals("保存成功！")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(TransacTionActivity.this);
                        // Not cancelable, so the user has to choose between starting over and
                        // leaving.
                        builder.setCancelable(false);
                        builder.setTitle("新建事务成功");
                        builder.setMessage("新建事务成功是否返回管理页或者创建新的事务");
                        builder.setNegativeButton("创建事务",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Start over: resets both dates and starTime to today,
                                        // empties the text, photos, attachments and role labels,
                                        // clears every role preference and the partnerNo field,
                                        // and unchecks all type boxes.
                                        setDateTime();
                                        setDateTime1();
                                        editText_biaoti.setText("");
                                        editText_neirong.setText("");
                                        Pictures.clearCache();
                                        list.clear();
                                        arrayList.clear();
                                        listimg.clear();
                                        adapter.notifyDataSetChanged();
                                        adapter2.notifyDataSetChanged();
                                        editText_sh.setText("");
                                        editText_sp.setText("");
                                        EditText_jb.setText("");
                                        EditText_fh.setText("");
                                        EditText_hb.setText("");
                                        SharedPrefereceHelper.putString("partnerNo", "");
                                        partnerNo = ""; // the 审批人 the check before a save reads
                                        SharedPrefereceHelper.putString("partnerNoname", "");
                                        SharedPrefereceHelper.putString("ccNo", "");
                                        SharedPrefereceHelper.putString("ccNoname", "");
                                        SharedPrefereceHelper.putString("jbren", "");
                                        SharedPrefereceHelper.putString("jbrenname", "");
                                        SharedPrefereceHelper.putString("fhren", "");
                                        SharedPrefereceHelper.putString("fhrenname", "");
                                        SharedPrefereceHelper.putString("hbren", "");
                                        SharedPrefereceHelper.putString("hbrenname", "");
                                        SharedPrefereceHelper.putString("users", "");
                                        SharedPrefereceHelper.putString("usersname", "");
                                        SharedPrefereceHelper.putString("partnerNoname", "");
                                        transactionType = "";
                                        transactionImpo = "";
                                        radio5.setChecked(false);
                                        radio6.setChecked(false);
                                        radio7.setChecked(false);
                                        // Checking radio8 fires the group listener, which has no
                                        // radio8 branch, so transactionImpo stays empty and an
                                        // importance must be picked again before the next save.
                                        radio8.setChecked(true);
                                        for (int j = 0; j < viewlist.size(); j++) {
                                            viewlist.get(j).setChecked(false);
                                        }
                                    }
                                });
                        // Leave: sends two broadcasts, then finishes the screen after a short
                        // delay.
                        builder.setPositiveButton("返回管理",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent intent = new Intent();
                                        intent.setAction("cn.example.action.broadcast");
                                        intent.putExtra("author", "Example");
                                        sendBroadcast(intent);

                                        Intent intent1 = new Intent();
                                        intent1.setAction("result_for");
                                        intent1.putExtra("abc", "123");
                                        sendBroadcast(intent1);

                                        // The finish is delayed by 500 ms through a new
                                        // main-thread Handler; onDestroy then clears the role
                                        // preferences and the picture cache because isFinishing is
                                        // true.
                                        Handler handler = new Handler();
                                        //延时给handler加入一个处理的消息队列。
                                        handler.postDelayed(new Runnable() {
                                            @Override //Runnable 要执行的过程。
                                            public synchronized void run() {
                                                dialog.dismiss();
                                                finish();
                                            }
                                        }, 500);
                                    }
                                })
                                .show();
                    }
                    break;
                case ERROR_DISMISS_LOADING:
                    closeProgressDialog();
                    Toast.makeText(TransacTionActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
                    break;
                case SHOW_LOADING:
                    break;
            }
            super.handleMessage(msg);
        }

    };
    //系统时间，默认的时间
    private void setDateTime() {
        // Sets mYear, mMonth and mDay to today, stores today as starTime and shows it in the start
        // field. Calendar months start at 0, hence the +1, and single digits get a leading zero,
        // so month index 2 and day 7 end in "-03-07".
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        starTime = new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-").append((mDay < 10) ? "0" + mDay : mDay).toString();
        updateDateDisplay();
    }

    private void setDateTime1() {
        // Same reset for the end field only; starTime is left as it was.
        final Calendar c = Calendar.getInstance();
        mYear = c.get(Calendar.YEAR);
        mMonth = c.get(Calendar.MONTH);
        mDay = c.get(Calendar.DAY_OF_MONTH);
        updateDateDisplay1();
    }

    /**
     * One date shared by both fields and the dialog: whichever setter or dialog callback ran last
     * decides what onCreateDialog uses when it first builds the picker.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    // updates the date in the TextView
    private void updateDateDisplay() {
        // Uses the same zero padding as starTime, so the save check can parse the start field with
        // yyyy-MM-dd.
        star_time.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-").append((mDay < 10) ? "0" + mDay : mDay));
    }

    private void updateDateDisplay1() {
        // Writes the same format into the end field.
        stop_time.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1 < 10) ? "0" + (mMonth + 1) : (mMonth + 1))
                .append("-").append((mDay < 10) ? "0" + mDay : mDay));
    }

    /**
     * Opens the date dialog when a date field posts SHOW_DATAPICK; any other code is ignored.
     */
    Handler dateandtimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_DATAPICK:
                    showDialog(DATE_DIALOG_ID);
                    break;
            }
        }
    };

    // the callback received when the user "sets" the Date in the DatePickerDialog
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

        // Stores the chosen date in the shared fields and writes it into the field named by the
        // witchdate preference; with any other value only the shared fields change.
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            String witchdate = SharedPrefereceHelper.getString("witchdate", "");
            if (witchdate.equals("1")) {
                updateDateDisplay();
            } else if (witchdate.equals("2")) {
                updateDateDisplay1();
            }
        }
    };

    /**
     * Reached through showDialog. Activity builds a managed dialog once per id and reuses it, so
     * the picker starts from mYear, mMonth and mDay as they were at its first opening and then
     * keeps its own last selection; an unknown id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DATE_DIALOG_ID:
                dialog = new DatePickerDialog(this, mDateSetListener, mYear, mMonth, mDay);
                break;
        }
        return dialog;
    }

    //照片名称命名
    private String createPhotoName() {
        // Builds a name such as IMG_ plus yyyyMMdd_HHmmss plus .jpg from the current time; the
        // quoted IMG is literal text, and names are unique only to the second.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat format = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return format.format(date) + ".jpg";
    }

    /**
     * Only the camera target needs saving here, since role picks and pictures are kept outside the
     * activity.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("path", path);
    }

    @Override
    protected void onDestroy() {
        // A screen destroyed only to be recreated, as on rotation, keeps its roles and pictures.
        if (isFinishing()) {
            SharedPrefereceHelper.putString("partnerNo", "");
            SharedPrefereceHelper.putString("partnerNoname", "");
            SharedPrefereceHelper.putString("ccNo", "");
            SharedPrefereceHelper.putString("ccNoname", "");
            SharedPrefereceHelper.putString("jbren", "");
            SharedPrefereceHelper.putString("jbrenname", "");
            SharedPrefereceHelper.putString("fhren", "");
            SharedPrefereceHelper.putString("fhrenname", "");
            SharedPrefereceHelper.putString("hbren", "");
            SharedPrefereceHelper.putString("hbrenname", "");
            SharedPrefereceHelper.putString("users", "");
            SharedPrefereceHelper.putString("usersname", "");
            SharedPrefereceHelper.putString("partnerNoname", "");
            // Pictures holds static state shared across screens, so the cache is cleared when this
            // screen finishes.
            Pictures.clearCache();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        showDialog();
    }

    private void showDialog() {
        // Confirming sends the same first broadcast as the leave option after a save, then
        // finishes; cancelling keeps the screen.
        DialogUtils.showAlertDialog(this, getString(R.string.partner_xinjian), getString(
                        R.string.dialog_msg_give_up_or_not),
                new DialogUtils.ClickCallBack() {

                    @Override
                    public void okClick() {
                        Intent intent = new Intent();
                        intent.setAction("cn.example.action.broadcast");
                        intent.putExtra("author", "Example");
                        sendBroadcast(intent);
                        finish();
                    }

                    @Override
                    public void cancleClick() {
                    }
                });

    }

    /**
     * Creates and shows a spinner only when none is showing; the back key can cancel it, a tap
     * outside cannot.
     */
    private void showProgressDialog() {
        if (mDialog == null) {
            mDialog = new ProgressDialog(this);
            mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            mDialog.setMessage("正在加载 ，请等待...");
            mDialog.setIndeterminate(false);
            mDialog.setCancelable(true);
            mDialog.setCanceledOnTouchOutside(false);
            // Clears mDialog when the user cancels the spinner, so the next showProgressDialog
            // call can open a new one.
            mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            mDialog.show();
        }
    }

    private void closeProgressDialog() {
        // Does nothing when no dialog is showing, which the validation branches rely on; dismiss
        // also fires the listener that nulls mDialog.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

    /**
     * 选择文件*
     */
    private void getFileFromSdcard() {
        // Accepts any MIME type but only openable items, shown through a chooser; the result
        // arrives under GET_FILE_FROM_LOCAL.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        startActivityForResult(Intent.createChooser(intent, "选择附件"), GET_FILE_FROM_LOCAL);
    }

    /**
     * Handles the reply to approv's getType request: it closes the progress dialog approv opened,
     * toasts msg when success is false, and on success builds one check box per type.
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        closeProgressDialog();
        JSONObject jsonObj = request.getJSONObject();
        if (jsonObj == null)
            return;
        if (jsonObj.has("success")) {
            try {
                Object success = jsonObj.get("success");
                // success is compared through toString, so both a JSON boolean and the strings
                // "true" or "false" match.
                String x = success.toString();
                if (x.equals("false")) {
                    Object object = jsonObj.get("msg");
                    String str = object.toString();
                    Toast.makeText(TransacTionActivity.this, str, Toast.LENGTH_SHORT).show();
                }
                if (x.equals("true")) {
                    // Only the getType URL is handled; after a successful status, replies for
                    // other URLs change nothing.
                    if (request.getUrl().equals("/app/transaction/getType.htk")) {
                        JSONArray jsonArray = jsonObj.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            GetType getType = new GetType();
                            JSONObject jsObj = jsonArray.getJSONObject(i);
                            // An absent key leaves that GetType field at whatever its constructor
                            // sets.
                            if (jsObj.has("typeNo"))
                                getType.setTypeNo(jsObj.getString("typeNo"));
                            if (jsObj.has("personnelNo"))
                                getType.setPersonnelNo(jsObj.getString("personnelNo"));
                            if (jsObj.has("typeName"))
                                getType.setTypeName(jsObj.getString("typeName"));
                            typelist.add(getType);
                        }
                        // The boxes are added to autoline in typelist order and recorded in
                        // viewlist so one tap can reach all of them.
                        for (int i = 0; i < typelist.size(); i++) {
                            final GetType getType = typelist.get(i);
                            final CheckBox checkBox = new CheckBox(this);
                            checkBox.setText(typelist.get(i).getTypeName());
                            checkBox.setTextSize(12);
                            autoline.addView(checkBox);
                            viewlist.add(checkBox);
                            // Check boxes used as a single choice: CompoundButton toggles itself
                            // before calling this listener, and the listener then unchecks every
                            // box and checks this one again, so even tapping the checked box
                            // leaves it checked, with transactionType set to its typeNo.
                            checkBox.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    transactionType = getType.getTypeNo();
                                    for (int j = 0; j < viewlist.size(); j++) {
                                        viewlist.get(j).setChecked(false);
                                    }
                                    checkBox.setChecked(true);
                                }
                            });
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void approv() {
        // Posts the current user's userAisinNum to getType.htk as a JSON request through
        // m_handler, then shows the progress dialog that parseResponse closes.
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("personalNo", SharedPrefereceHelper.getString("userAisinNum", ""));
        NBRequest1 m_Request = new NBRequest1();
        m_Request.sendRequest1(m_handler, "/app/transaction/getType.htk", data, "POST", "JSON", 5000000);
        showProgressDialog();
    }
}
