/*
 * Lets the user create, rename and delete contact groups of one of three kinds, chosen by the
 * "fans" intent extra ("1", "2" or "3"), each kind having its own set of server endpoints. User
 * actions (the add button, a long press to rename, the adapter's delete callback) send a request
 * through NBRequest and record the pending title and row in mTitle and groupPosition.
 * parseResponse later reads those fields to apply the server's success to the local list, then
 * posts REFRESH to mHandler so the adapter redraws. Deleting a group that still has members takes
 * two round trips: the members are moved to a chosen group first, and only after that succeeds is
 * the delete request sent.
 */
package com.dorvonor.china.jstx.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.GroupManageAdapter;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.dialog.EditGroupDialog;
import com.dorvonor.china.jstx.fragment.FriendsListFragment;
import com.dorvonor.china.jstx.listener.DefaultListener;
import com.dorvonor.china.jstx.listener.DeleteListener;
import com.dorvonor.china.jstx.model.FansModel;
import com.dorvonor.china.jstx.model.GroupModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 联系人分组管理
 *
 */

public class GroupManageActivity extends NBActivity {
    private ListView listView;
    /**
     * Backing list shared with GroupManageAdapter; every local change goes here and is then shown
     * through a REFRESH message.
     */
    private List<GroupModel> list=new ArrayList<GroupModel>();
    private GroupManageAdapter adapter;
    private DeleteListener deleteListener;
    private EditGroupDialog addGroupDialog,editGroupDialog;
    private Button add_Btn;
    /**
     * Category id of the group picked as the move target, compared in parseResponse to find which
     * local group gets the moved members.
     */
    private String toFriendListGroupID;
    private final static int REFRESH=20001;
    private String mTitle;
    /**
     * Row whose edit or delete is pending, or -1 when none; the edit and delete success branches
     * index the list with it and then reset it.
     */
    private int groupPosition=-1;
    private TextView fg_text;
    private boolean isChange=false;

