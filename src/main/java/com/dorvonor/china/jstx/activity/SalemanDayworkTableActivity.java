/*
 * Lets a salesperson fill in a daily work report and send it to the server as one JSON string. The
 * screen has five identical rows of visit fields, four summary sections of labels and text boxes,
 * and a free-text note. On save, filled rows are checked, then each row with a start time becomes
 * a JSON object. These objects and the header and summary fields are combined and posted. The
 * combined string is kept in the shared preference "salemanworkjson" between saving and the server
 * reply, and a successful reply copies it into the local database.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.CreatSalemanTable;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.db.Table;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.SalemanDayworkBean;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.TrackHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Screen for one day's report. The report id and database key is the timestamp taken when the
 * screen opens, so every save attempt from the same screen uses the same id.
 */
public class SalemanDayworkTableActivity extends NBActivity implements View.OnClickListener
{
	private EditText	mTvArea;
	private EditText	mTvPost;
	private EditText	mTvName;
	private TextView	mTvDate;
	private Button		mSaveBtn;
	private EditText	mNodule;

	/**
	 * Ten parallel lists, one per column of the five inflated rows. Index i in every list is the
	 * same row, because initLayout adds one entry to each list per row, in the same order.
	 * showSaveDialog and saveData depend on this to read a row across lists.
	 */
	private ArrayList<EditText>		listStartTime;
	private ArrayList<EditText>		listFromPLace;
	private ArrayList<EditText>		listToPlace;
	private ArrayList<EditText>		listClientType;
	private ArrayList<EditText>		listCustomerName;
	private ArrayList<EditText>		listName;
	private ArrayList<EditText>		listTelephone;
	private ArrayList<EditText>		listDonecontent;
	private ArrayList<EditText>		listSolveTheMatters;
	private ArrayList<EditText>		listSolveTheDeadline;

	/**
	 * Set once in initView. It is sent as the report id and used as the database key and result
	 * extra, so these three always match.
	 */
	private long	mCurrentTime;
	private LinearLayout	mLlSaleman;
	/**
	 * Opened in onCreate and closed in onDestroy. It is used only after a successful upload.
	 */
	private DBManager		dbManager;
	/**
	 * Created anew by each upload and dismissed in parseResponse.
	 */
	private ProgressDialog	mDialog;
	
	/**
	 * Fixed inputs of the four summary sections. saveData joins each one after its label TextView
	 * (the saleman*_tv fields below) to build the nodule1 to nodule4 strings.
	 */
	private EditText saleman1_ed1;
	private EditText saleman1_ed2;
	private EditText saleman1_ed3;
	private EditText saleman1_ed4;
	
	private EditText saleman2_ed1;
	private EditText saleman2_ed2;
	private EditText saleman2_ed11;
	private EditText saleman2_ed3;
	private EditText saleman2_ed4;
	private EditText saleman2_ed5;
	
	private EditText saleman3_ed1;
	private EditText saleman3_ed2;
	private EditText saleman3_ed3;
	private EditText saleman3_ed4;
	private EditText saleman3_ed5;
	
	private EditText saleman4_ed1;
	private EditText saleman4_ed2;
	private EditText saleman4_ed3;
	private EditText saleman4_ed4;
	private EditText saleman4_ed5;
	private EditText saleman4_ed6;
	//------------------其它------------
	private TextView saleman1_tv1;
	private TextView saleman1_tv2;
	private TextView saleman1_tv3;
	private TextView saleman1_tv4;
	
	private TextView saleman2_tv1;
	private TextView saleman2_tv11;
	private TextView saleman2_tv12;
	private TextView saleman2_tv2;
	private TextView saleman2_tv21;
	private TextView saleman2_tv3;
	private TextView saleman2_tv31;
	private TextView saleman2_tv4;
	private TextView saleman2_tv5;
	
	private TextView saleman3_tv1;
	private TextView saleman3_tv11;
	private TextView saleman3_tv2;
	private TextView saleman3_tv21;
	private TextView saleman3_tv3;
	private TextView saleman3_tv31;
	private TextView saleman3_tv4;
	private TextView saleman3_tv5;
	
