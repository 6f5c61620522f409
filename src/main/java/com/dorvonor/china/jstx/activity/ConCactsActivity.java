/*
 * Shows the user's friends sorted by pinyin, with a letter side bar and two blank rows at the top
 * that open other screens. onCreate asks the server for the friend list. parseResponse saves the
 * rows to the local DataBase, and getFriendNoWIfi then reloads listUsers from that cache, sorts it
 * and puts the two blank rows in front. Server errors and failed parses also fall back to the
 * cache. Local broadcasts either insert a newly added friend in pinyin order or reload the list
 * from the cache.
 */
package com.dorvonor.china.jstx.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ContactSortAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.db.DataBase;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.PinyinComparator;
import com.dorvonor.china.jstx.view.SideBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConCactsActivity extends NBActivity {
    private ListView listview2;
    private SideBar sideBar;
    private ContactSortAdapter cAdapter;
    private DataBase db;
    private LocalBroadcastManager manger;
    private BroadcastReceiver receiver;
    private List<FriendModel> listUsers = new ArrayList<FriendModel>();
    private TextView title_name;
    private ImageButton left_buttonTitleBarBack;
    /**
     * Request code used when opening FriendInfoActivity.
     */
    private int RequestCode = 0x2201;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_layout);

        db = DataBase.getInstance(ConCactsActivity.this);
        listview2 = (ListView) findViewById(R.id.listView2);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        TextView toastDialog = (TextView) findViewById(R.id.dialog);
        title_name = (TextView) findViewById(R.id.title_name);
        title_name.setText("联系人");
        left_buttonTitleBarBack = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
        left_buttonTitleBarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actFinish();
            }
        });

        sideBar.setTextView(toastDialog);

        getFriendListFromServer();// 从服务器获取好友信息
        initReceiver();// 添加删除好友广播

        listview2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight onto listUsers, because the two blank rows are list
                // items, not header views. Index 0 opens the new-partnership screen with flag
                // 4354, and index 1 opens circle management.
                if (position > 1) {
                    FriendModel vo = listUsers.get(position);
                    Intent intent = new Intent(ConCactsActivity.this, FriendInfoActivity.class);
                    intent.putExtra("vo", vo);
                    ConCactsActivity.this.startActivityForResult(intent, RequestCode);
                } else {
                    switch (position) {
                        case 0:
                            Intent newFriendIntent = new Intent(ConCactsActivity.this, NewPartnershipActivity.class);
                            newFriendIntent.putExtra("flg", 4354);
                            startActivity(newFriendIntent);
                            break;
                        case 1:
                            Intent intent = new Intent(ConCactsActivity.this, CircleManger.class);
                            startActivity(intent);
                            break;
                        case 2:
                            Intent intent1 = new Intent(ConCactsActivity.this, CommunityManger.class);
                            startActivity(intent1);
                            break;
                    }
                }
            }
        });
    }

    // 初始化信息加好友广播
    private void initReceiver() {
        // Registers only with the in-app LocalBroadcastManager, so only broadcasts sent through it
        // arrive here.
        manger = LocalBroadcastManager.getInstance(this);
        IntentFilter filter = new IntentFilter("addSuccess");
        filter.addAction("delete");
        filter.addAction("update");
        filter.addAction("partercircle");
        // 聊天背景变化广播过滤器
        filter.addAction("com.rndchina.BROADCAST_BG_CHANGE");
        // 是否置顶变化广播过滤器
        filter.addAction("com.rndchina.BROADCAST_CHAT_TOP");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("addSuccess".equals(intent.getAction())) {
                    System.out.println(listUsers.size() + " initReceiver");
                    FriendModel vo = (FriendModel) intent.getSerializableExtra("userVo");

                    System.out.println(vo.getUserNickName() + " ---------------");
                    // A friend with no remark name uses the nickname instead, so addUserInPosition
                    // has a non-null name to sort by.
                    if (vo.getRemarkName() == null || "".equals(vo.getRemarkName())) {
                        vo.setRemarkName(vo.getUserNickName());
                    }
                    addUserInPosition(vo);
                    if (cAdapter != null) {
                        cAdapter.change();
                    }
                } else if ("delete".equals(intent.getAction())) {
                    // Delete and update only reload from the local cache; they send no server
                    // request.
                    getFriendNoWIfi();
                } else if ("update".equals(intent.getAction())) {
                    getFriendNoWIfi();
                } else if ("com.rndchina.BROADCAST_BG_CHANGE".equals(intent.getAction())) {
                    // The background and pin-to-top actions are only logged.
                    Log.v("contactlog", "receive ---:com.rndchina.BROADCAST_BG_CHANGE");
                } else if ("com.rndchina.BROADCAST_CHAT_TOP".equals(intent.getAction())) {
                    Log.v("contactlog", "receive ---:com.rndchina.BROADCAST_CHAT_TOP");
                }
            }
        };

        manger.registerReceiver(receiver, filter);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here matches the registration done in onCreate.
        if (manger != null && receiver != null) {
            manger.unregisterReceiver(receiver);
        }
        super.onDestroy();
    }


    /**
     * Inserts vo in place, skipping the two blank rows at index 0 and 1. It goes before the first
     * friend whose lowercased pinyin compares greater, otherwise at the end. Example: with [blank,
     * blank, "li", "wang"], "ma" is after "li" but before "wang", so it goes to index 3; "zhang"
     * comes after both and is appended at index 4. When the list has two or fewer entries, vo is
     * simply appended.
     */
    private void addUserInPosition(FriendModel vo) {
        System.out.println("listUsers.size() " + listUsers.size());
        if (listUsers.size() > 2) {
            boolean flg = false;
            for (int i = 2; i < listUsers.size(); i++) {
                FriendModel friend = listUsers.get(i);
                String newPinyin = PinYinUtil.getPingYin(vo.getRemarkName());
                String friendPinyin = PinYinUtil.getPingYin(friend.getRemarkName());
                if (newPinyin.toLowerCase().compareTo(friendPinyin.toLowerCase()) < 0) {
                    listUsers.add(i, vo);
                    flg = true;
                    break;
                }
            }
            if (!flg) {
                listUsers.add(listUsers.size(), vo);
            }
        } else {
            listUsers.add(vo);
        }
    }

    public void getFriendListFromServer() {
        System.out.println("开始发送请求");
        HashMap<String, String> data = new HashMap<String, String>();
        // Needs a logged-in user from AppApplication; the request carries that user's id.
        data.put("userid", AppApplication.getIUserVo().getUserid());

        NBRequest nbRequest = new NBRequest();
        nbRequest.sendRequest(m_handler, "friend/getFriendsList.ctl", data, "POST", "JSON");

    }

    private void getFriendNoWIfi() {
        // listUsers is refilled in place from the cache, so the adapter keeps seeing the same list.
        List<FriendModel> cached = db.selectAddFriendListIfNoWifi();
        listUsers.clear();
        listUsers.addAll(cached);
        System.out.println(listUsers.size() + "---------------");
        if (listUsers.size() > 1) {
            Collections.sort(listUsers, new PinyinComparator());
        }

        listUsers.add(0, new FriendModel());
        listUsers.add(0, new FriendModel());
        if (cAdapter == null) {
            cAdapter = new ContactSortAdapter(listUsers, this);
            listview2.setAdapter(cAdapter);
            listview2.setCacheColorHint(0);
            sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
                @Override
                public void onTouchingLetterChanged(String s) {
                    // 该字母首次出现的位置
                    int position = cAdapter.getPositionForSection(s.charAt(0));
                    // getPositionForSection gives -1 when no row starts with the touched letter,
                    // and the list then stays where it is.
                    if (position != -1) {
                        listview2.setSelection(position);
                    }
                }
            });
        } else {
            System.out.println("cAdapter.notifyDataSetChanged();");
            cAdapter.change();

        }
    }

    @Override
    public boolean processError(NBRequest request) {
        System.out.println("processError--------------");
        // Any request error shows the cached friends instead.
        getFriendNoWIfi();
        return true;
    }


    @Override
    public void parseResponse(NBRequest request) {

        super.parseResponse(request);
        dismissProgressDialog();
        try {
            JSONObject jsonObj = request.getJSONObject();
            if (jsonObj != null && jsonObj.has("code")) {
                Object obcode;
                obcode = jsonObj.get("code");
                String x = obcode.toString();
                System.out.println("返回 " + request.getJSONObject());
                if ("0".equals(x)) {
                    JSONArray array = jsonObj.getJSONArray("body");
                    // listUsers briefly holds only the server rows, with no blank rows, while they
                    // are handed to insertFriends. getFriendNoWIfi then replaces them with the
                    // cache contents in sorted order.
                    if (listUsers != null) {
                        listUsers.clear();
                    }
                    for (int i = 0; i < array.length(); i++) {
                        FriendModel vo = new FriendModel();
                        JSONObject obj = (JSONObject) array.get(i);
                        vo.setFromUserId(AppApplication.getIUserVo().getUserid());
                        vo.setUserid(obj.getString("userid"));
                        vo.setUserIcon(obj.getString("userIcon"));
                        vo.setRemarkName(obj.getString("remarkName"));
                        vo.setUsername(obj.getString("userName"));
                        vo.setUserNickName(obj.getString("userNickName"));
                        listUsers.add(vo);
                        System.out.println("usericon=========" + obj.getString("userIcon"));
                    }
                    DataBase.getInstance(ConCactsActivity.this).insertFriends(listUsers);
                    getFriendNoWIfi();
                } else {
                    // A non-"0" code calls deleteFriend on the cache before reloading the list
                    // from it.
                    DataBase.getInstance(ConCactsActivity.this).deleteFriend();
                    getFriendNoWIfi();
                }
            }
        } catch (Exception e) {
            // A missing JSON field or any other exception still rebuilds the list from the cache,
            // even if listUsers was already cleared above.
            e.printStackTrace();
            getFriendNoWIfi();
        }
    }

}
