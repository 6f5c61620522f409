/*
 * Lets the user pick the chat text size from three choices and previews the choice on a fixed
 * four-row list of sample chat bubbles. The choice is stored through SharedPrefereceHelper under
 * "TextSize" as "1", "2" or "3", copied into the TextSize field, and read by Myadapter on every
 * bind, where it maps to 20, 16 or 12 for the content text. A button clears the shared Pictures
 * state and opens a popup offering a camera capture into saveDir or a single pick from PhotoAlbum.
 * While the activity exists, a "Black_List" broadcast makes loaderForPriMsg redraw the list
 * background from the "ChatBgImage" preference; the receiver is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.dorvonor.china.jstx;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.image.ImageLoaderForPriMsg;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.activity.PhotoAlbum;
import com.dorvonor.china.jstx.activity.PhotoPreview;
import com.dorvonor.china.jstx.model.ManagerReplayFileModel;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.FileUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.CircleImageView;
import com.dorvonor.china.office.view.MyListView1;
import com.dorvonor.china.view.TextPage;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BlackListActivity extends NBActivity {

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    public static final int GET_PHOTO_FROM_CAMERA = 0;
    public static final int GET_PHOTO_FROM_ALBUM = 1;
    private ImageLoaderForPriMsg loaderForPriMsg;
    private ArrayList<String> fileUrl;
    private ListView mListview;
    private RadioButton mRadio_large,mRadio_normal,mRadio_small;
    private TextView mTv_textsize;
    private Button mReplyImg;
    private static final int PUBLISH_TEXT = 10;
    private static final int PUBLISH_IMAGE = 11;
    private PopupWindow pw1;
    /**
     * Full path of the file the camera app is asked to write. It is set just before the capture
     * starts, saved and restored under the key "path" so it survives the activity being recreated
     * while the camera is in front, and added to Pictures.addrs when the capture returns
     * RESULT_OK.
     */
    private String path;
    private TextView take_photo,local_photo;
    /**
     * Current size code: "1" for 20, "2" for 16, "3" for 12. It stays "" when no preference has
     * been stored, and then getView leaves the text at the size its layout gives.
     */
    private String TextSize="";
    private Myadapter myadapter;
    private List<ManagerReplayFileModel> replayFileList;
    private int maxNum;
    /**
     * Ends with a separator, so a name from createPhotoName can be appended directly.
     */
    private String saveDir = Environment.getExternalStorageDirectory() + File.separator+ "rndchina"+File.separator+"jstx"+File.separator+"picture"+File.separator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Restores the camera output path that onSaveInstanceState wrote, so a result arriving
        // after recreation still knows its file.
        if (savedInstanceState != null) {
            path = savedInstanceState.getString("path");
        }
        setContentView(R.layout.activity_black_list);
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        findViewById(R.id.left_button).setVisibility(View.VISIBLE);
        (((TextView) findViewById(R.id.client))).setText("字体大小");
        RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup1);
        mRadio_large = (RadioButton) findViewById(R.id.radio_large);
        mRadio_normal = (RadioButton) findViewById(R.id.radio_normal);
        mRadio_small = (RadioButton) findViewById(R.id.radio_small);
        Button btn = (Button) findViewById(R.id.button1);
        // An unset preference returns "". In that case none of the branches match, so no radio
        // button is checked and TextSize stays "".
        String TextSizes = SharedPrefereceHelper.getString("TextSize","");
        if("1".equals(TextSizes)){
            TextSize = "1";
            mRadio_large.setChecked(true);
            mRadio_normal.setChecked(false);
            mRadio_small.setChecked(false);
        }else if("2".equals(TextSizes)){
            TextSize = "2";
            mRadio_large.setChecked(false);
            mRadio_normal.setChecked(true);
            mRadio_small.setChecked(false);
        }else if("3".equals(TextSizes)){
            TextSize = "3";
            mRadio_large.setChecked(false);
            mRadio_normal.setChecked(false);
            mRadio_small.setChecked(true);
        }

        mListview =(ListView)findViewById(R.id.listView1);
        myadapter = new Myadapter();
        mListview.setAdapter(myadapter);
        mListview.setDivider(null);
        // Each branch does three things in order: it persists the choice, mirrors it in TextSize,
        // then calls notifyDataSetChanged so the visible rows are bound again and pick up the new
        // size.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == mRadio_large.getId()) {
                    SharedPrefereceHelper.putString("TextSize", "1");
                    TextSize ="1";
                    myadapter.notifyDataSetChanged();
                } else if (checkedId == mRadio_normal.getId()) {
                    SharedPrefereceHelper.putString("TextSize", "2");
                    TextSize ="2";
                    myadapter.notifyDataSetChanged();
                } else if (checkedId == mRadio_small.getId()) {
                    SharedPrefereceHelper.putString("TextSize", "3");
                    TextSize = "3";
                    myadapter.notifyDataSetChanged();
                }
            }
        });

        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pictures holds static shared selection state, so it is cleared before a new
                // photo choice begins.
                Pictures.clearCache();
                showpopu();
            }
        });

        // The loader must exist before the receiver is registered, because onReceive uses it
        // straight away.
        loaderForPriMsg = new ImageLoaderForPriMsg(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("Black_List");
        registerReceiver(receiver, filter);
    }

    /**
     * Shows exactly four sample rows, and each row is its own view type because getItemViewType
     * returns the position. A recycled convertView therefore always comes back to the same
     * position with the same layout and holder. getItem and getItemId carry no data.
     */
    class Myadapter extends BaseAdapter{

        @Override
        public int getCount() {
            return 4;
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
            return 4;
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Row 0 uses the own-message layout with the revocation text hidden, row 1 uses
                // the other-party private layout, row 2 the own group layout, and row 3 the
                // other-party group layout.
                switch (position) {
                    case 0:
                        convertView = getLayoutInflater().inflate(R.layout.priv_msg_me_item, null);
                        holder.tv_revocation = (TextView) convertView.findViewById(R.id.tv_revocation);
                        holder.tv_revocation.setVisibility(View.GONE);
                        break;
                    case 1:
                        getLayoutInflater().inflate(R.layout.priv_msg_me_qun_item, null);
                        convertView = getLayoutInflater().inflate(R.layout.priv_msg_he_item, null);
                        break;
                    case 2:
                        convertView = getLayoutInflater().inflate(R.layout.priv_msg_me_qun_item, null);
                        break;
                    case 3:
                        convertView = getLayoutInflater().inflate(R.layout.priv_msg_he_qun_item, null);
                        break;
                }
                // These views are looked up only once per created row and cached in the holder
                // through setTag, so later binds skip the findViewById calls.
                holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
                holder.position_name = (TextView) convertView.findViewById(R.id.position_name);
                holder.tvContent = (TextPage) convertView.findViewById(R.id.tv_content);
                if("1".equals(TextSize)){
                    holder.tvContent.setTextSize(20);
                }else if("2".equals(TextSize)){
                    holder.tvContent.setTextSize(16);
                }else if("3".equals(TextSize)){
                    holder.tvContent.setTextSize(12);
                }
                holder.id_text_name = (TextView) convertView.findViewById(R.id.id_text_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The size is applied again on every bind, not only on creation, because a recycled
            // row keeps whatever size it had before. For example, after the small button is
            // picked, TextSize becomes "3" and each rebound row gets setTextSize(12).
            if("1".equals(TextSize)){
                holder.tvContent.setTextSize(20);
            }else if("2".equals(TextSize)){
                holder.tvContent.setTextSize(16);
            }else if("3".equals(TextSize)){
                holder.tvContent.setTextSize(12);
            }
            // Fills the fixed sample time, text and sender name for each of the four rows.
            if(position==0){
                holder.tvTime.setText("15:30");
                holder.tvContent.setText("点击下方的选择按钮，可以设置界面中聊天字体的大小");
                holder.id_text_name.setText("小A");
            }else if (position==1){
                holder.tvTime.setText("15:30");
                holder.tvContent.setText("设置字体大小(个人聊天界面)");
                holder.id_text_name.setText("小B");
            }else if (position==2){
                holder.tvTime.setText("15:30");
                holder.tvContent.setText("设置字体大小(群聊天界面)");
                holder.id_text_name.setText("小B");
            }else if (position==3){
                holder.tvTime.setText("15:30");
                holder.tvContent.setText("设置后会改变聊天界面聊天内容的字体大小");
                holder.id_text_name.setText("小B");
            }

            return convertView;
        }

    }

    private final class ViewHolder {
        public TextView filetext;
        public ImageView imageViewAudio;
        public LinearLayout llMsg;
        public TextPage tvContent;
        public TextView tvTime;
        public int type;
        public ImageView ivSendStatus;
        public ProgressBar pbSending;
        public ImageView imgSend;
        public LinearLayout layoutPlayAudio;
        public ImageView progressPlayAudio1;
        public LinearLayout image_layout;
        public CircleImageView headImageView;
        private TextView id_text_name;
        private ImageView img_table;
        private ImageView img_icon1;
        private TextView img_icon2;
        private TextView img_icon3;
        private TextView img_icon4;
        private MyListView1 pinlunlist;
        private TextView tv_revocation;
        private TextView position_name;
        private Button btn_msgEx;
        private Button btn_danChat;
        private Button btn_inf;
        private ProgressBar proh_bar;
        private LinearLayout inf_linear;
        private LinearLayout tableLinear;
        private ImageView btn_loadmore;
        private TextView whatch;
    }

    /**
     * Reads the stored background image path on every broadcast, so the list shows whatever was
     * saved most recently.
     */
    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loaderForPriMsg.DisplayBg(SharedPrefereceHelper
                    .getString("ChatBgImage", ""), mListview,false, 0);
        }
    };

    @Override
    public void parseResponse(NBRequest request) {
        // Prints the response JSON to standard output and then leaves the handling to NBActivity.
        JSONObject object = request.getJSONObject();
        System.out.println(object);
        super.parseResponse(request);
    }

    @Override
    public void LeftAction(View v) {
        finish();
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    /**
     * Builds a focusable popup two thirds as wide as the display and as tall as its content; for
     * example, a 1080-pixel-wide display gives 720. The popup is centred over the includess view,
     * and both choices share onClickListener.
     */
    public void showpopu() {
        View contentView =LayoutInflater.from(this).inflate(R.layout.dialog_select_picture,null);
        int w = getWindowManager().getDefaultDisplay().getWidth();
        pw1 = new PopupWindow(contentView, w*2/3, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        pw1.setContentView(contentView);
        // The value 0x000000 has a zero alpha channel, so the popup background is fully
        // transparent.
        ColorDrawable dw = new ColorDrawable(0x000000);
        pw1.setBackgroundDrawable(dw);
        pw1.showAtLocation((View) findViewById(R.id.includess), Gravity.CENTER, 0, 0);
        pw1.setOutsideTouchable(true);
        take_photo = (TextView) contentView.findViewById(R.id.take_photo);
        local_photo = (TextView) contentView.findViewById(R.id.local_photo);
        take_photo.setOnClickListener(onClickListener);
        local_photo.setOnClickListener(onClickListener);
    }

    /**
     * Each choice dismisses the popup before it launches the camera or the album.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            switch(v.getId()){
                case R.id.take_photo:
                    pw1.dismiss();
                    // The camera branch runs only when external storage is mounted; otherwise a
                    // toast is shown and nothing is launched.
                    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                        try {
                            File dir = new File(saveDir);
                            // mkdirs also creates any missing parent folders of saveDir.
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                            File file = new File(saveDir+ createPhotoName());
                            // The path is recorded before the launch so onActivityResult can find
                            // the file, because the camera writes to the given Uri.
                            path = file.getPath();
                            Uri imageUri = Uri.fromFile(file);
                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                            startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(BlackListActivity.this, "没有找到储存目录", Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(BlackListActivity.this, "没有储存卡", Toast.LENGTH_LONG).show();
                    }
                    break;
                case R.id.local_photo:
                    pw1.dismiss();
                    //从相册获取图片
                    Intent intent = new Intent(BlackListActivity.this, PhotoAlbum.class);
                    // Limits the album screen to one picture.
                    intent.putExtra("max_photo_num",1);
                    startActivityForResult(intent, GET_PHOTO_FROM_ALBUM);
                    break;
            }
        }
    };

    //照片的命名，目前是以时间为单位，单线程可用
    private String createPhotoName() {
        // Produces "IMG_" followed by the date, an underscore, the 24-hour time down to seconds,
        // and ".jpg". Two captures within the same second get the same name, so the second one
        // writes to the same file.
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(date) + ".jpg";
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera path across recreation; onCreate reads it back.
        outState.putString("path", path);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful camera capture its file path is appended to Pictures.addrs. The album
        // result adds nothing here. super is called for every request code.
        switch (requestCode) {
            case GET_PHOTO_FROM_CAMERA:
                if (resultCode == RESULT_OK) {
                    Pictures.addrs.add(path);
                }
                if (!Pictures.addrs.isEmpty()) {
                }
                break;
            case GET_PHOTO_FROM_ALBUM:
                    if (!Pictures.addrs.isEmpty()) {
                    }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    //将图片的缩略图存储到cache文件夹中，并记录缓存路径。
    public void loading1() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                while (Pictures.max != Pictures.addrs.size()) {
                    try {
                        String path = Pictures.addrs.get(Pictures.max);
                        System.out.println(path);
                        Bitmap bm = Pictures.revitionImageSize(path);
                        Pictures.bmps.add(bm);
                        // Keeps the text after the last "/", so ".../picture/IMG_a.jpg" becomes
                        // "IMG_a.jpg". A path with no slash gives -1 + 1 = 0, which keeps the
                        // whole string.
                        String cacheImage = path.substring(path.lastIndexOf("/") + 1, path.length());
                        FileUtils.saveBitmap(bm, cacheImage);
                        Pictures.cache_addrs.add(FileUtils.FILE_CACHE_DIR + cacheImage);
                        Pictures.max++;
                        Intent intent = new Intent(BlackListActivity.this, PhotoPreview.class);
                        intent.putExtra("Black_list","1");
                        startActivity(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removing the failed entry shrinks the list instead of advancing max, so
                        // the loop condition can still be met.
                        Pictures.addrs.remove(Pictures.max);
                    }
                }
            }
        }).start();
    }
}