	private TextView saleman4_tv1;
	private TextView saleman4_tv11;
	private TextView saleman4_tv2;
	private TextView saleman4_tv21;
	private TextView saleman4_tv3;
	private TextView saleman4_tv31;
	private TextView saleman4_tv4;
	private TextView saleman4_tv41;
	private TextView saleman4_tv5;
	private TextView saleman4_tv51;
	private TextView saleman4_tv6;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_day_wprk_saleman);
		// The database must exist before any reply can reach parseResponse, which writes to it on
		// success.
		dbManager = new DBManager(this);
		// 第一次进入时清空可能滞留的数据
		SharedPrefereceHelper.putString("salemanworkjson", "");
		// findView must run before initView. It allocates the ten row lists that initLayout fills,
		// and those calls would otherwise fail on null lists.
		findView();
		initView();
		setOnClickListener();
	}

	/**
	 * 设置基本信息
	 */
	private void initView()
	{
		mCurrentTime = System.currentTimeMillis();
		// The real name is used when stored. If it is empty, the nickname is used instead, so the
		// name box may show an empty string if both are unset.
		String realname = SharedPrefereceHelper.getString("is_realname", "");
		if ("".equals(realname))
		{
			realname = SharedPrefereceHelper.getString("userNickName", "");
		}
		String userArea = SharedPrefereceHelper.getString("salemanArea", "");
		String userDuty = SharedPrefereceHelper.getString("salemanPost", "");
		String currentDate = TrackHelper.getCurrentDate();
		mTvArea.setText(userArea);
		mTvPost.setText(userDuty);
		mTvName.setText(realname);
		mTvDate.setText(currentDate);
		// Writes the displayed header values back to preferences. At this point they are the same
		// values just loaded, with the resolved name stored under "salemanName".
		SharedPrefereceHelper.putString("salemanArea", mTvArea.getText().toString());
		SharedPrefereceHelper.putString("salemanPost", mTvPost.getText().toString());
		SharedPrefereceHelper.putString("salemanName", mTvName.getText().toString());
		initLayout();
	}

	private void initLayout()
	{
		// Builds exactly five rows. Each is added at index i, so they appear in order above any
		// children the layout already has.
		for (int i = 0; i < 5; i++)
		{
			View inflate = getLayoutInflater().inflate(R.layout.saleman_tablayout_item, null);
			mLlSaleman.addView(inflate, i);
			EditText edtStartTime = (EditText) inflate.findViewById(R.id.start_time_saleman_item);
			EditText from_place = (EditText) inflate.findViewById(R.id.from_place);
			EditText to_place = (EditText) inflate.findViewById(R.id.to_place);
			EditText client_type = (EditText) inflate.findViewById(R.id.client_type);
			EditText customer_name = (EditText) inflate.findViewById(R.id.customer_name);
			EditText name = (EditText) inflate.findViewById(R.id.name);
			EditText telephone = (EditText) inflate.findViewById(R.id.telephone);
			EditText donecontent = (EditText) inflate.findViewById(R.id.donecontent);
			EditText Solve_the_matters = (EditText) inflate.findViewById(R.id.Solve_the_matters);
			EditText Solve_the_deadline = (EditText) inflate.findViewById(R.id.Solve_the_deadline);
			listStartTime.add(edtStartTime);
			
			listFromPLace.add(from_place);
			listToPlace.add(to_place);

			listClientType.add(client_type);
			listCustomerName.add(customer_name);
			listName.add(name);
			listTelephone.add(telephone);
			listDonecontent.add(donecontent);
			listSolveTheDeadline.add(Solve_the_deadline);
			listSolveTheMatters.add(Solve_the_matters);
		}

	}

	/**
	 * Looks up every fixed view and creates the row lists before they are filled. The note length
	 * watcher is attached here, so it is active before initView sets any text.
	 */
	private void findView()
	{
		
		listStartTime = new ArrayList<EditText>();
		listFromPLace = new ArrayList<EditText>();
		listToPlace = new ArrayList<EditText>();
		listClientType = new ArrayList<EditText>();
		listCustomerName = new ArrayList<EditText>();
		listName = new ArrayList<EditText>();
		listTelephone = new ArrayList<EditText>();
		listDonecontent = new ArrayList<EditText>();
		listSolveTheMatters = new ArrayList<EditText>();
		listSolveTheDeadline = new ArrayList<EditText>();
		mTvArea = (EditText) findViewById(R.id.area_saleman_daywork_table);
		mTvPost = (EditText) findViewById(R.id.post_saleman_daywork_table);
		mTvName = (EditText) findViewById(R.id.name_saleman_daywork_table);
		mTvDate = (TextView) findViewById(R.id.time_saleman_daywork_table);
		mSaveBtn = (Button) findViewById(R.id.save_saleman_daywork_table);
		mLlSaleman = (LinearLayout) findViewById(R.id.LinearLayout_saleman_daywork_table);
		mNodule = (EditText) findViewById(R.id.nodule_saleman_daywork_table);
		
		mNodule.addTextChangedListener(new NoduleTextWatcher());
		
		saleman1_ed1 = (EditText) findViewById(R.id.saleman1_ed1);
		saleman1_ed2 = (EditText) findViewById(R.id.saleman1_ed2);
		saleman1_ed3 = (EditText) findViewById(R.id.saleman1_ed3);
		saleman1_ed4 = (EditText) findViewById(R.id.saleman1_ed4);
		
		saleman2_ed1 = (EditText) findViewById(R.id.saleman2_ed1);
		saleman2_ed2 = (EditText) findViewById(R.id.saleman2_ed2);
		saleman2_ed11 = (EditText) findViewById(R.id.saleman2_ed11);
		saleman2_ed3 = (EditText) findViewById(R.id.saleman2_ed3);
		saleman2_ed4 = (EditText) findViewById(R.id.saleman2_ed4);
		saleman2_ed5 = (EditText) findViewById(R.id.saleman2_ed5);
		
		saleman3_ed1 = (EditText) findViewById(R.id.saleman3_ed1);
		saleman3_ed2 = (EditText) findViewById(R.id.saleman3_ed2);
		saleman3_ed3 = (EditText) findViewById(R.id.saleman3_ed3);
		saleman3_ed4 = (EditText) findViewById(R.id.saleman3_ed4);
		saleman3_ed5 = (EditText) findViewById(R.id.saleman3_ed5);
		
		saleman4_ed1 = (EditText) findViewById(R.id.saleman4_ed1);
		saleman4_ed2 = (EditText) findViewById(R.id.saleman4_ed2);
		saleman4_ed3 = (EditText) findViewById(R.id.saleman4_ed3);
		saleman4_ed4 = (EditText) findViewById(R.id.saleman4_ed4);
		saleman4_ed5 = (EditText) findViewById(R.id.saleman4_ed5);
		saleman4_ed6 = (EditText) findViewById(R.id.saleman4_ed6);
		//-----------------------其它------
		saleman1_tv1 = (TextView) findViewById(R.id.saleman1_tv1);
		saleman1_tv2 = (TextView) findViewById(R.id.saleman1_tv2);
		saleman1_tv3 = (TextView) findViewById(R.id.saleman1_tv3);
		saleman1_tv4 = (TextView) findViewById(R.id.saleman1_tv4);
		
		saleman2_tv1 = (TextView) findViewById(R.id.saleman2_tv1);
		saleman2_tv11 = (TextView) findViewById(R.id.saleman2_tv11);
		saleman2_tv12 = (TextView) findViewById(R.id.saleman2_tv12);
		saleman2_tv2 = (TextView) findViewById(R.id.saleman2_tv2);
		saleman2_tv21 = (TextView) findViewById(R.id.saleman2_tv21);
		saleman2_tv3 = (TextView) findViewById(R.id.saleman2_tv3);
		saleman2_tv31 = (TextView) findViewById(R.id.saleman2_tv31);
		saleman2_tv4 = (TextView) findViewById(R.id.saleman2_tv4);
		saleman2_tv5 = (TextView) findViewById(R.id.saleman2_tv5);
		
		saleman3_tv1 = (TextView) findViewById(R.id.saleman3_tv1);
		saleman3_tv11 = (TextView) findViewById(R.id.saleman3_tv11);
		saleman3_tv2 = (TextView) findViewById(R.id.saleman3_tv2);
		saleman3_tv21 = (TextView) findViewById(R.id.saleman3_tv21);
		saleman3_tv3 = (TextView) findViewById(R.id.saleman3_tv3);
		saleman3_tv31 = (TextView) findViewById(R.id.saleman3_tv31);
		saleman3_tv4 = (TextView) findViewById(R.id.saleman3_tv4);
		saleman3_tv5 = (TextView) findViewById(R.id.saleman3_tv5);
		
		saleman4_tv1 = (TextView) findViewById(R.id.saleman4_tv1);
		saleman4_tv11 = (TextView) findViewById(R.id.saleman4_tv11);
		saleman4_tv2 = (TextView) findViewById(R.id.saleman4_tv2);
		saleman4_tv21 = (TextView) findViewById(R.id.saleman4_tv21);
		saleman4_tv3 = (TextView) findViewById(R.id.saleman4_tv3);
		saleman4_tv31 = (TextView) findViewById(R.id.saleman4_tv31);
		saleman4_tv4 = (TextView) findViewById(R.id.saleman4_tv4);
		saleman4_tv41 = (TextView) findViewById(R.id.saleman4_tv41);
		saleman4_tv5 = (TextView) findViewById(R.id.saleman4_tv5);
		saleman4_tv51 = (TextView) findViewById(R.id.saleman4_tv51);
		saleman4_tv6 = (TextView) findViewById(R.id.saleman4_tv6);
	}

	/**
	 * Caps the note at 255 characters. Each change that leaves more than 255 characters opens a
	 * warning dialog. The text is cut only when that dialog's confirm button is pressed.
	 */
	class NoduleTextWatcher implements TextWatcher
	{
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void afterTextChanged(final Editable s)
		{
			// Example: pasting 300 characters shows the dialog. Confirming sets the first 255
			// characters, and that fires this method again with length 255, so no second dialog
			// opens.
			if (s.length() > 255)
			{
				new AlertDialog.Builder(SalemanDayworkTableActivity.this)
						.setTitle(R.string.warn_and_sweet)
						.setMessage(R.string.no_over_limit)
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface dialog, int which)
							{
								// Reads the live Editable when the button is pressed, so any
								// typing done while the dialog was open is also cut to 255.
								mNodule.setText(s.toString().substring(0, 255));
							}
						}).create().show();
			}
		}

	}

	private void setOnClickListener()
	{
		mSaveBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.save_saleman_daywork_table:
			showSaveDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 保存前的警告弹出框
	 */
	private void showSaveDialog()
	{
		// 保存前先进行数据的规则匹配
		for (int i = 0; i < listStartTime.size(); i++)
		{
			String startTime = listStartTime.get(i).getText().toString().trim();
			String FromPLace = listFromPLace.get(i).getText().toString().trim();
			String ToPlace = listToPlace.get(i).getText().toString().trim();
			String ClientType = listClientType.get(i).getText().toString().trim();
			String CustomerName = listCustomerName.get(i).getText().toString().trim();
			String Name = listName.get(i).getText().toString().trim();
			String Telephone = listTelephone.get(i).getText().toString().trim();
			String Donecontent = listDonecontent.get(i).getText().toString().trim();
			String SolveTheMatters = listSolveTheMatters.get(i).getText().toString().trim();
			String SolveTheDeadline = listSolveTheDeadline.get(i).getText().toString().trim();
			// This test decides whether the row counts as started. Whitespace-only input is
			// trimmed away first, so it counts as blank.
			if (!"".equals(startTime) || !"".equals(FromPLace) || !"".equals(ToPlace) || !"".equals(ClientType)
					|| !"".equals(CustomerName) || !"".equals(Name) || !"".equals(Telephone)
					|| !"".equals(Donecontent) || !"".equals(SolveTheMatters) || !"".equals(SolveTheDeadline))
			{
				if ("".equals(startTime))
				{
					ToastUtils.toast(this, "时间不能为空!");
					return;
				}
				if ("".equals(FromPLace))
				{
					ToastUtils.toast(this, "始发地点不能为空!");
					return;
				}
				if ("".equals(ToPlace))
				{
					ToastUtils.toast(this, "目的不能为空!");
					return;
				}
				if ("".equals(ClientType))
				{
					ToastUtils.toast(this, "客户类型不能为空！");
					return;
				}
				if ("".equals(CustomerName))
				{
					ToastUtils.toast(this, "客户名称不能为空!");
					return;
				}
				if ("".equals(SolveTheMatters))
				{
					ToastUtils.toast(this, "解决事项不能为空!");
					return;
				}
				if ("".equals(Donecontent))
				{
					ToastUtils.toast(this, "经办事项不能为空!");
					return;
				}
			}
		}

		// Only the confirm button leads to saveData. Cancel just closes the dialog, and the form
		// keeps its contents.
		new AlertDialog.Builder(this).setTitle(R.string.warn_and_sweet).setMessage("是否要保存数据")
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						saveData();
					}
				}).setNegativeButton("取消", null).create().show();
	}

	/**
	 * 开始提交数据
	 */
	private void saveData()
	{
		// One bean is reused for all rows. This works only because every setter runs and the bean
		// is serialized before the next row overwrites it.
		SalemanDayworkBean salemanBean = new SalemanDayworkBean();
		// Clears the row list again so that a second save attempt after a failed upload does not
		// append rows twice.
		SharedPrefereceHelper.putString("salemanworkjson", "");
		for (int i = 0; i < listStartTime.size(); i++)
		{
			String startTime = listStartTime.get(i).getText().toString().trim();
			String FromPLace = listFromPLace.get(i).getText().toString().trim();
			String ToPlace = listToPlace.get(i).getText().toString().trim();
			String ClientType = listClientType.get(i).getText().toString().trim();
			String CustomerName = listCustomerName.get(i).getText().toString().trim();
			String Name = listName.get(i).getText().toString().trim();
			String Telephone = listTelephone.get(i).getText().toString().trim();
			String Donecontent = listDonecontent.get(i).getText().toString().trim();
			String SolveTheMatters = listSolveTheMatters.get(i).getText().toString().trim();
			String SolveTheDeadline = listSolveTheDeadline.get(i).getText().toString().trim();
			if (!"".equals(startTime))
			{
				salemanBean.setStartTime(startTime);
				salemanBean.setFromPLace(FromPLace);
				salemanBean.setToPlace(ToPlace);
				salemanBean.setClientType(ClientType);
				salemanBean.setCustomerName(CustomerName);
				salemanBean.setName(Name);
				salemanBean.setTelephone(Telephone);
				salemanBean.setDonecontent(Donecontent);
				salemanBean.setSolveTheMatters(SolveTheMatters);
				salemanBean.setSolveTheDeadline(SolveTheDeadline);
				Gson gson = new Gson();
				String json = gson.toJson(salemanBean);
				// 在本地保存一份
				String workjson = SharedPrefereceHelper.getString("salemanworkjson", "");
				if ("".equals(workjson))
				{
					SharedPrefereceHelper.putString("salemanworkjson", json);
				} else
				{
					SharedPrefereceHelper.putString("salemanworkjson", workjson + "," + json);
				}
			}
		}
		CreatSalemanTable creatTable = new CreatSalemanTable();
		// Wraps the row list as a JSON array member with a trailing comma, ready to be spliced in
		// as the first field of the report object. If no row had a start time, nothing was
		// appended after the clear.
		String content = "\"content\":[" + SharedPrefereceHelper.getString("salemanworkjson", null) + "],";
		creatTable.setName(mTvName.getText().toString());
		creatTable.setNodule(mNodule.getText().toString());
		// Each summary string is label text followed by entered value, section by section in
		// layout order. Some sections include extra label views with no input between them.
		// Whitespace at both ends of every piece is trimmed before joining.
		creatTable.setNodule1(saleman1_tv1.getText().toString().trim()+saleman1_ed1.getText().toString().trim()
				+saleman1_tv2.getText().toString().trim()+saleman1_ed2.getText().toString().trim()
				+saleman1_tv3.getText().toString().trim()+saleman1_ed3.getText().toString().trim()
				+saleman1_tv4.getText().toString().trim()+saleman1_ed4.getText().toString().trim());
		creatTable.setNodule2(saleman2_tv1.getText().toString().trim()+saleman2_ed1.getText().toString().trim()
				+saleman2_tv11.getText().toString().trim()+saleman2_ed11.getText().toString().trim()
				+saleman2_tv12.getText().toString().trim()
				+saleman2_tv2.getText().toString().trim()+saleman2_ed2.getText().toString().trim()
				+saleman2_tv21.getText().toString().trim()
				+saleman2_tv3.getText().toString().trim()+saleman2_ed3.getText().toString().trim()
				+saleman2_tv31.getText().toString().trim()
				+saleman2_tv4.getText().toString().trim()+saleman2_ed4.getText().toString().trim()
				+saleman2_tv5.getText().toString().trim()+saleman2_ed5.getText().toString().trim());
		creatTable.setNodule3(saleman3_tv1.getText().toString().trim()+saleman3_ed1.getText().toString().trim()
				+saleman3_tv11.getText().toString().trim()
				+saleman3_tv2.getText().toString().trim()+saleman3_ed2.getText().toString().trim()
				+saleman3_tv21.getText().toString().trim()
				+saleman3_tv3.getText().toString().trim()+saleman3_ed3.getText().toString().trim()
				+saleman3_tv31.getText().toString().trim()+saleman3_tv4.getText().toString().trim()+saleman3_ed4.getText().toString().trim()
				+saleman3_tv5.getText().toString().trim()+saleman3_ed5.getText().toString().trim());
		creatTable.setNodule4(saleman4_tv1.getText().toString().trim()+saleman4_ed1.getText().toString().trim()
				+saleman4_tv11.getText().toString().trim()
				+saleman4_tv2.getText().toString().trim()+saleman4_ed2.getText().toString().trim()
				+saleman4_tv21.getText().toString().trim()
				+saleman4_tv3.getText().toString().trim()+saleman4_ed3.getText().toString().trim()
				+saleman4_tv31.getText().toString().trim()+saleman4_tv4.getText().toString().trim()+saleman4_ed4.getText().toString().trim()
				+saleman4_tv41.getText().toString().trim()+saleman4_tv5.getText().toString().trim()+saleman4_ed5.getText().toString().trim()
				+saleman4_tv51.getText().toString().trim()+saleman4_tv6.getText().toString().trim()+saleman4_ed6.getText().toString().trim());
		creatTable.setDate(mTvDate.getText().toString());
		// The same timestamp is later used for the local database entry and the result extra.
		creatTable.setId(mCurrentTime + "");
		creatTable.setUserId(SharedPrefereceHelper.getString("userid", ""));
		creatTable.setArea(mTvArea.getText().toString());
		creatTable.setDuty(mTvPost.getText().toString());
		creatTable.setType("saleday");
		creatTable.setUpdateBy("");
		creatTable.setUpdateTime("");
		Gson gson = new Gson();
		String json = gson.toJson(creatTable);
		StringBuilder builder = new StringBuilder(json);
		// Gson output starts with "{", so inserting at index 1 makes the content array the
		// object's first member, for example {"content":[{...}],"name":...}. The trailing comma in
		// content is valid because type is always set to "saleday", so at least one member
		// follows.
		builder.insert(1, content);

		// Overwrites the row list with the complete report. parseResponse reads this key on
		// success, so it must hold the sent string when the reply arrives.
		SharedPrefereceHelper.putString("salemanworkjson", builder.toString());
		UploadDayData(builder.toString());
	}

	/**
	 * The dialog cannot be cancelled, so the form cannot be edited or saved again until
	 * parseResponse dismisses it.
	 */
	private void showSendDialog()
	{
		mDialog = new ProgressDialog(this);
		mDialog.setMessage("正在向服务器提交报表信息...");
		mDialog.setCancelable(false);
		mDialog.show();
	}

	/**
	 * Shows the progress dialog, then posts the report as the single form field "json". The reply
	 * comes back through parseResponse.
	 */
	private void UploadDayData(String json)
	{
		showSendDialog();
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("json", json);
		NBRequest m_Request = new NBRequest();
		Log.e("%data", data.toString() + "");
		// The request is sent as POST and the reply is handled as JSON.
		m_Request.sendRequest(m_handler, "report/addSaleDayReport.ctl", data, "POST", "JSON");
	}

	@Override
	public void parseResponse(NBRequest request)
	{
		super.parseResponse(request);
		// The dialog is dismissed before any checks, so a failed or unreadable reply still frees
		// the form for another attempt.
		mDialog.dismiss();
		JSONObject jsonObj = request.getJSONObject();
		// A missing JSON body is reported as a connection error. Nothing is stored, and the screen
		// stays open.
		if (jsonObj == null)
		{
			showToast(R.string.net_connect_error);
			return;
		}
		int code = jsonObj.optInt("code", -1);
		// A code of 0 means success. Only then is the report stored locally and the screen closed
		// with RESULT_OK. On any other code, or none, the form stays open with the server message
		// shown.
		if (code == 0)
		{
			// Stores the full report JSON from saveData in the "salemantable" table, keyed by the
			// screen's timestamp. This runs only after the server reports success.
			dbManager.add(new Table(SharedPrefereceHelper.getString("salemanworkjson", ""), mCurrentTime),
					"salemantable");
			// The caller receives the report's timestamp and the type marker "salemanweektable"
			// through this result intent.
			Intent intent = new Intent(SalemanDayworkTableActivity.this, PrivQunMsgDetailActivity.class);
			intent.putExtra("currentTime", mCurrentTime);
			intent.putExtra("isweektable", "salemanweektable");
			setResult(RESULT_OK, intent);
			finish();
		} else
		{
			Toast.makeText(this, request.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Closes the database opened in onCreate. A reply that arrives after this point would try to
	 * write to the closed manager.
	 */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		dbManager.closeDB();
	}
}
