/*
 * Lets the user pick contacts from a locally cached friend list and then, depending on the launch
 * mode read from the "MODEL" extra, returns the picks as a result, opens another screen with them,
 * creates a group chat over HTTP, or forwards a text, image or file message to them. onCreate
 * reads the mode and extras, initData copies the forwarding payload for the forwarding modes,
 * initView wires the list, search box and done button, and getFriends parses three cached JSON
 * strings on a worker thread before filling the adapter. Each forwarding path sends one chat
 * message to a comma-joined recipient list, and image and file messages are uploaded first. Local
 * chat rows and conversation previews are written only in the sendSuccess callback, just before
 * the activity finishes. The shared flag isContainPreId and the returned Chat let the caller's
 * open conversation receive the new message when its TARGET_ID was among the recipients.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.chatnet.FileOperation;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.chatnet.FileUtils;
import com.dorvonor.china.exception.DataInvalidException;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.SelectContactAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.AutoIncrementIDFactory;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.mina.ChatClientSupport;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.FansModel;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DebugLog;
import com.dorvonor.china.jstx.tools.FriendListAndCircleMessageHelper;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.PinyinComparator;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SoundMeter;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.SideBar;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: SelectContact
 * @Description: 选择联系人
 * 选择联系人类别
 * 1.联系人界面 点击添加图片显示
 * 2.创建群聊时的选择联系人
 * 3.开始群消息界面
 * 4.分组名称选择联系人
 * 5.私圈界面创建讨论圈选取联系人
 * 6.转发聊天消息
 * 7.转发图片消息
 * 8.转发文件消息
 */
public class SelectContact extends NBActivity {
    /**
     * Mode values compared with mStartModel in onClick and parseResponse; QUN_LIAO leads to
     * createGroupChat, the other modes return, open a screen or forward.
     */
    public final static String QUN_LIAO = "START_QUN_LIAO";
    public final static String QUN_XIAO_XI = "START_QUN_XIAO_XI";
    public final static String ZHUAN_FA_XIAO_XI = "ZHUAN_FA_XIAO_XI";
    public final static String ZHUAN_FA_IMAGE = "ZHUAN_FA_IMAGE";
    public final static String ZHUAN_FA_FILE = "ZHUAN_FA_FILE";
    public final static String QUN_FA = "QUN_FA";
    /**
     * Holds "MODEL", the same key that onCreate reads with a literal string.
     */
    public final static String START_MODEL = "MODEL";
    public final static String QUN_ADD_PEOPLE = "QUN_ADD_PEOPLE";//群聊界面添加好友
    /**
     * For image mode this path is copied and uploaded; for file mode it is uploaded directly when
     * non-empty.
     */
    public final static String FORWARDED_URL = "FORWARDED_URL";//要转发的文件的本地路径
    /**
     * Passed as the second argument of imgSendRequest and fileSendRequest; in file mode it is
     * downloaded when no local path is given, and in text mode it is the message body itself.
     */
    public final static String FORWARDED_CONTENT = "FORWARDED_CONTENT";//要转发的内容
    /**
     * Compared with each recipient id by the save methods to decide whether the caller gets the
     * new Chat back.
     */
    public final static String TARGET_ID = "TARGET_ID";//当前聊天对象ID
    public final static String SELECTED_PEOPLE = "SELECTED_PEOPLE";
    /**
     * Result extra holding the Chat written for TARGET_ID; it is only put when that id was among
     * the recipients.
     */
    public final static String RETURN_CHAT = "RETURN_CHAT";//转发完成后返回的chat对象
    /**
     * Full parsed contact list; the worker in getFriends fills it, the search filter reads it, and
     * an empty search restores it in the adapter.
     */
    private List<FriendModel> mFriends = new ArrayList<FriendModel>();
    /**
     * ids, headers and names are parallel lists filled in selection order, so index i in all three
     * describes the same friend.
     */
    private ArrayList<String> ids = new ArrayList<String>();
    private ArrayList<String> headers = new ArrayList<String>();
    private ArrayList<String> names = new ArrayList<String>();
    private String forwardedUrl, forwardedContent;
    private String targetId;
    /**
     * Built in a field initializer so it exists before initView hands it to the adapter, which
     * posts HANDLER_GET_VALUE when the selection changes.
     */
    private SelectContactHandler selectContactHandler = new SelectContactHandler(this);
    private ListView listView2;
    private SideBar sideBar;
    private TextView dialog = null;
    private SelectContactAdapter mSelectContactAdapter;
    private EditText searchContent;

