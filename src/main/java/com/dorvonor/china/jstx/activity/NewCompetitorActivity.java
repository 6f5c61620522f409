/*
 * Collects one competitor product's details in a form and returns them to the calling screen as an
 * activity result. onCreate reads the extras first, then binds the views, puts today's date in the
 * date field and wires the clicks; this order matters because the later steps use tv_productDate
 * and the mode chosen from the extras. A position other than -1 together with a model selects edit
 * mode and fills the form from that model. The date field opens a picker that shares the calendar
 * field. The finish button validates the form, writes it into the model and returns the model with
 * RESULT_OK.
 */
package com.dorvonor.china.jstx.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.model.NewCompetitorModel;
import com.dorvonor.china.jstx.tools.DateUtil;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;

import java.util.Calendar;

public class NewCompetitorActivity extends NBActivity1 implements View.OnClickListener{
	
	private Button btn_file;
	
	private String competitorId;
	/** 竞品下标（列表下标，跳转进来获取） **/
	private int competitorPos;
	private String screentoneNo;
	/** 竞品实体类（从列表跳进来不为null）**/
	private NewCompetitorModel competitorModel;
	
	/** UI **/
	/** 竞品名称 **/
	private EditText edt_competitorName;
	/** 品牌名称 **/
	private EditText edt_brandName;
	/** 规格 **/
	private EditText edt_spec;
	/** 生产日期 **/
	private TextView tv_productDate;
	/** 单价 **/
	private EditText edt_unitPrice;
	/** 特价 **/
	private EditText edt_bargainPrice;
	/** 特别价 **/
	private EditText edt_amazingPrice;
	/** 库存 **/
	private EditText edt_stock;
	/** 销量 **/
	private EditText edt_salesCount;
	/** 备注 **/
	private EditText edt_remark;
	
