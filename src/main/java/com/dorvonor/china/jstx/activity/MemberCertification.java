/*
 * Collects real name, ID number, ethnicity, household register and work unit, and uploads them as
 * a multipart form to "user/identification.ctl" on a worker thread. The worker sends its UI steps
 * (hints, loading dialog, completion) as handler messages so they run on the main thread. ID
 * photos pass through SelectPicture and the static Pictures cache, which onDestroy clears. On
 * success the status CERTIFICATIONING is stored under the per-user CERTIFICATION_STATUS key. A
 * Submited dialog then shows for two seconds before the activity finishes.
 */
package com.dorvonor.china.jstx.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.application.AppApplication;
import com.dorvonor.china.jstx.model.Pictures;
import com.dorvonor.china.jstx.model.UserVo;
import com.dorvonor.china.jstx.tools.HttpTools;
import com.dorvonor.china.jstx.tools.IDCardUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.view.SelectPicture;
import com.dorvonor.china.jstx.view.Submited;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 成员认证类
 */

public class MemberCertification extends Activity implements View.OnClickListener, View.OnFocusChangeListener {

    public static final int NONE=5;
    /**
     * Built once when the class loads, from the user logged in at that moment. getIUserVo() must
     * be non-null by then; a login or registration sets it anew for its user.
     */
    public static String CERTIFICATION_STATUS = AppApplication.getIUserVo().getUserid()+"cretification_status";// 认证状态key

    /** Keys the stored status by the user just logged in or registered. */
    static void keyFor(String userid) {
        CERTIFICATION_STATUS = userid + "cretification_status";
    }
    /**
     * Of these status values, only CERTIFICATIONING is written in this class.
     */
    public static final int UNCERTIFICATION = 0; // 未认证
    public static final int CERTIFICATIONING = 1; // 认证中
    public static final int CERTIFICATIONED = 2; // 已经认证
    public static final int CERTIFICATION_FAIL = 3; // 认证失败
    public static final int CERTIFICATION_SUCCESS = 4; // 认证成功
	/**
	 * Handler message codes, kept apart from the status values above.
	 */
	private static final int SHOW_HINT = 30;	//提示未上传身份证照片
	private static final int SHOW_LOADING = 31;//显示操作对话框
	private static final int DISMISS_LOADING = 32;//隐藏操作对话框
	private static final int SHOW_HINT_S = 33;//提示信息未填写完整
	private static final int SHOW_HINT_V = 34;//提示身份证号不合法

    private ImageButton left_buttonTitleBarBack;// 返回按钮
    private TextView submit;// 提交按钮
    private EditText real_name;// 真实姓名
    private EditText id_card_number;// 身份证号
    private EditText race;// 民族
    private EditText census_register;// 户籍
    private EditText unit;// 工作单位
    private Button upload_id_photo;// 上传身份证
    private SelectPicture mSelectPicture;
    private SelectPicture.TXDCallBack mTXDCallBack;
    private String path;
    /**
     * Taken when the activity instance is built; its userid is the "userid" part of the upload.
     */
    private UserVo mUserVo = AppApplication.getIUserVo();
    private RelativeLayout layout_real_name;
    private RelativeLayout layout_id_card_number;
    private RelativeLayout layout_race;
    private RelativeLayout layout_census_register;
    private RelativeLayout layout_unit;
    private ProgressDialog loading;
	/**
	 * Created in a field initializer on the thread that builds the activity, so handleMessage runs
	 * there and can touch views and dialogs.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SHOW_HINT:
				Toast.makeText(MemberCertification.this, "未上传身份证照片", Toast.LENGTH_SHORT).show();
				break;
			case SHOW_LOADING:
				// Not indeterminate and cancelable, so the user can dismiss the dialog with Back.
				loading = ProgressDialog.show(MemberCertification.this, null, "上传中...", false, true);
				break;
			case DISMISS_LOADING:
				if (loading != null&&loading.isShowing()) {
					loading.dismiss();
				}
				// After the loading dialog closes, the Submited dialog stays for 2000 ms; then the
				// runnable dismisses it and finishes the activity.
				mSubmited = new Submited(MemberCertification.this, R.style.dialog_style_02);
				mSubmited.show();

				Handler mHandler = new Handler();
				mHandler.postDelayed(new Runnable() {

					public void run() {
						mSubmited.dismiss();
						// 操作完成,回到前一个活动
						MemberCertification.this.finish();
					}
				},  2000);

				break;
			case SHOW_HINT_S:
				Toast.makeText(MemberCertification.this, "信息未填写完整，请确认", Toast.LENGTH_SHORT).show();
				break;
			case SHOW_HINT_V:
				Toast.makeText(MemberCertification.this, "身份证号不合法", Toast.LENGTH_SHORT).show();
				break;
			}
			super.handleMessage(msg);
		}
	};
	private Submited mSubmited;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_certification);
        initView();
    }

    private void initView() {
        // Records the chosen image path; onActivityResult adds it to Pictures.addrs for request
        // code 0.
        mTXDCallBack = new SelectPicture.TXDCallBack() {

            @Override
            public void callBack(String imagePath) {
                path = imagePath;
            }
        };
        mSelectPicture = new SelectPicture(MemberCertification.this, R.style.dialog_style_01, mTXDCallBack, 2);
        findViewById();
        setOnListener();
    }

    /**
     * A no-argument overload; the findViewById(int) calls inside it resolve to the inherited
     * Activity method.
     */
    private void findViewById() {
        left_buttonTitleBarBack = (ImageButton) findViewById(R.id.left_buttonTitleBarBack);
        submit = (TextView) findViewById(R.id.submit);
        real_name = (EditText) findViewById(R.id.real_name);
        id_card_number = (EditText) findViewById(R.id.id_card_number);
        race = (EditText) findViewById(R.id.race);
        census_register = (EditText) findViewById(R.id.census_register);
        unit = (EditText) findViewById(R.id.unit);
        upload_id_photo = (Button) findViewById(R.id.upload_id_photo);
        layout_real_name = (RelativeLayout) findViewById(R.id.layout_real_name);
        layout_id_card_number = (RelativeLayout) findViewById(R.id.layout_id_card_number);
        layout_race = (RelativeLayout) findViewById(R.id.layout_race);
        layout_census_register = (RelativeLayout) findViewById(R.id.layout_census_register);
        layout_unit = (RelativeLayout) findViewById(R.id.layout_unit);
    }

