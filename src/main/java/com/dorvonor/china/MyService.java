/*
 * Fetches pending chat messages, or in backup mode a time range of archived ones, from the chat
 * server on an IntentService worker thread and stores them locally. onHandleIntent copies the
 * intent extras into fields and calls initload. initload posts the request and turns each JSON
 * message into a Chat, through LoadVoiceMsg, LoadImg or loadFile by type or inline for text, then
 * creates or updates that conversation's summary row in UserSettingTable. New chats are
 * bulk-inserted into ChatTable and their ids flagged read through SwitchRead, which runs initload
 * again while the server answers message "1". The item builders write the shared isOffice and
 * isGroup fields, and the summary code reads them, so a message must be built before its summary.
 */
package com.dorvonor.china;

import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.dorvonor.china.chatnet.HttpDownloader;
import com.dorvonor.china.image.CommonUtil;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.AutoIncrementIDFactory;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.db.UserSetting;
import com.dorvonor.china.jstx.db.UserSettingTable;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.network.HttpConnectNet;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * IntentService是系统提供的一个把Service与多线程结合的一个类，
 * 在实现这个服务，我们只需要在onHandleIntent方法中处理传递过来的intent。
 *
 */
public class MyService extends IntentService {
    private StringBuilder manyid;
    /**
     * Written by the text branch of initload and by the three loaders; the already-stored branch
     * declares a local of the same name that shadows it, so that branch leaves this field
     * unchanged.
     */
    boolean isGroup;
    String pages;
    /**
     * Holds the BackUps extra; only the exact string "1" selects backup mode, so a missing extra
     * (null) or any other value means pending-message mode.
     */
    private String backUps;
    /**
     * Sent as start and end only in backup mode, passed on exactly as the caller put them in the
     * intent.
     */
    private String startTime;
    private String endTime;
    /**
     * Collects the msgid of each newly built message as "id,", so a batch of two gives "a,b,", the
     * list later sent to mark them read; messages already stored are not added.
     */
    private StringBuilder builder;
    /**
     * Rebuilt for each response and handed to ChatTable.bulkInsert once the loop ends; rows for
     * messages already in the table are not added.
     */
    private ArrayList<Chat> chatlist;
    /**
     * Read once, when the service object is built, with "" as the default, so an empty preference
     * matches no sender id and every message takes the received form.
     */
    String userid= SharedPrefereceHelper.getString("userid","");
    /**
     * Office flag, "1" or "2", of the last message built; used both as the isOffice filter of the
     * summary lookups and as the value stored in new summary rows.
     */
    private String isOffice;

