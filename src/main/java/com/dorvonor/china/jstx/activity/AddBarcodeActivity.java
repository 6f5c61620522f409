/*
 * Loads product barcodes grouped by category from the server and lets the user tick barcodes and
 * enter their prices. Categories show in a left list. The right list is flat: each category gets a
 * header row followed by its barcodes. The two lists are linked by startPos, the category's first
 * row in rightList, and parentPos, the category index of a row; these keep the lists in step when
 * the user clicks on the left or scrolls on the right. Ticked barcodes live in selectList, and
 * each category's selectCount feeds the badges and the total on the button. On 完成, with no
 * screentoneNo the selection is handed back to the caller. Otherwise checkData validates supply
 * prices and builds the list of product numbers to delete, upLoadBarcode posts everything, and
 * parseResponse returns the saved rows.
 */
package com.dorvonor.china.jstx.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.adapter.ListCommonAdapter;
import com.dorvonor.china.jstx.model.ItemBarcode;
import com.dorvonor.china.jstx.model.ListCommonViewHolder;
import com.dorvonor.china.jstx.model.TypeItemBarcode;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DialogUtils;
import com.dorvonor.china.jstx.tools.JSONToClassUtils;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.dorvonor.china.jstx.tools.ToastUtils;
import com.dorvonor.china.view.CustomEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 产品条码
 * 1、点击左侧列表，定位到右侧当前产品条码所在行
 * 2、上滑右侧列表，更新左侧类别选中项
 */
public class AddBarcodeActivity extends NBActivity1 implements View.OnClickListener {

