/*
 * Shows a row of tabs over a swipeable pager, with one tab per project the server returns.
 * onCreateView builds the views once and requests the project list. parseResponse then rebuilds
 * titleModelList and imgUrlList together, putting three named projects first, and refreshes the
 * adapter and indicator. The inner adapter reads both lists, so they must keep the same length and
 * order. The first load, each page selection and each time the fragment is shown again send a
 * "mainavtity" broadcast whose "tv_as" extra is "2" on the "审批" tab and "1" otherwise.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.MattersFragment;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.Work_Second_Modle;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.SysConstants;
import com.dorvonor.china.jstx.view.BaiDuViewPager;
import com.viewpagerindicator.IconPagerAdapter;
import com.viewpagerindicator.TabPageIndicator;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabAdminFragment extends SuperFragment1 implements //
        View.OnClickListener{
    private View mBaseView;
    /**
     * Icon URLs kept in step with titleModelList, one per tab; the adapter takes the page count
     * from this list's size.
     */
    private ArrayList<String> imgUrlList = new ArrayList<String>();
    private ArrayList<Work_Second_Modle> titleModelList = new ArrayList<Work_Second_Modle>();

    private FragmentManager ftm;
    private BaiDuViewPager pager;
    private TabPageIndicatorAdapter adapter;
    private TabPageIndicator indicator;
    /**
     * Caches each page fragment by tab position, so getItem builds a page only once and
     * onActivityResult can reach the page on screen.
     */
    private HashMap<Integer, Fragment> fragmentMap = new HashMap<Integer, Fragment>();
    /* 重新加载标签文件 */
    private TextView tv_load;
    private LinearLayout linear_content;

    /** 默认的图标 */
    private int[] image = {R.drawable.attendance,
                          R.drawable.meeting,
                          R.drawable.inform,
                          R.drawable.news,
                          R.drawable.regime,
                          R.drawable.form,
                          R.drawable.file,
                          R.drawable.file,
                          R.drawable.file,
                          R.drawable.file,
                          };
  
    private ArrayList<String> nameList = new ArrayList<String>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The inflated view is kept, so when the view is created again the same tree comes back
        // and the project list is not requested a second time.
        if (mBaseView == null) {
            mBaseView = inflater.inflate(R.layout.fragment_tab_admin, container, false);
            setUI();
            loadTitleData();//加载顶部标签
            // Until tabs exist, the host is told to use the non-approval state "1".
            Intent intent = new Intent();
            intent.setAction("mainavtity");
            intent.putExtra("tv_as", "1");
            getActivity().sendBroadcast(intent);
        }
        return mBaseView;
    }

    /**
     * 加载头部标签数据
     */
    private void loadTitleData() {
        // The dialog is dismissed in parseResponse or netErrorOperation.
        showDialog();
        HashMap<String, String> data = new HashMap<String, String>();
        // The user's number is read from the "userAisinNum" preference and is an empty string when
        // unset.
        data.put("personalNo",SharedPrefereceHelper.getString("userAisinNum", ""));
        NBRequest1 nbRequest = new NBRequest1();
        nbRequest.sendRequest(resultHandler, "/app/Project/getAll.htk", data, "POST", "JSON");
    }

    private void setUI() {
        // The child fragment manager makes the tab pages children of this fragment.
        ftm = getChildFragmentManager();
        adapter = new TabPageIndicatorAdapter(ftm);
        linear_content = (LinearLayout) mBaseView.findViewById(R.id.linear_content);
        tv_load = (TextView) mBaseView.findViewById(R.id.tv_reupload);
        tv_load.setOnClickListener(this);
        pager = (BaiDuViewPager) mBaseView.findViewById(R.id.pager);
        indicator = (TabPageIndicator) mBaseView.findViewById(R.id.indicator);
        pager.setAdapter(adapter);
        indicator.setViewPager(pager);//关联
        // The listener goes on the indicator because setViewPager makes the indicator the pager's
        // own listener, and it passes page events on to this one.
        indicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Work_Second_Modle model = titleModelList.get(position);
                if (model != null) {
                    /* 通知主页面当前标签是否为审批 */
                    Intent intent = new Intent();
                    intent.setAction("mainavtity");
                    if ("审批".equals(model.getProjectName())) {
                        // "setisfor" is written as "3" only here and in onHiddenChanged; other
                        // tabs leave the stored value unchanged.
                        SharedPrefereceHelper.putString("setisfor", "3");
                        intent.putExtra("tv_as", "2");
                    } else {
                        intent.putExtra("tv_as", "1");
                    }
                    getActivity().sendBroadcast(intent);
                }
            }
            
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            /* 通知主页面当前标签是否为审批 */
            Intent intent = new Intent();
            intent.setAction("mainavtity");
            // The current pager position indexes titleModelList, which the emptiness check below
            // guards.
            int currentItem = pager.getCurrentItem();
            if (titleModelList.size() == 0) {
                /* 没有标签时不发送广播 */
            } else { 
                if ("审批".equals(titleModelList.get(currentItem).getProjectName())) {
                    SharedPrefereceHelper.putString("setisfor", "3");
                    intent.putExtra("tv_as", "2");
                } else {
                    intent.putExtra("tv_as", "1");
                }
                getActivity().sendBroadcast(intent);
            }
        }
    }

    /**
     * 将标签加载到顶部
     */
    @Override
    public void parseResponse(NBRequest1 request) {
        try {
            JSONObject jsonObject = request.getJSONObject();
            if (jsonObject != null && jsonObject.has("success")) {
                    Object object = jsonObject.opt("success");
                    // The flag is compared as text, so a JSON false and the string "false" both
                    // count as failure; any other value is handled as success.
                    String flag = object.toString();
                    if (flag.equals("false")) {
                        object = jsonObject.get("msg");
                        String falseMessage = object.toString();
                        Toast.makeText(getActivity(), falseMessage, Toast.LENGTH_SHORT).show();
                        linear_content.setVisibility(View.GONE);
                        tv_load.setVisibility(View.VISIBLE);
                        dismissDialog();
                    } else {
                        // Only the project list reply is handled; a successful reply for any other
                        // URL changes nothing here.
                        if ("/app/Project/getAll.htk".equals(request.getUrl())) {
                            linear_content.setVisibility(View.VISIBLE);
                            tv_load.setVisibility(View.GONE);
                            // Clearing first makes a reload replace the tabs rather than add to
                            // them.
                            titleModelList.clear();
                            imgUrlList.clear();
                            nameList.clear();
                            
                            /* 
                             * 前三个位置预留给考勤、审批、日程，其余标签依次添加在后面
                             * */
                            imgUrlList.add("");
                            imgUrlList.add("");
                            titleModelList.add(null);
                            titleModelList.add(null);
                            imgUrlList.add("");
                            // Slots 0 and 1 hold null placeholders. Slot 2 holds a default model,
                            // and all three have empty URLs, so the pruning loop below drops each
                            // slot the server does not fill.
                            Work_Second_Modle model = new Work_Second_Modle();
                            model.setProjectName("日程");
                            titleModelList.add(model);
                            
                            // Example: data [考勤 A, other B, signin C] gives models [A, null, 日程,
                            // B] and URLs [urlA, "", "", urlB]. C is skipped, and pruning leaves
                            // [A, B].
                            JSONArray jsonArray = jsonObject.optJSONArray("data");
                            for (int i = 0; jsonArray != null && i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                if ("signin".equals(obj.optString("projectMark")) ||
                                    "trajectory".equals(obj.optString("projectMark"))) {
                                        /* 签到和轨迹不显示为标签 */
                                } else {
                                    String icon = obj.optString("projectIcon");
                                    Gson gson = new Gson();
                                    // The URL is always non-empty because it is built from a fixed
                                    // prefix, so only unfilled placeholders keep an empty URL.
                                    String url = SysConstants.SERVER1+"/resources/projectIcon/images/"+icon+".png";
                                    // Gson fills the model from the whole JSON object, which
                                    // includes projectName and projectNo used by the adapter.
                                    Work_Second_Modle firstTitleModel = gson.fromJson(obj.toString(), Work_Second_Modle.class);
                                    /* 考勤、审批、日程放在固定位置 */
                                    String titleName = obj.optString("projectName");
                                    // Removing and then inserting at the same index replaces the
                                    // slot in place. If a second "考勤" entry arrives, it replaces
                                    // the first one.
                                    if (titleName.equals("考勤")) {
                                        titleModelList.remove(0);
                                        imgUrlList.remove(0);
                                        
                                        titleModelList.add(0, firstTitleModel);
                                        imgUrlList.add(0, url);
                                    } else if (titleName.equals("审批")) {
                                        titleModelList.remove(1);
                                        imgUrlList.remove(1);
                                        
                                        titleModelList.add(1, firstTitleModel);
                                        imgUrlList.add(1, url);
                                    } else if (titleName.equals("日程")) {
                                        titleModelList.remove(2);
                                        imgUrlList.remove(2);
                              
                                        titleModelList.add(2,firstTitleModel);
                                        imgUrlList.add(2,url);
                                    } else {
                                        titleModelList.add(firstTitleModel);
                                        imgUrlList.add(url);
                                    }
                                }
                                
                            }
                            // The loop walks backwards so each removal does not shift indexes it
                            // has yet to visit. Each removal is applied to both lists so they stay
                            // aligned. Example: URLs [urlA, "", "", urlB] lose index 2 and then
                            // index 1.
                            for (int i = imgUrlList.size() - 1; i >= 0; i--) {
                                if (TextUtils.isEmpty(imgUrlList.get(i))) {
                                    imgUrlList.remove(i);
                                    
                                    titleModelList.remove(i);
                                }
                            }
                            // setUI already created the adapter, so this only covers the case
                            // where it is null.
                            if (adapter == null) {
                                adapter = new TabPageIndicatorAdapter(ftm);
                            }
                            // The pager adapter and the indicator are both refreshed so the tabs
                            // and pages match the rebuilt lists.
                            adapter.notifyDataSetChanged();
                            indicator.notifyDataSetChanged();
                            dismissDialog();
                        }
                    }
            } else {
                // getActivity is null once the fragment is detached, so the toast and the view
                // changes are skipped, but the dialog is still dismissed.
                if (getActivity() != null) {
                    Toast.makeText(getActivity(), "请求数据错误，请联系管理员！！", Toast.LENGTH_SHORT).show(); 
                    linear_content.setVisibility(View.GONE);
                    tv_load.setVisibility(View.VISIBLE);
                }
                dismissDialog();
            }
        } catch (JSONException e) {
            // A JSON error is only printed, so the views keep whatever state they had.
            e.printStackTrace();
        }
    }

    class TabPageIndicatorAdapter extends FragmentPagerAdapter implements IconPagerAdapter {

        public TabPageIndicatorAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The tab label is the project name of the model at the same position.
            return titleModelList.get(position).getProjectName();
        }

        @Override
        public Fragment getItem(int position) {
            // The cache key is the position alone, so a page built once is returned for that
            // position on every later call.
            Fragment fragment = fragmentMap.get(position);
            if (fragment == null) {
                Work_Second_Modle model = titleModelList.get(position);
                String projectName = model.getProjectName();
                // Three project names map to dedicated pages. Every other project gets an
                // ItemAdminFragment that receives its number and name as arguments.
                if (projectName.equals("考勤")) {
                    fragment = new PunchCardFragment();
                } else if (projectName.equals("审批")) {
                    fragment = new MattersFragment();
                } else if (projectName.equals("日程")) {
                    fragment = new ScheduleMainFragment();
                } else {
                    fragment = new ItemAdminFragment();
                    Bundle bd = new Bundle();
                    bd.putString("titleProjectNo", model.getProjectNo());
                    bd.putString("titleProjectName", model.getProjectName());
                    fragment.setArguments(bd);
                }
                fragmentMap.put(position, fragment);
            }
            return fragment;
        }

        @Override
        public int getIconResId(int index) {
            // A drawable from the built-in icon array is returned only for an entry whose URL is
            // empty; any other entry returns 0.
            if ("".equals(imgUrlList.get(index))) {
                return image[index];
            }
            return 0;
        }

        @Override
        public int getCount() {
            // The page count is the URL list's size, which parseResponse keeps equal to
            // titleModelList's size.
            return imgUrlList.size();
        }
    }
 
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_reupload:
                // The reload text calls the same request as the first load. On success
                // parseResponse shows the content again and hides this text.
                loadTitleData();
                break;
            default:
                break;
        }
    }

    /* 加载失败 */
    @Override
    protected void netErrorOperation(NBRequest1 request) {
        super.netErrorOperation(request);
        // A network failure hides the content and shows the reload text, just as a server-reported
        // failure does.
        Toast.makeText(getActivity(), "网络异常，请检查网络是否开启或重新加载", Toast.LENGTH_SHORT).show(); 
        dismissDialog();
        linear_content.setVisibility(View.GONE);
        tv_load.setVisibility(View.VISIBLE);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are passed on, and only to the page at the pager's current
        // position, if that page has been built.
        if (resultCode == getActivity().RESULT_OK) {
            int currentItem = pager.getCurrentItem();
            Fragment fragment = fragmentMap.get(currentItem);
            if (fragment != null) {
                fragment.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public int getLayoutId() {
        // This fragment inflates its own layout in onCreateView instead of using a layout id.
        return 0;
    }

    @Override
    public void loadData() {
        
    }

    @Override
    public void dissmisshead() {
        
    }

    @Override
    public void notifyData() {
        
    }
}
