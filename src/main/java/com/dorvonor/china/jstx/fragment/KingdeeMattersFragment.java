/*
 * Shows a login form for two accounts and, once the server accepts them, swaps to a tabbed area of
 * three child fragments. initView restores saved credentials and logs in automatically when the
 * four credentials and both session values are stored; otherwise it shows the form. onClick
 * validates typed input and calls login, which posts to the login path, and parseResponse handles
 * the reply. On success parseResponse saves credentials and session values, creates the child
 * fragments and shows the pending tab. The radio group then routes tab changes through
 * switchContent, which records the visible child in mContent so onActivityResult can forward OK
 * results to it.
 */
package com.dorvonor.china.jstx.fragment;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.view.CustomEditText;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 事物管理界面
 *
 */
public class KingdeeMattersFragment extends SuperFragment1 implements View.OnClickListener {

    private CustomEditText edt_cloudName, edt_cloudPsw, edt_k3Name, edt_k3Psw;
    private ImageView img_delCloudPsw, img_delK3Psw;
    private TextView tv_login;

    private RadioGroup rg_selectType;
    private RadioButton rb_pendding, rb_approved, rb_handle;
    private FrameLayout container;

    /**
     * Credentials of the current attempt, set by onClick or initView before login; on success
     * parseResponse stores these fields.
     */
    private String cloudName, cloudPsw, k3Name, k3Psw;

    /**
     * Child fragment currently shown in container; switchContent hides it and replaces it, and
     * onActivityResult forwards results to it.
     */
    private BaseFragment mContent;

    /**
     * Null until initFragment runs after a successful login; each successful login creates new
     * instances.
     */
    private BaseFragment penddingFragment, approvalFragment, handleFragment;

    /**
     * scroll_login holds the form and linear_matter the tabbed area; the code always sets the two
     * to opposite visibility.
     */
    private View scroll_login, linear_matter;

    @Override
    public void initView() {

        linear_matter = mBaseView.findViewById(R.id.linear_matter);
        scroll_login = mBaseView.findViewById(R.id.scroll_login);

        TextView tv_title = (TextView) mBaseView.findViewById(R.id.tv_title);
        tv_title.setText("云之家&K/3Cloud");

        edt_cloudName = (CustomEditText) mBaseView.findViewById(R.id.edt_cloudName);
        edt_cloudPsw = (CustomEditText) mBaseView.findViewById(R.id.edt_cloudPsw);
        edt_k3Name = (CustomEditText) mBaseView.findViewById(R.id.edt_k3Name);
        edt_k3Psw = (CustomEditText) mBaseView.findViewById(R.id.edt_k3Psw);

        img_delCloudPsw = (ImageView) mBaseView.findViewById(R.id.img_delCloudPsw);
        img_delK3Psw = (ImageView) mBaseView.findViewById(R.id.img_delK3Psw);

        tv_login = (TextView) mBaseView.findViewById(R.id.tv_login);

        rg_selectType = (RadioGroup) mBaseView.findViewById(R.id.rg_selsectType);
        rb_pendding = (RadioButton) mBaseView.findViewById(R.id.rb_pendding);
        rb_approved = (RadioButton) mBaseView.findViewById(R.id.rb_approved);
        rb_handle = (RadioButton) mBaseView.findViewById(R.id.rb_handle);
        container = (FrameLayout) mBaseView.findViewById(R.id.container);

        setListener();

        String saveCloudName = SharedPrefereceHelper.getString("cloudName", "");
        String saveCloudPsw = SharedPrefereceHelper.getString("cloudPsw", "");
        String saveK3Name = SharedPrefereceHelper.getString("k3Name", "");
        String saveK3Psw = SharedPrefereceHelper.getString("k3Psw", "");
        String saveSessionValue = SharedPrefereceHelper.getString("sessionValue", "");
        String saveAspNetSession = SharedPrefereceHelper.getString("aspnetsessionValue", "");

        // All six stored values must be non-empty to log in automatically; if any one is missing,
        // e.g. a stored session but no k3Psw, the form is shown and the user logs in by hand.
        if (!TextUtils.isEmpty(saveCloudName) && !TextUtils.isEmpty(saveCloudPsw)
                && !TextUtils.isEmpty(saveK3Name) && !TextUtils.isEmpty(saveK3Psw)
                && !TextUtils.isEmpty(saveSessionValue) && !TextUtils.isEmpty(saveAspNetSession)) {
            // The assignments inside the call also fill the fields, which parseResponse writes
            // back to storage on success.
            login(cloudName = saveCloudName, cloudPsw = saveCloudPsw, k3Name = saveK3Name, k3Psw = saveK3Psw);
        } else {
            scroll_login.setVisibility(View.VISIBLE);
            linear_matter.setVisibility(View.GONE);
        }
    }