	/** 日期控件 **/
	private Calendar calendar;
	private String visitNo;
	private String competitorName;
	private String clientOrDotId;
	private String signNo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_competitor);
		// Runs first because initView picks add or edit mode from competitorPos and
		// competitorModel.
		getIntentData();
		initView();
		// Both calls need tv_productDate, which initView binds.
		initCalendar();
		setListener();
	}
	
	private void getIntentData(){
		visitNo = getIntent().getStringExtra("visitNo");
		screentoneNo = getIntent().getStringExtra("screentoneNo");
		// Stays null when the caller sends no "competitorObj" extra; checkDataIsOk then creates a
		// model.
		competitorModel = (NewCompetitorModel) getIntent().getSerializableExtra("competitorObj");
		competitorPos = getIntent().getIntExtra("competitorPos", -1);
		signNo 	 = getIntent().getStringExtra("signNo");
	}
	
	private void initCalendar(){
		calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		// Calendar.MONTH is zero-based, and it is passed unchanged, the same way onDateSet passes
		// monthOfYear.
		String date = DateUtil.getStringDate(year, month, day);
		// Today's date is written only when there is no stored production date. In edit mode
		// setUIData has already shown the stored date, and this check keeps it from being
		// overwritten.
		if(-1 == competitorPos || competitorModel == null || TextUtils.isEmpty(competitorModel.getProducedTime())){
			tv_productDate.setText(date);
		}
	}
	
	private void initView(){
		
		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		
		TextView client = (TextView) findViewById(R.id.client);
		edt_competitorName = (EditText) findViewById(R.id.edt_competitorName);
		edt_spec = (EditText) findViewById(R.id.edt_spec);
		edt_brandName = (EditText) findViewById(R.id.edt_brandName);
		tv_productDate = (TextView) findViewById(R.id.tv_productDate);
		edt_unitPrice = (EditText) findViewById(R.id.edt_unitPrice);
		edt_bargainPrice = (EditText) findViewById(R.id.edt_bargainPrice);
		edt_amazingPrice = (EditText) findViewById(R.id.edt_amazingPrice);
		edt_stock = (EditText) findViewById(R.id.edt_stock);
		edt_salesCount = (EditText) findViewById(R.id.edt_salesCount);
		edt_remark = (EditText) findViewById(R.id.edt_remark);
		
		// With a position but no model, the title keeps its layout text and all fields stay empty.
		if(-1 == competitorPos){
			client.setText("增加竞品");
		}else{
			if(competitorModel!=null){
				String title = competitorModel.getCompetitionName();
				// For a competition name "X", the title reads "X--编辑".
				client.setText(title+"--"+"编辑");
				setUIData();
			}
		}
	}

	
	private void setListener(){
		findViewById(R.id.btn_file).setOnClickListener(this);
		tv_productDate.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据 
	 */
	private void setUIData(){
		
		// Each view is filled only when its model value is non-empty; otherwise it keeps its
		// layout text.
		String competitionName = competitorModel.getCompetitionName();
		String amazingPrice = competitorModel.getAmazingPrice();
		String bargainPrice = competitorModel.getBargainPrice();
		String price = competitorModel.getPrice();
		String producedTime = competitorModel.getProducedTime();
		String trademarkName = competitorModel.getTrademarkName();
		String salesCount = competitorModel.getSalesCount();
		String spec = competitorModel.getSpec();
		String stock = competitorModel.getStock();
		if(!TextUtils.isEmpty(competitionName)){
			edt_competitorName.setText(competitionName);
		}
		
		if(!TextUtils.isEmpty(amazingPrice)){
			edt_amazingPrice.setText(amazingPrice);
		}
		
		if(!TextUtils.isEmpty(bargainPrice)){
			edt_bargainPrice.setText(bargainPrice);
		}
		
		if(!TextUtils.isEmpty(price)){
			edt_unitPrice.setText(price);
		}
		
		if(!TextUtils.isEmpty(producedTime)){
			tv_productDate.setText(producedTime);
		}
		
		if(!TextUtils.isEmpty(trademarkName)){
			edt_brandName.setText(trademarkName);
		}
		
		if(!TextUtils.isEmpty(salesCount)){
			edt_salesCount.setText(salesCount);
		}
		
		if(!TextUtils.isEmpty(spec)){
			edt_spec.setText(spec);
		}
		
		if(!TextUtils.isEmpty(stock)){
			edt_stock.setText(stock);
		}
		
	}

	//执行时机：时间发生改变的时候
	DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
		
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			//保存新设置的日期
			calendar.set(year, monthOfYear, dayOfMonth);
			// The date label follows each pick, so checkDataIsOk reads the last chosen date.
			String date = DateUtil.getStringDate(year, monthOfYear, dayOfMonth);
			tv_productDate.setText(date);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
			case R.id.tv_productDate:
				// The dialog is built from the shared calendar and reports the chosen date through
				// listener.
				DialogUtils.showAndSetDateDialog(NewCompetitorActivity.this, listener, calendar);
				break;
			case R.id.btn_file:
				if(checkDataIsOk()){
					Intent intent = new Intent();
					// The position goes back only when one came in, so the result for an added
					// item has no "competitorPos".
					if(-1!=competitorPos){
						intent.putExtra("competitorPos", competitorPos);
					}
					// Never null here, because checkDataIsOk creates the model when none was
					// passed in.
					intent.putExtra("competitorObj", competitorModel);
					setResult(RESULT_OK, intent);
					this.finish();
				}
				break;
		}
	}

	/**
	 * Checks the required fields in order (name, brand, spec, date, unit price) and toasts only
	 * the first one that is empty. Only when every check passes are all nine values copied into
	 * the model. The optional prices, stock and sales count may be stored as empty strings. A new
	 * model is created even when validation fails, so the next attempt reuses it.
	 */
	private boolean checkDataIsOk() {
		
		boolean isOk = false;
		
		if(competitorModel == null){
			competitorModel = new NewCompetitorModel();
			competitorModel.setScreentoneNo(screentoneNo);
			// The user id comes from preferences and defaults to "".
			competitorModel.setCreateUserId(SharedPrefereceHelper.getString("oa_userid",""));
		}
		
		/** 品牌名称 **/ 
		String brandName =  edt_brandName.getText().toString().toString();
		/** 竞品名称 **/
		String competitorName =  edt_competitorName.getText().toString().toString();
		/** 规格 **/
		String spec =  edt_spec.getText().toString().toString();
		/** 单价 **/
		String unitPrice =  edt_unitPrice.getText().toString().toString();
		/** 特价 **/
		String bargainPrice =  edt_bargainPrice.getText().toString().toString();
		/** 特别价 **/
		String amazingPrice =  edt_amazingPrice.getText().toString().toString();
		/** 库存 **/
		String stock =  edt_stock.getText().toString().toString();
		/** 销量 **/
		String salesCount =  edt_salesCount.getText().toString().toString();
		
		// Holds today's date, the stored date or the picked date, so it is empty only if a stored
		// or picked value is empty.
		String date = tv_productDate.getText().toString().toString();
		
		if(TextUtils.isEmpty(competitorName)){
			ToastUtils.showToast(this, "请填写竞品名称");
		}else if(TextUtils.isEmpty(brandName)){
			ToastUtils.showToast(this, "请填写竞品品牌名称");
		}else if(TextUtils.isEmpty(spec)){
			ToastUtils.showToast(this, "请填写规格");
		}
		else if(TextUtils.isEmpty(date)){
			ToastUtils.showToast(this, "请填写生产日期");
		}else if(TextUtils.isEmpty(unitPrice)){
			ToastUtils.showToast(this, "请填写单价");
		}else{
			competitorModel.setCompetitionName(competitorName);
			competitorModel.setTrademarkName(brandName);
			competitorModel.setSpec(spec);
			competitorModel.setProducedTime(date);
			competitorModel.setPrice(unitPrice);
			competitorModel.setBargainPrice(bargainPrice);
			competitorModel.setAmazingPrice(amazingPrice);
			competitorModel.setStock(stock);
			competitorModel.setSalesCount(salesCount);
			isOk = true;
		}
		return isOk;
	}
	
}
