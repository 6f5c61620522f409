/*
 * Lets the user write a comment with text, emoji and pictures in reply to a group-circle share,
 * upload it as a multipart POST and hand the created reply back to the calling screen.
 * initIntentData reads the ids and the picture limit before any view is built. Pictures picked
 * through SelectPicture return in onActivityResult, where each one is compressed into
 * compressAddress and the copy's path is appended to imageList. The grid adapter draws imageList
 * plus an add tile and can delete copies. Publishing runs on a worker thread that builds a
 * UserReplayModel from the server reply and returns it through setResult.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.UserReplayModel;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.FaceMapTools;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CirclePageIndicator;
import com.dorvonor.china.jstx.view.MyGridView;
import com.dorvonor.china.jstx.view.SelectPicture;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONObject;

/**
 * 集团 圈子 分享 回复
 */
public class SharePicCommentActivity extends NBActivity implements View.OnClickListener {


    private MyGridView gv_pic;
    /**
     * Holds the paths of compressed copies under compressAddress, not the originals; the list
     * order decides the picture0, picture1 … part names in the upload.
     */
    private ArrayList<String> imageList=new ArrayList<>();
    private ListCommonAdapter<String> picAdapter;
    /**
     * Set by the SelectPicture callback; onActivityResult reads it for request code 0 as the
     * source image to compress.
     */
    private String path;
    private SelectPicture mSelectPicture;
    private SelectPicture.TXDCallBack mTXDCallBack;
    /**
     * Upper bound on attached pictures, taken from the intent with a default of 9.
     */
    private int maxPicNum;
    private Button btn_publish;
    private ViewPager face_pager;
    private CirclePageIndicator indicator;
    private EditText edt_content;
    private ImageView img_emoji;
    /**
     * Caches the decoded grid thumbnail for each path so a rebind does not decode the file again;
     * it is cleared in onDestroy.
     */
    private HashMap<String, Bitmap> map = new HashMap<String, Bitmap>();
    /**
     * Working directory for the compressed copies; it is created on demand by fileIsExists and
     * removed entirely after a successful post.
     */
    private String compressAddress=CommonUtil.getSDPath()+ File.separator+"CircleSharePic"+File.separator;
    private View face_ll;
    /**
     * Only type 1 leads to an upload in onClick; any other value makes the publish button do
     * nothing once the content check passes.
     */
    private int type;
    private String fmId;
    private String replyUserId; // 被回复的评论或回复发不人的用户Id
    private String replyUserName;
    private String pId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_pic_comment);
        initIntentData();
        initView();
        initFace();
        setDataAdapter();
        setListener();
    }

    /**
     * String extras that are absent come back null, and they are later wrapped as StringBody parts
     * as they are.
     */
    private void initIntentData() {
        type=getIntent().getIntExtra("type", 1);
        maxPicNum=getIntent().getIntExtra("maxPicNum",9);
        fmId = getIntent().getStringExtra("fmId");
        replyUserId = getIntent().getStringExtra("replyUserId");
        replyUserName = getIntent().getStringExtra("replyUserName");
        pId = getIntent().getStringExtra("pId");
    }


    private void initView() {
        // The picker reports a chosen source path through this callback, and onActivityResult
        // picks it up from path.
        mTXDCallBack=new SelectPicture.TXDCallBack() {
            @Override
            public void callBack(String str) {
                path = str;
            }

        };
        mSelectPicture = new SelectPicture(this, R.style.dialog_style_01,
                mTXDCallBack,maxPicNum);
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        ((TextView)findViewById(R.id.client)).setText("评论");
        edt_content=(EditText)findViewById(R.id.edt_content);
        img_emoji=(ImageView)findViewById(R.id.img_emoji);
        face_ll=findViewById(R.id.face_ll);
        face_pager=(ViewPager)findViewById(R.id.face_pager);
        indicator=(CirclePageIndicator)findViewById(R.id.indicator);
        btn_publish=(Button)findViewById(R.id.btn_publish);
        gv_pic=(MyGridView)findViewById(R.id.gv_pic);
    }

    private void initFace() {
        // The instance is not stored, so any wiring of the emoji pager, indicator and edit text
        // happens in its constructor.
        new FaceMapTools(this,indicator,edt_content,face_pager);
    }

    private void setDataAdapter() {
        picAdapter = new ListCommonAdapter<String>(this, imageList,
                R.layout.item_pic_50) {
            @Override
            public void convert(ListCommonViewHolder helper, String item,
                                final int itemPos) {

                ImageView img_del = (ImageView) helper.getView(R.id.img_del);
                ImageView itemImage=(ImageView) helper.getView(R.id.item);
                // A cell whose position equals imageList.size() lies past the last picture, so it
                // is drawn as the add tile without a delete badge.
                if(itemPos==imageList.size()){
                    itemImage.setImageBitmap(BitmapFactory.decodeResource(getResources(),
                            R.drawable.new_add_picture));
                    img_del.setVisibility(View.GONE);
                }
                else {
                    String path=imageList.get(itemPos);
                    Bitmap bitmap;
                    try {
                        // The thumbnail is looked up in the cache first and decoded with
                        // revitionImageSize only on a miss. If the decode throws IOException, the
                        // cell keeps whatever bitmap it had.
                        bitmap=map.get(path);
                        if(bitmap==null) {
                            bitmap = Pictures.revitionImageSize(path);
                            map.put(path, bitmap);
                        }
                        itemImage.setImageBitmap(bitmap);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    img_del.setVisibility(View.VISIBLE);
                    img_del.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            DialogUtils.showAlertDialog(SharePicCommentActivity.this,
                                    getString(R.string.dialog_notice),
                                    getString(R.string.dialog_msg_delete_this_photo_or_not),new DialogUtils.ClickCallBack() {
                                        @Override
                                        public void okClick() {
                                            // Deletes the compressed copy on disk and then removes
                                            // it from the list, so the upload no longer includes
                                            // it; the originally picked file is not touched.
                                            File file = new File(imageList.get(itemPos));
                                            if (file != null && file.exists()) {
                                                file.delete();
                                            }
                                            imageList.remove(itemPos);
                                            notifyDataSetChanged();
                                        }

                                        @Override
                                        public void cancleClick() {

                                        }
                                    });
                        }
                    });
                }
            }
        };
        picAdapter.setCountType(1);
        picAdapter.setPicCount(maxPicNum);
        gv_pic.setAdapter(picAdapter);
        gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add tile opens the picker with the remaining allowance; for example, with a
                // limit of 9 and 3 pictures attached, 6 more may be chosen.
                if(position==imageList.size()){
                    mSelectPicture.setMaxNum(maxPicNum-imageList.size());
                    mSelectPicture.show();
                }else {
                    // Any other cell opens a full-screen preview of all attached pictures,
                    // starting at the tapped one.
                    Intent intent=new Intent(SharePicCommentActivity.this,
                            DynamicMattersFullImagePreview.class);
                    intent.putExtra("position",position);
                    intent.putExtra("photos",imageList);
                    startActivity(intent);
                }
            }
        });
    }

    private void setListener() {
        btn_publish.setOnClickListener(this);
        img_emoji.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_emoji:
                // The emoji button acts as a toggle, using its selected state to show or hide the
                // emoji panel.
                if(img_emoji.isSelected()){
                    img_emoji.setSelected(false);
                    face_ll.setVisibility(View.GONE);
                }else{
                    img_emoji.setSelected(true);
                    face_ll.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.btn_publish:
                String content=edt_content.getText().toString().trim();
                // A comment needs either text or at least one picture; whitespace-only text counts
                // as empty because it was trimmed.
                if(TextUtils.isEmpty(content)&& imageList.size()==0){
                    ToastUtils.showToast(this,"请填写要发表的内容！！");
                    return ;
                }
                if(type==1) {
                    upLoadPublishContent(content);
                }
                break;
        }
    }

    /**
     * The network work runs on a new thread. Every failure path that goes through
     * showToastOnMainThread also dismisses the progress dialog shown here.
     */
    private void upLoadPublishContent(final String content) {
        showProgressDialog("发表中...",true);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // UTF-8 is set on the entity and on each string part so that non-ASCII comment
                // text is sent intact.
                MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null,
                        Charset.forName("UTF-8"));
                try {
                    entity.addPart("userid",new StringBody(
                            SharedPrefereceHelper.getString("userid", ""),
                            Charset.forName("UTF-8")));
                    entity.addPart("content",new StringBody(content, Charset.forName("UTF-8")));
                    entity.addPart("fmId",new StringBody(fmId, Charset.forName("UTF-8")));
                    entity.addPart("replyUserId",new StringBody(replyUserId, Charset.forName("UTF-8")));
                    entity.addPart("pId",new StringBody(pId, Charset.forName("UTF-8")));

                    // Each picture gets its own indexed part; two attached pictures are sent as
                    // picture0 and picture1.
                    for (int i = 0; i < imageList.size(); i++) {
                        String path = imageList.get(i);
                        entity.addPart("picture"+i,new FileBody(new File(path)));
                    }
                    boolean postResult = HttpTools.post("group/groupCommentMsg.ctl",entity);
                    if (postResult){
                        JSONObject result = HttpTools.getJsonResponse();
                        if (result != null){
                            // A response code of 0 counts as success; a non-zero code, a missing
                            // JSON body or a failed post all show the same failure toast.
                            if (result.optInt("code") == 0){
                                // The compressed copies are removed only after a successful
                                // upload; on failure they stay so the user can retry.
                                Tool.deleteDirWihtFile(new File(compressAddress));
                                showToastOnMainThread("评论成功！");
                                JSONObject replyObj = result.optJSONObject("message");
                                UserReplayModel replyModel = new UserReplayModel();
                                // The publisher fields describe the user being replied to, from
                                // the intent, and the reply fields describe the current user, from
                                // preferences.
                                replyModel.setPublishUserName(replyUserName);
                                replyModel.setPublishUserId(replyUserId);
                                replyModel.setReplyUserName(SharedPrefereceHelper.getString("userNickName",""));
                                replyModel.setReplyUserId(SharedPrefereceHelper.getString("userid",""));
                                // The content is the trimmed value that was passed in.
                                replyModel.setContent(content);
                                replyModel.setId(replyObj.optString("id"));
                                replyModel.setpId(replyObj.optString("pId"));
                                // The server returns the stored image URLs comma-joined; for
                                // example "a.jpg,b.jpg" becomes a two-item list. An empty value
                                // leaves the model's image list unset.
                                String imageUrl = replyObj.optString("imageUrl");
                                if (!TextUtils.isEmpty(imageUrl)) {
                                    ArrayList<String> imageUrlList = new ArrayList<String>();
                                    String[] imgUrl = imageUrl.split(",");
                                    for (String url : imgUrl) {
                                        imageUrlList.add(url);
                                    }
                                    replyModel.setReplayImgUrlList(imageUrlList);
                                }
                                // The built reply goes back to the caller as the "replyModel"
                                // extra with RESULT_OK, so the caller can show it without
                                // reloading.
                                Intent intent = new Intent();
                                intent.putExtra("replyModel",replyModel);
                                setResult(Activity.RESULT_OK,intent);
                                finish();
                            }else{
                                showToastOnMainThread("评论失败！");
                            }
                        }else{
                            showToastOnMainThread("评论失败！");
                        }
                    }else{
                        showToastOnMainThread("评论失败！");
                    }

                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Posts to the UI thread because toasts and the dialog must be touched there; it dismisses the
     * progress dialog as well as showing the message.
     */
    private void showToastOnMainThread(final String title) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                Toast.makeText(SharePicCommentActivity.this,title,Toast.LENGTH_SHORT).show();

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 returns one picture whose source path came in through the callback; code
        // 1 returns a list under "picPath". Both stop SelectPicture's service first.
        switch (requestCode) {
            case 0:
                if (SelectPicture.localservice != null) {
                    stopService(SelectPicture.localservice);
                }
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        fileIsExists();
                        // Each picked image is compressed into a freshly named file under
                        // compressAddress with bounds of 1000 by 1000, and only that copy's path
                        // is kept.
                        String compressPath=compressAddress+ Tool.createPhotoName();
                        Pictures.ratioAndGenThumb(path,compressPath,1000,1000);
                        imageList.add(compressPath);
                        picAdapter.notifyDataSetChanged();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:
                if (SelectPicture.localservice != null) {
                    stopService(SelectPicture.localservice);
                }
                // If a compression throws FileNotFoundException, the pictures already added stay
                // and the rest of the batch is skipped; the grid is refreshed either way.
                if (data != null) {
                    ArrayList<String> picPath = data.getStringArrayListExtra("picPath");
                    if (picPath != null && picPath.size() != 0) {
                        try {
                            fileIsExists();
                            for (int i = 0; i < picPath.size(); i++) {
                                String path=picPath.get(i);
                                String compressPath=compressAddress+Tool.createPhotoName();
                                Pictures.ratioAndGenThumb(path,compressPath,1000,1000);
                                imageList.add(compressPath);
                            }
                        } catch (FileNotFoundException e) {
                            e.printStackTrace();
                        }
                        picAdapter.notifyDataSetChanged();
                    }
                    // The picker's cache is cleared whenever data returns for code 1, even when
                    // the list is empty.
                    Pictures.clearCache();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Creates the compression directory when it is missing or when the path is not a directory,
     * before any compressed copy is written.
     */
    private void fileIsExists() {
        File file = new File(compressAddress);
        if (!file.exists() || !file.isDirectory()) {
            file.mkdirs();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops the cached thumbnails when the screen is destroyed.
        map.clear();
        super.onDestroy();
    }

}
