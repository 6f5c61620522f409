/*
 * Loads the production-date entries for one visit, grouped by product, and lets the user edit each
 * entry's date, piece count and photos before uploading them with any new photo files. The entries
 * come from the server in parseResponse or from the saved bundle in onCreate. The public methods
 * change productDateList using a product index and a date index, and updateItem redraws the one
 * affected row. Removals of stored records build up as comma-separated id strings in deleteImageId
 * and deleteGeneratedId, which are saved across recreation. checkDataIsOk must run before
 * uploadProductDateData, because it rebuilds upLoadList, fileList and deleteInfoId, which the
 * upload thread reads.
 */
package com.dorvonor.china.jstx.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.bean.UploadParameterBean;
import com.dorvonor.china.chatnet.FileUploadUtil;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ProductDateAdapter;
import com.dorvonor.china.jstx.model.DateItemModel;
import com.dorvonor.china.jstx.model.ProductDateModel;
import com.dorvonor.china.jstx.model.VisitUploadCommonModel;
import com.dorvonor.china.jstx.model.VisitUploadProductDateModel;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.CommonUtil;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.jstx.tools.Tool;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDateActivity extends NBActivity1 implements View.OnClickListener {

	/**
	 * Request code for the capture intent; onActivityResult handles only this code.
	 */
	private static final int GET_PHOTO_FROM_CAMERA = 99;

	private ListView lv_dateOfProduct;
	private ProductDateAdapter productDateAdapter;

	/**
	 * 所有产品信息
	 */
	private ArrayList<ProductDateModel> productDateList = new ArrayList<ProductDateModel>();
	/**
	 * 用来上传的对象
	 */
	private ArrayList<VisitUploadCommonModel> upLoadList = new ArrayList<VisitUploadCommonModel>();

	/**
	 * 上传的图片对象
	 */
	private ArrayList<UploadParameterBean> fileList = new ArrayList<UploadParameterBean>();

	private static final int REQUEST_BARCODE = 1;

	/**
	 * Product index of the entry that gets the next camera photo; set in getPhotoFromCamera, read
	 * in onActivityResult and kept in the saved bundle, because the activity can be recreated
	 * while the camera is open.
	 */
	private int barcodePos;
	/**
	 * Date-entry index within that product, paired with barcodePos.
	 */
	private int productDatePos;

	private ArrayList<String> barcodename = new ArrayList<String>();
	private ArrayList<String> barcodeid = new ArrayList<String>();

	/**
	 * Sent as requestType on both load and upload; it is 5 when the intent carries no "type"
	 * extra.
	 */
	private int type;
	/**
	 * A value of 1 sends clientOrDotId as customerId when loading; any other value sends it as
	 * screentoneNo. The value is also uploaded as a string.
	 */
	private int dataType;
	private String clientOrDotId;

	private RelativeLayout empty_view;

	private String visit_no;
	/**
	 * When non-empty, the screen shows another user's visit: a different load URL, a read-only
	 * adapter and a hidden finish button.
	 */
	private String visitUserId;

	/**
	 * The camera writes the full-size photo here; that file is deleted once the processed copy has
	 * been made.
	 */
	private String saveDir = Environment.getExternalStorageDirectory() + File.separator + "rndchina" + File.separator + "visitPicture" + File.separator;
	/**
	 * Processed photo copies are kept here, and these paths are the ones stored in the model and
	 * uploaded.
	 */
	private String compressAddress = CommonUtil.getSDPath() + File.separator + "VisitCompressPicture" + File.separator + "productDate" + File.separator;

	private String stringDate;
	private String existIds;
	/**
	 * 记录请求拍照后默认生成的图片路径，在回调方法中会把对应的图片压缩到指定的地方
	 */
	private String defaultPath;
	private SimpleDateFormat sdf;
	/**
	 * Finish button; checkDataIsOk disables it for one second after each tap.
	 */
	private Button btn_file;

	/** 保存删除图片的id集合 **/
	private String deleteImageId = "";

	/** 判断activity是否因为内存不足而被回收 **/
	private boolean isReCreate = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_date);
		// The intent extras are read before the branch below, so loadInitData and the upload have
		// them in both the fresh and the restored case.
		type = getIntent().getIntExtra("type", 5);
		clientOrDotId = getIntent().getStringExtra("clientOrDotId");
		visit_no = getIntent().getStringExtra("visit_no");
		visitUserId = getIntent().getStringExtra("visitUserId");
		dataType = getIntent().getIntExtra("dataType", 1);

		// A non-null bundle means the activity is being recreated, so the model is rebuilt from
		// the bundle and the server is not asked again.
		if (savedInstanceState != null) {
			// 代表该activity因为内存问题而被销毁，恢复保存的数据
			isReCreate = true;
			// This is the Gson JSON of productDateList written in onSaveInstanceState. The keys
			// read below must match the names Gson writes for the model fields, because optString
			// yields an empty value for a missing key.
			String data = savedInstanceState.getString("data");
			barcodePos = savedInstanceState.getInt("barcodePos");
			productDatePos = savedInstanceState.getInt("productDatePos");
			deleteImageId = savedInstanceState.getString("deleteImageId");
			// The fallback keeps deleteGeneratedId non-null when the key is absent.
			deleteGeneratedId = savedInstanceState.getString("deleteGeneratedId", "");
			defaultPath=savedInstanceState.getString("defaultPath");
			try {
				JSONArray jsonArray = new JSONArray(data);
				if (jsonArray != null) {
					productDateList.clear();
					int length = jsonArray.length();
					for (int i = 0; i < length; i++) {
						ProductDateModel productDateModel = new ProductDateModel();
						JSONObject jsonObject = jsonArray.optJSONObject(i);
						productDateModel.setProductId(jsonObject.optString("productId"));
						productDateModel.setProductName(jsonObject.optString("productName"));
						productDateModel.setInfoId(jsonObject.optString("infoId"));

						JSONArray productDateArray = jsonObject.optJSONArray("manufacture_date");
						ArrayList<DateItemModel> itemDateModels = new ArrayList<DateItemModel>();
						if (productDateArray != null) {
							int length1 = productDateArray.length();
							for (int j = 0; j < length1; j++) {
								DateItemModel itemDateModel = new DateItemModel();
								JSONObject object = productDateArray.optJSONObject(j);
								itemDateModel.setManufactureDate(object.optString("manufactureDate"));
								itemDateModel.setInfoNum(object.optString("infoNum"));
								itemDateModel.setManufacture_db_id(object.optString("manufacture_db_id"));

								// Each entry is either a local file path or a server download
								// address; both are kept as plain strings, and checkDataIsOk tells
								// them apart by "http".
								JSONArray photoArray = object.optJSONArray("photoList");
								ArrayList<String> photoList = new ArrayList<String>();
								if (photoArray != null) {
									int length2 = photoArray.length();
									for (int k = 0; k < length2; k++) {
										String imagePath = photoArray.optString(k);
										photoList.add(imagePath);
									}
								}
								itemDateModel.setPhotoList(photoList);

								itemDateModels.add(itemDateModel);
							}
						}
						productDateModel.setManufacture_date(itemDateModels);
						productDateList.add(productDateModel);
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// The response is handled in parseResponse, which fills productDateList.
			loadInitData();
		}

		// The compression folder must exist before onActivityResult writes a processed photo into
		// it.
		File file = new File(compressAddress);
		if (!file.exists() || !file.isDirectory()) {
			file.mkdirs();
		}
		sdf = new SimpleDateFormat("yyyy_MM_dd");
		// Runs after the list has been restored or the request sent, so the adapter is built on
		// productDateList in both cases.
		initView();
	}

	/**
	 * 加载初始化数据
	 */
	private void loadInitData() {
		// The dialog is dismissed in parseResponse or netErrorOperation.
		showProgressDialog("正在加载中。。。", true);
		HashMap<String, String> dataMap = new HashMap<String, String>();
		dataMap.put("requestType", type + "");
		String url = "";
		if (1 == dataType) {
			dataMap.put("customerId", clientOrDotId);
		} else {
			dataMap.put("screentoneNo", clientOrDotId);
		}
		dataMap.put("visitNo", visit_no);
		// Without visitUserId, the current user's id from preferences goes to getProductInfo; with
		// it, the visited user's id goes to getSignProductInfo. parseResponse accepts only these
		// two URLs.
		if (TextUtils.isEmpty(visitUserId)) {
			dataMap.put("userId", SharedPrefereceHelper.getString("oa_userid", ""));
			url = "/app/BaseVisitInfo/getProductInfo.htk";
		} else {
			dataMap.put("userId", visitUserId);
			url = "/app/BaseVisitInfo/getSignProductInfo.htk";
		}
		NBRequest1 request1 = new NBRequest1();
		// The call is asynchronous; the result arrives later in parseResponse through m_handler.
		request1.sendRequest(m_handler, url, dataMap, "POST", "JSON");
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		empty_view = (RelativeLayout) findViewById(R.id.rel_empty);
		Button btn_error = (Button) findViewById(R.id.btn_error);
		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		TextView client = (TextView) findViewById(R.id.client);
		client.setText("生产日期");
		lv_dateOfProduct = (ListView) findViewById(R.id.lv_dateOfProduct);
		// The adapter is given the same list instance that the public edit methods change.
		productDateAdapter = new ProductDateAdapter(this, productDateList);
		lv_dateOfProduct.setAdapter(productDateAdapter);
		
		// 查看他人的拜访数据时不可编辑且不需要显示完成按钮
				if (!TextUtils.isEmpty(visitUserId)) {
					productDateAdapter.setCanEdittor(false);
					btn_file.setVisibility(View.GONE);
				}
		btn_file.setOnClickListener(this);
		btn_error.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case GET_PHOTO_FROM_CAMERA:
			if (resultCode == RESULT_OK) {
				// The processed copy gets a new name from Tool.createPhotoName inside
				// compressAddress.
				String compressFileAddress=compressAddress+File.separator+Tool.createPhotoName();
				// Once dealImage1 has run, the camera original at defaultPath is deleted, so only
				// the copy remains on disk.
				CommonUtil.dealImage1(defaultPath,compressFileAddress,1000, 1000);
				new File(defaultPath).delete();

				// The indices come from getPhotoFromCamera, or from the bundle if the activity was
				// recreated meanwhile.
				ProductDateModel productDateModel = productDateList.get(barcodePos);
				if (productDateModel == null) {
					productDateModel = new ProductDateModel();
				}

				ArrayList<DateItemModel> dateList = productDateModel.getManufacture_date();
				if (dateList == null) {
					dateList = new ArrayList<DateItemModel>();
				}

				DateItemModel dateItemModle = dateList.get(productDatePos);

				ArrayList<String> productDatePhotoList = dateItemModle.getPhotoList();
				if (productDatePhotoList == null) {
					productDatePhotoList = new ArrayList<String>();
				}

				// The path is local (no "http"), so checkDataIsOk will send this file in fileList.
				productDatePhotoList.add(compressFileAddress);
				dateItemModle.setPhotoList(productDatePhotoList);

				// After a recreate the whole list is handed to the adapter again; otherwise only
				// the affected row is redrawn.
				if (isReCreate) {
					productDateAdapter.ChangeList(productDateList);
				} else {
					updateItem(barcodePos);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 设置库存数量
	 * 
	 * @param content
	 *            填写的件数
	 * @param mPos
	 *            产品在集合里的位置
	 * @param mDateOrder
	 *            生产日期在该产品里的位置
	 */
	public void setStockNum(String content, int mPos, int mDateOrder) {

		// Only the date index is bounds-checked; an out-of-range date index is ignored. Only the
		// model changes here, and no row is redrawn.
		ProductDateModel productDateModel = productDateList.get(mPos);
		ArrayList<DateItemModel> dateList = productDateModel.getManufacture_date();
		if (dateList == null || dateList.size() <= mDateOrder) {
			return;
		} else {
			DateItemModel dateItemModle = dateList.get(mDateOrder);
			if (dateItemModle != null) {
				dateItemModle.setInfoNum(content);
			}
		}
	}

	/**
	 * 打开相机
	 */
	public void getPhotoFromCamera(int pos, int productDatePhotoOrder) {
		// The indices are stored before launching, because onActivityResult receives only the
		// request code and has to find the target entry from these fields.
		barcodePos = pos;
		productDatePos = productDatePhotoOrder;
		// The camera is launched only when external storage is mounted, since the output file
		// lives there.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				// 创建存放照片的文件夹
				File dir = new File(saveDir);
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// 给取得的图片命名，防止覆盖。
				defaultPath = saveDir + Tool.createPhotoName();
				File file = new File(defaultPath);
				Uri imageUri = Uri.fromFile(file);
				// 设置摄像头拍摄的照片的保存的路径
				intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				startActivityForResult(intent, GET_PHOTO_FROM_CAMERA);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
			}
		} else {
			Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 更新信息
	 * 
	 * @param stringDate
	 */
	public void upDateProductDate(String stringDate, int pos, int productDateOrder) {
		// There is no bounds or null check here, so callers must pass existing product and date
		// indices. Only the model is updated.
		ProductDateModel productDateModel = productDateList.get(pos);

		ArrayList<DateItemModel> dateList = productDateModel.getManufacture_date();

		DateItemModel dateItemModle = dateList.get(productDateOrder);
		dateItemModle.setManufactureDate(stringDate);
	}

	/**
	 * 动态添加布局
	 */
	public void addProductDateLayout(int pos) {

		// Appends an empty date entry to the product; setManufacture_date is needed for the case
		// where a new list was created because the old one was null.
		ProductDateModel productDateModel = productDateList.get(pos);
		ArrayList<DateItemModel> dateList = productDateModel.getManufacture_date();
		if (dateList == null) {
			dateList = new ArrayList<DateItemModel>();
		}
		DateItemModel dateItemModle = new DateItemModel();
		dateList.add(dateItemModle);
		productDateModel.setManufacture_date(dateList);
		updateItem(pos); // 更新ListView中指定的item
	}

	/**
	 * 用修改数据后的itemPos来更新ListView中指定的item
	 * 
	 * @param handlerPos
	 */
	private void updateItem(int handlerPos) {
		// Only rows on screen have child views. For example, with the first visible position 3 and
		// handlerPos 5, the row view is child 2.
		int firstVisiblePosition = lv_dateOfProduct.getFirstVisiblePosition();
		int lastVisiblePosition = lv_dateOfProduct.getLastVisiblePosition();
		if (handlerPos >= firstVisiblePosition && handlerPos <= lastVisiblePosition) {
			View view = lv_dateOfProduct.getChildAt(handlerPos - firstVisiblePosition);
			// The existing row view is passed as convertView so the adapter can bind the changed
			// data into it. Rows off screen are skipped and get bound when scrolled into view.
			productDateAdapter.getView(handlerPos, view, lv_dateOfProduct);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_file:
			// The upload starts only if validation passes; validation also builds the lists the
			// upload sends.
			if (checkDataIsOk()) {
				uploadProductDateData();
			}
			break;
		case R.id.btn_error:
			// The retry button on the empty view reloads from the server.
			loadInitData();
			break;
		default:
			break;
		}
	}

	/** 需要删除的生产日期数据id **/
	private String deleteGeneratedId = "";
	/**服务器返回的所有产品的有可能已经被删除的数据id**/
	private String deleteInfoId = "";

	/**
	 * 校验数据的完整性
	 * 
	 * @return 数据是否可以上传
	 */
	private boolean checkDataIsOk() {
		
		// 点击后 BTN禁用    防止连续点击完成      导致重复数据上传
		btn_file.setEnabled(false);
		// The button is re-enabled after 1000 ms.
		btn_file.postDelayed(new Runnable() {
			@Override
			public void run() {
				btn_file.setEnabled(true);
			}
		}, 1000);
		
		// Both lists are rebuilt from scratch on each tap, so repeated attempts do not add
		// duplicates.
		fileList.clear();
		upLoadList.clear();
		
		StringBuilder infoBuilder=new StringBuilder();
		
		// Collects the stored ids of entries the user has cleared, which are later merged into
		// deleteGeneratedId.
		ArrayList<String> dateItemIdList = new ArrayList<String>();
		for (int i = 0; i < productDateList.size(); i++) {
			VisitUploadCommonModel visitUploadCommonModel = new VisitUploadCommonModel();

			ProductDateModel productDateModel = productDateList.get(i);
			String productName = productDateModel.getProductName();
			String infoId = productDateModel.getInfoId();
			ArrayList<DateItemModel> dateList = productDateModel.getManufacture_date();

			ArrayList<VisitUploadProductDateModel> itemUploadList = new ArrayList<VisitUploadProductDateModel>();
			if (dateList != null) {
				int size = dateList.size();
				for (int j = 0; j < size; j++) {
					VisitUploadProductDateModel visitUploadProductDateModel = new VisitUploadProductDateModel();
					DateItemModel dateItemModel = dateList.get(j);
					String date = dateItemModel.getManufactureDate();
					String infoNum = dateItemModel.getInfoNum();

					ArrayList<String> photoList = dateItemModel.getPhotoList();
					// An entry with photos must have both a date and a count; the first gap found
					// stops validation with a toast naming the product.
					if (photoList != null && photoList.size() != 0) {
						if (TextUtils.isEmpty(date)) {
							ToastUtils.showToast(ProductDateActivity.this, "请填写" + productName + "的生产日期");
							return false;
						} else if (TextUtils.isEmpty(infoNum)) {
							ToastUtils.showToast(ProductDateActivity.this, "请填写" + productName + "的件数");
							return false;
						} else {
							StringBuilder builder = new StringBuilder();
							for (int k = 0; k < photoList.size(); k++) {
								String url = photoList.get(k);
								// Addresses containing "http" are already on the server and are
								// not uploaded again; only local files go into fileList.
								if (!url.contains("http")) {
									UploadParameterBean bean = new UploadParameterBean();

									// The image name is the file name without its extension, e.g.
									// "/x/abc.jpg" gives "abc", and it also becomes the upload
									// file name.
									String imageName = url.substring(url.lastIndexOf("/") + 1);
									String[] split1 = imageName.split("\\.");
									builder.append(split1[0]);
									bean.setFileName(split1[0]);
									// 最后一个不添加逗号 ，
									if (k != photoList.size() - 1) {
										builder.append(",");
									}
									bean.setFilePath(url);
									bean.setFileType("image");
									fileList.add(bean);
								}
							}
							visitUploadProductDateModel.setManufactureDate(date);
							visitUploadProductDateModel.setInfoNum(infoNum);
							visitUploadProductDateModel.setImageName(builder.toString());
						}
					} else {
						// An entry with no photos, no date and no count counts as removed. It is
						// left out of the upload, and its stored id, if it has one, is queued for
						// deletion.
						if (TextUtils.isEmpty(date) && TextUtils.isEmpty(infoNum)) {
							// 判断是否是原来的数据 ； 删除数据的id值
							String itemId = dateItemModel.getManufacture_db_id();
							if (!TextUtils.isEmpty(itemId)) {
								dateItemIdList.add(itemId);
							}
							continue;
						} else {
							// A partly filled entry without photos still needs both the date and
							// the count.
							if (TextUtils.isEmpty(date)) {
								ToastUtils.showToast(ProductDateActivity.this, "请填写" + productName + "的生产日期");
								return false;
							} else if (TextUtils.isEmpty(infoNum)) {
								ToastUtils.showToast(ProductDateActivity.this, "请填写" + productName + "的件数");
								return false;
							}
							visitUploadProductDateModel.setManufactureDate(date);
							visitUploadProductDateModel.setInfoNum(infoNum);
							visitUploadProductDateModel.setImageName("");
						}
					}
					// Each uploaded entry carries the stored record id it was loaded with.
					visitUploadProductDateModel.setManufacture_db_id(dateItemModel.getManufacture_db_id());
					itemUploadList.add(visitUploadProductDateModel);
				}
			}

			// 当选项为空时，需要服务器端知道哪一条产品数据被删除了
			if (itemUploadList.size() == 0) {
				if (!TextUtils.isEmpty(infoId)) {
					if (!TextUtils.isEmpty(infoBuilder.toString())) {
						infoBuilder.append(",") ;
					} 
					infoBuilder.append(infoId) ;
				}
				
			} else {
				// Otherwise one record is built per product, holding all of its entries. The
				// userId always comes from preferences, not from visitUserId.
				visitUploadCommonModel.setProductId(productDateModel.getProductId());
				visitUploadCommonModel.setVisitNo(visit_no);
				visitUploadCommonModel.setUserId(SharedPrefereceHelper.getString("oa_userid", ""));
				visitUploadCommonModel.setDataType(dataType + "");
				visitUploadCommonModel.setId(clientOrDotId);
				visitUploadCommonModel.setInfoId(productDateModel.getInfoId());
				visitUploadCommonModel.setRequestType(type + "");
				visitUploadCommonModel.setManufacture_date(itemUploadList);
				upLoadList.add(visitUploadCommonModel);
			}

		}
		// 将删除的数据对应的数据id保存起来
		if (dateItemIdList.size() != 0) {
			StringBuilder dateIdBuilder = new StringBuilder();
			int size = dateItemIdList.size();
			for (int k = 0; k < size; k++) {
				String itemId = dateItemIdList.get(k);
				if (!TextUtils.isEmpty(deleteGeneratedId)) {
					if (!("," + deleteGeneratedId + ",").contains("," + itemId + ",")) {
						if (!TextUtils.isEmpty(dateIdBuilder.toString())) {
							dateIdBuilder.append(",");
						}
						dateIdBuilder.append(itemId);
					}
				} else {
					if (!TextUtils.isEmpty(dateIdBuilder.toString())) {
						dateIdBuilder.append(",");
					}
					dateIdBuilder.append(itemId);
				}

			}
			if (!TextUtils.isEmpty(dateIdBuilder.toString())) {
				if (!TextUtils.isEmpty(deleteGeneratedId)) {
					dateIdBuilder.append(",").append(deleteGeneratedId);
				}
				deleteGeneratedId = dateIdBuilder.toString();
			}
		}
		
		// Unlike deleteGeneratedId, this value is recomputed on every call rather than added to.
		deleteInfoId=infoBuilder.toString();
		// The upload is refused only when there is nothing to upload and nothing to delete.
		if (upLoadList.size() == 0&&TextUtils.isEmpty(deleteInfoId)&&TextUtils.isEmpty(deleteGeneratedId)) {
			ToastUtils.toast(this, "暂无可上传数据，请补全信息在上传");
			return false;
		}
		return true;
	}

	/**
	 * 上传填写的数据
	 */
	private void uploadProductDateData() {
		showProgressDialog("正在上传中...", true);
		// FileUploadUtil.uploadFileGetInfo returns the response string synchronously, so it runs
		// off the UI thread, and UI work is posted back with runOnUiThread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				Gson gson = new Gson();

				// upLoadList, fileList and the delete strings are read as checkDataIsOk left them.
				String dataJson = gson.toJson(upLoadList);
				HashMap<String, String> dataMap = new HashMap<String, String>();
				dataMap.put("data", dataJson);
				dataMap.put("deleteImageId", deleteImageId);
				dataMap.put("deleteGeneratedId", deleteGeneratedId);
				dataMap.put("deleteInfoId", deleteInfoId);

				String result = FileUploadUtil.uploadFileGetInfo(NetConstants.UPLOAD_VISIT_CONTENT_PRODUCTDATE, dataMap, fileList, m_handler);
				// An empty result is treated as a network failure.
				if (!TextUtils.isEmpty(result)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
						}
					});
					JSONObject object = null;
					try {
						object = new JSONObject(result);
					} catch (JSONException e) {
						e.printStackTrace();
						showToastOnMainThread("数据解析出错,请联系管理员");
						return;
					}

					if (object == null) {
						showToastOnMainThread("数据解析出错,请联系管理员");
					} else {
						// Only the "success" flag decides the outcome; on failure the server's
						// "msg" is shown if present.
						boolean isSuccess = object.optBoolean("success");
						if (isSuccess) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									dismissProgressDialog();
								}
							});
							showToastOnMainThread("上传成功");
							Intent intent = new Intent();
							// The caller gets the number of products uploaded under "Num", with
							// result code 1.
							intent.putExtra("Num", upLoadList.size());
							setResult(1, intent);
							finish();
							finish();
						} else {
							if (!Tool.isEmpty(object.optString("msg"))) {
								showToastOnMainThread(object.optString("msg"));
							} else {
								showToastOnMainThread("上传失败！！");
							}
						}
					}
				} else {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dismissProgressDialog();
						}
					});
					showToastOnMainThread("网络出现异常,请检查网络");
				}
			}
		}).start();
	}

	/**
	 * Posts the toast to the UI thread so the upload thread can call it.
	 */
	private void showToastOnMainThread(final String title) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(ProductDateActivity.this, title, Toast.LENGTH_SHORT).show();
			}
		});

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Only the model, the photo target indices, defaultPath and the two accumulated delete
		// strings are saved. upLoadList, fileList and deleteInfoId are rebuilt by checkDataIsOk on
		// the next tap.
		Gson gson = new Gson();
		String stringData = gson.toJson(productDateList);
		outState.putString("data", stringData);
		outState.putInt("barcodePos", barcodePos);
		outState.putInt("productDatePos", productDatePos);
		outState.putString("deleteImageId", deleteImageId);
		outState.putString("deleteGeneratedId", deleteGeneratedId);
		outState.putString("defaultPath", defaultPath);
		super.onSaveInstanceState(outState);
	}

	/**
	 * 删除图片
	 * 
	 * @param position
	 *            产品在集合里的位置
	 * @param finalI
	 *            生产日期在该产品里的位置
	 * @param pos
	 *            要删除的图片在集合里的位置
	 */
	public void deletePhoto(final int position, final int finalI, final int pos) {
		// Declared final so the dialog listener can use it; it is used only to join the new id
		// onto deleteImageId.
		final StringBuilder imagePathBuilder = new StringBuilder();
		AlertDialog.Builder builder = new AlertDialog.Builder(ProductDateActivity.this);
		builder.setMessage("是否删除");
		builder.setCancelable(false);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				ProductDateModel productDateModel = productDateList.get(position);
				ArrayList<DateItemModel> dateList = productDateModel.getManufacture_date();

				// Both the date index and the photo index are checked, so stale indices do
				// nothing.
				if (dateList != null && dateList.size() > finalI) {
					DateItemModel dateItemModel = dateList.get(finalI);
					ArrayList<String> photoList = dateItemModel.getPhotoList();
					if (photoList != null && photoList.size() > pos) {
						String imagePath = photoList.get(pos);
						// For a server photo, the id is the text after the last "=", e.g.
						// "...?id=55" gives "55", and it is appended to deleteImageId. A local
						// photo is only removed from the list, and its file stays on disk.
						if (imagePath.contains("http")) {
							int index = imagePath.lastIndexOf("=");
							String imageId = imagePath.substring(index + 1);
							if (!TextUtils.isEmpty(deleteImageId)) {
								imagePathBuilder.append(deleteImageId).append(",");
							}
							imagePathBuilder.append(imageId);

							deleteImageId = imagePathBuilder.toString();
						}
						photoList.remove(pos);
						dateItemModel.setPhotoList(photoList);
						updateItem(position); // 更新ListView中指定的item
					}
				}
			}
		});
		builder.setNegativeButton("取消", null);
		builder.create().show();

	}

	@Override
	public void parseResponse(NBRequest1 request) {
		// The dialog is dismissed first, whatever the outcome.
		dismissProgressDialog();
		String url = request.getUrl();
		JSONObject object = request.getJSONObject();
		if (object != null) {
			boolean success = object.optBoolean("success");
			// A response that is not a success, or that is for another URL, leaves the list as it
			// was.
			if (success&&(url.equals("/app/BaseVisitInfo/getProductInfo.htk")||url.equals("/app/BaseVisitInfo/getSignProductInfo.htk"))) {
				JSONArray array = object.optJSONArray("msg");
				// The list is cleared before refilling, so a reload through btn_error replaces the
				// old entries.
				productDateList.clear();
				if (array != null) {
					int length = array.length();
					// An empty result clears the shown list, and the message depends on whether
					// another user's visit is being viewed.
					if (length == 0) {
						productDateAdapter.ChangeList(productDateList);
						if (!TextUtils.isEmpty(visitUserId)) {
							ToastUtils.showToast(this, "该拜访无填写相关进场条码！!");
							return;
						}
						ToastUtils.showToast(this, "该客户无进场条码，请添加！！");
						return;
					}

					for (int i = 0; i < length; i++) {
						JSONObject productOBJ = array.optJSONObject(i);
						ProductDateModel model = new ProductDateModel();
						model.setProductId(productOBJ.optString("product_no"));
						model.setProductName(productOBJ.optString("product_name"));
						model.setInfoId(productOBJ.optString("infoId"));
						JSONArray array1 = productOBJ.optJSONArray("manufacture_date");
						ArrayList<DateItemModel> itemModels = new ArrayList<DateItemModel>();
						// A product with no stored dates gets one blank entry, so its row still
						// offers an input.
						if (array1 == null) {
							DateItemModel dateItemModel = new DateItemModel();
							itemModels.add(dateItemModel);
						} else {
							int length1 = array1.length();
							for (int j = 0; j < length1; j++) {
								DateItemModel itemModel = new DateItemModel();
								JSONObject itemOBJ = array1.optJSONObject(j);
								itemModel.setInfoNum(itemOBJ.optString("infoNum"));
								itemModel.setManufactureDate(itemOBJ.optString("manufactureDate"));
								itemModel.setManufacture_db_id(itemOBJ.optString("manufacture_db_id"));
								// image_id is a comma list of ids, each turned into a download
								// address by prefixing NetConstants.VISIT_IMAGE_DOWNLOAD; e.g.
								// "3,4" gives two addresses.
								String image_id = itemOBJ.optString("image_id");
								if (!TextUtils.isEmpty(image_id)) {
									ArrayList<String> photoList = new ArrayList<String>();
									String[] split = image_id.split(",");
									for (int k = 0; k < split.length; k++) {
										String imagePath = NetConstants.VISIT_IMAGE_DOWNLOAD + split[k];
										photoList.add(imagePath);
									}
									itemModel.setPhotoList(photoList);
								}
								itemModels.add(itemModel);

							}
						}
						model.setManufacture_date(itemModels);
						productDateList.add(model);
					}

				}
				productDateAdapter.ChangeList(productDateList);
			}
		} else {
			// A missing JSON body shows the empty view, whose retry button calls loadInitData.
			ToastUtils.showToast(this, "数据加载错误，请进行重新加载！！");
			lv_dateOfProduct.setEmptyView(empty_view);
		}
	}

	@Override
	protected void netErrorOperation() {
		ToastUtils.showToast(this, "网络异常！！");
		lv_dateOfProduct.setEmptyView(empty_view);
		dismissProgressDialog();
	}

	/**
	 * 删除当前条目的信息
	 * 
	 * @param pos
	 *            产品在集合里的位置
	 * @param productDateOrder
	 *            生产日期在该产品里的位置
	 */
	public void deleteItemDialog(final int pos,  final int productDateOrder) {
		// The entry is removed only after the user confirms.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("删除").setMessage("是否删除本条生产日期的内容？")
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteItemData(pos, productDateOrder);
				dialog.dismiss();
			}
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
		
	}

	private void deleteItemData(int pos, int productDateOrder) {
		// The date index is bounds-checked; the product index is not.
		ProductDateModel productDateModel = productDateList.get(pos);
		ArrayList<DateItemModel> itemModels = productDateModel.getManufacture_date();
		if (itemModels != null && itemModels.size() > productDateOrder) {
			DateItemModel itemModel = itemModels.get(productDateOrder);
			String manufacture_db_id = itemModel.getManufacture_db_id();
			// An entry loaded from the server has its record id added to deleteGeneratedId, so the
			// server removes it on the next upload.
			if (!TextUtils.isEmpty(manufacture_db_id)) {
				StringBuilder dateIdBuidler = new StringBuilder();
				if (!TextUtils.isEmpty(deleteGeneratedId)) {
					dateIdBuidler.append(deleteGeneratedId).append(",");
				}
				dateIdBuidler.append(manufacture_db_id);
				deleteGeneratedId = dateIdBuidler.toString();
			}

			// 遍历收集需要删除的图片id
			ArrayList<String> photoList = itemModel.getPhotoList();
			if (photoList != null && photoList.size() != 0) {
				StringBuilder innerBuilder = new StringBuilder();
				for (int i = 0; i < photoList.size(); i++) {
					String imagePath = photoList.get(i);
					// Only server photos contribute ids, taken after the last "="; local files are
					// simply dropped with the entry.
					if (imagePath.contains("http")) {
						// 不是本地的照片则拼接Id
						int index = imagePath.lastIndexOf("=");
						String imageId = imagePath.substring(index + 1);
						if (!TextUtils.isEmpty(innerBuilder.toString())) {
							innerBuilder.append(",");
						}
						innerBuilder.append(imageId);
					}
				}
				String imageIds = innerBuilder.toString();
				if (!TextUtils.isEmpty(imageIds)) {
					StringBuilder outBuidler = new StringBuilder();
					if (!TextUtils.isEmpty(deleteImageId)) {
						outBuidler.append(deleteImageId).append(",");
					}
					outBuidler.append(imageIds);
					deleteImageId = outBuidler.toString();
				}
			}
			
			// Removing by index shifts later entries down, so index-based callbacks must use
			// current positions.
			itemModels.remove(productDateOrder);
			productDateModel.setManufacture_date(itemModels);
		}
		// The row is redrawn even if nothing was removed.
		updateItem(pos); // 更新ListView中指定的item
	}
}