    /**
     * Passes "MyService" to IntentService as the name of its worker thread.
     */
    public MyService() {
        super("MyService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    /**
     * Runs one round of fetch and store. Backup mode posts userid with start and end to the backup
     * endpoint with a timeout argument of 50000; any other mode posts userid with page "1" to the
     * leave-message endpoint with 10000. Rounds chain through SwitchRead, which calls back here
     * while the server answers message "1", so each round asks for page "1" again after the
     * previous batch was flagged read.
     */
    private void initload() {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("userid", userid);
        if("1".equals(backUps)){
            data.put("start", startTime);
            data.put("end", endTime);
        }else{
            data.put("page", "1");
        }
        HttpConnectNet httpConnect = new HttpConnectNet();
        try {
            if("1".equals(backUps)){
                httpConnect.openHttp("/chat/getChatBackup.ctl", data, "POST",50000);
            }else{
                httpConnect.openHttp("chat/pushChatLeaveMsg.ctl", data, "POST",10000);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Only a 200 response is parsed; any other code ends the round without the
        // pushTranLeaveMsg call.
        if (httpConnect.getResponseCode() == 200) {
            String body = httpConnect.getResponseBody();
            JSONObject jsonObj = null;
            // Any JSONException from here on, including getString on a key that is absent inside
            // the loop, jumps to the outer catch, which skips the rest of the batch, bulkInsert,
            // SwitchRead and the pushTranLeaveMsg call.
            try {
                jsonObj = new JSONObject(body);
                // A code other than "0" skips all message handling but still makes the
                // pushTranLeaveMsg call below.
                if (jsonObj.getString("code").equals("0")) {
                    // In backup mode a body that Tool.isEmpty reports as empty is announced by the
                    // "nomsg" broadcast; in pending mode it ends silently.
                    if (Tool.isEmpty(jsonObj.getString("body"))) {
                        if("1".equals(backUps)){
                            Intent intent = new Intent();
                            intent.setAction("nomsg");
                            sendBroadcast(intent);
                        }
                    } else {
                        JSONArray array = jsonObj.getJSONArray("body");
                        chatlist = new ArrayList<Chat>();
                        builder = new StringBuilder();
                        // Maps each conversation id (manyChatId) to the office flag of its last
                        // new message in this response, so the unread counts below use
                        // per-conversation flags instead of the shared field.
                        HashMap<String, String> officeFlags = new HashMap<String, String>();
                        for(int i = 0;i<array.length();i++){
                            MyMessage msg = null;
                            JSONObject message = array.getJSONObject(i);
                            Gson gson = new Gson();
                            // Gson fills a MyMessage from the raw JSON, while the JSONObject is
                            // kept for keys read directly, such as isOffice, fromGroupName,
                            // priases and comments.
                            msg = gson.fromJson(message.toString(), MyMessage.class);
                            // userName is the second argument of the existence check: the sender
                            // for the user's own messages in backup mode, the recipient otherwise.
                            // In that own-message case the msgid is first cut to its first 32
                            // characters, and the cut id is used from then on, in the read flags
                            // and the summary row too.
                            String userName = msg.getUsername();
                            if("1".equals(backUps)&&userid.equals(msg.getUsername())){
                                msg.setMsgid(msg.getMsgid().substring(0, 32));
                            }else{
                                userName = msg.getTousername();
                            }
                            // Stores the sender's job under the key msgid plus "name", e.g.
                            // "m1name" for msgid "m1"; it is written before the existence check,
                            // so stored messages refresh it as well.
                            SharedPrefereceHelper.putString(msg.getMsgid().toString()+"name",msg.getUserJob());
                            // A message already in ChatTable is not rebuilt, inserted or flagged
                            // read; only its conversation's summary text and time are refreshed
                            // through updateDeleteContent, with a preview built below.
                            if(ChatTable.isExistInJsxtChat(this,msg.getMsgid().toString(),userName)){
                                boolean isGroup;
                                String groupid;
                                // For one-to-one chats the conversation id is whichever party is
                                // not the user; for group chats it is the group id.
                                if (TextUtils.isEmpty(msg.getFromGroupId())) {
                                    isGroup = false;
                                    if(userid.equals(msg.getUsername())){
                                        groupid = msg.getTousername();
                                    }else{
                                        groupid = msg.getUsername();
                                    }
                                } else {
                                    isGroup = true;
                                    groupid = msg.getFromGroupId();
                                }
                                // getDate is read as epoch milliseconds and formatted in the
                                // device's default time zone, e.g. 0 gives 1970-01-01 00:00:00 in
                                // UTC.
                                Date d = new Date(Long.valueOf(msg.getDate()));
                                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String date = sf.format(d);
                                String content;
                                // Voice, image and file messages (types 1, 2, 3) are previewed by
                                // a fixed label; any other type shows the message text.
                                if(String.valueOf(1).equals(msg.getMessageType())){
                                    content = "语音";
                                }else if(String.valueOf(2).equals(msg.getMessageType())){
                                    content = "图片";
                                }else if(String.valueOf(3).equals(msg.getMessageType())){
                                    content = "文件";
                                }else{
                                    content = msg.getMessage();
                                }
                                // Group previews keep only the text before the first "@*@", or,
                                // for text containing "@" and "#", the text before the first "#",
                                // e.g. "hi @ann#u7" becomes "hi @ann".
                                if(isGroup){
                                    if(content.contains("@*@")){
                                        content = content.split("@\\*@")[0];
                                    }else if(content.contains("@")&&!content.contains("@*@")&&content.contains("#")){
                                        content = content.split("#")[0];
                                    }
                                }
                                // No office flag is passed here, unlike the summary lookups used
                                // for new messages.
                                UserSettingTable.updateDeleteContent(this,userid,groupid,"1",content,date);
                            }else{
                                // Each type loader returns a fresh Chat that replaces this one;
                                // only the text branch fills it in place.
                                Chat item = new Chat();
                                if (String.valueOf(1).equals(msg.getMessageType())) {
                                    // LoadVoiceMsg downloads the audio first and fills the item
                                    // only when that succeeds, so a failed download still yields
                                    // an item, with only its time set, that is added and flagged
                                    // read like the others.
                                    item = LoadVoiceMsg(msg,message);
                                    Log.i("mian","111");
                                } else if (String.valueOf(2).equals(msg.getMessageType())) {
                                    item = LoadImg(msg,message);
                                } else if (String.valueOf(3).equals(msg.getMessageType())) {
                                    item = loadFile(msg,message);
                                } else {
                                    // One id per new message, taken before any field is set.
                                    int id = AutoIncrementIDFactory.getInstance(this).getID();
                                    item.setChatId(id);
                                    // isOffice and isGroup are fields set as a side effect of
                                    // building each item, here and in the three loaders. The
                                    // summary queries below read whatever the last built message
                                    // set, or the previous request's value if none was built. The
                                    // result loop prefers the flag recorded per conversation.
                                    if(message.has("isOffice")&& "1".equals(message.getString("isOffice"))){
                                        isOffice="1";
                                        item.setIsOffice("1");
                                    }else{
                                        isOffice="2";
                                        item.setIsOffice("2");
                                    }
                                    item.setContent(msg.getMessage());
                                    // Null or empty fromGroupId means a one-to-one chat. In backup
                                    // mode the conversation id is the other party; in pending mode
                                    // it is always the sender, since those messages are all
                                    // treated as received.
                                    if (msg.getFromGroupId() == null || "".equals(msg.getFromGroupId())) {
                                        isGroup = false;
                                        if("1".equals(backUps)){
                                            if(userid.equals(msg.getUsername())){
                                                item.setManyChatId(msg.getTousername());
                                            }else{
                                                item.setManyChatId(msg.getUsername());
                                            }
                                        }else{
                                            item.setManyChatId(msg.getUsername());
                                        }
                                        item.setChatType(0);
                                    } else {
                                        isGroup = true;
                                        item.setManyChatId(msg.getFromGroupId());
                                        item.setChatType(1);
                                    }
                                    // Text messages are msgType 0; voice, image and file use 1, 2
                                    // and 3, matching their messageType codes.
                                    item.setStatus(0);
                                    item.setTimeMillis(msg.getDate());
                                    item.setMsgType(0);
                                    // Own messages in backup mode get the sent form (viewType 0,
                                    // type 0) and the rest viewType 1, type 1; the loaders use 2
                                    // and 3 for voice and 4 and 5 for images and files. In both
                                    // forms targetid and tousername name the other party.
                                    if("1".equals(backUps)){
                                        if(userid.equals(msg.getUsername())){
                                            item.setViewType(0);
                                            item.setType(0);
                                            item.setTargetid(msg.getTousername());
                                            item.setUsername(msg.getUsername());
                                            item.setTousername(msg.getTousername());
                                        }else{
                                            item.setViewType(1);
                                            item.setType(1);
                                            item.setTargetid(msg.getUsername());
                                            item.setUsername(msg.getTousername());
                                            item.setTousername(msg.getUsername());
                                        }
                                    }else{
                                        item.setViewType(1);
                                        item.setType(1);
                                        item.setTargetid(msg.getUsername());
                                        item.setUsername(msg.getTousername());
                                        item.setTousername(msg.getUsername());
                                    }
                                    item.setMsgUUID(msg.getMsgid());
                                    // headUrl packs icon and nickname with ">" between them, e.g.
                                    // "a.png>Ann"; the summary row reuses this string for received
                                    // messages.
                                    item.setHeadUrl(msg.getUserIcon()+">"+msg.getUserNickName());
                                    item.setUserName(msg.getUserNickName());
                                }
                                builder.append(msg.getMsgid()).append(",");
                                // For a text that mentions the user, the conversation's summary row,
                                // when there is one, is rewritten with the at-me prefix.
                                if(item.getContent()!=null&&item.getContent().contains("@")&&!item.getContent().contains("#*#")&&item.getContent().contains(userid)){
                                    // This write happens before the lookup below, so the row that
                                    // lookup returns already carries the at-me prefix.
                                    ArrayList<UserSetting> itemList = UserSettingTable.selectMsgListFromArgs(this, null,
                                            "userId=? and groupId=? and companyId=? and isOffice=?",
                                            new String[]{userid, item.getManyChatId(), AppApplication.getCompanyId(),isOffice}, null);
                                    if(!itemList.isEmpty()){
                                        UserSetting userSetting=itemList.get(0);
                                        String atme = "有人@我：" + itemList.get(0).getTalkContent();
                                        UserSettingTable.updateAtmeCoContent(this, userid, userSetting.getGroupId(), "1", atme);
                                    }
                                }
                                // Finds the summary row for this conversation with the current
                                // isOffice value; an empty list leads to an insert, otherwise the
                                // first row is updated.
                                ArrayList<UserSetting> itemList = UserSettingTable.selectMsgListFromArgs(this, null,
                                        "userId=? and groupId=? and companyId=? and isOffice=?",
                                        new String[]{userid, item.getManyChatId(), AppApplication.getCompanyId(),isOffice}, null);
                                // Collects the new summary; its id, count and title are taken from
                                // the stored row when one exists.
                                UserSetting talkBean = new UserSetting();
                                talkBean.setGroupId(item.getManyChatId());
                                talkBean.setObligate1(msg.getMsgid());
                                talkBean.setIsOffice(isOffice);
                                // The table stores AppApplication.getCompanyId() whatever is set here,
                                // the value the lookups above filter on.
                                talkBean.setCompanyId("-1");
                                talkBean.setUserId(userid);
                                if(String.valueOf(1).equals(msg.getMessageType())){
                                    talkBean.setTalkContent("语音");
                                }else if(String.valueOf(2).equals(msg.getMessageType())){
                                    talkBean.setTalkContent("图片");
                                }else if(String.valueOf(3).equals(msg.getMessageType())){
                                    talkBean.setTalkContent("文件");
                                }else{
                                    talkBean.setTalkContent(item.getContent());
                                }
                                // Icons are set only when the raw JSON has no group name. For the
                                // user's own message the peer's icon path replaces every
                                // occurrence of userid in the user's icon path, e.g. "/u100/h.png"
                                // with userid u100 and peer u200 becomes "/u200/h.png", then ">"
                                // and the peer's nickname are appended; received messages reuse
                                // headUrl. Group rows get an empty icon.
                                if (Tool.isEmpty(message.optString("fromGroupName"))) {
                                    if(userid.equals(msg.getUsername())){
                                        String toUserId = msg.getTousername();
                                        String userIconPath = msg.getUserIcon();
                                        String iconPath = userIconPath.replace(userid,toUserId);
                                        talkBean.setTalkerIconUrl(iconPath+">"+msg.getToUserNickName());
                                    }else{
                                        talkBean.setTalkerIconUrl(item.getHeadUrl());
                                    }
                                } else {
                                    talkBean.setTalkerIconUrl("");
                                }
                                // Group summaries take the group name and type "1"; one-to-one
                                // summaries take the other party's nickname and type "0".
                                if(isGroup){
                                    talkBean.setTalkTitle(msg.getFromGroupName());
                                    talkBean.setType("1");
                                }else{
                                    if(userid.equals(msg.getUsername())){
                                        talkBean.setTalkTitle(msg.getToUserNickName());
                                    }else{
                                        talkBean.setTalkTitle(msg.getUserNickName());
                                    }
                                    talkBean.setType("0");
                                }

                                // The time comes from the item, not the message; a voice item
                                // whose download failed still has it, because LoadVoiceMsg sets
                                // the time first.
                                Date d = new Date(Long.valueOf(item.getTimeMillis()));
                                SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String date = sf.format(d);
                                talkBean.setTalkTime(date);
                                talkBean.setTalkId(item.getTargetid());
                                // A new row starts with count "1", and its title is read again
                                // from the raw JSON: fromGroupName when that key exists, else the
                                // other party's nickname key; getString throws on a missing key,
                                // which ends the batch in the outer catch.
                                if (itemList == null || itemList.size() <= 0) {
                                    talkBean.setTalkCount("1");
                                    if(message.has("fromGroupName")){
                                        talkBean.setTalkTitle(message.getString("fromGroupName"));
                                    }else{
                                        if(userid.equals(msg.getUsername())){
                                            talkBean.setTalkTitle(message.getString("toUserNickName"));
                                        }else{
                                            talkBean.setTalkTitle(message.getString("userNickName"));
                                        }
                                    }
                                    UserSettingTable.insertConsumeMessage(this,talkBean);
                                } else {
                                    // For an existing row, text with "@", without "@*@" and with
                                    // "#" is cut before the first "#" and prefixed by the at-me
                                    // marker when it contains userid, e.g. "@u100#x" with userid
                                    // u100 gives the marker plus "@u100"; without "#" the preview
                                    // set above stays. Other content keeps the marker while the
                                    // stored row has it and its count is not "0", drops it at
                                    // count "0", and otherwise gets the type label or text.
                                    String cont = item.getContent();
                                    if(cont!=null&&cont.contains("@")&&!cont.contains("@*@")){
                                        if(item.getContent().contains("#")){
                                            String[] split = item.getContent().split("#");
                                            if(cont.contains(userid)){
                                                talkBean.setTalkContent("有人@我："+split[0]);
                                            }else{
                                                talkBean.setTalkContent(split[0]);
                                            }
                                        }
                                    }else{
                                        if(itemList.get(0).getTalkContent().contains("有人@我：")&&!itemList.get(0).getTalkCount().equals("0")){
                                            talkBean.setTalkContent("有人@我："+item.getContent());
                                        }else if(itemList.get(0).getTalkContent().contains("有人@我：")&&itemList.get(0).getTalkCount().equals("0")){
                                            talkBean.setTalkContent(item.getContent());
                                        }else{
                                            if(String.valueOf(1).equals(msg.getMessageType())){
                                                talkBean.setTalkContent("语音");
                                            }else if(String.valueOf(2).equals(msg.getMessageType())){
                                                talkBean.setTalkContent("图片");
                                            }else if(String.valueOf(3).equals(msg.getMessageType())){
                                                talkBean.setTalkContent("文件");
                                            }else{
                                                talkBean.setTalkContent(item.getContent());
                                            }
                                        }
                                    }
                                    // Count, id and title are carried over from the stored row
                                    // rather than recomputed here.
                                    talkBean.setTalkCount(itemList.get(0).getTalkCount());
                                    talkBean.setId(itemList.get(0).getId());
                                    talkBean.setTalkTitle(itemList.get(0).getTalkTitle());
                                    UserSettingTable.updateConsumeMsgSendId(this, talkBean);
                                }
                                // Praise names are joined with a trailing space, e.g.
                                // [{"name":"A"},{"name":"B"}] gives "A B "; comments are kept as
                                // their JSON array text; both stay "" when the key is missing or
                                // empty.
                                String priases = "";
                                JSONArray array1=null;
                                // optString returns "" when opponents is absent.
                                String opponents = message.optString("opponents");
                                if (message.has("priases") && !Tool.isEmpty(message.getString("priases"))) {
                                    JSONArray priases1 = message.getJSONArray("priases");
                                    StringBuilder builder1 = new StringBuilder();
                                    if (priases1 != null) {
                                        for (int i1 = 0; i1 < priases1.length(); i1++) {
                                            JSONObject data1 = priases1.getJSONObject(i1);
                                            String name = data1.getString("name");
                                            builder1.append(name).append(" ");
                                        }
                                    }
                                    priases = builder1.toString();
                                }
                                if (message.has("comments") && !Tool.isEmpty(message.getString("comments"))) {
                                    array1 = message.getJSONArray("comments");
                                }
                                String comments;
                                if (array1 == null) {
                                    comments = "";
                                } else {
                                    comments = array1.toString();
                                }
                                item.setApproval(priases);
                                item.setOppose(opponents);
                                item.setComment(comments);
                                chatlist.add(item);
                                // Written after the item is added, so a later message of the same
                                // conversation overwrites an earlier flag.
                                officeFlags.put(item.getManyChatId(), isOffice);
                            }
                            // In backup mode a progress broadcast follows every array entry,
                            // stored or new, with TotalNum as the entry count and loadnum as the
                            // 1-based position, e.g. 2 of 5 after the second entry.
                            if("1".equals(backUps)){
                                Intent intent = new Intent();
                                intent.setAction("loadMsg");
                                intent.putExtra("TotalNum",array.length());
                                intent.putExtra("loadnum",i+1);
                                sendBroadcast(intent);
                            }
                        }
                        // Each result entry names a conversation, the group id when fromGroupId is
                        // non-empty and else fromUserId, together with its count. The flag is the
                        // one recorded for that conversation in this response, or the shared field
                        // when none was. Backup mode skips one-to-one entries whose fromUserId is
                        // the user.
                        if (jsonObj.has("result")) {
                            JSONArray jsonArray = jsonObj.getJSONArray("result");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                String fromGroupId = object.getString("fromGroupId");
                                String fromUserId = object.getString("fromUserId");
                                String count = object.getString("count");
                                String isgroupId;
                                if (!Tool.isEmpty(fromGroupId)) {
                                    isgroupId = fromGroupId;
                                } else {
                                    isgroupId = fromUserId;
                                }
                                String flag = officeFlags.containsKey(isgroupId) ? officeFlags.get(isgroupId) : isOffice;
                                if("1".equals(backUps)){
                                    if(!Tool.isEmpty(fromGroupId)||!userid.equals(fromUserId)){
                                        UserSettingTable.updateReadMsgCount(this,userid, isgroupId, flag, count);
                                    }
                                }else{
                                    UserSettingTable.updateReadMsgCount(this,userid, isgroupId,flag, count);
                                }
                            }
                        }
                        //保存消息至数据库
                        ChatTable.bulkInsert(this, chatlist, userid);
                        // bulkInsert has to come before SwitchRead, because on message "1"
                        // SwitchRead runs a new round that reassigns chatlist and builder. With
                        // "1" the next round starts only if flagging succeeds; any other value
                        // flags the batch without repeating and broadcasts PULLTX. The id list is
                        // "" when every message was already stored.
                        String msg = jsonObj.getString("message");
                        if(msg.equals("1")){
                            SwitchRead(builder.toString(),"1");
                        }else{
                            SwitchRead(builder.toString(),"0");
                            sendBroadcast(new Intent("com.dorvonor.china.PULLTX"));
                        }
                    }
                }
                // Runs after every parsed 200 response whatever its code, and only after any
                // nested round returns, so with chained rounds the innermost round's call is sent
                // first. It uses the three-argument openHttp without a timeout argument, and its
                // response is not read.
                try {
                    HashMap<String, String> data1 = new HashMap<String, String>();
                    data1.put("userid", userid);
                    httpConnect.openHttp("/chat/pushTranLeaveMsg.ctl", data1, "POST");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the comma-terminated id list as msgids, e.g. "a,b,", to the read-flag endpoint. When
     * the reply is 200 with code "0" and msg is "1", it calls initload for the next round, so
     * paging is recursive: each further page adds a frame of initload and SwitchRead to the stack.
     */
    private void SwitchRead(String msgid,String msg) {
        HashMap<String, String> data = new HashMap<String, String>();
        data.put("msgids",msgid);
        HttpConnectNet httpConnect = new HttpConnectNet();
        try {
            httpConnect.openHttp("chat/batchSwitchReadFlag.ctl", data, "POST", 10000);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (httpConnect.getResponseCode() == 200) {
            String body = null;
            JSONObject object = null;
            try {
                body = httpConnect.getResponseBody();
                object = new JSONObject(body);
                if (object.has("code") && object.getString("code").equals("0")) {
                    if("1".equals(msg)){
                        initload();
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a file Chat: content is the file name from the message text and fileType its last
     * dot-separated part, e.g. "a.tar.gz" gives "gz" and a name without a dot gives the whole
     * name; a null or empty name leaves fileType unset. Unlike the other loaders, a JSONException
     * from reading isOffice reaches the caller.
     */
    private  Chat loadFile(MyMessage msg,JSONObject jsonObj) throws  JSONException{
        String fileName=msg.getMessage();
        Chat item = new Chat();
        int id = AutoIncrementIDFactory.getInstance(this).getID();
        item.setChatId(id);
        if(jsonObj.has("isOffice")&& "1".equals(jsonObj.getString("isOffice"))){
            isOffice="1";
            item.setIsOffice("1");
        }else{
            isOffice="2";
            item.setIsOffice("2");
        }
        item.setContent(fileName);
        item.setFilePath(msg.getFilePath());
        if(fileName!=null && !"".equals(fileName)){
            String [] split=fileName.split("\\.");
            item.setFileType(split[split.length-1]);
        }
        if (msg.getFromGroupId() == null || "".equals(msg.getFromGroupId())) {
            isGroup = false;
            if("1".equals(backUps)){
                if(userid.equals(msg.getUsername())){
                    item.setManyChatId(msg.getTousername());
                }else{
                    item.setManyChatId(msg.getUsername());
                }
            }else{
                item.setManyChatId(msg.getUsername());
            }
            item.setChatType(0);
        } else {
            isGroup = true;
            item.setManyChatId(msg.getFromGroupId());
            item.setChatType(1);
        }
        item.setStatus(0);
        item.setTimeMillis(msg.getDate());
        item.setMsgType(3);
        if("1".equals(backUps)){
            if(userid.equals(msg.getUsername())){
                item.setViewType(4);
                item.setType(0);
                item.setTargetid(msg.getTousername());
                item.setUsername(msg.getUsername());
                item.setTousername(msg.getTousername());
            }else{
                item.setViewType(5);
                item.setType(1);
                item.setTargetid(msg.getUsername());
                item.setUsername(msg.getTousername());
                item.setTousername(msg.getUsername());
            }
        }else{
            item.setViewType(5);
            item.setType(1);
            item.setTargetid(msg.getUsername());
            item.setUsername(msg.getTousername());
            item.setTousername(msg.getUsername());
        }
        item.setMsgUUID(msg.getMsgid());
        item.setHeadUrl(msg.getUserIcon()+">"+msg.getUserNickName());
        return item;
    }

    /**
     * 加载图片消息
     * @param msg Msg
     */
    private Chat LoadImg(MyMessage msg,JSONObject jsonObj) {
        // Builds an image Chat whose content is the image URL. sreqid gets a local path made of
        // CommonUtil's root path, a fixed folder and the URL's last "/" segment, e.g. a URL ending
        // "/x/p.jpg" gives a path ending "files/p.jpg"; a null or empty URL leaves it null. Any
        // exception is printed and the partly filled item is returned.
        Chat item = new Chat();
        try {

            item.setTimeMillis(msg.getDate());

            String url =msg.getMessage();
            String ImagePath = null;
            if (url != null && !"".equals(url)) {
                String[] split = url.split("/");
                String segment = split[split.length - 1];
                ImagePath = CommonUtil.getRootFilePath() + "com.geniuseoe2012/" + "files/" + segment;
            }
            int id = AutoIncrementIDFactory.getInstance(this).getID();
            item.setChatId(id);
            if(jsonObj.has("isOffice")&& "1".equals(jsonObj.getString("isOffice"))){
                isOffice="1";
                item.setIsOffice("1");
            }else{
                isOffice="2";
                item.setIsOffice("2");
            }
            item.setContent(url);
            if (msg.getFromGroupId() == null || "".equals(msg.getFromGroupId())) {
                isGroup = false;
                if("1".equals(backUps)){
                    if(userid.equals(msg.getUsername())){
                        item.setManyChatId(msg.getTousername());
                    }else{
                        item.setManyChatId(msg.getUsername());
                    }
                }else{
                    item.setManyChatId(msg.getUsername());
                }
                item.setChatType(0);
            } else {
                isGroup = true;
                item.setManyChatId(msg.getFromGroupId());
                item.setChatType(1);
            }
            item.setStatus(0);
            item.setMsgType(2);
            if("1".equals(backUps)){
                if(userid.equals(msg.getUsername())){
                    item.setViewType(4);
                    item.setType(0);
                    item.setTargetid(msg.getTousername());
                    item.setUsername(msg.getUsername());
                    item.setTousername(msg.getTousername());
                }else{
                    item.setViewType(5);
                    item.setType(1);
                    item.setTargetid(msg.getUsername());
                    item.setUsername(msg.getTousername());
                    item.setTousername(msg.getUsername());
                }
            }else{
                item.setViewType(5);
                item.setType(1);
                item.setTargetid(msg.getUsername());
                item.setUsername(msg.getTousername());
                item.setTousername(msg.getUsername());
            }
            item.setMsgUUID(msg.getMsgid());
            item.setSreqid(ImagePath);
            item.setHeadUrl(msg.getUserIcon()+">"+msg.getUserNickName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * 加载语音消息
     *
     * @param jsonObj
     */
    private Chat LoadVoiceMsg(MyMessage msg, JSONObject jsonObj) {
        // Builds a voice Chat from message text "duration#name": "12#abc" gives voiceTime "12" and
        // requests "abc" with userInfo set to the sender, saved as "abc.amr". The item is filled
        // only when httpClientDown returns 0. Any exception, such as text without "#", is printed
        // and the item is returned with only its time.
        Chat item = new Chat();
        try {
            item.setTimeMillis(msg.getDate());
            String formUserInfo = msg.getUsername();
            String fileName = null;
            String message = msg.getMessage();
            if (!"".equals(message)
                    && message != null) {
                fileName = msg.getMessage().split("#")[1];
            }
            HttpDownloader httpDownloader = new HttpDownloader();
            List<BasicNameValuePair> params = new LinkedList<BasicNameValuePair>();
            params.add(new BasicNameValuePair("userInfo", formUserInfo));
            params.add(new BasicNameValuePair("fileName", fileName));
            // The suffix is added after the request parameters are built, so the server gets the
            // bare name and the local file gets ".amr".
            fileName = fileName + ".amr";
            int downLoadflag = httpDownloader.httpClientDown(NetConstants.VOS_DOWNLOAD_RUL, params, fileName, "amr");
            if (downLoadflag ==0) {
                int id = AutoIncrementIDFactory.getInstance(this).getID();
                if(jsonObj.has("isOffice")&& "1".equals(jsonObj.getString("isOffice"))){
                    isOffice="1";
                    item.setIsOffice("1");
                }else{
                    isOffice="2";
                    item.setIsOffice("2");
                }
                item.setChatId(id);
                item.setContent(fileName);
                item.setVoiceTime(msg.getMessage().split("#")[0]);
                item.setMsgUUID(msg.getMsgid());
                if (msg.getFromGroupId() == null || "".equals(msg.getFromGroupId())) {
                    isGroup = false;
                    if("1".equals(backUps)){
                        if(userid.equals(msg.getUsername())){
                            item.setManyChatId(msg.getTousername());
                        }else{
                            item.setManyChatId(msg.getUsername());
                        }
                    }else{
                        item.setManyChatId(msg.getUsername());
                    }
                    item.setChatType(0);
                } else {
                    isGroup = true;
                    item.setManyChatId(msg.getFromGroupId());
                    item.setChatType(1);
                }
                item.setStatus(0);
                item.setMsgType(1);

                if("1".equals(backUps)){
                    if(userid.equals(msg.getUsername())){
                        item.setViewType(2);
                        item.setType(0);
                        item.setTargetid(msg.getTousername());
                        item.setUsername(msg.getUsername());
                        item.setTousername(msg.getTousername());
                    }else {
                        item.setViewType(3);
                        item.setType(1);
                        item.setTargetid(msg.getUsername());
                        item.setUsername(msg.getTousername());
                        item.setTousername(msg.getUsername());
                    }
                }else{
                    item.setViewType(3);
                    item.setType(1);
                    item.setTargetid(msg.getUsername());
                    item.setUsername(msg.getTousername());
                    item.setTousername(msg.getUsername());
                }
                item.setHeadUrl(msg.getUserIcon()+">"+msg.getUserNickName());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // IntentService会使用队列的方式将请求的Intent加入队列，
    // 然后开启一个worker thread(线程)会在这个时候调用onHandleIntent方法来处理队列中的Intent，
    // 一次只会执行一个intent请求，处理完成后在进行下一个；
    @Override
    protected void onHandleIntent(Intent intent) {
        // The extras are copied into fields before initload because the whole round, and any
        // chained rounds, read them from there; the next intent overwrites them only after this
        // chain has finished.
        backUps = intent.getStringExtra("BackUps");
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        initload();
    }
}
