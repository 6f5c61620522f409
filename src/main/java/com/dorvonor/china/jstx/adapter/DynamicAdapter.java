/*
 * Binds a list of JSONObject form fields to a ListView, giving each row one of eighteen view types
 * chosen from the object's fieidsType. getView gets or builds a per-type holder through
 * getViewHolder and inflaterView, sets the shared field label, then hands off to a typeFunction
 * method that fills that row. Input rows (types 0, 3 and 13) write typed text back into the same
 * JSONObject under keySave and keyShow, so the caller's list ends up holding the edited form.
 * Image and file rows pass adding, previewing and downloading to the hosting
 * DynamicTransactionActivity, and removing an entry edits the comma-separated keyShow/keySave
 * values through saveDataRemovePosition. Type-3 rows share two position fields that bring back
 * focus and the caret after the list redraws.
 */
package com.dorvonor.china.jstx.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorvonor.china.chatnet.FileDownloadUtil;
import com.dorvonor.china.jstx.DynamicTransactionActivity;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.OpenFileUtils;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.NoScrollGridView;
import com.dorvonor.china.office.view.MyListView;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DynamicAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater inflater;
	private int maxPicNum;
	/**
	 * Types 0 to 16 use their own numbers, and slot 17 is kept for type 99, so the ListView keeps
	 * eighteen recycle pools.
	 */
	public static final int TYPE_NUM = 18;
	/**
	 * The caller's list is held by reference, so edits the watchers make to its JSONObjects show
	 * up in the caller's list.
	 */
	private ArrayList<JSONObject> dynamicDatas;
	/**
	 * Position of the type-3 row last touched or focused; -1 means none. Every type-3 row reads it
	 * to decide whether to take focus after a rebind.
	 */
	private int mTouchItemPosition = -1;
	/**
	 * Caret offset reached by the last edit in the touched type-3 row; -1 means the caret goes to
	 * the end of the text.
	 */
	private int mInputPosition = -1;

	public DynamicAdapter(Context context, ArrayList<JSONObject> _dynamicDatas,
			Handler handler) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.maxPicNum = 9;
		dynamicDatas = _dynamicDatas;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the ListView asks for no rows.
		return dynamicDatas == null ? 0 : dynamicDatas.size();
	}

	@Override
	public JSONObject getItem(int position) {
		// A position past the end gives null and does not throw.
		return dynamicDatas.size() > position ? dynamicDatas.get(position)
				: null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return TYPE_NUM;
	}
	
	/**
	 * optInt returns 0 for a missing or non-numeric fieidsType, so such a row is treated as input
	 * type 0 and shares that pool.
	 */
	public int getItemViewType(int position) {
		// ListView only accepts view types from 0 to getViewTypeCount() - 1. So 99 is moved into
		// the spare slot 17, and any other value outside that range is not recycled.
		int type = dynamicDatas.get(position).optInt("fieidsType");
		if (type == 99) {
			type = 17;
		}
		return type >= 0 && type < TYPE_NUM ? type : IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return super.areAllItemsEnabled();
	}

	@SuppressLint("ViewHolder")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// getView reads fieidsType directly, so 99 stays 99 here; the mapping to 17 only affects
		// which recycle pool is used.
		JSONObject jsonObject = dynamicDatas.get(position);
		DynamicAdapter.ViewHolder holder = null;
		int type = jsonObject.optInt("fieidsType");
		// addTextChangedListener adds a watcher and does not replace the old one. A recycled input
		// row would keep the watcher of the row it last showed and would also write its text into
		// that row's JSONObject.
		if (convertView == null || type == 0 || type == 3 || type == 13) { // 输入框类型每次重新创建，不复用已绑定监听的视图
			holder = getViewHolder(type);
			convertView = inflaterView(convertView, holder, type);
		} else {
			// The casts in the typeFunction methods depend on the ListView returning only views
			// from the same pool, so the tag holder always has the class that fieidsType expects.
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The label is set first for every type, then the type-specific binding fills the rest of
		// the row.
		publicFunction(holder, jsonObject);
		differentFunction(holder, jsonObject, type, position);
		// For a fieidsType with no holder (anything other than 0–16 or 99), inflaterView leaves a
		// null convertView untouched. A blank TextView is returned so the ListView is never given
		// null.
		if (null == convertView) {
			convertView=new TextView(context);
		}
		return convertView;
	}

	/**
	 * Returns null for any type other than 0–16 and 99. inflaterView and publicFunction both allow
	 * for that null.
	 */
	private ViewHolder getViewHolder(int type) {
		ViewHolder holder = null;
		switch (type) {
		case 0:
			holder = new ViewHolder0();
			break;
		case 1:
			holder = new ViewHolder1();
			break;
		case 2:
			holder = new ViewHolder2();
			break;
		case 3:
			holder = new ViewHolder3();
			break;
		case 4:
			holder = new ViewHolder4();
			break;
		case 5:
			holder = new ViewHolder5();
			break;
		case 6:
			holder = new ViewHolder6();
			break;
		case 7:
			holder = new ViewHolder7();
			break;
		case 8:
			holder = new ViewHolder8();
			break;
		case 9:
			holder = new ViewHolder9();
			break;
		case 10:
			holder = new ViewHolder10();
			break;
		case 11:
			holder = new ViewHolder11();
			break;
		case 12:
			holder = new ViewHolder12();
			break;
		case 13:
			holder = new ViewHolder13();
			break;
		case 14:
			holder = new ViewHolder14();
			break;
		case 15:
			holder = new ViewHolder15();
			break;
		case 16:
			holder = new ViewHolder16();
			break;
		case 99:
			holder = new ViewHolder99();
			break;
		default:
			break;
		}
		return holder;
	}

	/**
	 * Types 1, 2, 4 and 7–16 share item_dynamic_type1, and type 13 reuses type 0's layout. Only
	 * the fields that the matching typeFunction needs are looked up.
	 */
	private View inflaterView(View convertView, ViewHolder holder, int type) {
		switch (type) {
		case 0: {
			ViewHolder0 holder0 = (ViewHolder0) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type0, null);
			holder0.et_fieldName = (EditText) convertView
					.findViewById(R.id.et_fieldName);
			break;
		}
		case 1: {
			ViewHolder1 holder1 = (ViewHolder1) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type1, null);
			holder1.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			break;
		}
		case 2: {
			ViewHolder2 holder2 = (ViewHolder2) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type1, null);
			holder2.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			break;
		}
		case 3: {
			ViewHolder3 holder3 = (ViewHolder3) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type3, null);
			holder3.et_fieldName = (EditText) convertView
					.findViewById(R.id.et_fieldName);
			break;
		}
		case 4: {
			ViewHolder4 holder4 = (ViewHolder4) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type1, null);
			holder4.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			break;
		}
		case 5: {
			ViewHolder5 holder5 = (ViewHolder5) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type5, null);
			holder5.nso_picture_grid = (NoScrollGridView) convertView
					.findViewById(R.id.nso_picture_grid);
			holder5.rel_image = convertView.findViewById(R.id.rel_image);
			break;
		}
		case 6: {
			ViewHolder6 holder6 = (ViewHolder6) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type6, null);
			holder6.lv_content = (MyListView) convertView
					.findViewById(R.id.lv_content);
			holder6.iv_file = (ImageView) convertView.findViewById(R.id.iv_file);
			holder6.linear_filetop = (RelativeLayout) convertView.findViewById(R.id.linear_filetop);
			break;
		}
		case 7: {
			ViewHolder7 holder7 = (ViewHolder7) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type1, null);
			holder7.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			break;
		}
		case 8: {
			ViewHolder8 holder8 = (ViewHolder8) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type1, null);
			holder8.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			break;
		}
		case 9: {
			ViewHolder9 holder9 = (ViewHolder9) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type1, null);
			holder9.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			break;
		}
		case 10: {
			ViewHolder10 holder10 = (ViewHolder10) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type1, null);
			holder10.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			break;
		}

		case 11: {
			ViewHolder11 holder11 = (ViewHolder11) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type1, null);
			holder11.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			break;
		}

		case 12: {
			ViewHolder12 holder12 = (ViewHolder12) holder;
			convertView = inflater.inflate(R.layout.item_dynamic_type1, null);
			holder12.tv_content = (TextView) convertView
					.findViewById(R.id.tv_content);
			break;
		}

		case 13:
			 { ViewHolder13 holder13 = (ViewHolder13) holder; convertView =
			 inflater.inflate(R.layout.item_dynamic_type0, null); holder13.et_fieldName
			 = (EditText) convertView.findViewById(R.id.et_fieldName);
			 break; }
		case 14:
			 { ViewHolder14 holder14 = (ViewHolder14) holder; convertView =
			 inflater.inflate(R.layout.item_dynamic_type1, null); holder14.tv_content
			 = (TextView) convertView.findViewById(R.id.tv_content);
			 break; }
		case 15:
			 { ViewHolder15 holder15 = (ViewHolder15) holder; convertView =
			 inflater.inflate(R.layout.item_dynamic_type1, null); holder15.tv_content
			 = (TextView) convertView.findViewById(R.id.tv_content);
			 break; }
		case 16:
			 { ViewHolder16 holder16 = (ViewHolder16) holder; convertView =
			 inflater.inflate(R.layout.item_dynamic_type1, null); holder16.tv_content
			 = (TextView) convertView.findViewById(R.id.tv_content);
			 break; }

		case 99: // 流程处理
			 { ViewHolder99 holder99 = (ViewHolder99) holder; convertView =
			 inflater.inflate(R.layout.item_sheet, null); holder99.tv_processingType
			 = (TextView) convertView.findViewById(R.id.tv_processingType);
			 holder99.tv_processingNames = (TextView) convertView
			 .findViewById(R.id.tv_processingNames); break; }
		default:
			break;
		}
		// tv_fieldName is searched for in every layout. If a layout lacks it, the lookup gives
		// null and publicFunction skips the label. The tag keeps the holder so the non-input types
		// can reuse the view.
		if (null != convertView) {
			holder.tv_fieldName = (TextView) convertView
					.findViewById(R.id.tv_fieldName);
			convertView.setTag(holder);
		}
		return convertView;
	}

	private void publicFunction(ViewHolder holder, JSONObject object) {
		if (holder != null && holder.tv_fieldName != null) {
			// optString gives "" for a missing key, so with no fieidsName the label is just ":";
			// with fieidsName "标题" it is "标题:".
			holder.tv_fieldName.setText(object.optString("fieidsName") + ":");
		}
	}

	private void differentFunction(ViewHolder holder, final JSONObject object, int type, int position) {
		switch (type) {
		case 0:
			typeFunction0(holder, object, position);
			break;
		case 1:
			typeFunction1(holder, object, position);
			break;
		case 2:
			typeFunction2(holder, object, position);
			break;
		case 3:
			typeFunction3(holder, object, position);
			break;
		case 4:
			typeFunction4(holder, object, position);
			break;
		case 5:
			typeFunction5(holder, object, position);
			break;
		case 6:
			typeFunction6(holder, object, position);
			break;
		case 7:
			typeFunction7(holder, object, position);
			break;
		case 8:
			typeFunction8(holder, object, position);
			break;
		case 9:
			typeFunction9(holder, object, position);
			break;
		case 10:
			typeFunction10(holder, object, position);
			break;
		case 11:
			typeFunction11(holder, object, position);
			break;
		case 12:
			typeFunction12(holder, object, position);
			break;
		case 13:
			typeFunction13(holder, object, position);
			break;
		case 14:
			typeFunction14(holder, object, position);
			break;
		case 15:
			typeFunction15(holder, object, position);
			break;
		case 16:
			typeFunction16(holder, object, position);
			break;
		case 99:
			typeFunction99(holder, object, position);
		default:
			break;
		}
	}

	/**
	 * Builds a single free-text input. setText comes before the watcher is attached, so showing
	 * the saved value does not write it back into the object.
	 */
	private void typeFunction0(ViewHolder holder, final JSONObject object,
			int position) {
		ViewHolder0 holder0 = (ViewHolder0) holder;
		holder0.et_fieldName.setText(object.optString("keyShow"));
		String sLength = object.optString("fieidsArray");
		// isDigitsOnly rules out signs and letters, but a digit string too large for an int, such
		// as "99999999999", still throws NumberFormatException. In that case no length limit is
		// set. "20" gives a maximum of 20 characters.
		if (!TextUtils.isEmpty(sLength) && TextUtils.isDigitsOnly(sLength)) {
			try {
				int length = Integer.valueOf(sLength);
				holder0.et_fieldName
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								length) });
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		String requiredVaule = "";
		// requiredFieids 1 gives the hint "(必填)请输入" followed by the field name; any other value
		// leaves the prefix off.
		if (object.optInt("requiredFieids")==1) {
			requiredVaule = "(必填)";

		} else {
			requiredVaule = "";
		}
		holder0.et_fieldName.setHint(requiredVaule + "请输入"+object.optString("fieidsName"));
		holder0.et_fieldName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Both keys get the same text, so the value shown when the row is rebuilt matches
				// the value kept for saving.
				try {
					object.put("keySave", s.toString());
					object.put("keyShow", s.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void typeFunction1(ViewHolder holder, JSONObject object, int position) {
		ViewHolder1 holder1 = (ViewHolder1) holder;
		holder1.tv_content.setText(object.optString("keyShow"));
	}

	private void typeFunction2(ViewHolder holder, JSONObject object, int position) {
		ViewHolder2 holder2 = (ViewHolder2) holder;
		holder2.tv_content.setText(object.optString("keyShow"));
	}

	@SuppressLint("ClickableViewAccessibility")
	private void typeFunction3(ViewHolder holder, final JSONObject object,
			final int position) {
		ViewHolder3 holder3 = (ViewHolder3) holder;
		holder3.et_fieldName.setText(object.optString("keyShow"));
		String sLength = object.optString("fieidsArray");
		if (!TextUtils.isEmpty(sLength) && TextUtils.isDigitsOnly(sLength)) {
			try {
				int length = Integer.valueOf(sLength);
				holder3.et_fieldName
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
								length) });
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		String requiredVaule = "";
		if (object.optInt("requiredFieids")==1) {
			requiredVaule = "(必填)";

		} else {
			requiredVaule = "";
		}
		holder3.et_fieldName.setHint(requiredVaule + "请输入"+object.optString("fieidsName"));
		// 记录此时Item的序列号
		holder3.et_fieldName.setTag(position);
		// 设置TouchListener，记录当前触摸的Item序列号
		holder3.et_fieldName.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// mInputPosition 重置
				mInputPosition = -1;
				mTouchItemPosition = (Integer) v.getTag();
				// Returning false lets the EditText still handle the touch itself, so it gets
				// focus and the keyboard as usual.
				return false;
			}
		});

		holder3.et_fieldName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					int focusPosition = (Integer) v.getTag();
					// Focus that reaches a row without a touch on that same row, for example from
					// the keyboard moving to the next field, drops the old caret offset so the
					// caret goes to the end.
					if (focusPosition != mTouchItemPosition) {
						mInputPosition = -1;
					}
					mTouchItemPosition = focusPosition;
				}
			}
		});

		// Only the remembered row takes focus back; every other type-3 row clears focus so that
		// two rows never both hold it after a redraw.
		if (mTouchItemPosition == position) {// 显示当前的焦点
			holder3.et_fieldName.requestFocus();
			if (mInputPosition == -1) {
				holder3.et_fieldName.setSelection(holder3.et_fieldName.getText()
						.length());
			} else {
				holder3.et_fieldName.setSelection(mInputPosition);
			}
		} else {
			holder3.et_fieldName.clearFocus();
		}
	
		// The watcher is attached after the text, the selection and the focus are set up, so the
		// bind-time setText does not change mInputPosition.
		holder3.et_fieldName.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// start + count is the offset just after the inserted text. Typing one character
				// at offset 2 gives 3, and the next rebind puts the caret there.
				mInputPosition = start + count;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				try {
					object.put("keySave", s.toString());
					object.put("keyShow", s.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		});
	}

	private void typeFunction4(ViewHolder holder, JSONObject object, int position) {
		ViewHolder4 holder4 = (ViewHolder4) holder;
		holder4.tv_content.setText(object.optString("keyShow"));
	}

	/**
	 * 添加图片
	 */
	private void typeFunction5(ViewHolder holder, final JSONObject object,
			final int position) { // 点击添加图片选择获取图片途径
		ViewHolder5 holder5 = (ViewHolder5) holder;
		holder5.rel_image
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						((DynamicTransactionActivity) context).showPhotoDialog(position);
					}
				});
		
		// With no saved pictures the grid is hidden and only the add area shows.
		if (Tool.isEmpty(object.optString("keySave"))) {
			((ViewHolder5) holder).nso_picture_grid.setVisibility(View.GONE);
		} else {
			((ViewHolder5) holder).nso_picture_grid.setVisibility(View.VISIBLE);
		}
		// A new image adapter is built from keySave on every bind, so the grid always shows the
		// object's current list.
		final DynamicImageAdapter adapter = new DynamicImageAdapter(context,
				object.optString("keySave"));
		holder5.nso_picture_grid.setAdapter(adapter);
		holder5.nso_picture_grid
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int itemPosition,
							long id) { // 预览图片
						((DynamicTransactionActivity) context).getImage(position, itemPosition);
					}
				});
		holder5.nso_picture_grid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int itemposition, long id) {
				// On confirm, the same index is removed from both comma lists. For keySave,
				// saveDataRemovePosition also reports removed remote entries to the activity. The
				// grid adapter then drops the item so the row updates without a full rebind.
				new AlertDialog.Builder(context).setTitle("是否要移除该图片").setMessage("是否移除?")
				.setNegativeButton("取消", null).setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String show = object.optString("keyShow");
						String save = object.optString("keySave");
						Log.i("main", "=========处理前show:"+show);
						Log.i("main", "=========处理前show:"+save);
						show = saveDataRemovePosition(show, itemposition, false);
						save = saveDataRemovePosition(save, itemposition, true);
						Log.i("main", "=========处理前show:"+show);
						Log.i("main", "=========处理前show:"+save);
						try {
							object.put("keySave", save);
							object.put("keyShow", show);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter.removePosition(itemposition);
					}
				}).show();

				// Returning true uses up the long press, so the item click for preview does not
				// also fire.
				return true;
			}
		});
	}

	/**
	 * 添加文件
	 */
	private void typeFunction6(ViewHolder holder, final JSONObject object,
			final int position) {
		
		ViewHolder6 holder6 = (ViewHolder6) holder;
		holder6.linear_filetop
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The header click does nothing unless the context is a
						// DynamicTransactionActivity.
						if (context instanceof DynamicTransactionActivity) {
							((DynamicTransactionActivity) context).getMoreFileFromSdcard(position);
						}
					}
				});

		final DynamicFileTypeAdapter adapter = new DynamicFileTypeAdapter(context,object.optString("keyShow"),object.optString("keySave"));
		holder6.lv_content.setAdapter(adapter);
		holder6.lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String filePath = adapter.getFilePath(position);
				String name=adapter.getItem(position);
				// For a remote path the part after the last "=" is used as the file id. A path
				// ending in id=42 with the name a.doc gives the download name 42_a.doc, and the
				// download reports through the activity's handler.
				if (filePath.startsWith("http")) {
					String storageFileId = filePath.substring(filePath.lastIndexOf("=") +1);
					String fileName = storageFileId+"_"+name;
					if (context instanceof DynamicTransactionActivity) {
						Handler handler = ((DynamicTransactionActivity) context).getmHandler();
						FileDownloadUtil.downloadFile(fileName,filePath,handler);
					}
				} else {
					// Any path that does not start with http is opened as a local file.
					OpenFileUtils.openFile(new File(filePath), context);
				}
			}
		});

		holder6.lv_content.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					final int itemPosition, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("是否要删除该文件");
				builder.setMessage("是否删除");
				builder.setNegativeButton("取消", null);
				// Works like the image removal: the same index leaves both lists, remote ids are
				// recorded, and the file adapter drops the item.
				builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						String show = object.optString("keyShow");
						String save = object.optString("keySave");
						Log.i("main", "=========处理前show:"+show);
						Log.i("main", "=========处理前show:"+save);
						show = saveDataRemovePosition(show, itemPosition, false);
						save = saveDataRemovePosition(save, itemPosition, true);
						Log.i("main", "=========处理前show:"+show);
						Log.i("main", "=========处理前show:"+save);
						try {
							object.put("keySave", save);
							object.put("keyShow", show);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						adapter.removePosition(itemPosition);
					}
				}).show();
				return true;
			}
		});
	}

	private void typeFunction7(ViewHolder holder, JSONObject object, int position) {
		ViewHolder7 holder7 = (ViewHolder7) holder;
		holder7.tv_content.setText(object.optString("keyShow"));
	}

	/**
	 * An empty keyShow falls back to the text the activity builds from 0 and the field name, so
	 * the row is never blank.
	 */
	private void typeFunction8(ViewHolder holder, JSONObject object, int position) {
		ViewHolder8 holder8 = (ViewHolder8) holder;
		String show = object.optString("keyShow");
		if (TextUtils.isEmpty(show)) {
			show = DynamicTransactionActivity.getMatterNumString(0, object.optString("fieidsName"));
		}
		holder8.tv_content.setText(show);
	}

	private void typeFunction9(ViewHolder holder, JSONObject object, int position) {
		ViewHolder9 holder9 = (ViewHolder9) holder;
		holder9.tv_content.setText(object.optString("keyShow"));
		// Clears any compound drawables on the text, so this type shows plain text with no icon.
		holder9.tv_content.setCompoundDrawables(null, null, null, null);
	}

	private void typeFunction10(ViewHolder holder, JSONObject object, int position) {
		ViewHolder10 holder10 = (ViewHolder10) holder;
		holder10.tv_content.setText(object.optString("keyShow"));
		holder10.tv_content.setCompoundDrawables(null, null, null, null);
	}

	private void typeFunction11(ViewHolder holder, JSONObject object, int position) {
		ViewHolder11 holder11 = (ViewHolder11) holder;
		holder11.tv_content.setText(object.optString("keyShow"));
	}

	private void typeFunction12(ViewHolder holder, JSONObject object, int position) {
		ViewHolder12 holder12 = (ViewHolder12) holder;
		holder12.tv_content.setText(object.optString("keyShow"));
	}

	private void typeFunction13(ViewHolder holder, final JSONObject object,
			int position) {
		ViewHolder13 holder13 = (ViewHolder13) holder;
		holder13.et_fieldName.setText(object.optString("keyShow"));
		String sLength = object.optString("fieidsArray");
		if (!TextUtils.isEmpty(sLength) && TextUtils.isDigitsOnly(sLength)) {
			try {
				int length = Integer.valueOf(sLength);
				holder13.et_fieldName
						.setFilters(new InputFilter[] { new InputFilter.LengthFilter(length) });
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		String requiredVaule = "";
		if (object.optInt("requiredFieids")==1) {
			requiredVaule = "(必填)";
		} else {
			requiredVaule = "";
		}
		holder13.et_fieldName.setHint(requiredVaule + "请输入"+object.optString("fieidsName"));
		holder13.et_fieldName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				try {
					object.put("keySave", s.toString());
					object.put("keyShow", s.toString());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void typeFunction14(ViewHolder holder, JSONObject object, int position) {
		ViewHolder14 holder14 = (ViewHolder14) holder;
		holder14.tv_content.setText(object.optString("keyShow"));
		// Besides clearing the drawables, this also clears the hint, so an empty value shows
		// nothing.
		holder14.tv_content.setHint("");
		holder14.tv_content.setCompoundDrawables(null, null, null, null);
	}

	private void typeFunction15(ViewHolder holder, JSONObject object, int position) {
		ViewHolder15 holder15 = (ViewHolder15) holder;
		holder15.tv_content.setText(object.optString("keyShow"));
	}

	private void typeFunction16(ViewHolder holder, JSONObject object, int position) {
		ViewHolder16 holder16 = (ViewHolder16) holder;
		holder16.tv_content.setText(object.optString("keyShow"));
	}

	private void typeFunction99(ViewHolder holder, JSONObject object, int position) {
		ViewHolder99 holder99 = (ViewHolder99) holder;
		// This row takes its label from processName and not from fieidsName, and keyShow is shown
		// beside it.
		holder99.tv_processingType.setText(object.optString("processName") + ":");
		holder99.tv_processingNames.setText(object.optString("keyShow"));
	}

	/**
	 * Removes the entry at position from a comma-separated list. "a,b,c" with position 1 gives
	 * "a,c", removing the only entry of "a" gives "", and a position past the end keeps every
	 * entry. split drops trailing empty parts, so "a,b," is treated as two entries. When isCheck
	 * is set, the entry removed from keySave is checked to see whether its id should be reported
	 * to the activity.
	 */
	private String saveDataRemovePosition(String value, int position,
			boolean isCheck) {
		String s = "";
		if (TextUtils.isEmpty(value)) {
			s = "";
		} else {
			String[] datas = value.split(",");
			StringBuffer buffer = new StringBuffer();
			for (int i = 0; i < datas.length; i++) {
				if (i != position) {
					buffer.append(datas[i]).append(",");
				} else {
					if (isCheck) {
						if (datas[i].startsWith("http")) {
							if (context instanceof DynamicTransactionActivity) {
								// When the entry has no "=", lastIndexOf returns -1 and the whole
								// entry becomes the id.
								String dataValue = datas[i];
								// 取地址中最后一个"="之后的文件ID
								String id = dataValue.substring(dataValue.lastIndexOf("=") +1);
								((DynamicTransactionActivity) context).addDeleteId(id);
							}
						}
					}
				}
			}
			// Each kept entry was added with a trailing comma, so the last comma is taken off; the
			// check stops a delete on an empty buffer.
			if (!TextUtils.isEmpty(buffer.toString())) {
				buffer.deleteCharAt(buffer.length() - 1);
			}
			s = buffer.toString();
		}
		return s;
	}

	/**
	 * Base holder that every layout's field label goes into; the subclasses add the views one type
	 * needs, and inflaterView fills them.
	 */
	class ViewHolder {
		TextView tv_fieldName;
	}

	class ViewHolder0 extends ViewHolder {
		EditText et_fieldName;
	}

	class ViewHolder3 extends ViewHolder {
		EditText et_fieldName;
	}

	class ViewHolder13 extends ViewHolder {
		EditText et_fieldName;
	}

	class ViewHolder1 extends ViewHolder {
		TextView tv_content;
	}

	class ViewHolder2 extends ViewHolder {
		TextView tv_content;
	}

	class ViewHolder4 extends ViewHolder {
		TextView tv_content;
	}

	/**
	 * rel_image is the area that starts adding a photo, and the grid shows the saved pictures.
	 */
	class ViewHolder5 extends ViewHolder {
		NoScrollGridView nso_picture_grid;
		View rel_image;
	}

	/**
	 * linear_filetop is the area that starts picking files, and lv_content lists the attached
	 * files.
	 */
	class ViewHolder6 extends ViewHolder {
		MyListView lv_content;
		ImageView iv_file;
		RelativeLayout linear_filetop;
	}

	class ViewHolder7 extends ViewHolder {
		TextView tv_content;
	}

	class ViewHolder8 extends ViewHolder {
		TextView tv_content;
	}

	class ViewHolder9 extends ViewHolder {
		TextView tv_content;
	}

	class ViewHolder10 extends ViewHolder {
		TextView tv_content;
	}

	class ViewHolder11 extends ViewHolder {
		TextView tv_content;
	}

	class ViewHolder12 extends ViewHolder {
		TextView tv_content;
	}

	class ViewHolder14 extends ViewHolder {
		TextView tv_content;
	}

	class ViewHolder15 extends ViewHolder {
		TextView tv_content;
	}

	class ViewHolder16 extends ViewHolder {
		TextView tv_content;
	}

	/**
	 * Holds the label and the value of a type-99 row from item_sheet; this row does not use the
	 * shared tv_fieldName label.
	 */
	class ViewHolder99 extends ViewHolder {
		TextView tv_processingType;
		TextView tv_processingNames;
	}

}