    /**
     * mContent becomes a blank placeholder, so the next switchContent call sees a different target
     * and goes on to show the pending tab.
     */
    private void initFragment() {
        mContent = new BaseFragment();
        penddingFragment = new KingdeePenddingFragment();
        approvalFragment = new KingdeeApprovalFragment();
        handleFragment = new KingdeeHandleFragment();
    }

    private void setListener() {

        edt_cloudPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is visible only while the field has text; emptying the field with
                // the icon also runs this and hides the icon again.
                if (TextUtils.isEmpty(s.toString())) {
                    img_delCloudPsw.setVisibility(View.GONE);
                } else {
                    img_delCloudPsw.setVisibility(View.VISIBLE);
                }
            }
        });

        edt_k3Psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule for the k3 password field and its clear icon.
                if (TextUtils.isEmpty(s.toString())) {
                    img_delK3Psw.setVisibility(View.GONE);
                } else {
                    img_delK3Psw.setVisibility(View.VISIBLE);
                }
            }
        });

        rg_selectType.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab shows its child fragment and bolds its own label; any other id is
                // ignored.
                switch (checkedId) {
                    case R.id.rb_pendding:
                        switchContent(mContent, penddingFragment);
                        setTextStytle(true, false, false);
                        break;
                    case R.id.rb_approved:
                        switchContent(mContent, approvalFragment);
                        approvalFragment.setValue(""); // shown again: reload what was decided meanwhile
                        setTextStytle(false, true, false);
                        break;
                    case R.id.rb_handle:
                        switchContent(mContent, handleFragment);
                        setTextStytle(false, false, true);
                        break;
                    default:
                }
            }
        });

        img_delCloudPsw.setOnClickListener(this);
        img_delK3Psw.setOnClickListener(this);
        tv_login.setOnClickListener(this);
    }

    /**
     * Each true flag rewrites all three labels, so the last true flag wins: (true, false, true)
     * leaves only the handle label bold, and all false changes nothing.
     */
    private void setTextStytle(boolean isPendding, boolean isApproval, boolean isHandle) {
        if (isPendding) {
            rb_pendding.getPaint().setFakeBoldText(true);
            rb_approved.getPaint().setFakeBoldText(false);
            rb_handle.getPaint().setFakeBoldText(false);
        }
        if (isApproval) {
            rb_pendding.getPaint().setFakeBoldText(false);
            rb_approved.getPaint().setFakeBoldText(true);
            rb_handle.getPaint().setFakeBoldText(false);
        }
        if (isHandle) {
            rb_pendding.getPaint().setFakeBoldText(false);
            rb_approved.getPaint().setFakeBoldText(false);
            rb_handle.getPaint().setFakeBoldText(true);
        }
    }

    public void switchContent(BaseFragment from, BaseFragment to) {
        // Switching to the fragment already in mContent does nothing.
        if (to != mContent) {
            mContent = to;
            FragmentManager fm = getChildFragmentManager();
            // Popping inclusively from the first entry empties the whole child back stack before
            // the switch.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack(fm.getBackStackEntryAt(0).getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
            FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
            // A fragment is added to container only the first time; later switches just show it,
            // so its view stays in place while it is hidden.
            if (!to.isAdded()) {
                transaction.hide(from).add(R.id.container, to).commit();
            } else {
                transaction.hide(from).show(to).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_login_kingdee;
    }

    @Override
    public void loadData() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are forwarded, and only to the child currently shown.
        if (resultCode == getActivity().RESULT_OK) {
            if (mContent != null) {
                mContent.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_delCloudPsw:
                edt_cloudPsw.setText("");
                break;
            case R.id.img_delK3Psw:
                edt_k3Psw.setText("");
                break;
            case R.id.tv_login:
                cloudName = edt_cloudName.getText().toString().trim();
                cloudPsw = edt_cloudPsw.getText().toString().trim();
                k3Name = edt_k3Name.getText().toString().trim();
                k3Psw = edt_k3Psw.getText().toString().trim();

                // Fields are checked in order and the first empty one shows its prompt and stops;
                // e.g. a name of only spaces trims to empty and is rejected.
                if (TextUtils.isEmpty(cloudName)) {
                    ToastUtils.showToast(getActivity(), "请输入云之家账号");
                    return;
                }
                if (TextUtils.isEmpty(cloudPsw)) {
                    ToastUtils.showToast(getActivity(), "请输入云之家密码");
                    return;
                }
                if (TextUtils.isEmpty(k3Name)) {
                    ToastUtils.showToast(getActivity(), "请输入金蝶K3账号");
                    return;
                }
                if (TextUtils.isEmpty(k3Psw)) {
                    ToastUtils.showToast(getActivity(), "请输入金蝶K3密码");
                    return;
                }

                login(cloudName, cloudPsw, k3Name, k3Psw);
                break;
        }
    }

    private void login(String cloudName, String cloudPsw, String k3Name, String k3Psw) {
        // The dialog stays up until parseResponse dismisses it.
        showProgressDialog("登录中...", true);
        HashMap<String, String> loginMap = new HashMap<>();
        loginMap.put("email", cloudName);
        loginMap.put("password", cloudPsw);
        loginMap.put("k3Name", k3Name);
        loginMap.put("k3Password", k3Psw);

        NBRequest1 request = new NBRequest1();
        // parseResponse recognises the reply by this same path string, so the two must stay
        // identical.
        request.sendRequest(resultHandler, "/app/yunzhijia/login.htk", loginMap, "POST", "JSON");
    }

    @Override
    public void parseResponse(NBRequest1 request1) {

        String url = request1.getUrl();
        dismissProgressDialog();
        JSONObject jsonObject = request1.getJSONObject();

        try {
            if (jsonObject != null) {
                boolean result = jsonObject.optBoolean("success");
                if (result) {
                    if (url.equals("/app/yunzhijia/login.htk")) {
                        JSONObject sessionObj = jsonObject.optJSONObject("o");
                        String msg = jsonObject.optString("msg");
                        // msg must parse as a JSON object; otherwise JSONException goes to the
                        // catch before anything is saved or shown.
                        JSONObject noticeObj = new JSONObject(msg);

                        SharedPrefereceHelper.putString("cloudName", cloudName);
                        SharedPrefereceHelper.putString("cloudPsw", cloudPsw);
                        SharedPrefereceHelper.putString("k3Name", k3Name);
                        SharedPrefereceHelper.putString("k3Psw", k3Psw);

                        // Session values are stored only when the reply carries an o object;
                        // initView needs both of them to log in automatically next time.
                        if (sessionObj != null) {
                            SharedPrefereceHelper.putString("sessionValue", sessionObj.optString("sessionValue"));
                            SharedPrefereceHelper.putString("aspnetsessionValue", sessionObj.optString("aspnetsessionValue"));
                        }

                        initFragment();
                        switchContent(mContent, penddingFragment);

                        scroll_login.setVisibility(View.GONE);
                        linear_matter.setVisibility(View.VISIBLE);

                        if (noticeObj != null) {
                            ToastUtils.showToast(getActivity(), noticeObj.optJSONObject("Message"));
                        }
                    }
                } else {
                    // On a rejected login the form is shown again, which also covers a failed
                    // automatic login, and the server's msg is shown as a toast.
                    if (url.equals("/app/yunzhijia/login.htk")) {
                        scroll_login.setVisibility(View.VISIBLE);
                        linear_matter.setVisibility(View.GONE);
                        ToastUtils.showToast(getActivity(), jsonObject.optString("msg"));
                    }
                }
            } else {
                // A null body only dismisses the dialog, leaving both panels as they were.
                dismissProgressDialog();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
