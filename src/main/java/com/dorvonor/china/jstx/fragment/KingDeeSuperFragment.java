package com.dorvonor.china.jstx.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.KingDeeMatterDetailActivity;
import com.dorvonor.china.jstx.adapter.CommonRecyclerSimpleTypeAdapter;
import com.dorvonor.china.jstx.model.CommonRecyclerViewHolder;
import com.dorvonor.china.jstx.model.KingDeeCloudModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.view.BaseRecyclerView;
import com.dorvonor.china.other.RecyclerViewCommonDivider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金蝶待办事宜
 */
public class KingDeeSuperFragment extends SuperFragment1 implements PullToRefreshBase.OnRefreshListener2{
    /**
     * Its mode controls whether pull-up paging is offered, and its current mode tells
     * parseResponse whether a reply answers a refresh or a next-page pull.
     */
    private PullToRefreshScrollView scroll_refresh;
    private BaseRecyclerView recycler_matter;
    private CommonRecyclerSimpleTypeAdapter kingdeeMatterAdapter;

    /**
     * The list given to the adapter; parseResponse changes it in place and then calls
     * notifyDataSetChanged, and the item click reads it by adapter position.
     */
    private List<KingDeeCloudModel> approvalList = new ArrayList<>();
    /**
     * Request code that onActivityResult matches to reload after the detail screen returns.
     */
    private static final int REQUEST_HANDLE = 0X32;

    /**
     * Credentials of the latest login attempt, set by login(); parseResponse writes them to
     * preferences only when login.htk replies with success.
     */
    private String loginCloudName,loginCloudPsw,loginK3Name,loginK3Psw;

    /**
     * Page counter: a refresh reply resets it to 1 and a pull-up reply increments it.
     */
    private int start = 1;

    /**
     * Parses and formats the full date and time; dateFormat1 drops the year for dates in the
     * current year, and dateFormat2 pulls out the year alone.
     */
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dateFormat1;
    private SimpleDateFormat dateFormat2;

    /**
     * Chooses the endpoint in loadMatterData and is passed on to the detail screen.
     */
    private int matterType;

    @Override
    public int getLayoutId() {
        return R.layout.kingdee_item_matter;
    }

    @Override
    public void initView() {
        // Set before the refresh below, because loadMatterData reads it to choose the URL.
        matterType = getMatterType();
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        dateFormat1 = new SimpleDateFormat( "MM-dd HH:mm");
        dateFormat2 = new SimpleDateFormat( "yyyy");

        scroll_refresh = (PullToRefreshScrollView) mBaseView.findViewById(R.id.scroll_refresh);
        recycler_matter = (BaseRecyclerView) mBaseView.findViewById(R.id.recycler_matter);

        // Starts with pull-down only; parseResponse switches to BOTH once it sees that more items
        // exist than are loaded.
        scroll_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        scroll_refresh.setOnRefreshListener(this);

        setDataAdapter();
        // Programmatic refresh, so the first load goes through the same listener path as a user
        // pull.
        scroll_refresh.setRefreshing();//加载数据

    }

    private void setDataAdapter() {
        kingdeeMatterAdapter = new CommonRecyclerSimpleTypeAdapter<KingDeeCloudModel>(getActivity(),approvalList,R.layout.item_cotent_kingdee) {
            @Override
            public void onBindData(final KingDeeCloudModel model,CommonRecyclerViewHolder holder,final int position) {
                TextView tv_month = holder.getSubView(R.id.tv_month);
                TextView tv_title = holder.getSubView(R.id.tv_title);
                TextView tv_submitPerson = holder.getSubView(R.id.tv_submitPerson);
                TextView tv_acctName = holder.getSubView(R.id.tv_acctName);
                TextView tv_time = holder.getSubView(R.id.tv_time);
                tv_title.setText(model.getTitle());
                tv_acctName.setText(model.getAcctName());
                tv_submitPerson.setText(model.getSubmitPerson());
                // The time is filled only when the item has a date; getTimeStr decides whether the
                // year is shown.
                String prevDate = model.getPrevDate();
                if(!TextUtils.isEmpty(prevDate)){
                    String timeStr = getTimeStr(prevDate);
                    tv_time.setText(timeStr);
                }
            }

        };
        recycler_matter.setLayoutManager(new LinearLayoutManager(getActivity()));
        recycler_matter.addItemDecoration(new RecyclerViewCommonDivider(getResources().getDimensionPixelOffset(R.dimen.diver_half),getResources().getColor(R.color.bg_color2)));
        recycler_matter.setAdapter(kingdeeMatterAdapter);

        kingdeeMatterAdapter.setOnRecyclerViewItemClickListener(new CommonRecyclerSimpleTypeAdapter.OnRecyclerViewItemClickListener() {
            @Override
            public void onItemClick(View v, CommonRecyclerViewHolder holder, int position) {
                // The position indexes approvalList directly, so the adapter must show this list
                // in the same order.
                KingDeeCloudModel kingDeeCloudModel = approvalList.get(position);

                Intent intent = new Intent(getActivity(), KingDeeMatterDetailActivity.class);
                intent.putExtra("workID",kingDeeCloudModel.getWorkID() );
                intent.putExtra("matterType",matterType);
                intent.putExtra("title",kingDeeCloudModel.getTitle());
                // Started for a result so that an OK return reloads the list in onActivityResult.
                startActivityForResult(intent, REQUEST_HANDLE);
            }
        });
    }

