/*
 * Shows one workflow item's detail and lets the user act on it, depending on the item's state. The
 * screen posts the item's workID with two stored session values, and parseResponse turns the reply
 * into two label/value lists that the two adapters show. When the session has expired, it logs in
 * again, either with saved credentials or through a dialog. After a successful login it saves the
 * session and loads the data again. Approving or returning the item opens HandleKingDeeActivity,
 * and a RESULT_OK from there closes this screen as well.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.office.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads and shows one item's detail, and sends the user on to approve, return or withdraw it.
 */
public class KingDeeMatterDetailActivity extends NBActivity1 implements View.OnClickListener {

    private TextView tv_matterTitle;

    private MyListView lv_head;
    private ListCommonAdapter headAdapter;

    private MyListView lv_body;
    private ListCommonAdapter bodyAdapter;

    /**
     * Tapping it reloads the data; it is shown only after a load fails.
     */
    private View tv_reupload;//重新加载按钮

    /**
     * Holds the return and approve/withdraw buttons; it is hidden for done items and whenever
     * loading fails.
     */
    private View linear_handler;

    private TextView tv_return;
    private View view_spilt;
    private TextView tv_handler;
    private TextView tv_title;

    private String workID;
    private String title;
    /**
     * Item state from the caller: 0 is pending, 1 is done, 2 is in progress. The value decides
     * which title and buttons appear.
     */
    private int matterType;
    /**
     * Request code for the handle screen; only a RESULT_OK under this code is acted on in
     * onActivityResult.
     */
    private static final int REQUEST_HANDLE = 0x32;

    private View scrollView;

