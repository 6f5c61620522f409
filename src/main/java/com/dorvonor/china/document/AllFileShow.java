/*
 * Lists every file under the JsxtFile folder on external storage, including files in subfolders,
 * as underlined names in a ListView. onCreate fills the shared name list once through getFileName
 * and then hands it to Myadaper, which reads each row's text from that list by position. A tap
 * opens the file at the row's stored path. A long press asks for confirmation, deletes the file
 * and, only if the delete succeeds, drops the row and refreshes the adapter. Only onCreate fills
 * the list, so files added later show up on the next launch.
 */
package com.dorvonor.china.document;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.tools.OpenFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 所有文件的列表展示
 *
 */
public class AllFileShow extends Activity{
	/**
	 * Holds the entry getFileName built most recently; each file gets a fresh map, so entries
	 * already added to the list keep their own values.
	 */
	private HashMap<String , Object> map ;
	private HashMap<String, Object> map2;
	private  ArrayList<String> fileNameList;
	/**
	 * Raw-typed list shared by getFileName, the adapter and both click handlers; every read casts
	 * the entry back to HashMap.
	 */
	private  ArrayList name;
	private ListView allfile_list;
	private Myadaper adaper ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.allfile_layout);
		// 标题
		((Button) findViewById(R.id.btn_file)).setVisibility(View.INVISIBLE);
		((TextView) findViewById(R.id.client)).setText("附件列表");
		ImageView leftButton = (ImageView) findViewById(R.id.left_button);
		// Each entry is a HashMap with "Img" (a drawable id), "Name" (the bare file name) and "Path" (the full file path). The
		// list position is the row position used by the adapter and by both click handlers.
		name = new ArrayList<HashMap>();
		// When storage is not mounted, getFileName never runs and the screen shows no rows.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			//保存在sd卡当中
			String path = Environment.getExternalStorageDirectory().getPath() + "/JsxtFile/";
			File file = new File(path);
			// listFiles returns null when the folder is missing or unreadable; getFileName checks
			// for that.
			File files[] = file.listFiles();
			getFileName(files);
		}
		allfile_list = (ListView) findViewById(R.id.allfile_list);
		adaper = new Myadaper();
		// The list is already filled at this point, so the first layout shows every row.
		allfile_list.setAdapter(adaper);
		//点击之后打开文件
		allfile_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
				String Name = (String) ((HashMap) name.get(position)).get("Name");
				String path = Environment.getExternalStorageDirectory().getPath()+"/JsxtFile/";
				// The stored full path is used rather than the folder plus Name, so files found in
				// subfolders also open.
				File file = new File((String) ((HashMap) name.get(position)).get("Path"));
				OpenFileUtils.openFile(file, AllFileShow.this);
			}
		});
		//长按之后删除文件
		allfile_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
										   final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						AllFileShow.this);
				builder.setMessage("是否删除");
				// Not cancelable, so only the two buttons close the dialog.
				builder.setCancelable(false);
				builder.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								String Name = (String) ((HashMap) name.get(position)).get("Name");
								String path = Environment.getExternalStorageDirectory().getPath()+"/JsxtFile/";
								File file = new File((String) ((HashMap) name.get(position)).get("Path"));
								//删除此文件
								if (file.delete()) {
									//集合中删除此文件
									name.remove(position);
									//重新填充数据
									adaper.notifyDataSetChanged();
								}
							}
						});
				builder.setNegativeButton("取消", null);
				builder.create().show();
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;

			}
		});

	}

	/**
	 * Walks the folder recursively, so files in subfolders are listed too. The bare file name is
	 * stored for display and the full path for opening and deleting.
	 */
	private void getFileName(File[] files) {
		if (files != null) {// 先判断目录是否为空，否则会报空指针
			for (File file : files) {
				if (file.isDirectory()) {
					Log.i("zeng",
							"若是文件目录。继续读1" + file.getName().toString()
									+ file.getPath().toString());
					getFileName(file.listFiles());
					Log.i("zeng",
							"若是文件目录。继续读2" + file.getName().toString()
									+ file.getPath().toString());
				} else {
					String fileName = file.getName();
					map = new HashMap<String, Object>();
					map2 = new HashMap<String, Object>();

					String filenme_1 = fileName.toString();
					Log.i("zeng", "文件名txt：：   " + filenme_1);
					//获取文件后缀名
					String FileEnd = fileName.substring(fileName.lastIndexOf(".") + 1);
					if (FileEnd.equals("txt")) {
						map.put("Img", R.drawable.txt);
					} else if (FileEnd.equals("jpg") || FileEnd.equals("png") || FileEnd.equals("jpeg")) {
						map.put("Img", R.drawable.jpg);
					} else if (FileEnd.equals("pdf")) {
						map.put("Img", R.drawable.pdf);
					} else if (FileEnd.equals("ppt") || FileEnd.equals("pptx")) {
						map.put("Img", R.drawable.ppt);
					} else if (FileEnd.equals("doc") || FileEnd.equals("docx")) {
						map.put("Img", R.drawable.word);
					} else if (FileEnd.equals("xls") || FileEnd.equals("xlsx")) {
						map.put("Img", R.drawable.excel);
					} else {
						map.put("Img", R.drawable.weizhi);
					}
					map.put("Name",filenme_1);
					map.put("Path", file.getPath());
					name.add(map);
				}
			}
		}
	}

	public void LeftAction(View v) {
		finish();
	}
	/**
	 * Caches the row's TextView so findViewById runs once for each inflated row, not on every
	 * bind.
	 */
	class Viewholder{
		TextView name;
	}
	//填充数据，xml文件，名字
	public class Myadaper extends BaseAdapter{
		private Viewholder viewholder;
		@Override
		public int getCount() {
			// Row count follows the name list, so removing an entry and calling
			// notifyDataSetChanged drops the row.
			return name.size();
		}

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
			viewholder =null;
			if(convertView==null ) {
				viewholder =new Viewholder();
				convertView  = getLayoutInflater().inflate(R.layout.allfile_item,null);
				viewholder.name = (TextView) convertView.findViewById(R.id.all_file_tv);
				convertView.setTag(viewholder);
			}
			else {
				// A recycled row already carries its holder from when it was inflated.
				viewholder = (Viewholder) convertView.getTag();
			}
			String filename = (String) ((HashMap)name.get(position)).get("Name");
			//下划线
			viewholder.name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			viewholder.name.setText(filename);
			return convertView;
		}
	}
}
