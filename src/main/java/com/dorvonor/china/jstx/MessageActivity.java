/*
 * Parses one incoming chat message given as a JSON string, turns it into a Chat record and stores
 * it with ChatTable, all during construction. initChat maps the JSON onto MyMessage with Gson and
 * reads messageType. Voice ("1"), image ("2") and file ("3") messages go to LoadVoiceMsg, LoadImg
 * and loadFile, and any other value is handled inline as text. Each path takes a fresh chat id
 * from AutoIncrementIDFactory, copies sender, receiver, group, time, avatar and reaction fields,
 * then calls ChatTable.insertChat. Voice messages also start a background thread that downloads
 * the audio file.
 */
package com.dorvonor.china.jstx;

import android.content.Context;

import com.google.gson.Gson;
import com.dorvonor.china.chatnet.HttpDownloader;
import com.dorvonor.china.image.CommonUtil;
import com.dorvonor.china.jstx.db.AutoIncrementIDFactory;
import com.dorvonor.china.jstx.db.ChatTable;
import com.dorvonor.china.jstx.model.Chat;
import com.dorvonor.china.jstx.model.MyMessage;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.io.File;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Constructing an instance is what persists the message. The instance then keeps the raw JSON and
 * the context used for database and id calls.
 */
public class MessageActivity implements Serializable{

	/**
	 * Raw JSON text as received; the stored record is built from it in initChat.
	 */
	private String mChat;

	public Context mContext;

	/**
	 * Set from the parsed message in initChat; stays null if parsing fails before that point.
	 */
	private String msgid;
	/**
	 * Used only by the text path of initChat to join praise names; the other paths use local
	 * builders.
	 */
	StringBuilder builder;


	/**
	 * Parsing and the database insert run synchronously here, so the context must already be
	 * usable by ChatTable and AutoIncrementIDFactory.
	 */
	public MessageActivity(String chat,Context context){
		mChat = chat;
		mContext = context;
		initChat(chat);
	}

	/**
	 * Looks up a stored chat by message id through ChatTable; the parameter shadows the msgid
	 * field.
	 */
	public Chat chat(String msgid){
		return ChatTable.fetchMsgIdMsg1(mContext, msgid);
	}

	public void initChat(String chat){
		try {
			// A malformed string throws JSONException here, which is caught at the end of this
			// method, so nothing is stored.
			JSONObject jsonObj = new JSONObject(chat);
			Gson gson = new Gson();
			// Gson reads typed fields, while the same jsonObj is passed on for the reaction keys
			// read directly.
			MyMessage msg = gson.fromJson(jsonObj.toString(), MyMessage.class);
            Chat item = new Chat();
			msgid = msg.getMsgid();
			// The type is compared as a string, so a null or unknown messageType falls through to
			// the text branch.
			if (String.valueOf(1).equals(msg.getMessageType())) {
				LoadVoiceMsg(msg, jsonObj);
			} else if (String.valueOf(2).equals(msg.getMessageType())) {
				LoadImg(msg, jsonObj);
			} else if (String.valueOf(3).equals(msg.getMessageType())) {
				loadFile(msg, jsonObj);
			} else {
				int id = AutoIncrementIDFactory.getInstance(mContext).getID();
				item.setChatId(id);
				item.setContent(msg.getMessage());
				// Stored username is the message's receiver and tousername its sender; all four
				// paths swap them the same way.
				item.setUsername(msg.getTousername());
				item.setTousername(msg.getUsername());
				// A non-empty group id makes this a group chat (chatType 1) keyed by the group;
				// otherwise the conversation is keyed by the sender with chatType 0.
				if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId())) {
					item.setManyChatId(msg.getFromGroupId());
					item.setChatType(1);
				} else {
					item.setChatType(0);
					item.setManyChatId(msg.getUsername());
				}
				item.setStatus(0);

				item.setTimeMillis(msg.getDate());
				item.setMsgType(0);
				// Sender equal to the locally saved "userid" gives viewType 0 and type 0, else 1
				// and 1. Voice and image use viewType pairs 2/3 and 4/5 with the same type values.
				if (SharedPrefereceHelper.getString("userid", "").equals(msg.getUsername())) {
					item.setViewType(0);
					item.setType(0);
				} else {
					item.setViewType(1);
					item.setType(1);
				}
				item.setMsgUUID(msg.getMsgid());
				// Icon and nickname are packed with ">", e.g. icon "a.png" and nickname "Li" give
				// "a.png>Li".
				item.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName());
				item.setUserName(msg.getUserNickName());

