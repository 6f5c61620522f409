/*
 * Shows a searchable pick list whose contents depend on the "selectType" extra: "1" company names,
 * "2" customer types, "3" entry barcodes (multi-select), "5" owning companies, "6" terminal types.
 * onCreate sets the title and calls one loader, and the loader sends a request through NBRequest1
 * to m_handler. parseResponse routes each reply by its URL, fills the shared list and hands it to
 * the adapter. Typing in the search box copies matches into searchlist, and issearch tells the
 * click handler which of the two lists the tapped position indexes. Types 1, 2, 5 and 6 return the
 * tapped row at once, while type 3 toggles rows and returns them through the finish button.
 */
package com.dorvonor.china.office;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.adapter.ClientItemAdapter;
import com.dorvonor.china.jstx.model.CreateCustomerModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.PinYinUtil;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 公司名 + 客户类型 + 进场条码 + 所属公司 + 终端类型 的选择列表
 */
public class CreateClientItem extends NBActivity1 implements View.OnClickListener{
	private Button btn_file;	 //完成
	private TextView tv_title;   //标题
	private EditText edt_search; //搜索框
	private ImageView img_clearText;	//清除搜索文本框图标
	private ClientItemAdapter itemAdapter;  //adapter
	/**
	 * Holds "1", "2", "3", "5" or "6" and decides the loader, the title, the click result and the
	 * field searched. Any other value loads nothing.
	 */
	private String selectType;  //区分选择类型
	private String skuNo; //得到商品编号
	private String ownSkuNo;
	/**
	 * Created only for type 3. Together with initPrice these are parallel lists, so index i in
	 * each describes the same selected barcode.
	 */
	private ArrayList<String> barcodename,barcodeid; //显示名称与id
	/**
	 * Barcode ids the caller already has. parseResponse leaves these out, so they are not offered
	 * again.
	 */
	private ArrayList<String> existBarCodeId;  //已存在的条码id
	private InputMethodManager imm;
    /**
     * True while the search box is empty, so positions index list; false when the adapter shows
     * searchlist. It must change together with the adapter's data.
     */
    private boolean issearch = true;  //是否显示完整列表
	private ArrayList<CreateCustomerModel> list = new ArrayList<CreateCustomerModel>();
	private ArrayList<CreateCustomerModel> searchlist= new ArrayList<CreateCustomerModel>();//搜索后的list
	/**
	 * Initial price of each selected barcode, kept parallel to barcodeid.
	 */
	private ArrayList<String> initPrice;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_client_item);
		
		// Kept so hideInput can close the keyboard after the search text is cleared.
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		selectType = getIntent().getStringExtra("selectType");
		skuNo = getIntent().getStringExtra("skuNo");
		ownSkuNo = getIntent().getStringExtra("ownSkuNo");
		getIntent().getStringExtra("pid");
		getIntent().getStringArrayListExtra("barcodename");
		existBarCodeId = getIntent().getStringArrayListExtra("barcodeid");
		// Must run before the branches below, because they use btn_file and tv_title.
		initView();
		if("1".equals(selectType)){
			btn_file.setVisibility(View.GONE);
			tv_title.setText("公司名");
			loadCompanyName();
		}else if("2".equals(selectType)){
			btn_file.setVisibility(View.GONE);
			tv_title.setText("客户类型");
			loadNature();
		}else if("3".equals(selectType)){
			// Only type 3 shows the finish button, since every other type returns on the first
			// tap.
			btn_file.setVisibility(View.VISIBLE);
			btn_file.setText("完成");
			tv_title.setText("进场条码");
			barcodename = new ArrayList<String>();
			barcodeid = new ArrayList<String>();
			initPrice = new ArrayList<String>();
			loadBarcode();
		}else if("5".equals(selectType)){
			btn_file.setVisibility(View.GONE);
			tv_title.setText("所属公司列表");
			loadDotSkuCompanyName();
		}else if("6".equals(selectType)){
			btn_file.setVisibility(View.GONE);
			tv_title.setText("终端类型");
			loadDotType();
		}
	}
	private void hideInput() {
        // Closes the keyboard only when the input method is active.
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(edt_search.getWindowToken(), 0);
        }
    }
	private void initView() {
		ListView lv_content = (ListView) findViewById(R.id.lv_content);
		tv_title = (TextView) findViewById(R.id.client);
		btn_file = (Button) findViewById(R.id.btn_file);
		edt_search = (EditText) findViewById(R.id.et_search_item);
		img_clearText = (ImageView) findViewById(R.id.ivClearText_item); // 清除搜索文本框图
		
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,long id) {
				CreateCustomerModel itemModel;
				// Picks the list the adapter is showing; otherwise pos would index the wrong list
				// after a search.
				if(issearch){
					itemModel = list.get(pos);
				}else{
					itemModel = searchlist.get(pos);
				}
				 if ("1".equals(selectType)) {
					Intent intent = new Intent();
					intent.putExtra("skuName", itemModel.getName());
					intent.putExtra("skuNo", itemModel.getId());
					// The caller tells replies apart by this result code and the extra keys.
					setResult(1, intent);
					finish();
				}else if("2".equals(selectType)){
					Intent intent = new Intent();
					intent.putExtra("typeName", itemModel.getTypeName());
					intent.putExtra("typeNo", itemModel.getTypeNo());
					setResult(2, intent);
					finish();
				}else if ("3".equals(selectType)) {
					CreateCustomerModel model;
				    if(issearch){
				 		model = list.get(pos);
				    }else{
				    	model =	searchlist.get(pos);
				    }
			        String name = model.getName();
			        // 名称后的"√"标记表示已选中，再次点击取消选中
			        if(name.contains("   √")){
			        	model.setName(name.split("   √")[0]);
			        	int idx = barcodeid.indexOf(model.getId());
			        	barcodename.remove(idx);
			        	barcodeid.remove(idx);
			        	initPrice.remove(idx);
			        }else{
			        	model.setName(name+"   √");
			        	barcodename.add(name);
			        	barcodeid.add(model.getId());
			        	initPrice.add(model.getInitialPrice());
			        }
					// The model was renamed in place inside the same list, so a notify is enough
					// to redraw the mark.
					itemAdapter.notifyDataSetChanged();
				}else if("5".equals(selectType)){
					Intent intent = new Intent();
					intent.putExtra("customer_name", itemModel.getName());
					intent.putExtra("ownSkuNo",itemModel.getTypeNo());
					intent.putExtra("customer_id",itemModel.getId());
					setResult(5, intent);
					finish();
				}else if("6".equals(selectType)){
					Intent intent = new Intent();
					intent.putExtra("dotTypeName", itemModel.getTypeName());
					intent.putExtra("dotType_no", itemModel.getTypeNo());
					setResult(5, intent);
					finish();
				}
			}
		});
        edt_search.addTextChangedListener(new TextWatcher(){  //EditText 监听器	

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {			
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {	        	  
			}
			@Override
			public void afterTextChanged(Editable s) {				
		            // Reads the whole text on every change and rebuilds searchlist from scratch.
		            String content = edt_search.getText().toString();
		            if(!Tool.isEmpty(content)){
		            	 issearch = false;
		                 searchlist.clear();
		                 img_clearText.setVisibility(View.VISIBLE);
		                 // Input containing a Chinese character is matched directly against the
		                 // text; other input is matched against the pinyin form.
		                 if(isHaveChina(content)){
		                     for (int i = 0; i < list.size(); i++) {
		                      CreateCustomerModel model = list.get(i);
		                     // Types 2 and 6 fill only typeName in parseResponse, so they search
		                     // that field instead of name.
		                     if(("2".equals(selectType))||("6".equals(selectType))){
		                    	 if (model.getTypeName().contains(content)) {
		                             searchlist.add(model);
		                         }
		                     }else{
		                    	 if (model.getName().contains(content)) {
		                             searchlist.add(model);
		                         }
		                     }
		                 }
		             }else{
		            	 for (int i = 0; i < list.size(); i++) {
		                     CreateCustomerModel model = list.get(i);
		                     if(("2".equals(selectType))||("6".equals(selectType))){
		                         // Both sides are uppercased, so typing "ab" or "AB" matches the
		                         // same rows.
		                         String l = PinYinUtil.getPingYin(model.getTypeName()).toUpperCase();
		                   	     String tempStr = content.toUpperCase(); //将传递过来的 字符串转换成 大写
		                         if (l.contains(tempStr)) {
		                         searchlist.add(model);
		                         } 		                     
		                     }else{		                    	 
		                    	 String l = PinYinUtil.getPingYin(model.getName()).toUpperCase();	      			    	
			     				 String tempStr = content.toUpperCase(); //将传递过来的 字符串转换成 大写
			                     if (l.contains(tempStr)) {
			                     searchlist.add(model);
			                     } 
		                     }
		            	 	} 
		             	}
		            	// Swapped only after issearch was set to false above, so taps resolve
		            	// against searchlist.
		            	itemAdapter.ChangedData(searchlist);
		               } else {
			                // Empty text restores the full list, hides the clear icon and closes
			                // the keyboard.
			                issearch = true;
			                img_clearText.setVisibility(View.GONE);
			                edt_search.clearFocus();
			                hideInput();
			                itemAdapter.ChangedData(list);
			                searchlist.clear();
			            }
			}
       }); 
		// Built after the listeners with the same list object that parseResponse later fills.
		itemAdapter = new ClientItemAdapter(this, list,selectType);
		lv_content.setAdapter(itemAdapter);
		btn_file.setOnClickListener(this);
        img_clearText.setOnClickListener(this);
	}
	/**
     * 判断字符串中是否包含中文
     * @param word
     * @return 包含中文字符时返回 true
     */
    public boolean isHaveChina(String word) {
        // Scans until the first character in the range U+4E00–U+9FA5. "ab中" returns true at the
        // third character, while "abc" and "" return false.
        boolean flag = false;
        for(int i=0;i<word.length();i++){
            char ch = word.charAt(i);
            boolean f = String.valueOf(ch).matches("[\u4E00-\u9FA5]");
            if(f){
                flag = true;
                break;
            }
        }
        return flag;
    }
	/** 加载公司名 */
	private void loadCompanyName() {
		// Dismissed in parseResponse or in netErrorOperation.
		showProgressDialog("加载中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		// Sends an empty userId.
		data.put("userId", "");
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/VisitManage/selectSKU.htk", data, "GET", "JSON");
	}
	/** 加载条码信息 */
	private void loadBarcode() {
		showProgressDialog("加载中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		// The bloc number comes from shared preferences, with an empty default.
		data.put("blocno",SharedPrefereceHelper.getString("blocNo", ""));
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/VisitManage/selectBarcode.htk", data, "POST", "JSON");
	}
	
	
	/** 加载客户类型接口 */
	private void loadNature() {
		showProgressDialog("加载中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		// Sends the skuNo passed in by the caller.
		data.put("skuno", skuNo);
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/VisitManage/selectTypeBySkuNo.htk", data, "POST", "JSON");
	}
   /* 获取过滤圈终端类型 */
	private void loadDotType() {
		showProgressDialog("加载中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		NBRequest1 request = new NBRequest1();
		// With ownSkuNo the request is a filtered POST; without it the same URL is fetched by GET
		// with no parameters.
		if(!TextUtils.isEmpty(ownSkuNo)){
			data.put("skuNo", ownSkuNo);
			request.sendRequest(m_handler, "/app/VisitManage/selectScreentoneType.htk", data, "POST", "JSON");
		}else{
			request.sendRequest(m_handler, "/app/VisitManage/selectScreentoneType.htk", data, "GET", "JSON");
		}
	}
	/**
	 * 获取网点所属公司集合
	 * */
	private void loadDotSkuCompanyName() {
		showProgressDialog("加载中...", true);
		HashMap<String, String> data = new HashMap<String, String>();
		// Sends the user id stored in shared preferences, with an empty default.
		data.put("userId",SharedPrefereceHelper.getString("oa_userid",""));
		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/VisitManage/selectCustomer.htk", data, "POST",  "JSON");
	}
	
	/**
	 * ON CLICK
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.ivClearText_item:
			// Setting empty text fires afterTextChanged, which restores the full list.
			edt_search.setText("");
			break;
		case R.id.btn_file:
			Intent intent = new Intent();
			// Returns the three parallel lists with result code 1.
			intent.putStringArrayListExtra("barcodename", barcodename);
			intent.putStringArrayListExtra("barcodeid", barcodeid);
			intent.putStringArrayListExtra("initPrice", initPrice);
			setResult(1, intent);
			finish();
			break;
		default:
			break;
		}
	}
	

	@Override
	public void parseResponse(NBRequest1 request) {
		try {
			// Runs first, so the dialog closes even if parsing throws.
			dismissProgressDialog();
			JSONObject json = request.getJSONObject();
			if (json != null) {
				
				// A false "success" falls through to the toast branch below.
				if (json.optBoolean("success")) {
					String url = request.getUrl();
					// Every loader shares m_handler, so the reply is routed by the URL it was sent
					// to.
					if (url.equals("/app/VisitManage/selectBarcode.htk")) {
						JSONArray jarray = json.optJSONArray("msg");
						if (jarray != null) {
							int lens = jarray.length();
							for (int i = 0; i < lens; i++) {
								JSONObject item = jarray.optJSONObject(i);
								Gson gson = new Gson();
								CreateCustomerModel model = gson.fromJson(item.toString(), CreateCustomerModel.class);
								
								String id = model.getId();
								// With no existing ids every barcode is added; otherwise only ids
								// not already held by the caller are added.
								if(existBarCodeId==null||existBarCodeId.size()==0){
									list.add(model);
								}else{
									if(!existBarCodeId.contains(id)){
										list.add(model);
									}
								}
							}
							itemAdapter.ChangedData(list);
						}
					}else if(url.equals("/app/VisitManage/selectSKU.htk")){
						JSONArray jarray = json.optJSONArray("msg");
						if(jarray != null){
							int lens = jarray.length();
							for (int i = 0; i < lens; i++) {
								JSONObject item = jarray.optJSONObject(i);
								CreateCustomerModel model = new CreateCustomerModel();
								model.setName(item.optString("skuName"));
								model.setId(item.optString("skuNo"));
								list.add(model);
							}
							itemAdapter.ChangedData(list);
						}
					}else if(url.equals("/app/VisitManage/selectTypeBySkuNo.htk")){
					JSONArray jarray = json.optJSONArray("msg");	
					
						if(jarray != null){
							int lens = jarray.length();
							//有的公司并没有客户类型
							if(lens==0){
								Toast.makeText(this, "该公司无客户类型,请联系管理员！！", Toast.LENGTH_SHORT).show();
							}else{
								for (int i = 0; i < lens; i++) {
									JSONObject item = jarray.optJSONObject(i);
									CreateCustomerModel model = new CreateCustomerModel();
									model.setTypeName(item.optString("typeName"));
									model.setTypeNo(item.optString("typeNo"));
									list.add(model);
								}
								itemAdapter.ChangedData(list);
							}
						}
				   } else if (url.equals("/app/VisitManage/selectCustomer.htk")) {
						JSONArray array = json.optJSONArray("msg");
						if (array != null) {
							// These two branches clear the list before filling it, so a repeated
							// reply does not duplicate rows; the other branches append.
							list.clear();
							int len = array.length();
							for (int i = 0; i < len; i++) {
								JSONObject jsonObject = array.getJSONObject(i);
								CreateCustomerModel dotCustomerModel = new CreateCustomerModel();
								dotCustomerModel.setId(jsonObject.optString("customer_id"));
								dotCustomerModel.setName(jsonObject.optString("customer_name"));
								dotCustomerModel.setTypeNo(jsonObject.optString("sku_no"));
								list.add(dotCustomerModel);
							}
							itemAdapter.ChangedData(list);
						}
					
				} else if (url.equals("/app/VisitManage/selectScreentoneType.htk")) {
							JSONArray array = json.optJSONArray("msg");
							if (array != null) {
								list.clear();
								int len = array.length();
								for (int i = 0; i < len; i++) {
									JSONObject jsonObject = array.getJSONObject(i);
									CreateCustomerModel createCustomerModel = new CreateCustomerModel();
									// Stores sku_no as the id and type_no with name as the type
									// fields read by the type 6 click and search.
									createCustomerModel.setId(jsonObject.optString("sku_no"));
									createCustomerModel.setTypeNo(jsonObject.optString("type_no"));
									createCustomerModel.setTypeName(jsonObject.optString("name"));
									list.add(createCustomerModel);
								}
							itemAdapter.ChangedData(list);
							}
					}
			 }else{
				 // Shows the server's message if there is one, otherwise a generic data error.
				 String msg = json.optString("msg");
					if (!TextUtils.isEmpty(msg)) {
						Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(this, "服务器返回数据错误！！", Toast.LENGTH_SHORT).show();
					}
			 }
		   }
		} catch (Exception e) {

		}
	}
	@Override
	protected void netErrorOperation() {

		// Also closes the loading dialog, since no response will arrive to dismiss it.
		super.netErrorOperation();
		dismissProgressDialog();
	}
}
