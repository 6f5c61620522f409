package com.dorvonor.china.office;

import android.content.Intent;
import android.os.Bundle;

import com.dorvonor.china.jstx.ChenLieActivity;
import com.dorvonor.china.jstx.model.cangpingModel;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The display (陈列) screen of the legacy store visit, as SeeListsActivity and SeeKListActivity1
 * open it: jstx.ChenLieActivity, plus the product catalogue that the visit screens pick from
 * (name[i] is the product whose number is sn_no[i]): the visit's products handed in.
 */
public class ChenlieActivity extends ChenLieActivity {

	public static String[] name = new String[0];
	public static String[] sn_no = new String[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		take(getIntent());
		super.onCreate(savedInstanceState);
	}

	/** Keeps the visit's products handed in (productlist, productIDlist) as the catalogue. */
	static void take(Intent intent) {
		name = intent.getStringArrayListExtra("productlist").toArray(new String[0]);
		sn_no = intent.getStringArrayListExtra("productIDlist").toArray(new String[0]);
	}

	/** Adds the catalogue to a screen's product search list. */
	public static void addProducts(List<cangpingModel> products) {
		for (int i = 0; i < name.length; i++) {
			cangpingModel cpModel = new cangpingModel();
			cpModel.setCpname(name[i]);
			cpModel.setSnNo(sn_no[i]);
			products.add(cpModel);
		}
	}

	/** Adds the catalogue to a 选择 popup's list, the last product first. */
	public static void addNames(List<Map<String, Object>> names) {
		for (int i = 0; i < name.length; i++) {
			HashMap<String, Object> product = new HashMap<String, Object>();
			product.put("cpname", name[i]);
			product.put("sn_no", sn_no[i]);
			names.add(0, product);
		}
	}
}
