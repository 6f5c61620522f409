/*
 * Binds a list of VisitBarcodeMode records to product rows that show a name, an editable count, a
 * checkbox and a grid of photos, and reports each user action back to the hosting
 * VisitProductActivity by row position. The context passed in must be that activity, because every
 * callback casts it. visitType decides whether a row shows the count field or the checkbox, and
 * canEdittor decides whether typing, the camera button and photo deletion are offered. Checked
 * rows are kept in checkMap by position, and setCheckPos and ChangeList change state that the next
 * bind reads.
 */
package com.dorvonor.china.jstx.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.DynamicMattersFullImagePreview;
import com.dorvonor.china.jstx.activity.VisitProductActivity;
import com.dorvonor.china.jstx.model.VisitBarcodeMode;
import com.dorvonor.china.jstx.view.MyGridView;

import java.util.ArrayList;
import java.util.HashMap;

public class VisitProductAdapter extends BaseAdapter {
	private ArrayList<VisitBarcodeMode> list;
	private Context context;
	/**
	 * Only the value 3 is tested in getView: 3 switches rows to checkbox mode, and every other
	 * value, including this default 1, shows the count field and unit.
	 */
	private int visitType = 1;
    /**
     * Holds only checked positions, each mapped to true; getView treats containsKey as checked, so
     * unchecking removes the key rather than storing false.
     */
    private HashMap<Integer, Boolean> checkMap = new HashMap<Integer, Boolean>();
	/**
	 * Read on every bind, but the count watcher is attached only when a row view is first
	 * inflated, so the value at inflation time decides whether that view reports count edits.
	 */
	private boolean canEdittor=true;

	public VisitProductAdapter(Context context,
			ArrayList<VisitBarcodeMode> list) {
		this.context = context;
		this.list = list;
	}


	@Override
	public int getCount() {
		return list.size();
	}
	public void setVisitType(int visitType) {
		this.visitType=visitType;
	}

