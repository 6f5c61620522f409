/*
 * Searches customers by name: each tap on the search icon posts the typed name and the personal
 * number stored under "userAisinNum" (empty string if absent) as JSON to the customer list
 * endpoint.
 */
package com.dorvonor.china.jstx;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;

import java.util.HashMap;

public class Client_search extends NBActivity1 {

	private ImageView img_search;
	private EditText client_search;
	private ListView client_search_listview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_client_search);

		client_search_listview = (ListView) findViewById(R.id.client_search_listview);
		client_search = (EditText) findViewById(R.id.edt_client_search);
		img_search = (ImageView) findViewById(R.id.img_search);

		img_search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("开始发送请求");
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("personalNo",
						SharedPrefereceHelper.getString("userAisinNum", ""));
				data.put("name", client_search.getText().toString());
				NBRequest1 nbRequest = new NBRequest1();
				// The request goes out even when the name is empty; the reply is delivered to
				// m_handler, which comes from NBActivity1.
				nbRequest.sendRequest(m_handler, "/app/customer/getAll.htk", data, "POST", "JSON");
			}
		});

	}
}