				JSONArray comment = null;
				if (jsonObj.has("oBtnFlag")) {
					item.setIsoppose(jsonObj.getString("oBtnFlag"));
				}
				if (jsonObj.has("pBtnFlag")) {
					item.setIsapproval(jsonObj.getString("pBtnFlag"));
				}
				if (jsonObj.has("opponents")) {
					item.setOppose(jsonObj.optString("opponents"));
				}
				// Praise names are joined with a trailing space, e.g. [{"name":"A"},{"name":"B"}]
				// gives "A B ". An entry without "name" throws JSONException and drops the whole
				// message.
				if(jsonObj.has("priases")){
					// 赞
					JSONArray priases = jsonObj.getJSONArray("priases");
					if (priases != null) {
						builder = new StringBuilder();
						for (int j = 0; j < priases.length(); j++) {
							JSONObject data = priases.getJSONObject(j);
							String name = data.getString("name");
							builder.append(name).append(" ");
						}
						item.setApproval(builder.toString());
					}
				}

				if (jsonObj.has("comments")) {
					comment = jsonObj.getJSONArray("comments");
				}
				// Comments are stored as JSON array text, or "" when the key is absent.
				if (comment == null) {
					item.setComment("");
				} else {
					item.setComment(comment.toString());
				}
				try {
					// Insert exceptions are caught and ignored, so the constructor returns
					// normally either way.
					ChatTable.insertChat(mContext, msg.getTousername(), msg.getUsername(), item);

				} catch (Exception e) {

				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * The message text is expected as "time#fileName", e.g. "5#abc" gives voiceTime "5" and
	 * content "abc.amr". Without a '#' the split index throws, the catch below returns, and
	 * nothing is stored.
	 */
	private void LoadVoiceMsg(final MyMessage msg, JSONObject jsonObj) {
		Chat item;
		try {
			final String formUserInfo = msg.getUsername();
			String url = msg.getMessage().split("#")[1];
			// The download runs on its own thread, so the record can be inserted before the audio
			// file exists locally.
			new Thread() {
				@Override
				public void run() {
					HttpDownloader httpDownloader = new HttpDownloader();
					final String fileName = msg.getMessage().split("#")[1];
					// The download is skipped for names that are not a bare file name, so the
					// target never carries a directory part.
					if (!isPlainFileName(fileName)) {
						return;
					}
					List<BasicNameValuePair> Params = new LinkedList<BasicNameValuePair>();
					Params.add(new BasicNameValuePair("userInfo", formUserInfo));
					Params.add(new BasicNameValuePair("fileName", fileName
							.replace(".amr", "")));
					String url = fileName + ".amr";
					httpDownloader.httpClientDown(NetConstants.VOS_DOWNLOAD_RUL,
							Params, url, "amr");
				}

			}.start();

			url = url + ".amr";
			item = new Chat();
			int id = AutoIncrementIDFactory.getInstance(mContext).getID();
			item.setChatId(id);
			item.setContent(url);
			String time = msg.getMessage().split("#")[0];
			item.setVoiceTime(time);
			item.setUsername(msg.getTousername());
			item.setTousername(msg.getUsername());
			item.setMsgUUID(msg.getMsgid());
			if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId())) {
				item.setManyChatId(msg.getFromGroupId());
			} else {
				item.setManyChatId(msg.getUsername());
			}
			item.setStatus(0);

			item.setTimeMillis(msg.getDate());
			item.setMsgType(1);
			if (SharedPrefereceHelper.getString("userid", "").equals(msg.getUsername())) {
				item.setViewType(2);
				item.setType(0);
			} else {
				item.setViewType(3);
				item.setType(1);
			}

			msg.getChatType();

			item.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName());