    /**
     * The four login fields hold the credentials of the login request in flight. parseResponse
     * saves them to preferences only after that login succeeds.
     */
    private String loginCloudName;
    private String loginCloudPsw;
    private String loginK3Name;
    private String loginK3Psw;
    /**
     * headList holds header labels and headBodyList the matching values, paired by index. bodyList
     * and bodyBodyList do the same for the document body.
     */
    private List<String> headList=new ArrayList<>();
    private List<String> headBodyList=new ArrayList<>();
    private List<String> bodyList=new ArrayList<>();
    private List<String> bodyBodyList=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_king_dee_matter_detail);
        // Intent data must be read before initView, which uses title and matterType. Views must be
        // found before setDataAdapter attaches the adapters to them.
        getIntentData();
        initView();
        setListener();
        setDataAdapter();
        loadData();
    }

    /**
     * 设置数据适配器
     */
    private void setDataAdapter() {
        // Each row shows the label at this position with a full-width colon, and the value at the
        // same index from headBodyList. If that list is shorter, the value text is left unset.
        headAdapter=new ListCommonAdapter<String>(this,headList,R.layout.item_kingdee_detail) {
            @Override
            public void convert(ListCommonViewHolder holder, String item,int position) {
                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                TextView tv_body = (TextView) holder.getView(R.id.tv_body);
                // An empty label leaves the title text unset instead of showing a bare colon.
                if (!TextUtils.isEmpty(item)) {
                    tv_title.setText(item + "：");
                }
                if(headBodyList.size()>position){
                    String body=headBodyList.get(position);
                    tv_body.setText(body);
                }
            }
        };
        lv_head.setAdapter(headAdapter);

        // Same pairing for the body: bodyList and bodyBodyList are built in parseResponse so that
        // index i in each refers to the same cell.
        bodyAdapter=new ListCommonAdapter<String>(this,bodyList,R.layout.item_kingdee_detail) {
            @Override
            public void convert(ListCommonViewHolder holder, String item,int position) {
                TextView tv_title = (TextView) holder.getView(R.id.tv_title);
                TextView tv_body = (TextView) holder.getView(R.id.tv_body);
                if (!TextUtils.isEmpty(item)) {
                    tv_title.setText(item + "：");
                }
                if(bodyBodyList.size()>position){
                    String body=bodyBodyList.get(position);
                    tv_body.setText(body);
                }
            }
        };
        lv_body.setAdapter(bodyAdapter);
    }

    /**
     * 获取传递的数据
     */
    private void getIntentData() {
        workID=getIntent().getStringExtra("workID");
        title=getIntent().getStringExtra("title");
        // A missing extra defaults to 1, the done state, which shows no action buttons.
        matterType=getIntent().getIntExtra("matterType",1);
    }

    /**
     * 控件赋值
     */
    private void initView() {
        findViewById(R.id.btn_file).setVisibility(View.GONE);
        tv_matterTitle= (TextView) findViewById(R.id.tv_matterTitle);
        tv_matterTitle.setText(title);

        scrollView= findViewById(R.id.scrollView);
        lv_head= (MyListView) findViewById(R.id.lv_head);
        lv_body= (MyListView) findViewById(R.id.lv_body);
        tv_reupload= findViewById(R.id.tv_reupload);
        linear_handler= findViewById(R.id.linear_handler);
        tv_return= (TextView) findViewById(R.id.tv_return);
        tv_handler= (TextView) findViewById(R.id.tv_handler);
        view_spilt= findViewById(R.id.view_spilt);
        tv_title= (TextView) findViewById(R.id.client);
        // Any other matterType matches no branch and leaves the layout's default title and
        // buttons.
        if(matterType==0){
            tv_title.setText("待办详情");
            tv_return.setText("退回");
            tv_handler.setText("审批");
            linear_handler.setVisibility(View.VISIBLE);
            tv_return.setVisibility(View.VISIBLE);
            view_spilt.setVisibility(View.VISIBLE);

        }else if(1==matterType){
            tv_title.setText("已办详情");
            linear_handler.setVisibility(View.GONE);
        }else if(2==matterType){
            tv_title.setText("在办详情");
            tv_return.setVisibility(View.GONE);
            view_spilt.setVisibility(View.GONE);
            tv_handler.setText("撤回");
            linear_handler.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 控件设置监听事件
     */
    private void setListener() {
        tv_return.setOnClickListener(this);
        tv_handler.setOnClickListener(this);
        tv_reupload.setOnClickListener(this);
    }

    /**
     * Sends the document request with the two session values last saved by a successful login. An
     * empty string goes out if none is stored yet. The reply is handled in parseResponse.
     */
    private void loadData() {
        showProgressDialog("加载中...",true);
        HashMap<String,String> detailMap=new HashMap<>();
        detailMap.put("aspnetsessionValue",SharedPrefereceHelper.getString("aspnetsessionValue",""));
        detailMap.put("sessionValue",SharedPrefereceHelper.getString("sessionValue",""));
        detailMap.put("workID",workID);
        NBRequest1 request1=new NBRequest1();
        request1.sendRequest(m_handler,"/app/yunzhijia/getDocument.htk",detailMap,"POST","JSON");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_reupload:
                loadData();
                break;
            case R.id.tv_return:
                //待办退回
                Intent intent=new Intent(KingDeeMatterDetailActivity.this,HandleKingDeeActivity.class);
                intent.putExtra("matterTitle",title);
                intent.putExtra("matterType",matterType);
                intent.putExtra("workID",workID);
                intent.putExtra("handlerType",2);
                startActivityForResult(intent, REQUEST_HANDLE);
                break;
            case R.id.tv_handler:
                // Only pending items (0) open the handle screen from this button; state 2 does
                // nothing here.
                if(matterType==0){
                    //审批
                    Intent intent1=new Intent(KingDeeMatterDetailActivity.this,HandleKingDeeActivity.class);
                    intent1.putExtra("matterTitle",title);
                    intent1.putExtra("matterType",matterType);
                    intent1.putExtra("workID",workID);
                    intent1.putExtra("handlerType",1);
                    startActivityForResult(intent1, REQUEST_HANDLE);
                }else if(2==matterType){
                }
                break;
        }
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        String url=request.getUrl();
        JSONObject object=request.getJSONObject();
        // The progress dialog is dismissed before the reply is checked, so it also closes when the
        // object is null.
        dismissProgressDialog();
        if(object!=null){
            try {
                boolean success=object.optBoolean("success");
                if(success){
                    if(url.equals("/app/yunzhijia/getDocument.htk")){
                        setLoadView(true);
                        String msg=object.optString("msg");
                        if(!TextUtils.isEmpty(msg)){
                            // The msg field is itself a JSON string, so it is parsed a second time
                            // to reach Data.
                            JSONObject contentObj=new JSONObject(msg);
                            JSONObject dataObj=contentObj.optJSONObject("Data");
                            // The lists are cleared before they are filled again, so a reload
                            // replaces the rows instead of adding to them.
                            headBodyList.clear();
                            headList.clear();
                            bodyList.clear();
                            bodyBodyList.clear();
                            if(dataObj!=null){
                                //外列表标题
                                JSONObject headObj=dataObj.optJSONObject("DocHeader");
                                if(headObj!=null){
                                    JSONArray THeadArray=headObj.optJSONArray("THeader");
                                    if(THeadArray!=null){
                                        int headLength=THeadArray.length();
                                        for(int i=0;i<headLength;i++){
                                            // optString gives an empty string for a null element,
                                            // so every index still gets an entry and labels stay
                                            // paired with values.
                                            String headStr= THeadArray.optString(i);
                                            headList.add(headStr);
                                        }
                                    }
                                    JSONArray THeadBodyArray=headObj.optJSONArray("TBody");
                                    if(THeadBodyArray!=null){
                                        int headBodyLength=THeadBodyArray.length();
                                        for(int j=0;j<headBodyLength;j++){
                                            String headBodyStr=THeadBodyArray.optString(j);
                                            headBodyList.add(headBodyStr);
                                        }
                                    }
                                }

                                //内列表详情
                                JSONObject bodyObj=dataObj.optJSONObject("DocBody");
                                if(bodyObj!=null){
                                    // TBody is an array of rows, each an array of cells. All cells
                                    // are flattened, row after row, into bodyBodyList.
                                    JSONArray TBodyBodyArray=bodyObj.optJSONArray("TBody");
                                    if(TBodyBodyArray!=null){
                                        int bodyHeadLength=TBodyBodyArray.length();
                                        for(int i=0;i<bodyHeadLength;i++){
                                            JSONArray array=TBodyBodyArray.optJSONArray(i);
                                            if(array!=null&&array.length()!=0){
                                                for(int m=0;m<array.length();m++){
                                                    String bodyBodyStr=array.optString(m);
                                                    bodyBodyList.add(bodyBodyStr);
                                                }
                                            }
                                        }
                                    }
                                    // The header labels are repeated once for each row, so
                                    // bodyList has the same shape as the flattened cells. Example:
                                    // THeader ["A","B"] and TBody [["1","2"],["3","4"]] give
                                    // bodyList A,B,A,B and bodyBodyList 1,2,3,4.
                                    JSONArray TBodyHeadArray=bodyObj.optJSONArray("THeader");
                                    if(TBodyHeadArray!=null){
                                        int bodyHeadLength=TBodyHeadArray.length();
                                        if(TBodyBodyArray!=null){
                                            for(int j=0;j<TBodyBodyArray.length();j++){
                                                for(int i=0;i<bodyHeadLength;i++){
                                                    String bodyHeadStr=TBodyHeadArray.optString(i);
                                                    bodyList.add(bodyHeadStr);
                                                }
                                            }
                                        }
                                    }
                                }
                                // The lists are refreshed only when Data is present; otherwise the
                                // lists are cleared but the adapters are not told.
                                headAdapter.notifyDataSetChanged();
                                bodyAdapter.notifyDataSetChanged();
                            }
                        }
                    }else if(url.equals("/app/yunzhijia/login.htk")){
                        // Credentials are saved only here, after the server accepts them, so a
                        // later timeout can log in again without asking.
                        JSONObject sessionObj=object.optJSONObject("o");
                        SharedPrefereceHelper.putString("cloudName", loginCloudName);
                        SharedPrefereceHelper.putString("cloudPsw", loginCloudPsw);
                        SharedPrefereceHelper.putString("k3Name", loginK3Name);
                        SharedPrefereceHelper.putString("k3Psw", loginK3Psw);
                        if(sessionObj!=null){
                            SharedPrefereceHelper.putString("sessionValue",sessionObj.optString("sessionValue"));
                            SharedPrefereceHelper.putString("aspnetsessionValue",sessionObj.optString("aspnetsessionValue"));
                        }
                        // The document is requested again with the new session values.
                        loadData();
                    }
                }else{
                    if(url.equals("/app/yunzhijia/getDocument.htk")){
                        JSONObject errorObj=object.optJSONObject("o");
                        if(errorObj!=null){
                            int error=errorObj.optInt("error");
                            // Error 5 is handled as an expired session, as the inline comments
                            // say. It logs in again silently only if all four saved fields are
                            // non-empty; otherwise it asks, with the saved names filled in.
                            if(5==error){
                                //超时
                                //获取保存的用户信息
                                String saveCloudName=SharedPrefereceHelper.getString("cloudName","");
                                String saveCloudPsw=SharedPrefereceHelper.getString("cloudPsw","");
                                String saveK3Name=SharedPrefereceHelper.getString("k3Name","");
                                String saveK3Psw=SharedPrefereceHelper.getString("k3Psw","");
                                if(!TextUtils.isEmpty(saveCloudName)&&!TextUtils.isEmpty(saveCloudPsw)&&!TextUtils.isEmpty(saveK3Name)&&!TextUtils.isEmpty(saveK3Psw)){
                                    //请求登录
                                    login(saveCloudName,saveCloudPsw,saveK3Name,saveK3Psw);
                                }else{
                                    //弹出重新登录
                                    ToastUtils.showToast(this,"登录超时，请重新登录");
                                    showLoginDialog(saveCloudName,saveK3Name);
                                }
                            }else if(6==error){
                                ToastUtils.showToast(this,errorObj.optString("msg"));
                                setLoadView(false);
                            }else{
                                // Any other error code shows a login dialog with empty fields.
                                ToastUtils.showToast(this,errorObj.optString("msg"));
                                showLoginDialog("","");
                            }
                        }
                    }else if(url.equals("/app/yunzhijia/login.htk")){
                        ToastUtils.showToast(this,"登录超时，请重新登录");
                        showLoginDialog("","");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置显示页面
     * @param loadSuccess 是否加载成功
     */
    private void setLoadView(boolean loadSuccess) {
        // On success it shows the content and sets the buttons again for matterType, as initView
        // does, so a reload restores them after a failure hid them.
        if(loadSuccess){
            scrollView.setVisibility(View.VISIBLE);
            tv_reupload.setVisibility(View.GONE);
            if(matterType==0){
                tv_return.setText("退回");
                tv_handler.setText("审批");
                linear_handler.setVisibility(View.VISIBLE);
                tv_return.setVisibility(View.VISIBLE);
                view_spilt.setVisibility(View.VISIBLE);

            }else if(1==matterType){
                linear_handler.setVisibility(View.GONE);
            }else if(2==matterType){
                tv_return.setVisibility(View.GONE);
                view_spilt.setVisibility(View.GONE);
                tv_handler.setText("撤回");
                linear_handler.setVisibility(View.VISIBLE);
            }
        }else{
            scrollView.setVisibility(View.GONE);
            linear_handler.setVisibility(View.GONE);
            tv_reupload.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void netErrorOperation(String url) {
        super.netErrorOperation(url);
        scrollView.setVisibility(View.GONE);
        linear_handler.setVisibility(View.GONE);
        tv_reupload.setVisibility(View.VISIBLE);
        ToastUtils.showToast(this,"网络连接异常，请检查网络");
    }
    /**
     * 登陆
     */
    private void login(final String saveCloudName, final String saveCloudPsw, final String saveK3Name, final String saveK3Psw) {
        HashMap<String,String> loginMap=new HashMap<>();
        loginMap.put("email",saveCloudName);
        loginMap.put("password",saveCloudPsw);
        loginMap.put("k3Name",saveK3Name);
        loginMap.put("k3Password",saveK3Psw);
        // The values are kept in fields so that parseResponse can save them only after this
        // request succeeds.
        loginCloudName=saveCloudName;
        loginCloudPsw=saveCloudPsw;
        loginK3Name=saveK3Name;
        loginK3Psw=saveK3Psw;
        NBRequest1 request1=new NBRequest1();
        request1.sendRequest(m_handler,"/app/yunzhijia/login.htk",loginMap,"POST","JSON");
    }
    private void showLoginDialog(String saveCloudName, String saveK3Name) {
        // The dialog's OK callback stores the entered values and starts a login. Its reply comes
        // back to parseResponse like an automatic login.
        DialogUtils.showCloudLoginDialog(this, saveCloudName, saveK3Name, new DialogUtils.DialogSureResultCallBack() {
            @Override
            public void sureClick(Dialog dialog, String cloudName, String cloudPsw, String k3Name, String k3Psw) {
                //请求登录
                loginCloudName=cloudName;
                loginCloudPsw=cloudPsw;
                loginK3Name=k3Name;
                loginK3Psw=k3Psw;
                dialog.dismiss();
                login(cloudName,cloudPsw,k3Name,k3Psw);
            }
        });
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful handling closes this screen. RESULT_OK is passed back so the caller
        // can react, for example by refreshing its list.
        if(resultCode== Activity.RESULT_OK){
            switch (requestCode){
                case REQUEST_HANDLE:
                    setResult(Activity.RESULT_OK);
                    finish();
                    break;
            }
        }
    }
}