    private String jsonstring, jsonstring1, jsonstring2;
    private ArrayList<String> list;
    /**
     * onCreate overwrites this with getStringExtra, which can be null; every comparison is written
     * constant.equals(mStartModel), so a null mode simply falls through to the last else branch of
     * onClick.
     */
    private String mStartModel = "";
    private Button promotionalActivities;
    private DataBase db;
    /**
     * Read once when the activity object is constructed; isOffice "1" marks outgoing messages with
     * setIsOffice("1"), and its value is also stored on every local row and preview.
     */
    private String mUserId = SharedPrefereceHelper.getString("userid", "");
    private String isOffice = SharedPrefereceHelper.getString("isOffice", "");
    public final static int HANDLER_GET_VALUE = 1;
    /**
     * Set to true by saveDbAndUpdateList, saveImgInfoToDB or saveFileInfoToDB when a recipient
     * matches targetId; the sendSuccess callbacks read it to choose between returning RETURN_CHAT
     * or finishing without a result.
     */
    private Boolean isContainPreId = false;
    private boolean isloopSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: initData needs mStartModel, and initView must create the adapter
        // before getFriends, whose UI-thread step only fills the adapter when it is non-null.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_contact);
        db = DataBase.getInstance(this);
        // Ids of members already in a circle; may be null, and getFriends only marks friends when
        // it is not.
        list = getIntent().getStringArrayListExtra("CircleMemberList");
        mStartModel = getIntent().getStringExtra("MODEL");
        initData();
        initView();
        getFriends();
    }

    private void initData() {
        // Group-send mode needs no extras here; its ids and names come from the selection when the
        // done button is pressed.
        if (QUN_FA.equals(mStartModel)) {
        } else if (ZHUAN_FA_IMAGE.equals(mStartModel)) {//转发图片消息
            // Image and file modes read the same three extras; text mode below reads no URL
            // because the content is sent as is.
            this.forwardedContent = getIntent().getStringExtra(FORWARDED_CONTENT);
            this.forwardedUrl = getIntent().getStringExtra(FORWARDED_URL);
            this.targetId = getIntent().getStringExtra(TARGET_ID);
        } else if (ZHUAN_FA_FILE.equals(mStartModel)) {//转发文件
            this.forwardedContent = getIntent().getStringExtra(FORWARDED_CONTENT);
            this.forwardedUrl = getIntent().getStringExtra(FORWARDED_URL);
            this.targetId = getIntent().getStringExtra(TARGET_ID);
        } else if (ZHUAN_FA_XIAO_XI.equals(mStartModel)) {//其他消息转发
            this.forwardedContent = getIntent().getStringExtra(FORWARDED_CONTENT);
            this.targetId = getIntent().getStringExtra(TARGET_ID);
        }
    }

    /**
     * 发送转发消息
     */
    @SuppressLint("SimpleDateFormat")
    private synchronized void msgSendRequest(final String cont, final ArrayList<FriendModel> mDistantIdList) {
        // Captured once so the server message date and every locally stored Chat share the same
        // timestamp.
        final long currentTime = System.currentTimeMillis();
        // Only exceptions thrown while starting the send are caught here; problems on the worker
        // thread come back through the send callbacks instead.
        try {
            addSendMsgDataList(cont, currentTime, mDistantIdList);
        } catch (Exception e) {
            System.out.println(e.toString());
        }

    }

    /**
     * Writes one Chat per recipient with the same content, time and uuid but a fresh chatId from
     * AutoIncrementIDFactory, then updates that recipient's conversation preview; for recipients A
     * and B with targetId B it stores two rows and returns B's Chat, and it returns null when
     * targetId is not among them.
     */
    private Chat saveDbAndUpdateList(String content, long currentTime, ArrayList<FriendModel> mDistantIdList, final String uuid) {
        DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        format2.format(new Date(currentTime));
        String friendId;
        Chat returnChat = null;
        for (FriendModel friendModel : mDistantIdList) {
            friendId = friendModel.getUserid();
            final Chat item = new Chat();
            item.setContent(content);
            // Type 0, msgType 0 and viewType 0 describe an outgoing text row; msgType 0 matches
            // the messageType "0" sent to the server.
            item.setType(0);
            item.setMsgType(0);
            item.setStatus(0);
            item.setTimeMillis(currentTime);
            item.setMsgUUID(uuid);
            item.setHeadUrl(SharedPrefereceHelper.getString("userIcon", ""));
            item.setViewType(0);
            item.setIsOffice(isOffice);
            int mMsgId = AutoIncrementIDFactory.getInstance(this.getApplicationContext()).getID();
            item.setChatId(mMsgId);
            // The recipient id is stored on the row as well as being passed to insertChat.
            item.setManyChatId(friendModel.getUserid());
			/*先存储到本地，并更新列表*/
            ChatTable.insertChat(this.getApplicationContext(), mUserId, friendId, item);
            // With a null targetId this equals test is false, so no Chat is returned and the
            // caller finishes without a result.
            if (friendModel.getUserid().equals(targetId)) {
                isContainPreId = true;
                returnChat = item;
            }
            //群消息插入
            saveinsert(item, friendModel);
        }
        return returnChat;
    }

    private void addSendMsgDataList(final String content, final long currentTime, final ArrayList<FriendModel> mDistantIdList) {
        // The loading indicator shown here is closed on every callback path, by
        // returnResultAndFinish on success or dismissProgressDialog on failure.
        showLoading(true);
        new Thread() {
            @Override
            public void run() {
                String password = SharedPrefereceHelper.getString("password", "");
                SocketAddress address = new InetSocketAddress(SysConstants.SERVER_IP, SysConstants.MINA_PORT);
                //向服务器发送是数据
                final MyMessage sendMsg = new MyMessage();
                // This uuid becomes both the server message id and each local row's msgUUID, so
                // both sides carry the same id.
                final String uuid = PrivQunMsgDetailActivity.getUUID();
                sendMsg.setMsgid(uuid);
                sendMsg.setUsername(mUserId);
                // Joins recipient ids with commas and drops the trailing one, for example A and B
                // give "A,B," and then "A,B"; an empty list leaves "".
                StringBuffer buffer = new StringBuffer();
			/*多人转发拼装发送至服务器字符串*/
                for (FriendModel model : mDistantIdList) {
                    buffer.append(model.getUserid()).append(",");
                }
                if (!TextUtils.isEmpty(buffer.toString())) {
                    buffer = buffer.deleteCharAt(buffer.length() - 1);
                }
                String mDistantId = buffer.toString();
                sendMsg.setTousername(mDistantId);//保存接收人 ID
                sendMsg.setDate(currentTime);
                sendMsg.setFromGroupId("");
                sendMsg.setMessage(content);
                sendMsg.setMessageType("0");//信息
                // Only the value "1" is copied; any other isOffice leaves the message field unset.
                if ("1".equals(isOffice)) {
                    sendMsg.setIsOffice("1");
                }
                sendMsg.setModel("chat");

                // The relogin message carries the stored credentials and device id to
                // createChatClient so the client can log in to the chat server.
                final MyMessage loginMsg = new MyMessage();
                loginMsg.setUsername(mUserId);
                loginMsg.setPassword(password);
                loginMsg.setModel("relogin");
                loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
                ChatClientSupport mClient = AppApplication.getInstance().createChatClient(mUserId, password, loginMsg);//连接聊天服务器
                // Exactly one callback is expected per send; local rows are written only in
                // sendSuccess, so a failed forward leaves nothing stored.
                mClient.sendMessageByCallBack(address, sendMsg, new ChatClientSupport.MessageCallBack() {

                    @Override
                    public void sendSuccess() {
                        // Rows are saved before deciding the result, because saving is what sets
                        // isContainPreId and produces the Chat to return.
                        final Chat chat = saveDbAndUpdateList(content, currentTime, mDistantIdList, uuid);
                        if (isContainPreId) {
                            Intent intent = new Intent();
                            intent.putExtra(RETURN_CHAT, chat);
                            returnResultAndFinish(intent);
                        } else {
                            returnResultAndFinish(null);
                        }
                    }

                    @Override
                    public void sendFail() {
                        // On failure the activity stays open with the selection intact, so the
                        // user can press the button again.
                        dismissProgressDialog();
                        threadShowToast("\u8f6c\u53d1\u5931\u8d25,\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
                    }

                    @Override
                    public void disconnect() {
                        dismissProgressDialog();
                        threadShowToast(R.string.networkUnavailable);

                    }
                });
            }

        }.start();
    }

    /**
     * Both overloads post to the UI thread because they are called from worker threads and send
     * callbacks.
     */
    private void threadShowToast(final int strId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(strId);
            }
        });
    }

    private void threadShowToast(final String value) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showToast(value);
            }
        });
    }

    /**
     * A null intent finishes without setResult, so the caller sees Android's default
     * RESULT_CANCELED and no RETURN_CHAT extra.
     */
    private void returnResultAndFinish(Intent intent) {
        dismissProgressDialog();
        if (intent != null) {
            setResult(RESULT_OK, intent);
        }
        finish();
    }

    /**
     * 发送转发图片消息
     *
     * @param mpath            原聊天页面中的本地绝对路径
     * @param context          文件的网络绝对路径
     * @param mDistantIdList   接收人列表
     */
    @SuppressLint("SimpleDateFormat")
    private synchronized void imgSendRequest(final String mpath, final String context, final ArrayList<FriendModel> mDistantIdList) {
        // Shown before the copy so that both the synchronous failure paths and the worker thread's
        // outcomes have an indicator to dismiss.
        showLoading(true);
        final long currentTime = System.currentTimeMillis();
        // Catches exceptions from the copy and thread start on the UI thread, showing a toast and
        // closing the indicator.
        try {
            forwardedImgByUrl(mpath, context, currentTime, mDistantIdList);
        } catch (Exception e) {
            System.out.println(e.toString());
            ToastUtils.showToast(this, "\u672a\u77e5\u9519\u8bef");
            dismissProgressDialog();
        }
    }

    /**
     * Copies the image to a new file named after the millisecond timestamp under
     * SoundMeter.jstx_VOICE_PATH; currentTime 123456 gives ".../123456.jpg". The upload starts
     * only when copyFile returns 1 and the new file exists. Otherwise a failure toast is shown and
     * the loading indicator is closed.
     */
    private void forwardedImgByUrl(final String mPath, final String context, final long currentTime, final ArrayList<FriendModel> mDistantIdList) {
        final String fileName = ("" + currentTime);
        final String newPath = SoundMeter.jstx_VOICE_PATH + fileName + ".jpg";
        int isCopyComplete = FileUtils.copyFile(mPath, newPath);
        File file = new File(newPath);
        if (file.exists() && 1 == isCopyComplete) {
            Log.i("local file mPath", file.getPath());
            // The map key "file" is the form field name passed to FileUploadUtil with the copied
            // image.
            final Map<String, File> upfiles = new HashMap<String, File>();
            upfiles.put("file", file);
            new Thread() {

                @Override
                public void run() {
                    // Toasts go through the UI thread, so this thread needs no Looper and ends
                    // once the upload and send are done.
                    // 上传图片，并获取上传后的回调ID
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("userInfo", mUserId);
                    // Matches the copy's name, for example "123456.jpg" when currentTime is
                    // 123456.
                    params.put("fileName", fileName + ".jpg");
                    params.put("clientType", "1");//文件上传来源
                    // Images send an empty fileType; the file path sends the extension instead.
                    params.put("fileType", "");
                    // The upload blocks this worker thread; the returned string becomes the
                    // message body, and null or empty means the upload failed.
                    final String callBackId = FileUploadUtil.uploadFileGetInfo(NetConstants.VOS_UPLOAD_RUL, params, upfiles);
                    DebugLog.logd("img callBackId    : " + callBackId);
                    final String password = SharedPrefereceHelper.getString("password", "");
                    SocketAddress address = new InetSocketAddress(SysConstants.SERVER_IP, SysConstants.MINA_PORT);
                    //向服务器发送是数据
                    final MyMessage sendMsg = new MyMessage();
                    // The id is generated here and read back with getMsgid in sendSuccess, so the
                    // stored rows share it.
                    sendMsg.setMsgid(PrivQunMsgDetailActivity.getUUID());
                    sendMsg.setUsername(mUserId);
                    StringBuffer buffer = new StringBuffer();
			/*多人转发拼装发送至服务器字符串*/
                    for (FriendModel model : mDistantIdList) {
                        buffer.append(model.getUserid()).append(",");
                    }
                    if (!TextUtils.isEmpty(buffer.toString())) {
                        buffer = buffer.deleteCharAt(buffer.length() - 1);
                    }
                    String mDistantId = buffer.toString();
                    sendMsg.setTousername(mDistantId);//保存接收人 ID
                    sendMsg.setDate(currentTime);
                    sendMsg.setFromGroupId("");
                    // Recipients receive the upload's returned id, not a local path.
                    sendMsg.setMessage(callBackId);
                    sendMsg.setMessageType("2");//图片
                    sendMsg.setModel("chat");
                    if ("1".equals(isOffice)) {
                        sendMsg.setIsOffice("1");
                    }
                    final MyMessage loginMsg = new MyMessage();
                    loginMsg.setUsername(mUserId);
                    loginMsg.setPassword(password);
                    loginMsg.setModel("relogin");
                    loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
                    ChatClientSupport mClient = AppApplication.getInstance().createChatClient(mUserId, password, loginMsg);//连接聊天服务器
                    // The chat send is attempted only with a non-empty upload id; otherwise the
                    // upload-failure toast is shown and the indicator closed.
                    if (callBackId != null && !"".equals(callBackId)) {
                        mClient.sendMessageByCallBack(address, sendMsg, new ChatClientSupport.MessageCallBack() {

                            @Override
                            public void sendSuccess() {
                                // Stores the name "123456.jpg" as content and the copied path as
                                // sreqid; that name has no ".jpg###", so saveImgInfoToDB leaves it
                                // unchanged.
                                final Chat chat = saveImgInfoToDB(fileName + ".jpg", newPath, sendMsg.getMsgid(), currentTime, mDistantIdList);
                                if (isContainPreId) {
                                    Intent intent = new Intent();
                                    intent.putExtra(RETURN_CHAT, chat);
                                    returnResultAndFinish(intent);
                                } else {
                                    returnResultAndFinish(null);
                                }
                            }

                            @Override
                            public void sendFail() {
                                threadShowToast("\u8f6c\u53d1\u5931\u8d25,\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
                                dismissProgressDialog();
                            }

                            @Override
                            public void disconnect() {
                                threadShowToast(R.string.networkUnavailable);
                                dismissProgressDialog();
                            }
                        });
                    } else {
                        threadShowToast("\u4e0a\u4f20\u6587\u4ef6\u5931\u8d25");
                        dismissProgressDialog();
                    }
                }

            }.start();
        } else {
            // This branch runs on the UI thread, so the toast is shown directly rather than
            // through threadShowToast.
            ToastUtils.showToast(this, "\u8f6c\u53d1\u5931\u8d25,\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
            dismissProgressDialog();
        }

    }

    /**
     * 发送转发文件消息
     *
     * @param mpath            原聊天页面中的本地路径
     * @param context          文件的网络绝对路径
     * @param mDistantIdList   接收人列表
     */
    private synchronized void fileSendRequest(final String mpath, final String context, final ArrayList<FriendModel> mDistantIdList) {//有本地路径时直接转发，否则先按url下载再转发
        // Three cases: a local path is uploaded straight away, otherwise a URL is downloaded
        // first, and with neither the screen shows a toast and finishes.
        showLoading(true);
        final long currentTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(mpath)) {
            forwardedfileByPath(mpath, currentTime, mDistantIdList);
        } else if (!TextUtils.isEmpty(context)) {
            // onDone supplies the downloaded file's local path, which then follows the same upload
            // and send route as a local file.
            FileUtils.downloadFileByUrl(this, context, new FileOperation() {
                @Override
                public void onDone(String path, Object obj) {
                    forwardedfileByPath(path, currentTime, mDistantIdList);
                }

                @Override
                public void onFaild(Throwable t, String strMsg) {
                    dismissProgressDialog();
                    ToastUtils.showToast(SelectContact.this, "\u8f6c\u53d1\u5931\u8d25,\u8bf7\u91cd\u65b0\u8f6c\u53d1");
                }
            });
        } else {
            ToastUtils.showToast(this, "\u65e0\u6548\u6587\u4ef6");
            dismissProgressDialog();
            finish();
        }

    }

    private void forwardedfileByPath(final String filePath, final long currentTime, final ArrayList<FriendModel> mDistantIdList) {
        // Takes the text after the last dot, so "a/report.pdf" gives "pdf"; with no dot
        // lastIndexOf returns -1 and the whole path is used.
        final String fileType = filePath.substring(filePath.lastIndexOf(".") + 1);
        File mFile = new File(filePath);
        final String mFileName = mFile.getName();
        final Map<String, File> mupfiles = new HashMap<String, File>();
        mupfiles.put("file", mFile);
        // Generated before the thread so the same value goes to the server message id and to every
        // local row's msgUUID.
        final String UUID = PrivQunMsgDetailActivity.getUUID();
        new Thread() {
            @Override
            public void run() {
                // Same as the image path: no Looper, so the thread ends after the send.
                Map<String, String> params = new HashMap<String, String>();
                params.put("userInfo", mUserId);
                params.put("fileName", mFileName);
                params.put("fileType", fileType);
                params.put("clientType", "1");//文件上传来源
                final String callBackId = FileUploadUtil.uploadFileGetInfo(NetConstants.VOS_UPLOAD_RUL, params, mupfiles);
                DebugLog.logd("img callBackId    : " + callBackId);
                String password = SharedPrefereceHelper.getString("password", "");
                SocketAddress address = new InetSocketAddress(SysConstants.SERVER_IP, SysConstants.MINA_PORT);
                //向服务器发送是数据
                final MyMessage sendMsg = new MyMessage();

                sendMsg.setMsgid(UUID);
                sendMsg.setUsername(mUserId);
                StringBuffer buffer = new StringBuffer();
			/*多人转发拼装发送至服务器字符串*/
                for (FriendModel model : mDistantIdList) {
                    buffer.append(model.getUserid()).append(",");
                }
                if (!TextUtils.isEmpty(buffer.toString())) {
                    buffer = buffer.deleteCharAt(buffer.length() - 1);
                }
                String mDistantId = buffer.toString();
                sendMsg.setTousername(mDistantId);//保存接收人 ID
                // The message date is taken at send time, while the local rows use currentTime
                // from fileSendRequest.
                sendMsg.setDate(System.currentTimeMillis());
                sendMsg.setFromGroupId("");
                sendMsg.setMessage(callBackId);
                // The extension travels with the message, and messageType "3" matches the msgType
                // 3 that saveFileInfoToDB stores.
                sendMsg.setFileType(fileType);
                sendMsg.setMessageType("3");
                sendMsg.setModel("chat");
                if ("1".equals(isOffice)) {
                    sendMsg.setIsOffice("1");
                }
                final MyMessage loginMsg = new MyMessage();
                loginMsg.setUsername(mUserId);
                loginMsg.setPassword(password);
                loginMsg.setModel("relogin");
                loginMsg.setPhoneUniqueID(AppApplication.getPhoneUniqueID());
                ChatClientSupport mClient = AppApplication.getInstance().createChatClient(mUserId, password, loginMsg);//连接聊天服务器
                // isEmpty treats both null and "" as a failed upload.
                if (!TextUtils.isEmpty(callBackId)) {
                    mClient.sendMessageByCallBack(address, sendMsg, new ChatClientSupport.MessageCallBack() {
                        @Override
                        public void sendSuccess() {
                            final Chat chat = saveFileInfoToDB(filePath, fileType, UUID, currentTime, mDistantIdList);
                            if (isContainPreId) {
                                Intent intent = new Intent();
                                intent.putExtra(RETURN_CHAT, chat);
                                returnResultAndFinish(intent);
                            } else {
                                returnResultAndFinish(null);
                            }
                        }

                        @Override
                        public void sendFail() {
                            threadShowToast("\u8f6c\u53d1\u5931\u8d25,\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
                            dismissProgressDialog();
                        }

                        @Override
                        public void disconnect() {
                            threadShowToast(R.string.networkUnavailable);
                            dismissProgressDialog();
                        }
                    });
                } else {
                    threadShowToast("\u8f6c\u53d1\u5931\u8d25,\u8bf7\u91cd\u65b0\u5c1d\u8bd5");
                    dismissProgressDialog();
                }
            }

        }.start();
    }

    /**
     * Writes one file row per recipient, keeping the original filePath and type with a fixed
     * content label and viewType 4, then updates the preview; it returns the Chat for targetId or
     * null.
     */
    private Chat saveFileInfoToDB(String filePath, String fileType, final String uuuId, final long currentTime, final ArrayList<FriendModel> mDistantIdList) {
        Chat returnChat = null;
        for (FriendModel friendModel : mDistantIdList) {
            final Chat item = new Chat();
            item.setContent("\u6587\u4ef6");
            item.setFilePath(filePath);
            item.setType(0);
            item.setFileType(fileType);
            item.setMsgType(3);
            item.setStatus(0);
            item.setViewType(4);//发送消息，文件转发
            item.setTimeMillis(currentTime);
            item.setMsgUUID(uuuId);
            item.setHeadUrl(SharedPrefereceHelper.getString("userIcon", ""));
            item.setIsOffice(isOffice);
            int msgId = AutoIncrementIDFactory.getInstance(getApplicationContext()).getID();
            item.setChatId(msgId);
            item.setManyChatId(friendModel.getUserid());
			/*先存储到本地，并更新列表*/
            ChatTable.insertChat(this.getApplicationContext(), mUserId, friendModel.getUserid(), item);
            saveinsert(item, friendModel);
            if (friendModel.getUserid().equals(targetId)) {
                isContainPreId = true;
                returnChat = item;
            }
        }
        return returnChat;
    }

    private Chat saveImgInfoToDB(String content, String newPath, final String msgid, final long currentTime, final ArrayList<FriendModel> mDistantIdList) {
        // Rewrites content that carries a ".jpg###" suffix to start with the timestamp, for
        // example "abc.jpg###x" at currentTime 123 becomes "123.jpg###x".
        if (content.contains(".jpg###")) {
            StringBuffer buffer = new StringBuffer();
            int p = content.indexOf(".jpg###");
            String newContent = currentTime + content.substring(p);
            content = newContent;
        }
        Chat returnChat = null;
        // One image-table adapter is reused, opened and closed around each recipient's insertTitle
        // call.
        DBAdapter_IMG adapter_IMG = new DBAdapter_IMG(this);
        for (FriendModel friendModel : mDistantIdList) {
            final Chat item = new Chat();
            item.setContent(content);
            item.setType(0);
            item.setMsgType(2);
            item.setStatus(0);
            item.setViewType(4);
            item.setTimeMillis(currentTime);
            item.setMsgUUID(msgid);
            item.setHeadUrl(SharedPrefereceHelper.getString("userIcon", ""));
            item.setIsOffice(isOffice);
            int msgId = AutoIncrementIDFactory.getInstance(getApplicationContext()).getID();
            item.setChatId(msgId);
            item.setManyChatId(friendModel.getUserid());
            item.setSreqid(newPath);
            String flag = getIntent().getStringExtra("flag");
            ChatTable.insertChat(this.getApplicationContext(), mUserId, friendModel.getUserid(), item);
            // 存入到图片库
            adapter_IMG.open();
            adapter_IMG.insertTitle(newPath, mUserId, friendModel.getUserid());
            adapter_IMG.close();
            //群消息插入
            saveinsert(item, friendModel);
            if (friendModel.getUserid().equals(targetId)) {
                isContainPreId = true;
                returnChat = item;
            }
        }
        return returnChat;
    }

    /**
     * Upserts the conversation preview row matched by the current user, the recipient id as
     * groupId and isOffice; an existing row is updated, otherwise a new one is inserted.
     */
    public void saveinsert(Chat item, FriendModel model) {
        // 判断数据库中有无此人的消息记录，有的话修改，无的话添加
        ArrayList<UserSetting> itemList = UserSettingTable.selectMsgListFromArgs(this, null, "userId=? and groupId=? and isOffice=?", new String[]{mUserId, model.getUserid(), isOffice}, null);

        if (itemList != null && itemList.size() > 0) {
            UserSetting talkBean = itemList.get(0);
            String content = item.getContent();
			/*含@和#且不含@*@的内容，取#左边的部分作为预览*/
            if (content.contains("@") && content.contains("#") && !content.contains("@*@")) {
                String _split[] = content.split("#");
                if (content.contains(mUserId)) {
                    talkBean.setTalkContent("\u6709\u4eba@\u6211\uff1a" + _split[0]);
                } else {
                    talkBean.setTalkContent(_split[0]);
                }
            } else if (content.contains(".jpg")) {
                talkBean.setTalkContent("\u56fe\u7247");
            } else if (content.contains(".amr")) {
                talkBean.setTalkContent("\u8bed\u97f3");
            } else {
                talkBean.setTalkContent(content);
            }
            // Saved twice: the second call writes the cleared count, new time and type together
            // with the preview set above.
            UserSettingTable.updateConsumeMsgSendId(this, talkBean);
            //更新消息小红圈
            talkBean.setTalkCount("0");
            DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The preview time is the current wall-clock time, not the message's currentTime.
            String reTime = format2.format(new Date(System.currentTimeMillis()));
            talkBean.setTalkTime(reTime);
            talkBean.setType("0");
            UserSettingTable.updateConsumeMsgSendId(this, talkBean);
        } else {
            Log.e("initChatData-----", "insert-----");
            UserSetting talkBean = new UserSetting();
            String content = item.getContent();
			/*含@和#且不含@*@的内容，取#左边的部分作为预览*/
            if (content.contains("@") && content.contains("#") && !content.contains("@*@")) {
                String[] _split = content.split("#");
                if (content.contains(mUserId)) {
                    talkBean.setTalkContent("\u6709\u4eba@\u6211\uff1a" + _split[0]);
                } else {
                    talkBean.setTalkContent(_split[0]);
                }
            } else if (content.contains(".jpg")) {
                talkBean.setTalkContent("\u56fe\u7247");
            } else if (content.contains(".amr")) {
                talkBean.setTalkContent("\u8bed\u97f3");
            } else {
                talkBean.setTalkContent(content);
            }
            // A new preview uses the recipient id as both talkId and groupId, the nickname as
            // title and the message uuid in obligate1.
            talkBean.setUserId(mUserId);
            talkBean.setTalkId(model.getUserid());
            talkBean.setGroupId(model.getUserid());
            talkBean.setTalkTitle(model.getUserNickName());
            talkBean.setType("0");//聊天消息界面显示的类型 “0”为个人， “1”为群聊
            DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String reTime = format2.format(new Date(System.currentTimeMillis()));
            talkBean.setTalkTime(reTime);
            talkBean.setTalkCount("0");
            talkBean.setTalkerIconUrl(model.getUserIcon());
            talkBean.setIsOffice(isOffice);
            talkBean.setObligate1(item.getMsgUUID());
            UserSettingTable.insertConsumeMessage(this, talkBean);
        }
    }

    /**
     * mFriends is still empty here because getFriends starts after initView; the adapter is filled
     * later from the worker thread.
     */
    private void initView() {
        findViewById();
        setOnListener();
        Log.d("SelectContact", "mFriends========================" + mFriends.toString());
        mSelectContactAdapter = new SelectContactAdapter(this, selectContactHandler);
        listView2.setAdapter(mSelectContactAdapter);
    }

    @Override
    public void LeftAction(View v) {
        finish();
    }

    private void findViewById() {
        listView2 = (ListView) findViewById(R.id.listView2);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        promotionalActivities = (Button) findViewById(R.id.btn_file);
        // The button is relabelled as the done button; the handler later replaces the text with
        // the selection count.
        promotionalActivities.setText("\u5b8c\u6210");
        ((TextView) findViewById(R.id.client)).setText("\u8054\u7cfb\u4eba");
        findViewById(R.id.left_button).setVisibility(View.VISIBLE);
        searchContent = (EditText) findViewById(R.id.searchContent);
        sideBar.setTextView(dialog);
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                if (mSelectContactAdapter != null && listView2 != null) {
                    // 该字母首次出现的位置
                    int position = mSelectContactAdapter.getPositionByLetter(s.toLowerCase());
                    if (position != -1) {
                        listView2.setSelection(position);
                    }
                }
            }
        });
    }

    private void setOnListener() {
        promotionalActivities.setOnClickListener(new View.OnClickListener() {
            // Rebuilt on every click in the last branch, so ids from an earlier click are not
            // carried into the new string.
            private StringBuilder builder;

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                if (QUN_LIAO.equals(mStartModel)) {// 启动群聊
                    // The ids keep a trailing comma, for example "A,B,"; an empty selection sends
                    // no request at all.
                    String friendId = "";//选中的好友id ,分割
                    for (FriendModel f : mSelectContactAdapter.getSelectedList()) {
                        friendId += f.getUserid() + ",";
                    }
                    if (!"".equals(friendId)) {
                        createGroupChat(friendId);
                    }
                } else if (QUN_XIAO_XI.equals(mStartModel)) {// 启动讨论圈

                    // The cast only succeeds if the adapter's runtime list type implements
                    // Serializable.
                    intent.putExtra(QUN_XIAO_XI, (Serializable) mSelectContactAdapter.getSelectedList());
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (QUN_ADD_PEOPLE.equals(mStartModel)) {// 群聊界面添加群好友
                    for (FriendModel f : mSelectContactAdapter.getSelectedList()) {
                        ids.add(f.getUserid());
                        headers.add(f.getUserIcon());
                        names.add(f.getUserNickName());
                    }
                    intent.putStringArrayListExtra("ids", ids);
                    intent.putStringArrayListExtra("headers", headers);
                    intent.putStringArrayListExtra("names", names);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if ("CreatCricle".equals(mStartModel)) {// 创建圈添加好友
                    for (FriendModel f : mSelectContactAdapter.getSelectedList()) {
                        ids.add(f.getUserid());
                        headers.add(f.getUserIcon());
                        names.add(f.getUserNickName());
                    }
                    Intent intent2 = new Intent(SelectContact.this, CreateCircle.class);
                    intent2.putStringArrayListExtra("ids", ids);
                    intent2.putStringArrayListExtra("headers", headers);
                    intent2.putStringArrayListExtra("names", names);
                    startActivity(intent2);
                    finish();
                } else if (ZHUAN_FA_IMAGE.equals(mStartModel)) {//转发图片消息
                    // An empty or null selection only shows a toast; otherwise the selection is
                    // copied into an ArrayList because the send methods require that type.
                    if (mSelectContactAdapter.getSelectedList() == null || mSelectContactAdapter.getSelectedList().size() == 0) {
                        showToast("\u8bf7\u5148\u786e\u5b9a\u63a5\u6536\u8005\uff01");
                    } else {
                        ArrayList<FriendModel> value = new ArrayList<FriendModel>();
                        for (FriendModel f : mSelectContactAdapter.getSelectedList()) {
                            value.add(f);
                        }
                        imgSendRequest(forwardedUrl, forwardedContent, value);
                    }

                } else if (ZHUAN_FA_XIAO_XI.equals(mStartModel)) {//其他消息的转发
                    if (mSelectContactAdapter.getSelectedList() == null || mSelectContactAdapter.getSelectedList().size() == 0) {
                        showToast("\u8bf7\u5148\u786e\u5b9a\u63a5\u6536\u8005\uff01");
                    } else {
                        ArrayList<FriendModel> value = new ArrayList<FriendModel>();
                        for (FriendModel f : mSelectContactAdapter.getSelectedList()) {
                            value.add(f);
                        }
                        msgSendRequest(forwardedContent, value);
                    }

                } else if (ZHUAN_FA_FILE.equals(mStartModel)) {//转发文件消息
                    if (mSelectContactAdapter.getSelectedList() == null || mSelectContactAdapter.getSelectedList().size() == 0) {
                        showToast("\u8bf7\u5148\u786e\u5b9a\u63a5\u6536\u8005\uff01");
                    } else {
                        ArrayList<FriendModel> value = new ArrayList<FriendModel>();
                        for (FriendModel f : mSelectContactAdapter.getSelectedList()) {
                            value.add(f);
                        }
                        fileSendRequest(forwardedUrl, forwardedContent, value);
                    }
                } else if (QUN_FA.equals(mStartModel)) {//群发消息
                    if (mSelectContactAdapter.getSelectedList() != null && mSelectContactAdapter.getSelectedList().size() != 0) {
                        StringBuffer idBuffer = new StringBuffer();
                        StringBuffer nameBuffer = new StringBuffer();
                        for (FriendModel f : mSelectContactAdapter.getSelectedList()) {
                            idBuffer.append(f.getUserid()).append(",");
                            nameBuffer.append(f.getUserNickName()).append(",");
                        }
                        if (!TextUtils.isEmpty(idBuffer.toString())) {
                            idBuffer = idBuffer.deleteCharAt(idBuffer.length() - 1);
                        }
                        if (!TextUtils.isEmpty(nameBuffer.toString())) {
                            nameBuffer = nameBuffer.deleteCharAt(nameBuffer.length() - 1);
                        }
                        /*存储昵称和ID*/
                        FriendModel friendModel = new FriendModel();
                        friendModel.setType("6");
                        friendModel.setFromUserId(idBuffer.toString());
                        friendModel.setUserNickName(nameBuffer.toString());
                        intent.putExtra("FriendModel", friendModel);
                        intent.setClass(SelectContact.this, BatchDetailActivity.class);
                        startActivity(intent);
                        finish();
                    } else {
                        showToast("\u8bf7\u5148\u786e\u5b9a\u63a5\u6536\u8005\uff01");
                    }

                } else {
                    // The default branch, which a null mode also reaches, returns ids as one comma
                    // string with a trailing comma but headers and names as lists.
                    builder = new StringBuilder();
                    for (FriendModel f : mSelectContactAdapter.getSelectedList()) {
                        builder.append(f.getUserid()).append(",");
                        ids.add(f.getUserid());
                        headers.add(f.getUserIcon());
                        names.add(f.getUserNickName());
                    }
                    intent.putExtra("ids", builder.toString());
                    intent.putStringArrayListExtra("headers", headers);
                    intent.putStringArrayListExtra("names", names);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }

        });
        searchContent.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input is not length 0, trims to "", and "".contains matching
                // makes every friend pass the filter.
                if (s.length() == 0) {
                    mSelectContactAdapter.setListAndNotifyDataSetChanged(mFriends);
                } else {
                    String searchContents = searchContent.getText().toString().trim();
                    getDataSub(mFriends, searchContents);

                }
            }
        });
    }

    /**
     * 按用户名或昵称筛选联系人
     */
    public synchronized void getDataSub(List<FriendModel> sourceData, String keyword) {// 遍历搜索对象，进行筛选
        // Keeps friends whose username or nickname contains the keyword as a case-sensitive
        // substring, for example "li" matches "lily" but not "Lily".
        List<FriendModel> mod = new ArrayList<FriendModel>();
        for (int i = 0; i < mFriends.size(); i++) {
            if (mFriends.get(i).getUsername().contains(keyword) || mFriends.get(i).getUserNickName().contains(keyword)) {
                FriendModel model = mFriends.get(i);
                mod.add(model);
            }
        }
        // Only the adapter's shown list changes; mFriends stays complete for the next search.
        mSelectContactAdapter.setListAndNotifyDataSetChanged(mod);

    }

    /**
     * 读取本地联系人并刷新列表
     */
    private void getFriends() {
        // 开启线程耗时操作
        showLoading(true);
        new Thread() {

            @Override
            public void run() {
                super.run();
                // 本地的JSon数据
                mFriends = jiexiJSON();
                // 进行排序
                if (mFriends.size() > 1) {
                    Collections.sort(mFriends, new PinyinComparator());
                }

                // Compares each circle member id with every friend, marking matches so the adapter
                // can show them as already in the circle.
                if (list != null) {
                    for (String c : list) {
                        for (FriendModel f : mFriends) {
                            if (f.getUserid().equals(c)) {
                                f.setInCircle(true);
                            }
                        }
                    }
                }

                // Adapter changes must happen on the UI thread, so the result is posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // 设置list为adapter
                        if (mSelectContactAdapter != null) {
                            mSelectContactAdapter.setListAndNotifyDataSetChanged(mFriends);
                        }
                        dismissProgressDialog();
                    }
                });
            }
        }.start();
    }

    /**
     * 解析本地的的联系人信息
     */

    public List<FriendModel> jiexiJSON() {
        // Each of the three cached sources is parsed in its own try block, so a missing or invalid
        // string skips only that source.
        try {
            // 本地SharedPreferences数据Json对象
            jsonstring = FriendListAndCircleMessageHelper.getString("jsonstring", "");
            jsonstring1 = FriendListAndCircleMessageHelper.getString("gsjsonstring", "");
            jsonstring2 = FriendListAndCircleMessageHelper.getString("fsjsonstring", "");
            JSONObject json = (new JSONObject(jsonstring));
            if (json.has("body")) {
                JSONArray jsonArray = json.optJSONArray("body");// JSonArray数组
                int arrayLength = jsonArray.length();
                for (int i = 0; i < arrayLength; i++) {
                    JSONObject jsonObj = jsonArray.optJSONObject(i);
                    // Only groups holding a "friends" array are read, and type 9 groups are
                    // skipped; optInt yields 0 when "type" is missing, so such groups are kept.
                    if (jsonObj.has("friends")) {// 跳过type为9的分组
                        int public_type = jsonObj.optInt("type");
                        if (public_type != 9) {
                            JSONArray jsonArray2 = jsonObj.optJSONArray("friends");
                            for (int j = 0; j < jsonArray2.length(); j++) {
                                // A DataInvalidException from FansModel ends this source's loop;
                                // friends added before it stay in the list.
                                FansModel fansModel = new FansModel(jsonArray2.optJSONObject(j));
                                mFriends.add(fansModel);
                                Log.d("SelectContact.java", "jiexiJSON====================" + fansModel.toString());
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DataInvalidException e) {
            e.printStackTrace();
        }
        try {
            // The second and third sources use getJSONArray and getJSONObject, which throw on a
            // wrong type and end that source early, and they do not filter on type.
            JSONObject json1 = (new JSONObject(jsonstring1));
            if (json1.has("body")) {
                JSONArray jsonArray = json1.getJSONArray("body");// JSonArray数组
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("friends")) {
                        JSONArray jsonArray2 = jsonObject.getJSONArray("friends");
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            FansModel fansModel = new FansModel(jsonArray2.getJSONObject(j));
                            mFriends.add(fansModel);
                            Log.d("SelectContact.java", "jiexiJSON====================" + fansModel.toString());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DataInvalidException e) {
            e.printStackTrace();
        }
        try {
            JSONObject json2 = (new JSONObject(jsonstring2));
            if (json2.has("body")) {
                JSONArray jsonArray = json2.getJSONArray("body");// JSonArray数组
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    if (jsonObject.has("friends")) {
                        JSONArray jsonArray2 = jsonObject.getJSONArray("friends");
                        for (int j = 0; j < jsonArray2.length(); j++) {
                            FansModel fansModel = new FansModel(jsonArray2.getJSONObject(j));// 获取数据
                            mFriends.add(fansModel);
                            // 遍历解析后的朋友信息
                            Log.d("SelectContact.java", "jiexiJSON====================" + fansModel.toString());
                        }
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (DataInvalidException e) {
            e.printStackTrace();
        }
        // The returned list holds the friends from all three sources in read order.
        return mFriends;
    }

    /**
     * 创建群聊
     */
    private void createGroupChat(String friendIds) {
        // The server's answer arrives in parseResponse through the inherited m_handler.
        showLoading(true);
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", SharedPrefereceHelper.getString("userid", ""));
        data.put("friendIds", friendIds);//选中的好友id ,分割
        NBRequest nbRequest = new NBRequest();
        // The selected ids go out as a single comma-separated field in a POST request.
        nbRequest.sendRequest(m_handler, "group/createGroupChat.ctl", data, "POST", null);
    }

    @Override
    public void parseResponse(NBRequest request) {
        dismissProgressDialog();
        String code = request.getCode();
        // Code "0" is success; any other code shows the server message or a generic network error.
        if ("0".equals(code)) {
            if (QUN_LIAO.equals(mStartModel)) {
                try {
                    // The response body holds the new group's id, used for the preview row and the
                    // chat screen.
                    String groupid = String.valueOf(request.getJSONObject().getString("body"));
                    // 添加消息到数据库
                    UserSetting talkBean = new UserSetting();
                    talkBean.setTalkTitle("\u7fa4\u804a");
                    talkBean.setGroupId(groupid);
                    talkBean.setUserId(SharedPrefereceHelper.getString("userid", ""));
                    DateFormat format2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String reTime = format2.format(new Date(System.currentTimeMillis()));
                    talkBean.setTalkTime(reTime);
                    // Type "1" marks the preview as a group chat, unlike the "0" written for
                    // single chats in saveinsert.
                    talkBean.setType("1");
                    UserSettingTable.insertConsumeMessage(this, talkBean);
                    // 将群组添加到用户消息列表
                    AppApplication.getInstance().getLocalBroadcastManager().sendBroadcast(new Intent("com.rndchina.BROADCAST_CHAT_TOP"));
                    FriendModel friendVo = new FriendModel();
                    friendVo.setFromUserId(SharedPrefereceHelper.getString("userid", ""));
                    FriendModel friendVo1 = new FriendModel();
                    // The chat screen receives a group-type FriendModel carrying only the new
                    // group id.
                    friendVo1.setType("1");
                    friendVo1.setGroupId(groupid);
                    Intent intent = new Intent(this, PrivQunMsgDetailActivity.class);
                    intent.putExtra("FriendModel", friendVo1);
                    startActivity(intent);
                    finish();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (QUN_ADD_PEOPLE.equals(mStartModel)) {
                // Returns the selection as three parallel lists, the same way the QUN_ADD_PEOPLE
                // click branch does.
                Intent intent = new Intent();
                for (FriendModel f : mSelectContactAdapter.getSelectedList()) {
                    ids.add(f.getUserid());
                    headers.add(f.getUserIcon());
                    names.add(f.getUserNickName());
                }
                intent.putStringArrayListExtra("ids", ids);
                intent.putStringArrayListExtra("headers", headers);
                intent.putStringArrayListExtra("names", names);
                setResult(RESULT_OK, intent);
                finish();
            }
        } else {
            String msg = request.getMessage();
            // An empty message falls back to a string resource for network errors.
            if (msg.equals("")) {
                alertDialog(R.string.net_connect_error);
            } else {
                alertDialog(msg);
            }
        }
    }

    /**
     * 持有Activity弱引用的Handler, 避免内部类持有强引用造成泄漏而无法回收
     */
    private class SelectContactHandler extends Handler {
        /**
         * Holds the activity weakly, so a queued message does not keep it alive; messages arriving
         * after collection are ignored.
         */
        private WeakReference<NBActivity> mActivity;

        public SelectContactHandler(NBActivity activity) {
            mActivity = new WeakReference<NBActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            NBActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case HANDLER_GET_VALUE:
                        int num = msg.arg1;
                        String value;
                        // Zero shows the plain label and any other count appends it in
                        // parentheses, so 3 selected gives the label followed by "(3)".
                        if (num == 0) {
                            value = "\u5b8c\u6210";
                        } else {
                            value = String.format("\u5b8c\u6210(%d)", num);
                        }
                        promotionalActivities.setText(value);
                        break;

                    default:
                        break;
                }
            }
        }
    }
}