			JSONArray comment = null;
			if (jsonObj.has("oBtnFlag")) {
				item.setIsoppose(jsonObj.getString("oBtnFlag"));
			}
			if (jsonObj.has("pBtnFlag")) {
				item.setIsapproval(jsonObj.getString("pBtnFlag"));
			}
			// optString yields "" when "opponents" is absent, whereas the text path leaves the
			// field unset.
			item.setOppose(jsonObj.optString("opponents"));
			if(jsonObj.has("priases")){
				// 赞
				JSONArray priases = jsonObj.getJSONArray("priases");
				StringBuilder builder = new StringBuilder();
				if (priases != null) {
					for (int j = 0; j < priases.length(); j++) {
						JSONObject data = priases.getJSONObject(j);
						String name = data.getString("name");
						builder.append(name).append(" ");
					}
				}
				item.setApproval(builder.toString());
			}
			if (jsonObj.has("comments")) {
				comment = jsonObj.getJSONArray("comments");
			}
			if (comment == null) {
				item.setComment("");
			} else {
				item.setComment(comment.toString());
			}

			// This second group check also sets chatType; manyChatId gets the same value chosen
			// above.
			if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId())) {
				item.setManyChatId(msg.getFromGroupId());
				item.setChatType(1);
			} else {
				item.setChatType(0);
				item.setManyChatId(msg.getUsername());
			}
		} catch (Exception e) {
			// Any exception while building the record ends here and skips the insert below.
			System.out.println("LoadVoiceMsg");
			e.printStackTrace();
			return;
		}


		try {
			ChatTable.insertChat(mContext, msg.getTousername(), msg.getUsername(), item);

		} catch (Exception e) {
		}

	}

	/**
	 * True only for a non-empty name with no '/' or '\\' that equals its own File name, e.g.
	 * "a.amr" passes while "x/a.amr" and "" fail.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && name.length() > 0
				&& name.equals(new File(name).getName())
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}

	/**
	 * Message text is an image URL. Its last path segment is split on "_" and the first two parts
	 * are rejoined as the local file name, e.g. ".../123_456_789.jpg" gives "123_456". A segment
	 * with no "_" throws, the catch returns, and nothing is stored.
	 */
	private void LoadImg(final MyMessage msg, JSONObject jsonObj) {
		Chat item;
		try {
			msg.getUsername();
			String fileName = msg.getMessage();
			String url = fileName;
			String[] message = url.split("/");
			String filenAme = message[message.length - 1];
			String s[] = filenAme.split("_");
			StringBuffer third = new StringBuffer();
			third.append(s[0]).append("_").append(s[1]);
			String filename = third.toString();
			// The local path goes into sreqid while content keeps the full URL.
			String filePath = CommonUtil.getRootFilePath()
					+  "com.geniuseoe2012/files/"+ filename;
			item = new Chat();
			int id = AutoIncrementIDFactory.getInstance(mContext).getID();
			item.setChatId(id);
			item.setContent(url);
			item.setUsername(msg.getTousername());
			item.setTousername(msg.getUsername());
			if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId())) {
				item.setManyChatId(msg.getFromGroupId());
			} else {
				item.setManyChatId(msg.getUsername());
			}
			item.setStatus(0);

			item.setTimeMillis(msg.getDate());
			item.setMsgType(2);
			if (SharedPrefereceHelper.getString("userid", "").equals(msg.getUsername())) {
				item.setViewType(4);
				item.setType(0);
			} else {
				item.setViewType(5);
				item.setType(1);
			}
			item.setMsgUUID(msg.getMsgid());
			item.setSreqid(filePath);

			msg.getChatType();

			item.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName());


			JSONArray comment = null;
			if (jsonObj.has("oBtnFlag")) {
				item.setIsoppose(jsonObj.getString("oBtnFlag"));
			}
			if (jsonObj.has("pBtnFlag")) {
				item.setIsapproval(jsonObj.getString("pBtnFlag"));
			}
			item.setOppose(jsonObj.optString("opponents"));

			if(jsonObj.has("priases")){
				// 赞
				JSONArray priases = jsonObj.getJSONArray("priases");
				StringBuilder builder = new StringBuilder();
				if (priases != null) {
					for (int j = 0; j < priases.length(); j++) {
						JSONObject data = priases.getJSONObject(j);
						String name = data.getString("name");
						builder.append(name).append(" ");
					}
				}
				item.setApproval(builder.toString());
			}
			if (jsonObj.has("comments")) {
				comment = jsonObj.getJSONArray("comments");
			}
			if (comment == null) {
				item.setComment("");
			} else {
				item.setComment(comment.toString());
			}
			if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId())) {
				item.setManyChatId(msg.getFromGroupId());
				item.setChatType(1);
			} else {
				item.setChatType(0);
				item.setManyChatId(msg.getUsername());
			}
		} catch (Exception e) {
			System.out.println("LoadImg");
			e.printStackTrace();
			return;
		}

		try {
			ChatTable.insertChat(mContext, msg.getTousername(), msg.getUsername(), item);

		} catch (Exception e) {

		}

	}

	/**
	 * Unlike the other paths, this one passes JSONException up to initChat and sets viewType 5 and
	 * type 1 whatever the sender. File type is the text after the last dot, e.g. "report.pdf"
	 * gives "pdf"; a name without a dot is used whole.
	 */
	private void loadFile(MyMessage msg, JSONObject jsonObj) throws JSONException {
		msg.getUsername();
		String fileName = msg.getMessage();
		Chat item = new Chat();
		int id = AutoIncrementIDFactory.getInstance(mContext).getID();
		item.setChatId(id);
		item.setContent(fileName);
		item.setUsername(msg.getTousername());
		item.setTousername(msg.getUsername());
		item.setFilePath(msg.getFilePath());
		String[] str = fileName.split("\\.");
		item.setFileType(str[str.length-1]);
		if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId())) {
			item.setManyChatId(msg.getFromGroupId());
		} else {
			item.setManyChatId(msg.getUsername());
		}
		item.setStatus(0);

		item.setTimeMillis(msg.getDate());
		item.setMsgType(3);

		item.setViewType(5);
		item.setType(1);

		item.setMsgUUID(msg.getMsgid());
		msg.getChatType();
		item.setHeadUrl(msg.getUserIcon() + ">" + msg.getUserNickName());

		JSONArray comment = null;
		if (jsonObj.has("oBtnFlag")) {
			item.setIsoppose(jsonObj.getString("oBtnFlag"));
		}
		if (jsonObj.has("pBtnFlag")) {
			item.setIsapproval(jsonObj.getString("pBtnFlag"));
		}
		item.setOppose(jsonObj.optString("opponents"));

		if(jsonObj.has("priases")){
			// 赞
			JSONArray priases = jsonObj.getJSONArray("priases");
			StringBuilder builder = new StringBuilder();
			if (priases != null) {
				for (int j = 0; j < priases.length(); j++) {
					JSONObject data = priases.getJSONObject(j);
					String name = data.getString("name");
					builder.append(name).append(" ");
				}
			}
			item.setApproval(builder.toString());
		}
		if (jsonObj.has("comments")) {
			comment = jsonObj.getJSONArray("comments");
		}
		if (comment == null) {
			item.setComment("");
		} else {
			item.setComment(comment.toString());
		}
		if (msg.getFromGroupId() != null && !"".equals(msg.getFromGroupId())) {
			item.setManyChatId(msg.getFromGroupId());
			item.setChatType(1);
		} else {
			item.setChatType(0);
			item.setManyChatId(msg.getUsername());
		}


		try {
			ChatTable.insertChat(mContext, msg.getTousername(), msg.getUsername(), item);

		} catch (Exception e) {
			// An insert failure here only prints this tag; the record is not stored.
			System.out.println("loadFile");
		}
	}
}