	/**
	 * Rows are read from list directly in getView, so no item object or stable id is provided.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final VisitBarcodeMode m = list.get(position);
		VisitProductHolder hoder;

		if (convertView == null) {
			hoder = new VisitProductHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_visit_product, null);
			hoder.tv_barcodeName = (TextView) convertView
					.findViewById(R.id.tv_barcodeName);
			hoder.img_camera = (ImageView) convertView
					.findViewById(R.id.img_camera);
			hoder.gv_photo = (MyGridView) convertView
					.findViewById(R.id.gv_photo);
			hoder.edt_productNum = (EditText) convertView
					.findViewById(R.id.edt_productNum);
			hoder.cb_checked = (CheckBox) convertView.findViewById(R.id.cb_checked);
			hoder.tv_unit = (TextView) convertView.findViewById(R.id.tv_unit);
			if(canEdittor){
			// The position lives in the tag rather than in the watcher because a recycled view
			// keeps this single watcher; the else branch rewrites the tag so that edits go to the
			// row now shown.
			hoder.edt_productNum.setTag(position);
			hoder.edt_productNum
					.addTextChangedListener(new MyTextWatcher(hoder) {

						@Override
						public void afterTextChanged(Editable s,
								VisitProductHolder holder) {
							// setText in getView also fires this, so each bind of an editable row
							// reports that row's own barcode number back through saveStockNum.
							int pos = (Integer) holder.edt_productNum.getTag();
							String stockNum = s.toString();
							((VisitProductActivity) context).saveStockNum(stockNum, pos);
						}
					});
			}
			convertView.setTag(hoder);
		} else {
			hoder = (VisitProductHolder) convertView.getTag();
			hoder.edt_productNum.setTag(position);
		}
		// The listener is replaced before setChecked below so that state changes made while
		// binding fire with this row's position; with the old listener a recycled box would update
		// the previous row's entry.
		hoder.cb_checked
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					checkMap.put(position, true);
					((VisitProductActivity) context).saveCheckedState(position, true);
				} else {
					checkMap.remove(position);
					((VisitProductActivity) context).saveCheckedState(position,
							false);
				}
			}
		});
		if ((checkMap != null) && (checkMap.containsKey(position))) {
			hoder.cb_checked.setChecked(true);
		} else {
			hoder.cb_checked.setChecked(false);
		}
		hoder.edt_productNum.setText(m.getBarcodeNum());
		hoder.tv_barcodeName.setText(m.getBarcodeName());

		// A missing photo list becomes an empty one, so neither the grid adapter nor the preview
		// intent gets null; both share this same list object.
		ArrayList<String> photoAddressList = m.getPhotoAddressList();
		if (photoAddressList == null) {
			photoAddressList = new ArrayList<String>();
		}

		VisitProductPictureAdapter adapter = new VisitProductPictureAdapter(
				context, photoAddressList);
		hoder.gv_photo.setAdapter(adapter);

		final ArrayList<String> finalPhotoAddressList = photoAddressList;
		hoder.gv_photo.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Inside this callback position is the tapped photo's index in the grid, which
				// shadows the row position; the preview receives the whole list plus that index.
				Intent intent = new Intent(context, DynamicMattersFullImagePreview.class);
				intent.putExtra("photos", finalPhotoAddressList);
				intent.putExtra("position", position);
				context.startActivity(intent);
			}
		});

		hoder.img_camera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((VisitProductActivity) context).getPhotoFromCamera(position);
			}
		});
		// Read-only rows drop the key listener so the count cannot be typed, and hide the camera
		// with INVISIBLE, which keeps its space in the layout; long-press deletion is wired only
		// for editable rows.
		if(!canEdittor){
			hoder.edt_productNum.setKeyListener(null);
			hoder.img_camera.setVisibility(View.INVISIBLE);
		}else{
		// Passes both the row position and the photo index to deletePhoto; returning true consumes
		// the long press.
		hoder.gv_photo.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int pos, long id) {
				((VisitProductActivity) context).deletePhoto(position, pos);
				return true;
			}
		});
		}
		// Example: visitType 3 with canEdittor true shows only the checkbox, visitType 3 read-only
		// hides checkbox, count and unit, and visitType 1 shows count and unit.
		if (3 != visitType) {
            hoder.cb_checked.setVisibility(View.GONE);
            hoder.edt_productNum.setVisibility(View.VISIBLE);
            hoder.tv_unit.setVisibility(View.VISIBLE);
		}else{
			if(!canEdittor){
				hoder.cb_checked.setVisibility(View.GONE);
			}else{
				hoder.cb_checked.setVisibility(View.VISIBLE);
			}
			hoder.edt_productNum.setVisibility(View.GONE);
	        hoder.tv_unit.setVisibility(View.GONE);
		}

		return convertView;
	}

	class VisitProductHolder {
		TextView tv_barcodeName;
		ImageView img_camera;
		MyGridView gv_photo;
		EditText edt_productNum;
        TextView tv_unit;
		CheckBox cb_checked;
	}

	/**
	 * Adapts TextWatcher so the subclass receives the holder captured at construction; the other
	 * two callbacks do nothing.
	 */
	private abstract class MyTextWatcher implements TextWatcher {
		public VisitProductHolder mHolder;

		public MyTextWatcher(VisitProductHolder holder) {
			this.mHolder = holder;
		}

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

			afterTextChanged(s, mHolder);
		}

		public abstract void afterTextChanged(Editable s, VisitProductHolder holder);

	}

	/**
	 * checkMap keys are positions and are kept, so after the swap they apply to whatever records
	 * now sit at those positions.
	 */
	public void ChangeList(ArrayList<VisitBarcodeMode> mlist) {
		this.list = mlist;
		notifyDataSetChanged();
	}

	/**
	 * Takes effect only when rows are next bound; nothing here triggers a redraw.
	 */
	public void setCanEdittor(boolean edittor) {
		canEdittor=edittor;

	}

    /**
     * Marks a position checked without calling saveCheckedState; the box shows it on the next
     * getView for that position.
     */
    public void setCheckPos(int pos) {
        checkMap.put(pos, true);
    }
}