	private Button btn_file;
	private TextView tv_title;//标题
	private TextView tv_count;
	private View linear_barcode;
	private ListView lv_left;
	private ListView lv_right;
	private View linear_clean;//清空
	private View tv_reupload;//重新加载
	private ListCommonAdapter leftAdapter;
	private ListCommonAdapter rightAdapter;
	/**
	 * One entry per category, carrying startPos into rightList and the selectCount shown as its
	 * badge.
	 */
	private List<TypeItemBarcode> leftList = new ArrayList<>();
	/**
	 * Header rows are ItemBarcode objects with no id, holding only parentPos and the category
	 * name. The right adapter's convert tells them apart from barcode rows by the empty id.
	 */
	private ArrayList<ItemBarcode> rightList = new ArrayList<>();
	/**
	 * Holds the same ItemBarcode objects that sit in rightList, so rightList.indexOf finds their
	 * rows. It is either returned to the caller or serialized for upload.
	 */
	private ArrayList<ItemBarcode> selectList = new ArrayList<>();
	/**
	 * Product numbers the server reported as already attached (non-empty productNo). checkData
	 * compares them against the selection to decide what to delete.
	 */
	private List<String> screeentoneBarcode = new ArrayList<>();
	/**
	 * The left-click handler sets this to false so that the onScroll fired by its own setSelection
	 * call does not re-pick a category from the first visible row.
	 */
	private boolean isScrolled = true;//是否为手动触发滚动
	/**
	 * Index into leftList. leftAdapter.convert reads it to style the highlighted row when it
	 * binds.
	 */
	private int leftSelectPos = 0;//默认第一项选中
	/**
	 * When empty, 完成 just returns the selection; when set, the selection is uploaded against this
	 * number.
	 */
	private String screentoneNo;
	/**
	 * Barcode ids in this list are left out of rightList.
	 */
	private ArrayList<String> existIds;
	/**
	 * Comma-separated product numbers to remove. It is rebuilt from scratch on every checkData
	 * call.
	 */
	private String deleteProductNos;
	private boolean showPrice = true;//是否显示价格
	/**
	 * When true, onClick refuses to upload while deleteProductNos is non-empty.
	 */
	private boolean isHaveOrder;//有无订单

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_barcode);
		// Intent data must be read first because loadBarcode sends screentoneNo. The adapters are
		// attached before the request so that parseResponse's notifyDataSetChanged has lists to
		// refresh.
		getIntentData();
		initView();
		setListener();
		setDataAdapter();
		loadBarcode();
	}

	private void getIntentData() {
		screentoneNo = getIntent().getStringExtra("screentoneNo");
		existIds = getIntent().getStringArrayListExtra("ids");//不显示已添加条码
		showPrice = getIntent().getBooleanExtra("showPrice", true);//默认显示价格
		isHaveOrder = getIntent().getBooleanExtra("isHaveOrder", false);//无订单
	}

	private void initView() {
		lv_left = (ListView) findViewById(R.id.lv_left);
		lv_right = (ListView) findViewById(R.id.lv_right);
		linear_barcode = findViewById(R.id.linear_barcode);
		tv_reupload = findViewById(R.id.tv_reupload);
		tv_title = (TextView) findViewById(R.id.client);
		tv_title.setText("选择产品");
		btn_file = (Button) findViewById(R.id.btn_file);
		btn_file.setText("完成");
		linear_clean = findViewById(R.id.linear_clean);
		tv_count = (TextView) findViewById(R.id.tv_count);
	}

	private void setListener() {
		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Without this flag, when a late category cannot scroll to the top, the first
				// visible row would belong to an earlier category and would steal the highlight
				// back.
				isScrolled = false;
				TypeItemBarcode typeItemBarcode = leftList.get(position);
				int startPos = typeItemBarcode.getStartPos();
				// startPos is the category's header row in rightList, so the right list jumps to
				// that header.
				lv_right.setSelection(startPos);
				setLeftListView(position);
			}
		});
		lv_right.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				Log.d("aaa", "bbb");
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isScrolled) {
					// Guards against an empty list and against a scroll position past the end of
					// rightList.
					if (rightList.size() > firstVisibleItem && rightList.size() != 0) {
						ItemBarcode itemBarcode = rightList.get(firstVisibleItem);
						int parentPos = itemBarcode.getParentPos();
						setLeftListView(parentPos);
					}
				}
				// Reset on every callback, so only the first onScroll after a left click is
				// skipped.
				isScrolled = true;
			}
		});
		btn_file.setOnClickListener(this);
		tv_reupload.setOnClickListener(this);
		linear_clean.setOnClickListener(this);
	}

	private void loadBarcode() {
		showProgressDialog("加载中...", true);
		HashMap<String, String> map = new HashMap<>();
		map.put("screentoneNo", screentoneNo);
		// The blocNo stored in SharedPreferences is sent along, or "" if none is stored.
		map.put("blocno", SharedPrefereceHelper.getString("blocNo", ""));
		NBRequest1 request1 = new NBRequest1();
		// parseResponse recognises the reply by this URL and rebuilds both lists from it.
		request1.sendRequest(m_handler, "/app/BaseVisitInfo/get_barcodesNew.htk", map, "POST", "JSON");
	}

	/**
	 * 点击左侧item或者向上滚动右侧item，更新选中项
	 */
	private void setLeftListView(int selectPos) {
		// ListView children exist only for visible rows, so child index = adapter position +
		// header count − firstVisiblePosition. For example, position 5 with the first visible at 3
		// and no headers gives child 2. Rows that are off screen get their styling later from
		// convert via leftSelectPos.
		if (leftSelectPos != selectPos) {
			int firstVisiblePosition = lv_left.getFirstVisiblePosition();
			int lastVisiblePosition = lv_left.getLastVisiblePosition();
			int headCount = lv_left.getHeaderViewsCount();
			if ((leftSelectPos + headCount >= firstVisiblePosition) && (leftSelectPos + headCount <= lastVisiblePosition)) {
				View childAt = lv_left.getChildAt(leftSelectPos - firstVisiblePosition + headCount);
				if (childAt != null) {
					TextView tv_type = (TextView) childAt.findViewById(R.id.tv_type);
					View fl_item = childAt.findViewById(R.id.fl_item);
					tv_type.setSelected(false);
					fl_item.setSelected(false);
					tv_type.getPaint().setFakeBoldText(false);
				}
			}
			if ((selectPos + headCount >= firstVisiblePosition) && (selectPos + headCount <= lastVisiblePosition)) {
				View childAt = lv_left.getChildAt(selectPos - firstVisiblePosition + headCount);
				if (childAt != null) {
					TextView tv_type = (TextView) childAt.findViewById(R.id.tv_type);
					View fl_item = childAt.findViewById(R.id.fl_item);
					tv_type.setSelected(true);
					fl_item.setSelected(true);
					tv_type.getPaint().setFakeBoldText(true);
				}
				leftSelectPos = selectPos;
			} else {
				leftSelectPos = selectPos;
				// The target is below the visible area, so the list scrolls to put it at the
				// bottom, taking child 0's height as the row height. For example, a list 800 high
				// with 100-high rows sets the row's top at 700.
				if (selectPos + headCount > lastVisiblePosition) {
					int height = lv_left.getHeight();
					View childAt = lv_left.getChildAt(0);
					lv_left.setSelectionFromTop(selectPos, height - childAt.getHeight());
				} else if (selectPos + headCount < firstVisiblePosition) {
					// The target is above the visible area, so it scrolls to the top.
					lv_left.setSelection(selectPos);
				}
			}
		}
	}

	private void setDataAdapter() {
		// The badge is hidden when the count is 0. The highlight comes only from leftSelectPos,
		// which lets recycled rows restyle correctly.
		leftAdapter = new ListCommonAdapter<TypeItemBarcode>(AddBarcodeActivity.this, leftList, R.layout.item_left_barcode) {
			@Override
			public void convert(ListCommonViewHolder holder, final TypeItemBarcode item, final int position) {
				final View fl_item = holder.getView(R.id.fl_item);
				TextView tv_type = (TextView) holder.getView(R.id.tv_type);
				TextView tv_selectCount = (TextView) holder.getView(R.id.tv_selectCount);
				int selectCount = item.getSelectCount();
				tv_selectCount.setText(selectCount + "");
				if (selectCount == 0) {
					tv_selectCount.setVisibility(View.GONE);
				} else {
					tv_selectCount.setVisibility(View.VISIBLE);
				}
				if (leftSelectPos == position) {
					fl_item.setSelected(true);
					tv_type.setSelected(true);
					tv_type.getPaint().setFakeBoldText(true);
				} else {
					fl_item.setSelected(false);
					tv_type.setSelected(false);
					tv_type.getPaint().setFakeBoldText(false);
				}
				tv_type.setText(item.getGrouping());
			}
		};

		rightAdapter = new ListCommonAdapter<ItemBarcode>(AddBarcodeActivity.this, rightList, R.layout.item_right_barcode) {
			@Override
			public void convert(final ListCommonViewHolder holder, final ItemBarcode item, final int position) {
				TextView tv_type = (TextView) holder.getView(R.id.tv_type);
				TextView tv_name = (TextView) holder.getView(R.id.tv_name);
				final View linear_barcode = holder.getView(R.id.linear_barcode);
				final View linear_price = holder.getView(R.id.linear_price);
				CustomEditText edt_final_price = (CustomEditText) holder.getView(R.id.edt_final_price);
				CustomEditText edt_initial_price = (CustomEditText) holder.getView(R.id.edt_initial_price);
				// Watchers are keyed by the row position in rightList. Column 0 writes the final
				// price, column 1 the supply price. A reused row's watchers, kept in the tags, are
				// taken off first, so only those of the barcode it shows now write.
				edt_final_price.removeTextChangedListener((TextWatcher) edt_final_price.getTag());
				edt_initial_price.removeTextChangedListener((TextWatcher) edt_initial_price.getTag());
				// The watchers are added before the setText calls below, so binding itself writes
				// the shown value back into the item. A "null" price is stored as "".
				edt_final_price.setTag(new MyTextWatcher(position, 0));
				edt_initial_price.setTag(new MyTextWatcher(position, 1));
				edt_final_price.addTextChangedListener((TextWatcher) edt_final_price.getTag());
				edt_initial_price.addTextChangedListener((TextWatcher) edt_initial_price.getTag());
				final ImageView img_select = (ImageView) holder.getView(R.id.img_select);
				tv_name.setText(item.getProductName());
				final boolean selected = item.isSelected();
				// Header rows show only the category name; barcode rows show the checkbox, and
				// show price fields only when selected and showPrice is true.
				if (TextUtils.isEmpty(item.getId())) {
					tv_type.setText(item.getProductName());
					tv_type.setVisibility(View.VISIBLE);
					linear_barcode.setVisibility(View.GONE);
					linear_price.setVisibility(View.GONE);
				} else {
					tv_type.setVisibility(View.GONE);
					linear_barcode.setVisibility(View.VISIBLE);
					img_select.setSelected(selected);
					if (selected && showPrice) {
						linear_price.setVisibility(View.VISIBLE);
					} else {
						linear_price.setVisibility(View.GONE);
					}
				}
				String initialPrice = item.getInitialPrice();
				String finalPrice = item.getFinalPrice();
				// The string "null" is shown as an empty field, the same as an empty value.
				if (TextUtils.isEmpty(finalPrice) || "null".equals(finalPrice)) {
					edt_final_price.setText("");
				} else {
					edt_final_price.setText(finalPrice);
				}
				if (TextUtils.isEmpty(initialPrice) || "null".equals(initialPrice)) {
					edt_initial_price.setText("");
				} else {
					edt_initial_price.setText(initialPrice);
				}
				linear_barcode.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The category count is read, adjusted by one, written back, and then the
						// left row and the total are redrawn. The selection flag, selectList and
						// the count always change together.
						int parentPos = item.getParentPos();
						TypeItemBarcode typeItemBarcode = leftList.get(parentPos);
						int selectCount = typeItemBarcode.getSelectCount();
						if (item.isSelected()) {
							img_select.setSelected(false);
							item.setSelected(false);
							if (selectList.contains(item)) {
								selectList.remove(item);
							}
							linear_price.setVisibility(View.GONE);
							selectCount--;
						} else {
							img_select.setSelected(true);
							item.setSelected(true);
							selectCount++;
							if (!selectList.contains(item)) {
								selectList.add(item);
							}
							if (showPrice) {
								linear_price.setVisibility(View.VISIBLE);
							} else {
								linear_price.setVisibility(View.GONE);
							}

						}
						typeItemBarcode.setSelectCount(selectCount);
						updateLeftListView(parentPos);
						countTotalBarcodeNo();
					}
				});
			}
		};

		lv_left.setAdapter(leftAdapter);
		lv_right.setAdapter(rightAdapter);
	}

	/**
	 * Sums the category counts instead of using selectList. For example, counts 2, 0 and 3 give
	 * 完成(5) and tv_count "5".
	 */
	private void countTotalBarcodeNo() {
		int total = 0;
		for (int i = 0; i < leftList.size(); i++) {
			TypeItemBarcode typeItemBarcode = leftList.get(i);
			int selectCount = typeItemBarcode.getSelectCount();
			total += selectCount;
		}
		if (total != 0) {
			btn_file.setText(String.format("%s(%d)", "完成", total));
		} else {
			btn_file.setText("完成");
		}
		tv_count.setText(total + "");
	}

	@Override
	public void parseResponse(NBRequest1 request) {
		dismissProgressDialog();
		String url = request.getUrl();
		JSONObject object = request.getJSONObject();
		if (object != null) {
			// A missing or false success flag falls through to the failure branches below.
			boolean success = object.optBoolean("success");
			if (success) {
				if (url.equals("/app/BaseVisitInfo/get_barcodesNew.htk")) {
					setLoadSuccess(true);
					JSONArray array = object.optJSONArray("msg");
					// All four lists are cleared before being rebuilt, so a reload does not
					// duplicate rows or selections.
					leftList.clear();
					selectList.clear();
					rightList.clear();
					screeentoneBarcode.clear();
					if (array != null) {
						int length = array.length();
						int itemPos = 0;
						for (int i = 0; i < length; i++) {
							// Example: category 0 with a header and 3 kept barcodes gets startPos
							// 0 and moves itemPos to 4; category 1 then starts at 4.
							int parentPos = i;//左侧类别在整个列表位置
							int startPos = itemPos;//类别第一项起始位置
							JSONObject obj = array.optJSONObject(i);
							TypeItemBarcode typeItemBarcode = JSONToClassUtils.toConverTypeItemBarcode(obj);
							typeItemBarcode.setGrouping(obj.optString("grouping"));
							typeItemBarcode.setStartPos(startPos);
							ItemBarcode typeBarcode = new ItemBarcode();
							typeBarcode.setParentPos(parentPos);
							typeBarcode.setProductName(obj.optString("grouping"));
							rightList.add(typeBarcode);
							JSONArray itemArray = obj.optJSONArray("barcodes");
							//每个类别在右侧列表中显示的条目（含类别标题）
							ArrayList<ItemBarcode> itemBarcodes = new ArrayList<>();
							itemBarcodes.add(typeBarcode);
							if (itemArray != null) {
								int itemLength = itemArray.length();
								//每个类别下选中的个数
								int selectCount = 0;
								for (int j = 0; j < itemLength; j++) {
									JSONObject itemObj = itemArray.optJSONObject(j);
									ItemBarcode itemBarcode = JSONToClassUtils.toConverItemBarcode(itemObj);
									itemBarcode.setParentPos(parentPos);
									String productNo = itemObj.optString("productNo");
									// An already-attached barcode is preselected and counted here,
									// before the existIds filter below decides whether its row is
									// shown.
									if (!TextUtils.isEmpty(productNo)) {
										screeentoneBarcode.add(productNo);
										itemBarcode.setSelected(true);
										selectCount++;
										selectList.add(itemBarcode);
									}
									String id = itemObj.optString("id");
									// A null or empty existIds shows every barcode.
									if (existIds == null || existIds.size() == 0) {
										rightList.add(itemBarcode);
										itemBarcodes.add(itemBarcode);
									} else {
										if (!existIds.contains(id)) {
											rightList.add(itemBarcode);
											itemBarcodes.add(itemBarcode);
										}
									}
								}
								typeItemBarcode.setSelectCount(selectCount);
							}
							// Advances by the header plus only the kept barcodes, so the next
							// startPos matches a real row in rightList.
							itemPos += itemBarcodes.size();
							leftList.add(typeItemBarcode);
						}
						leftAdapter.notifyDataSetChanged();
						rightAdapter.notifyDataSetChanged();
						// The count and label are updated only when something was preselected.
						if (selectList != null && selectList.size() != 0) {
							tv_count.setText(selectList.size() + "");
							btn_file.setText(String.format("%s(%d)", "完成", selectList.size()));
						}
					}
				} else if (url.equals("/app/BaseVisitCreate/save_productBarcode.htk")) {
					ToastUtils.showToast(this, object.optString("msg"));
					// The saved rows in "o" are rebuilt as ItemBarcode objects and returned,
					// together with any deleted product numbers.
					JSONArray array = object.optJSONArray("o");
					ArrayList<ItemBarcode> models = new ArrayList<>();
					if (array != null) {
						int length = array.length();
						for (int j = 0; j < length; j++) {
							ItemBarcode model = new ItemBarcode();
							JSONObject newObj = array.optJSONObject(j);
							model.setProductName(newObj.optString("productName"));
							model.setId(newObj.optString("id"));
							model.setProductNo(newObj.optString("productNo"));
							model.setFinalPrice(newObj.optString("finalPrice"));
							model.setInitialPrice(newObj.optString("initialPrice"));
							model.setTaste(newObj.optString("taste"));
							models.add(model);
						}
					}
					Intent intent = new Intent();
					intent.putExtra("barcodes", models);
					if (!TextUtils.isEmpty(deleteProductNos)) {
						intent.putExtra("delProductNo", deleteProductNos);
					}
					setResult(RESULT_OK, intent);
					finish();
				}
			} else if (url.equals("/app/BaseVisitCreate/save_productBarcode.htk")) {
				ToastUtils.showToast(this, object.optString("msg"));
			} else {
				setLoadSuccess(false);
			}
		} else {
			setLoadSuccess(false);
		}
	}

	private void setLoadSuccess(boolean isSuccess) {
		if (isSuccess) {
			linear_barcode.setVisibility(View.VISIBLE);
			tv_reupload.setVisibility(View.GONE);
		} else {
			linear_barcode.setVisibility(View.GONE);
			tv_reupload.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linear_clean:
				DialogUtils.showAlertDialog(AddBarcodeActivity.this, "清空", "清空选择的产品条码？", new DialogUtils.ClickCallBack() {
					@Override
					public void cancleClick() {

					}

					@Override
					public void okClick() {
						cleanProduct();
					}
				});
				break;
			case R.id.tv_reupload:
				loadBarcode();
				break;
			case R.id.btn_file:
				// The button is disabled for one second to absorb repeated taps.
				btn_file.setEnabled(false);
				btn_file.postDelayed(new Runnable() {
					@Override
					public void run() {
						btn_file.setEnabled(true);
					}
				}, 1000);
				//返回选择的条码
				if (TextUtils.isEmpty(screentoneNo)) {
					if (selectList.size() == 0) {
						ToastUtils.showToast(this, "请选择要添加的进场条码");
						return;
					}
					Intent intent = new Intent();
					intent.putParcelableArrayListExtra("barcodeList", selectList);
					setResult(RESULT_OK, intent);
					finish();
				} else {//更改产品信息
					// checkData also rebuilds deleteProductNos, so it must run before the
					// isHaveOrder check reads that field.
					if (checkData()) {
						if (isHaveOrder && !TextUtils.isEmpty(deleteProductNos))//删除提示
						{
							ToastUtils.showToast(this, "当次拜访已下过订单，在有订单的情况下不能删除条码");
							return;
						}
						upLoadBarcode();
					}
				}
				break;
		}
	}

	/**
	 * 清空选择的产品信息
	 */
	private void cleanProduct() {
		// Each selected barcode is deselected and its prices cleared, its visible row is redrawn,
		// and its category count is decremented and redrawn.
		for (int i = 0; i < selectList.size(); i++) {
			ItemBarcode itemBarcode = selectList.get(i);
			itemBarcode.setSelected(false);
			itemBarcode.setInitialPrice("");
			itemBarcode.setFinalPrice("");
			int changePos = rightList.indexOf(itemBarcode);
			updateRightListView(changePos);
			int parentPos = itemBarcode.getParentPos();
			TypeItemBarcode typeItemBarcode = leftList.get(parentPos);
			int selectCount = typeItemBarcode.getSelectCount();
			selectCount--;
			typeItemBarcode.setSelectCount(selectCount);
			updateLeftListView(parentPos);
		}
		// Cleared only after the loop, because the loop iterates over this list.
		selectList.clear();
		tv_count.setText("0");
		btn_file.setText("完成");
	}

	/**
	 * 更新左侧列表
	 *
	 * @param itemIndex 行坐标
	 */
	private void updateLeftListView(int itemIndex) {
		int firstVisiblePosition = lv_left.getFirstVisiblePosition();
		int lastVisiblePosition = lv_left.getLastVisiblePosition();
		int headerCount = lv_left.getHeaderViewsCount();
		// Only a visible row is redrawn, by running convert on its existing child view. Off-screen
		// rows pick up the change when they next bind.
		if (itemIndex + headerCount >= firstVisiblePosition && itemIndex + headerCount <= lastVisiblePosition) {
			View view = lv_left.getChildAt(itemIndex - firstVisiblePosition + headerCount);
			leftAdapter.convert(ListCommonViewHolder.get(this, view, null, R.layout.item_left_barcode, itemIndex), leftList.get(itemIndex), itemIndex);
		}
	}

	/**
	 * 更新右侧列表
	 *
	 * @param changePos 行坐标
	 */
	private void updateRightListView(int changePos) {
		int firstVisiblePosition = lv_right.getFirstVisiblePosition();
		int lastVisiblePosition = lv_right.getLastVisiblePosition();
		int headerViewsCount = lv_right.getHeaderViewsCount();
		if ((changePos + headerViewsCount >= firstVisiblePosition) && (changePos + headerViewsCount) <= (lastVisiblePosition + headerViewsCount)) {
			// Same child-index arithmetic as for the left list, applied to the right list's rows.
			View view = lv_right.getChildAt(changePos - firstVisiblePosition + headerViewsCount);
			rightAdapter.convert(ListCommonViewHolder.get(this, view, null, R.layout.item_right_barcode, changePos), rightList.get(changePos), changePos);
		}
	}

	private class MyTextWatcher implements TextWatcher {
		/**
		 * pos is the rightList index captured when the row was bound; colum 0 means final price
		 * and 1 means supply price.
		 */
		private int pos;
		private int colum;

		public MyTextWatcher(int position, int editColum) {
			pos = position;
			colum = editColum;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String inputContent = s.toString();
			if (TextUtils.isEmpty(s.toString())) {
				inputContent = "";
			}
			setBarcodeMessage(inputContent, pos, colum);
		}
	}

	/**
	 * 检查数据是否满足要求
	 */
	private boolean checkData() {
		// Reset first so values from an earlier attempt do not carry over.
		deleteProductNos = "";
		// With nothing selected, every already-attached product number is queued for deletion. For
		// example, ["A","B"] becomes "A,B".
		if (selectList == null || selectList.size() == 0)//清空过
		{
			//所有拜访报告已选择条码
			StringBuilder stringBuilder = new StringBuilder();
			for (int i = 0; i < screeentoneBarcode.size(); i++) {
				if (i != 0) {
					stringBuilder.append(",");
				}
				stringBuilder.append(screeentoneBarcode.get(i));
			}
			deleteProductNos = stringBuilder.toString();
		} else {
			for (int j = 0; j < selectList.size(); j++) {
				ItemBarcode itemBarcode = selectList.get(j);
				String initial_price = itemBarcode.getInitialPrice();
				// The first selected barcode missing a supply price is scrolled into view, and the
				// check fails.
				if (TextUtils.isEmpty(initial_price)) {//供货价必填
					int pos = rightList.indexOf(itemBarcode);
					lv_right.setSelection(pos);
					ToastUtils.showToast(this, "请填写" + itemBarcode.getProductName() + "的供货价");
					return false;
				}
			}
			// Each attached number not found among the selected barcodes is appended to
			// deleteProductNos.
			if (screeentoneBarcode.size() != 0) {
				for (int i = 0; i < screeentoneBarcode.size(); i++) {
					String screentonBarcodeNo = screeentoneBarcode.get(i);
					checkBarcodeIsDelete(screentonBarcodeNo, selectList);
				}
			}
		}
		return true;
	}

	/**
	 * 未被选择的已有条码加入待删除条码
	 *
	 * @param selectBarcodeList 选择的条码集合
	 */
	private void checkBarcodeIsDelete(String screentonBarcodeNo, List<ItemBarcode> selectBarcodeList) {
		// Returns early when any selected barcode carries this product number. Otherwise the
		// number is appended, comma-separated; for example, "A" followed by "C" gives "A,C".
		for (int j = 0; j < selectBarcodeList.size(); j++) {
			ItemBarcode itemBarcode = selectBarcodeList.get(j);
			String product_no = itemBarcode.getProductNo();
			if (!TextUtils.isEmpty(product_no) && screentonBarcodeNo.equals(product_no)) {
				return;
			}
		}
		StringBuilder stringBuilder = new StringBuilder();
		//若存在则加“，”
		if (!TextUtils.isEmpty(deleteProductNos)) {
			stringBuilder.append(deleteProductNos).append(",");
		}
		stringBuilder.append(screentonBarcodeNo);
		deleteProductNos = stringBuilder.toString();
	}

	private void upLoadBarcode() {
		showProgressDialog("上传中...", true);
		HashMap<String, String> upMap = new HashMap<String, String>();
		upMap.put("screentoneNo", screentoneNo);
		upMap.put("deleteProductNos", deleteProductNos);
		Gson gson = new Gson();
		// The selected items are serialized with Gson, including the prices the watchers wrote
		// into them.
		String barcodeStr = gson.toJson(selectList);
		upMap.put("data", barcodeStr);

		NBRequest1 request = new NBRequest1();
		request.sendRequest(m_handler, "/app/BaseVisitCreate/save_productBarcode.htk", upMap, "POST", "JSON");
	}


	/**
	 * 设置条码输入的价格信息
	 */
	private void setBarcodeMessage(String inputContent, int pos, int colum) {
		// colum values other than 0 and 1 change nothing.
		ItemBarcode itemBarcode = rightList.get(pos);
		if (colum == 0) {
			itemBarcode.setFinalPrice(inputContent);
		} else if (1 == colum) {
			itemBarcode.setInitialPrice(inputContent);
		}
	}

}
