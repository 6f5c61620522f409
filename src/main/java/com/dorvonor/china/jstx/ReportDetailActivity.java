/*
 * Shows one picture report: its type, time, content and a grid of its images. onCreate reads
 * reportId, personalNo and reportName from the intent, posts the detail request with a progress
 * dialog, then builds the views; parseResponse closes the dialog, fills imgUrls and sets the text
 * views. Tapping an image opens a preview over the whole list; tapping the whiteboard view
 * captures the screen to filePath and opens the handwriting screen on that file.
 */
package com.dorvonor.china.jstx;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.dorvonor.china.jstx.activity.NBActivity1;
import com.dorvonor.china.jstx.activity.PartnerCircleImagePreview1;
import com.dorvonor.china.jstx.adapter.ReportImageAdapter;
import com.dorvonor.china.jstx.db.ReportDetail;
import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.DownLoadDialogUtils;
import com.dorvonor.china.jstx.tools.ScreenShot;
import com.dorvonor.china.jstx.tools.Tool;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDetailActivity extends NBActivity1 implements View.OnClickListener{

	private TextView tv_reportType,tv_reportTime,tv_reportName,tv_reportContent;
	private ImageView img_back,img_baiban;
	private ReportDetail reportDetail;
	private String reportId,personalNo,reportName;
	private GridView gd_img;
	private ReportImageAdapter adapter;
	private ArrayList<String> imgUrls=new ArrayList<String>();
	private ImageDownLoad imageDownLoad;
	public String filePath=Environment.getExternalStorageDirectory()+"/1_0_0.jpg";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_report_detail);
		
		reportId=getIntent().getStringExtra("reportId");
		personalNo=getIntent().getStringExtra("personalNo");
		reportName=getIntent().getStringExtra("reportName");
		// The request is sent before initView; the reply's handler uses adapter and the text views
		// that initView sets up.
		getReportDetail();
		initView();
	}
	
	private void getReportDetail(){
		HashMap<String, String> data=new HashMap<String, String>();
		data.put("personalNo", personalNo);
		data.put("reportId", reportId);
		NBRequest1 nbRequest=new NBRequest1();
		nbRequest.sendRequest1(m_handler, "/app/picreport/myReport.htk", data,"POST", "JSON",500000);
		DownLoadDialogUtils.showProgressDialog(this);
	}
	
	private void initView(){
		imageDownLoad=ImageDownLoad.getInstance(this);
		tv_reportType=(TextView) findViewById(R.id.tv_reporttype);
		tv_reportContent=(TextView) findViewById(R.id.tv_reportcontent);
		tv_reportName=(TextView) findViewById(R.id.client);
		tv_reportName.setText(reportName);
		tv_reportTime=(TextView) findViewById(R.id.tv_reporttime);
		View img_baiban=findViewById(R.id.baiban_imge);
		View img_back=(View)findViewById(R.id.btn_file);
		img_back.setVisibility(View.INVISIBLE);	
		gd_img=(GridView) findViewById(R.id.gv_img);
		// The adapter is given imgUrls, the same list parseResponse fills before calling
		// notifyDataSetChanged.
		adapter=new ReportImageAdapter(ReportDetailActivity.this,imgUrls);
		gd_img.setSelector(new ColorDrawable(Color.TRANSPARENT));	
		gd_img.setAdapter(adapter);
		img_baiban.setOnClickListener(this);
		gd_img.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent=new Intent(ReportDetailActivity.this,PartnerCircleImagePreview1.class);
				// Passes the full URL list plus the tapped index, so the preview can open at that
				// image; the "report" extra is set to "true".
				intent.putStringArrayListExtra("photos", imgUrls);
				intent.putExtra("position", position);
				intent.putExtra("report", "true");
				startActivity(intent);
			}
			
		});
	}
	@Override
	public void parseResponse(NBRequest1 request) {
		super.parseResponse(request);
		DownLoadDialogUtils.dismissDialog();
		reportDetail=new ReportDetail();
		JSONObject jsonObject=request.getJSONObject();
		// success is compared through toString, so a JSON boolean true and the string "true" both
		// match; any other value shows nothing, and a reply without the key is skipped.
		if(jsonObject!=null&&jsonObject.has("success")){
			try {
				Object successValue=jsonObject.get("success");
				String success=successValue.toString();
				if(success.equals("false")){
					Toast.makeText(this, "返回数据有误", Toast.LENGTH_SHORT).show();
				}
				if(success.equals("true")){
					Object object=jsonObject.get("data");
					Gson gson=new Gson();
					reportDetail=gson.fromJson(object.toString(), ReportDetail.class);
					String url=reportDetail.getImgUrls();
					if(!Tool.isEmpty(url)){
						// imgUrls arrives as a comma list, e.g. "a.jpg,b.jpg" adds two entries;
						// they are appended to imgUrls, which is not cleared first.
						String urls[]=url.split(",");
				        for (int i = 0; i < urls.length; i++) {
							imgUrls.add(urls[i]);
						}
					}
					adapter.notifyDataSetChanged();
					tv_reportContent.setText(reportDetail.getContent());
					tv_reportType.setText(reportDetail.getTypeName());
					tv_reportTime.setText(reportDetail.getCreateTime());
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	
		case R.id.baiban_imge:
			// The screenshot is written to filePath before the handwriting screen starts, and that
			// same path is passed to it as "path".
			ScreenShot.shoot(ReportDetailActivity.this,filePath);
			Intent intent = new Intent(ReportDetailActivity.this,
					HanDwritingActivity.class);
			intent.putExtra("path", filePath);
			startActivity(intent);
			break;
	
		default:
			break;
		}
	}

}