    private void setOnListener() {
        left_buttonTitleBarBack.setOnClickListener(this);
        submit.setOnClickListener(this);
        upload_id_photo.setOnClickListener(this);
        real_name.setOnFocusChangeListener(this);
        id_card_number.setOnFocusChangeListener(this);
        race.setOnFocusChangeListener(this);
        census_register.setOnFocusChangeListener(this);
        unit.setOnFocusChangeListener(this);
        // The race field takes both focus and click events. A tap that gives it focus opens
        // RaceSelect through onFocusChange, and a tap while it already has focus arrives here as a
        // click.
        race.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.left_buttonTitleBarBack:
                finish();
                break;
            case R.id.submit:
                // Validation runs in order, and the first failure sends its hint. The order is:
                // all five fields non-empty (SHOW_HINT_S), a valid ID number (SHOW_HINT_V), and
                // Pictures.act_bool set (SHOW_HINT). Only then does the upload run. For example,
                // an empty work unit stops at SHOW_HINT_S.
                new Thread() {
                    @Override
                    public void run() {
                        String str_real_name = real_name.getText().toString().trim();
                        String str_id_card_number = id_card_number.getText().toString().trim();
                        String str_race = race.getText().toString().trim();
                        String str_census_register = census_register.getText().toString().trim();
                        String str_unit = unit.getText().toString().trim();
                        if (!isStringEmpty(real_name.getText().toString().trim()) && !isStringEmpty(id_card_number.getText().toString().trim()) &&
                                !isStringEmpty(race.getText().toString().trim()) && !isStringEmpty(census_register.getText().toString().trim()) &&
                                !isStringEmpty(unit.getText().toString().trim())) {
							boolean b_id_card_number = IDCardUtil.validateCard(id_card_number.getText().toString().trim());
							if (b_id_card_number) {
								if (Pictures.act_bool) {

									try {
										handler.sendEmptyMessage(SHOW_LOADING);
										// Each text part is encoded as UTF-8, so Chinese names and
										// places go out as UTF-8 bytes.
										MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
										entity.addPart("userid", new StringBody(mUserVo.getUserid(), Charset.forName("UTF-8")));
										entity.addPart("realName", new StringBody(real_name.getText().toString().trim(), Charset.forName("UTF-8")));
										entity.addPart("cardNo", new StringBody(id_card_number.getText().toString().trim(), Charset.forName("UTF-8")));
										entity.addPart("nation", new StringBody(race.getText().toString().trim(), Charset.forName("UTF-8")));
										entity.addPart("familyRegister", new StringBody(census_register.getText().toString().trim(), Charset.forName("UTF-8")));
										entity.addPart("unitOrSchool", new StringBody(unit.getText().toString().trim(), Charset.forName("UTF-8")));

										// Any reply counts as posted: the server's refusal comes with code "1".
										boolean posted = HttpTools.post("user/identification.ctl", entity);
										JSONObject reply = HttpTools.getJsonResponse();
										// Success needs three things: post returned true, a reply
										// was parsed, and its "code" is "0". A reply with "code"
										// "1" takes the failure branch.
										if (posted && reply != null && "0".equals(reply.optString("code"))) {

											SharedPrefereceHelper.putString(CERTIFICATION_STATUS, CERTIFICATIONING);

											handler.sendEmptyMessage(DISMISS_LOADING);
										} else {
											// On failure the loading dialog closes and the server's
											// "message" field is logged and shown.
											handler.post(new Runnable() {
												public void run() {
													if (loading != null && loading.isShowing()) {
														loading.dismiss();
													}
												}
											});
											// With no reply the fixed text "上传失败" is shown. If the
											// reply lacks "message", getString throws
											// JSONException, which is caught below, so only the
											// dismiss runnable has been posted and no toast
											// appears.
											final String error = reply == null ? "上传失败" : reply.getString("message");
											Log.e("aaa", error);
											handler.post(new Runnable() {
												public void run() {
													Toast.makeText(MemberCertification.this, error, Toast.LENGTH_SHORT).show();
												}
											});
										}
									} catch (UnsupportedEncodingException e) {
										e.printStackTrace();
									} catch (JSONException e) {
										e.printStackTrace();
									}

								} else {
									handler.sendEmptyMessage(SHOW_HINT);
								}
							}else{
								handler.sendEmptyMessage(SHOW_HINT_V);
							}

						} else {
							handler.sendEmptyMessage(SHOW_HINT_S);
						}
                        super.run();
                    }

                }.start();


                break;
            case R.id.upload_id_photo:
                // Once a photo bitmap is cached, the button opens the preview instead of the
                // picker.
                if (Pictures.bmps.size() >= 1) {
                    Intent intent = new Intent(MemberCertification.this, IDCardPreview.class);
                    startActivity(intent);
                } else {
                    mSelectPicture.show();
                }
			break;
			case R.id.race:
				Intent intent = new Intent(MemberCertification.this, RaceSelect.class);
				// Request code 10 is matched in onActivityResult, which writes the chosen
				// ethnicity into the field.
				startActivityForResult(intent, 10);
			default:
                break;
        }
    }



	/**
	 * Returns true only for null or ""; callers trim first, so whitespace-only input also counts
	 * as empty.
	 */
	private boolean isStringEmpty(String str) {
        boolean ret = false;

        if (null == str || "".equals(str)) {
            ret = true;
        }

        return ret;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.real_name:
                setBackgroundResource(layout_real_name, hasFocus);
                break;
            case R.id.id_card_number:
                setBackgroundResource(layout_id_card_number, hasFocus);
                break;
            case R.id.race:
                setBackgroundResource(layout_race, hasFocus);
                if (hasFocus) {
                    Intent intent = new Intent(MemberCertification.this, RaceSelect.class);
                    startActivityForResult(intent, 10);
                }
                break;
            case R.id.census_register:
                setBackgroundResource(layout_census_register, hasFocus);
                break;
            case R.id.unit:
                setBackgroundResource(layout_unit, hasFocus);
                break;
        }
    }

    private void setBackgroundResource(RelativeLayout layout, boolean hasFocus) {
        if (hasFocus) {
            layout.setBackgroundResource(R.drawable.edit_background_press);
        } else {
            layout.setBackgroundResource(R.drawable.edit_background_normal);
        }
    }

    @Override
    protected void onRestart() {
        if (Pictures.bmps.size() >= 1) {
            upload_id_photo.setText(R.string.preview_id_photo);
        } else {
            upload_id_photo.setText(R.string.upload_id_photo);
        }
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        // Pictures is static, so clearing it here keeps photos from carrying over to the next
        // visit.
        Pictures.clearCache();
        super.onDestroy();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	Intent intent;
    	switch (requestCode) {
		case 0:
			// Only on RESULT_OK is the path from the picture callback recorded.
			if (resultCode == RESULT_OK) {
                Pictures.addrs.add(path);
            }
            // The preview opens whenever any address is stored, even if this result was not
            // RESULT_OK.
            if (!Pictures.addrs.isEmpty()) {
                intent = new Intent(MemberCertification.this, IDCardPreview.class);
                startActivity(intent);
            }
			break;
		case 1:
            if (!Pictures.addrs.isEmpty()) {
                intent = new Intent(MemberCertification.this, IDCardPreview.class);
                startActivity(intent);
            }
			break;
		case 10:
            // data is null when RaceSelect closes without setting a result, and the field then
            // keeps its text.
            if(data!=null) {
                String mrace = data.getStringExtra("mrace");
				race.setText(mrace);
            }
            break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