    private String fans= ""; // 1 vip 2普通分组 关注 3
    private DefaultListener mDefaultListener;
    private AlertDialog.Builder builder1;
    /**
     * Candidate move targets: every group except the one being deleted, kept in the same order as
     * the titles shown in the picker.
     */
    private List<GroupModel> list3 = new ArrayList<GroupModel>();
    /**
     * Optional value from the intent, sent only with the friend-group create request and only when
     * not empty.
     */
    private String model;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_groupmanage);

        // Any value other than "1", "2" or "3" makes the create, edit, delete and move branches
        // below do nothing.
        fans=getIntent().getStringExtra("fans"); // 1vip 2普通 关注 3
        model=getIntent().getStringExtra("model");

        findViewById(R.id.btn_file).setVisibility(View.GONE);
        findViewById(R.id.left_button).setVisibility(View.VISIBLE);

        ((TextView) findViewById(R.id.client)).setText("分组管理");
        initView();
        initData();

    }

    private void initView(){
        add_Btn=(Button) findViewById(R.id.add_group);
        listView=(ListView) findViewById(R.id.grouplist);
        // Must run before the adapter is built, because the adapter receives deleteListener and
        // would otherwise get null.
        initListener();
        adapter=new GroupManageAdapter(this, list, deleteListener);
        listView.setAdapter(adapter);
    }

    private void initListener(){
        deleteListener=new DeleteListener() {
            public void deleteOk(final int position) {
                // Delete flow: confirm, then either refuse (type "0"), delete at once (empty
                // group) or ask for a target group and move the members first.
                DialogUtils.showAlertDialog(
                        GroupManageActivity.this,
                        "提示", "确定要删除该分组吗？",
                        new DialogUtils.ClickCallBack() {

                            public void okClick() {
                                //修改数据，并刷新

                                String type=list.get(position).getType();

                                // Saved here so the delete response, which may come after a move,
                                // removes this same row.
                                groupPosition = position;

                                // Only type "1" groups can be deleted; other types besides "0"
                                // fall through with no action and no message.
                                if("0".equals(type)){
                                    Toast.makeText(GroupManageActivity.this,
                                            "默认分组不能删除", Toast.LENGTH_LONG).show();
                                }else if("1".equals(type)){
                                    // A non-empty group cannot be deleted straight away; its
                                    // members must first be moved elsewhere.
                                    int listSize=list.get(position).getFansModels().size();
                                    if(listSize>0){

                                        // 自定义班组要删除，有内容要转移
                                        AlertDialog.Builder builder = new AlertDialog.Builder(GroupManageActivity.this);
                                        builder.setTitle("该分组里的好友将转移到其他分组");
                                        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                ListView listView = new ListView(GroupManageActivity.this);
                                                List<String> mlist=new ArrayList<String>();
                                                // Example: list [A, B, C] and deleting B (position
                                                // 1) gives titles [A, C] and list3 [A, C], so the
                                                // picker index maps straight into list3.
                                                list3.clear();
                                                for(int j = 0; j < list.size(); j++){
                                                    if(j != position){
                                                        mlist.add(list.get(j).getTitle());
                                                        list3.add(list.get(j));
                                                    }
                                                }

                                                builder1 = new AlertDialog.Builder(GroupManageActivity.this);
                                                builder1.setTitle("请选择要转移的新分组");
                                                builder1.setView(listView);
                                                final Dialog dialog2 = builder1.show();
                                                final ArrayAdapter<String> adapter = new ArrayAdapter<String>(GroupManageActivity.this,android.R.layout.simple_list_item_1,mlist);
                                                listView.setAdapter(adapter);
                                                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                                    @Override
                                                    public void onItemClick(AdapterView<?> parent, View view, int position1, long id) {
                                                        // position1 indexes list3, not list; the outer
                                                        // position still names the group being deleted.
                                                        toFriendListGroupID = list3.get(position1).getCategroyid();

                                                        dialog2.dismiss();

                                                        // vip 1 ; 普通2 ; 关注3
                                                        if ("1".equals(fans)) {
                                                            // The source row is carried on the request as pos so
                                                            // the move response can find the members and then
                                                            // delete that group.
                                                            moveFansCategory(list.get(position).getCategroyid(),
                                                                    list3.get(position1).getCategroyid(),
                                                                    position);
                                                        } else if ("2".equals(fans)) {
                                                            moveFriendCategory(list.get(position).getCategroyid(),
                                                                    list3.get(position1).getCategroyid(),
                                                                    position);
                                                        } else if ("3".equals(fans)) {
                                                            moveFocusCategory(list.get(position).getCategroyid(),
                                                                    list3.get(position1).getCategroyid(),
                                                                    position);
                                                        }
                                                    }
                                                });

                                            }
                                        });
                                        builder.setNegativeButton("取消", null);
                                        AlertDialog dialog = builder.create();
                                        dialog.show();

                                    }else{

                                        // vip 1 ; 普通2 ; 关注3
                                        if ("1".equals(fans)) {
                                            // An empty group is deleted with no move step.
                                            deleteFansGroup(list.get(position).getCategroyid());
                                        } else if ("2".equals(fans)) {
                                            deleteGroup(list.get(position).getCategroyid());
                                        } else if ("3".equals(fans)) {
                                            deleteFocusGroup(list.get(position).getCategroyid());
                                        }

                                    }
                                }


                            }

                            public void cancleClick() {

                            }
                        });
            }
        };
        // The new title is kept in mTitle because the create response carries only the new id, and
        // parseResponse builds the local row from both.
        addGroupDialog=new EditGroupDialog(this, new DefaultListener() {

            public void onOk(String content) {
                // vip 1 ; 普通2 ; 关注3
                if ("1".equals(fans)) {
                    createFansGroup(content);
                } else if ("2".equals(fans)) {
                    createGroup(content);
                } else if ("3".equals(fans)) {
                    createFocusGroup(content);
                }
                mTitle=content;
                addGroupDialog.dismiss();
            }
        });

        editGroupDialog=new EditGroupDialog(this,new DefaultListener() {

            @Override
            public void onOk(String content) {
                mTitle=content;
                // vip 1 ; 普通2 ; 关注3
                if ("1".equals(fans)) {
                    // groupPosition was set by the long press that opened this dialog.
                    editFansGroup(content, list.get(groupPosition).getCategroyid());
                } else if ("2".equals(fans)) {
                    editGroup(content, list.get(groupPosition).getCategroyid());
                } else if ("3".equals(fans)) {
                    editFocusGroup(content, list.get(groupPosition).getCategroyid());
                }
                editGroupDialog.dismiss();
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {

                String type=list.get(position).getType();
                // Types "0" and "9" are locked against renaming; returning true consumes the long
                // press so no click follows.
                if(type!=null
                        &&(type.equals("0")||type.equals("9"))){
                    Toast.makeText(GroupManageActivity.this, "该分组不可编辑、修改！", Toast.LENGTH_SHORT).show();
                    return true;
                }
                // Only one of the two dialogs is opened at a time, since both write to mTitle.
                if(!addGroupDialog.isShowing()){
                    editGroupDialog.show();
                    groupPosition=position;
                }

                return true;
            }
        });
        add_Btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // 编辑分组的dialog显示时不再打开创建分组的dialog
                if(!editGroupDialog.isShowing()){
                    addGroupDialog.show();
                }

            }
        });

    }
    //通过反射把dialog的mShowing置为false
    private void keepDialog(DialogInterface d) {
        try {
            // Looks up mShowing on the direct superclass of the dialog's runtime class; any lookup
            // or access failure is printed and ignored.
            Field field = d.getClass().getSuperclass()
                    .getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(d, false);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @SuppressWarnings("unchecked")
    private void initData(){

        // The group list comes from the caller; with no extra the screen starts empty.
        List<GroupModel> gruopList = (List<GroupModel>) getIntent().getSerializableExtra("gruopList");
        if (gruopList != null) {
            list.addAll(gruopList);
        }

        // Posted through the handler so the adapter is told about the added rows.
        mHandler.sendEmptyMessage(REFRESH);
    }

    private void createGroup(String title ){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("userid", SharedPrefereceHelper.getString("userid", ""));
        // Only the friend-group create request sends model.
        if (!Tool.isEmpty(this.model)) {
            params.put("model", this.model);
        }
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("friend/createFriendsGroup.ctl");
        nbRequest.sendRequest(m_handler, "friend/createFriendsGroup.ctl", params, "POST" , "JSON");

    }

    private void createFansGroup(String title ){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("enterpriseId", AppApplication.getCompanyId() );
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("friend/createFansGroup.ctl");
        nbRequest.sendRequest(m_handler, "friend/createFansGroup.ctl", params, "POST" , "JSON");

    }

    private void createFocusGroup(String title ){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("userid", SharedPrefereceHelper.getString("userid", ""));
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("friend/createFocusGroups.ctl");
        nbRequest.sendRequest(m_handler, "friend/createFocusGroups.ctl", params, "POST" , "JSON");

    }

    private void editGroup(String title , String groupId){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("userid", SharedPrefereceHelper.getString("userid", ""));
        // This endpoint takes "categoryid" in lower case, while the fans and focus edit requests
        // send "categoryId".
        params.put("categoryid", groupId + "");
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("friend/editFriendsGroup.ctl");
        nbRequest.sendRequest(m_handler, "friend/editFriendsGroup.ctl", params, "POST" , "JSON");

    }

    private void editFansGroup(String title , String groupId){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("enterpriseId", AppApplication.getCompanyId() );
        params.put("categoryId", groupId + "");
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("friend/editFansGroup.ctl");
        nbRequest.sendRequest(m_handler, "friend/editFansGroup.ctl", params, "POST" , "JSON");

    }

    private void editFocusGroup(String title , String groupId){

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("title", title);
        params.put("userid", SharedPrefereceHelper.getString("userid", "") );
        params.put("categoryId", groupId + "");
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("friend/editFocusGroup.ctl");
        nbRequest.sendRequest(m_handler, "friend/editFocusGroup.ctl", params, "POST" , "JSON");

    }

    private void deleteGroup(String groupId){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("userid", SharedPrefereceHelper.getString("userid", "") );
        params.put("categoryid", groupId + "");
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("friend/deleteFriendsGroup.ctl");
        nbRequest.sendRequest(m_handler, "friend/deleteFriendsGroup.ctl", params, "POST" , "JSON");

    }

    //联系人移动到其他分组
   private void moveFriendCategory(String groupId , String togroupId , int pos){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fromCategoryid", groupId );
        params.put("toCategoryid", togroupId + "");
        NBRequest nbRequest = new NBRequest();
        // setPos stores the source row so parseResponse can read it back with getPos.
        nbRequest.setPos(pos);
        // The move paths start with "/", and parseResponse matches them with the slash included.
        nbRequest.setUrl("/friend/moveFriendCategory.ctl");
        nbRequest.sendRequest(m_handler, "/friend/moveFriendCategory.ctl", params, "POST" , "JSON");

    }

    //关注移动到其他分组
    private void moveFocusCategory(String groupId , String togroupId, int pos){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fromCategoryid", groupId );
        params.put("toCategoryid", togroupId + "");
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("/friend/moveFocusCategory.ctl");
        nbRequest.setPos(pos);
        nbRequest.sendRequest(m_handler, "/friend/moveFocusCategory.ctl", params, "POST" , "JSON");

    }

    //粉丝移动到其他分组
    private void moveFansCategory(String groupId , String togroupId, int pos){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("fromCategoryid", groupId );
        params.put("toCategoryid", togroupId + "");
        NBRequest nbRequest = new NBRequest();
        nbRequest.setPos(pos);
        nbRequest.setUrl("/friend/moveFansCategory.ctl");
        nbRequest.sendRequest(m_handler, "/friend/moveFansCategory.ctl", params, "POST" , "JSON");

    }


    private void deleteFansGroup(String groupId){
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("enterpriseId", AppApplication.getCompanyId() );
        params.put("categoryid", groupId + "");
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("friend/deleteFansGroup.ctl");
        nbRequest.sendRequest(m_handler, "friend/deleteFansGroup.ctl", params, "POST" , "JSON");

    }

    private void deleteFocusGroup(String groupId){
        HashMap<String, String> params = new HashMap<String, String>();
        // The focus-group delete sends enterpriseId, as the fans-group delete does, rather than
        // userid as its create and edit requests do.
        params.put("enterpriseId", AppApplication.getCompanyId() );
        params.put("categoryid", groupId + "");
        NBRequest nbRequest = new NBRequest();
        nbRequest.setUrl("friend/deleteFocusGroup.ctl");
        nbRequest.sendRequest(m_handler, "friend/deleteFocusGroup.ctl", params, "POST" , "JSON");

    }

    @Override
    public void parseResponse(NBRequest request) {
        super.parseResponse(request);


        // The progress dialog is dismissed for every response, success or not.
        dismissProgressDialog();

        JSONObject jsobj = request.getJSONObject();

        try{
            if(jsobj != null && jsobj.has("code")){

                String code=jsobj.getString("code");
                // Only code "0" changes local state; any other code, a missing code or a null body
                // is dropped with no message.
                if("0".equals(code)){
                    // Set on every success, so FriendsListFragment can tell that the groups
                    // changed.
                    FriendsListFragment.REQUESTCODE_01 = true;
                    // Create success: a type "1" row is appended using the title kept in mTitle
                    // and the new id from "body".
                    if (request.getUrl().endsWith("friend/createFansGroup.ctl") || request.getUrl().endsWith("friend/createFriendsGroup.ctl") || request.getUrl().endsWith("friend/createFocusGroups.ctl")) {
                        GroupModel model = new GroupModel();
                        model.setTitle(mTitle);
                        model.setType("1");
                        if(jsobj.has("body"))
                            model.setCategroyid(jsobj.getString("body"));
                        mTitle=null;
                        list.add(model);

                    }
                    if (request.getUrl().endsWith("friend/editFansGroup.ctl") || request.getUrl().endsWith("friend/editFriendsGroup.ctl") || request.getUrl().endsWith("friend/editFocusGroup.ctl")) {

                        // Rename success: the row at groupPosition takes the title typed in the
                        // edit dialog.
                        list.get(groupPosition).setTitle(mTitle);
                        groupPosition=-1;
                        mTitle=null;
                    }
                    if (request.getUrl().endsWith("friend/deleteFansGroup.ctl") || request.getUrl().endsWith("friend/deleteFriendsGroup.ctl") || request.getUrl().endsWith("friend/deleteFocusGroup.ctl")) {
                        // Delete success removes the row recorded in groupPosition, which for a
                        // move-then-delete is still the row chosen in the confirm dialog.
                        list.remove(groupPosition);
                        groupPosition=-1;
                        mTitle=null;

                    }

                    if (request.getUrl().endsWith("/friend/moveFriendCategory.ctl")
                            || request.getUrl().endsWith("/friend/moveFocusCategory.ctl")
                            || request.getUrl().endsWith("/friend/moveFansCategory.ctl")) {
                        Toast.makeText(this, "批量移动到新分组成功", Toast.LENGTH_LONG).show();

                        //1.改变需要移动的分组好友列表
                        int pos = request.getPos();
                        // Example: B at pos 1 holds 3 members and C was picked; the loop finds C
                        // by id and appends B's 3 members to C's list.
                        List<FansModel> fansModels = list.get(pos).getFansModels();
                        if (fansModels != null && fansModels.size() != 0) {

                            int size = list.size();
                            for (int i = 0; i < size; i ++) {
                                String categroyid = list.get(i).getCategroyid();
                                // The match is by category id, not by index, because list3 and
                                // list number their rows differently.
                                if (!Tool.isEmpty(toFriendListGroupID) && !Tool.isEmpty(categroyid) && toFriendListGroupID.equals(categroyid)) {
                                    //组装移动的新的好友数据
                                    GroupModel groupModel = list.get(i);
                                    List<FansModel> oldfansModels = groupModel.getFansModels();
                                    oldfansModels.addAll(fansModels);
                                    groupModel.setFansModels(oldfansModels);
                                    list.set(i,groupModel);
                                }
                            }

                        }

                        // vip 1 ; 普通2 ; 关注3
                        if ("1".equals(fans)) {
                            deleteFansGroup(list.get(request.getPos()).getCategroyid());
                        } else if ("2".equals(fans)) {
                            deleteGroup(list.get(request.getPos()).getCategroyid());
                        } else if ("3".equals(fans)) {
                            deleteFocusGroup(list.get(request.getPos()).getCategroyid());
                        }


                    }

                    // One redraw after any successful response.
                    mHandler.sendEmptyMessage(REFRESH);
                }

            }

        }catch(Exception e){

            // Any parse or index error is shown to the user as the exception text and written to
            // standard output.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            System.out.println(e);
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case REFRESH:
                    // The adapter reads list directly, so telling it the data changed is enough to
                    // redraw.
                    adapter.notifyDataSetChanged();
                    break;

                default:
                    break;
            }

        }

    };

    @Override
    public void finish() {

        // When isChange is set, the caller receives RESULT_OK with an empty intent, and the flag
        // is cleared.
        if(isChange){
            Intent rt = new Intent();
            setResult(RESULT_OK, rt);
            getCallingActivity();
            isChange=!isChange;
        }

        super.finish();
    }

    @Override
    public void LeftAction(View v) {
        Intent intent = new Intent();
        //发送广播
        intent.setAction("GROUPMANAGE");
        intent.putExtra("groupmanage", "1");
        sendBroadcast(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        // The back key finishes through super first and then sends the same broadcast as
        // LeftAction.
        super.onBackPressed();
        Intent intent = new Intent();
        //发送广播
        intent.setAction("GROUPMANAGE");
        intent.putExtra("groupmanage", "1");
        sendBroadcast(intent);
    }

}