    /**
     * 返回真正的时间
     * @param strDate  服务器给返回的时间
     */
    public String getTimeStr(String strDate){
        // A value in yyyy-MM-dd HH:mm form keeps only month, day and time when its year equals the
        // current year, and keeps the full form otherwise; if parsing fails, the input comes back
        // unchanged.
        try {
            //使用parse方法 根据某种模式将字符串转成时间对象
            Date date = dateFormat.parse(strDate);
            String format2 = dateFormat2.format(date);
            // The year is taken by formatting the date as yyyy and parsing that text as an int.
            int year = Integer.parseInt(format2);
            int curYear = Calendar.getInstance().get(Calendar.YEAR);
            if(year == curYear){
                strDate = dateFormat1.format(date);
            }else{
                strDate = dateFormat.format(date);
            }

        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strDate;
    }

    @Override
    public void operate(String value) {
        // The null check covers calls made before initView has found the view.
        if(scroll_refresh != null)
            scroll_refresh.setRefreshing();
    }

    @Override
    public void loadData() {

    }

    public void loadMatterData(int start){
        // Session values come from preferences that a successful login reply writes; before any
        // login they default to empty strings.
        HashMap<String, String> params = new HashMap<>();
        params.put("aspnetsessionValue", SharedPrefereceHelper.getString("aspnetsessionValue",""));
        params.put("sessionValue", SharedPrefereceHelper.getString("sessionValue",""));
        String url = null;
        if(matterType == 0){
            url = "/app/yunzhijia/todoList.htk";
        } else if(1 == matterType){
            url = "/app/yunzhijia/doneList.htk";
            // Only the done list is paged, 10 items per request starting at the given page.
            params.put("start", start + "");
            params.put("limit", "10");
        } else if( 2 == matterType){
            // No URL for this type; the header is closed after 500 ms, and the request is still
            // sent, with parseResponse treating "" like the list URLs.
            url = "";
            scroll_refresh.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scroll_refresh.onRefreshComplete();
                }
            },500);
        }
        NBRequest1 request = new NBRequest1();
        request.sendRequest(  resultHandler,url, params, "POST" , "JSON");
    }

    @Override
    public void parseResponse(NBRequest1 request) {
        dismissProgressDialog();
        String url = request.getUrl();
        JSONObject responseJson = request.getJSONObject();
        if(responseJson != null){
            try {
                boolean success = responseJson.optBoolean("success");
                if(success){

                    // Replies to a list request; "" is included for matter type 2.
                    if(url.equals("/app/yunzhijia/doneList.htk") || url.equals("/app/yunzhijia/todoList.htk") || url.equals("")){
                        String msg = responseJson.optString("msg");
                        // A PULL_FROM_END mode means the reply answers a pull-up, so the list is
                        // kept and start advances; otherwise the list is cleared and start returns
                        // to 1.
                        if(scroll_refresh.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END)   {
                            ++start;
                        } else{
                            start = 1;
                            approvalList.clear();
                        }
                        if(!TextUtils.isEmpty(msg)){
                            // msg is itself a JSON string that holds the Data array and
                            // TotalCount.
                            JSONObject object = new JSONObject(msg);
                            JSONArray data = object.optJSONArray("Data");
                            int totalCount = object.optInt("TotalCount");
                            if(data != null){
                                int len = data.length();
                                for(int i = 0 ; i < len ; i ++){
                                    JSONObject itemObj = data.optJSONObject(i);
                                    KingDeeCloudModel kingDeeCloudModel = JSONToClassUtils.toConverKingdeeCloudModel(itemObj);
                                    approvalList.add(kingDeeCloudModel);
                                }
                                scroll_refresh.onRefreshComplete();
                                kingdeeMatterAdapter.notifyDataSetChanged();
                                // For example, with TotalCount 25 and 10 items loaded, 10 < 25
                                // enables pull-up; once all 25 are held, only pull-down remains.
                                if(approvalList.size() < totalCount){
                                    scroll_refresh.setMode(PullToRefreshBase.Mode.BOTH);
                                } else{
                                    scroll_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                                }
                            }else{
                                // The toast wording depends on whether this was a refresh or a
                                // next-page pull.
                                if(scroll_refresh.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START)   {
                                    ToastUtils.showToast(getActivity(), "暂无数据");
                                } else{
                                    ToastUtils.showToast(getActivity(), "无更多数据可加载");
                                }
                                scroll_refresh.onRefreshComplete();
                                kingdeeMatterAdapter.notifyDataSetChanged();
                            }

                        } else{
                            scroll_refresh.onRefreshComplete();
                            kingdeeMatterAdapter.notifyDataSetChanged();
                            // An empty msg turns paging off, leaving only pull-down.
                            scroll_refresh.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                        }


                    } else if(url.equals("/app/yunzhijia/login.htk")){
                        JSONObject o = responseJson.optJSONObject("o");

                        // The credentials are saved only now, after success, from the fields that
                        // login() set.
                        SharedPrefereceHelper.putString("cloudName",loginCloudName);
                        SharedPrefereceHelper.putString("cloudPsw",loginCloudPsw);
                        SharedPrefereceHelper.putString("k3Name",loginK3Name);
                        SharedPrefereceHelper.putString("k3Psw",loginK3Psw);
                        if(o != null){
                            SharedPrefereceHelper.putString("sessionValue",o.optString("sessionValue"));
                            SharedPrefereceHelper.putString("aspnetsessionValue",o.optString("aspnetsessionValue"));
                        }
                        // Reloads page 1 with the new session values.
                        loadMatterData(1);
                    }

                } else{    //请求失败
                    // A failed login opens the dialog with empty name fields.
                    if(url.equals("/app/yunzhijia/login.htk")){
                        ToastUtils.showToast(getActivity(), "登录超时，请重新登录");
                        showLoginDialog( "" , "" );

                    } else if(url.equals("/app/yunzhijia/doneList.htk") || url.equals("/app/yunzhijia/todoList.htk") || url.equals("")){
                        // The header is closed first, so every error path below leaves it idle.
                        scroll_refresh.onRefreshComplete();
                        JSONObject o1 = responseJson.optJSONObject("o");
                        if(o1 != null){
                            int error = o1.optInt("error");
                            // For error 5, a silent login is tried only when all four stored
                            // credentials are non-empty; otherwise the dialog opens with the
                            // stored names filled in.
                            if(5 == error){
                                String saveCloudName = SharedPrefereceHelper.getString("cloudName", "");
                                String saveCloudPsw = SharedPrefereceHelper.getString("cloudPsw", "");
                                String saveK3Name = SharedPrefereceHelper.getString("k3Name", "");
                                String saveK3Psw = SharedPrefereceHelper.getString("k3Psw", "");

                                if(TextUtils.isEmpty(saveCloudName) || TextUtils.isEmpty(saveCloudPsw) || TextUtils.isEmpty(saveK3Name) || TextUtils.isEmpty(saveK3Psw)){
                                    ToastUtils.showToast(getActivity(), "登录超时，请重新登录");
                                    showLoginDialog(saveCloudName, saveK3Name );
                                } else{
                                    login(saveCloudName, saveCloudPsw, saveK3Name, saveK3Psw);
                                }
                            } else if(6 == error){
                                ToastUtils.showToast(getActivity(), o1.optString("msg"));
                            }else{
                                ToastUtils.showToast(getActivity(), o1.optString("msg"));
                                showLoginDialog("" , "");
                            }
                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // Closes the header so a malformed reply does not leave it spinning.
                scroll_refresh.onRefreshComplete();
            }
        } else {
            // A null response object ends the refresh without touching the list.
            scroll_refresh.onRefreshComplete();
        }
    }

    /**
     * The dialog callback records the entered values, closes the dialog and logs in with them.
     */
    private void showLoginDialog(String saveCloudName , String saveK3Name ){
        DialogUtils.showCloudLoginDialog(getActivity(),saveCloudName, saveK3Name, new DialogUtils.DialogSureResultCallBack() {
            @Override
            public void sureClick(Dialog chatDialog, String cloudName, String cloudPsw, String k3Name, String k3Psw) {
                loginCloudName = cloudName;
                loginCloudPsw = cloudPsw;
                loginK3Name = k3Name;
                loginK3Psw = k3Psw;

                chatDialog.dismiss();
                login(cloudName, cloudPsw, k3Name, k3Psw);
            }
        });
    }

    /**
     * Records the credentials so that parseResponse can save them after a successful reply, then
     * posts them to the login endpoint.
     */
    private void login(String cloudName,String cloudPsw, String k3Name, String k3Psw ){
        loginCloudName = cloudName;
        loginCloudPsw = cloudPsw;
        loginK3Name = k3Name;
        loginK3Psw = k3Psw;
        HashMap<String, String> params1 = new HashMap<>();
        params1.put("email",cloudName);
        params1.put("password", cloudPsw );
        params1.put("k3Name", k3Name );
        params1.put("k3Password", k3Psw);

        NBRequest1 addRequest = new NBRequest1();
        addRequest.sendRequest(resultHandler, "/app/yunzhijia/login.htk", params1, "POST", "JSON");

    }

    protected int getMatterType(){
        return 0;
    }


    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        // A pull-down always reloads from page 1.
        loadMatterData(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Asks for the page after start; parseResponse increments start when the reply comes back
        // in pull-up mode.
        loadMatterData(start + 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Activity activity = getActivity();
        // Reloads page 1 only on an OK result for REQUEST_HANDLE.
        if(resultCode  == Activity.RESULT_OK){
            switch(requestCode){
                case REQUEST_HANDLE:
                    loadMatterData(1);
                    break;
            }
        }
    }
}
