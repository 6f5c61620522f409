/*
 * Renders each node of an expandable tree list as one row, in one of two looks. Leaf nodes show a
 * round avatar and a line with the post name and online state. Other nodes show the node's icon
 * resource and, when the node's limit is "true", a grey group-chat label that opens
 * PrivQunMsgDetailActivity for that node. Rows are reused through a ViewHolder kept as the row
 * view's tag. One StringBuilder and the postName and online fields are shared scratch state,
 * overwritten on every leaf row.
 */
package com.dorvonor.china.jstx.zzjg.bean;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvonor.china.jstx.ImageDownLoad;
import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.PrivQunMsgDetailActivity;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.tools.Tool;
import com.dorvonor.china.jstx.view.CircleImageView;

import java.util.List;

@SuppressLint("ResourceAsColor")
public class SimpleTreeAdapter1<T> extends TreeListViewAdapter<T>
{
	private Context context;
	private ImageDownLoad imageDownLoad;
	private String postName;
	private  StringBuilder builder;
	private String online;

	public SimpleTreeAdapter1(ListView mTree, Context context, List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException
	{
		// The superclass constructor may throw IllegalArgumentException or IllegalAccessException,
		// and both pass straight out of this constructor.
		super(mTree, context, datas, defaultExpandLevel);
		this.context=context;
		// The downloader is obtained with the application context, not the context passed in.
		imageDownLoad = ImageDownLoad.getInstance(context.getApplicationContext());
		builder = new StringBuilder();
	}

	@Override
	public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent)
	{
		SimpleTreeAdapter1<T>.ViewHolder viewHolder = null;
		// A new row inflates list_item and caches its five child views in a ViewHolder set as the
		// tag. A recycled row just reads that tag back.
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.list_item, parent, false);
			viewHolder = new ViewHolder();
			viewHolder.icon = (ImageView) convertView
					.findViewById(R.id.id_treenode_icon);
			viewHolder.label = (TextView) convertView
					.findViewById(R.id.id_treenode_label);
			viewHolder.iconView = (CircleImageView) convertView
					.findViewById(R.id.icon);
			viewHolder.online = (TextView) convertView.findViewById(R.id.id_treenode_online);
			viewHolder.cricleTalk = (TextView) convertView.findViewById(R.id.id_treenode_online1);
			convertView.setTag(viewHolder);
		} else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.iconView.setTag(node.getId());
		// The leaf value is compared with the literal "true", so any other value, including
		// "false", takes the non-leaf branch. A null leaf throws NullPointerException here.
		if (node.getLeaf().equals("true"))
		{
			viewHolder.online.setVisibility(View.VISIBLE);
			// INVISIBLE keeps the folder icon's space in the layout, whereas the non-leaf branch
			// hides the avatar with GONE.
			viewHolder.icon.setVisibility(View.INVISIBLE);
			viewHolder.iconView.setVisibility(View.VISIBLE);
			viewHolder.cricleTalk.setVisibility(View.GONE);
			String str = node.getImgIcon();
			String userStatus = node.getUserStatus();
			if (!Tool.isEmpty(str)) {
				String iconTag = (String) viewHolder.iconView.getTag();
				if(node.getId().equals(iconTag)) {
					imageDownLoad.downLoadImageUserIcon(viewHolder.iconView, str);
				}
			} else {
				// With no icon string, the avatar falls back to the default friend drawable.
				viewHolder.iconView.setImageResource(R.drawable.frienddefault);
			}
			/**组织数据展示的拼接**/
			if (!Tool.isEmpty(node.getPostName())) {
				// The shared builder is emptied before each use, so postName holds only this row's
				// text, for example "（经理）", in full-width parentheses.
				if(builder.length()>0){
					builder.delete(0,builder.length());
				}
				postName = builder.append("（").append(node.getPostName()).append("）").toString();
			}else {
				postName = "";
			}
			viewHolder.label.setTag(node.getId());
			// A status of "1" maps to 在线 and "0" to 离线; anything else, including null, maps to
			// 未注册. Post "经理" with status "1" gives "（经理）在线", which Html.fromHtml then parses as
			// HTML.
			if("1".equals(userStatus)){
				online = "在线";
			}else if("0".equals(userStatus)){
				online = "离线";
			}else {
				online = "未注册";
			}
			viewHolder.online.setText(Html.fromHtml(postName+online));
		}else
		{
			viewHolder.online.setVisibility(View.GONE);
			if (!Tool.isEmpty(node.getLimit())&&node.getLimit().equals("true"))
			{
				viewHolder.cricleTalk.setVisibility(View.VISIBLE);
                 // This local online shadows the field of the same name and only carries the grey
                 // HTML label.
                 String online ="<font color=\""+"#818181"+"\">群聊</font>";
				viewHolder.cricleTalk.setText(Html.fromHtml(online));
			}else{
				viewHolder.cricleTalk.setVisibility(View.GONE);
			}

			// A new listener is set on every non-leaf bind and captures this call's node, so a
			// recycled row opens the node it was last bound to. It acts only when the tapped view
			// is cricleTalk and its text contains 群聊.
			viewHolder.cricleTalk.setOnClickListener(new MyClickListener(viewHolder,position) {
				@Override
				void click(ViewHolder h, View v,int p) {
					int id = v.getId();
					if(id == h.cricleTalk.getId()&&h.cricleTalk.getText().toString().contains("群聊")){
						// The chat screen receives a FriendModel with the node id as group id,
						// type "2" and the node name as content, plus the extra "whereinto" set to
						// "Friendinfo".
						FriendModel fm = new FriendModel();
						fm.setGroupId(node.getId());
						fm.setType("2");
						fm.setContent(node.getName());
						Intent i = new Intent(context,PrivQunMsgDetailActivity.class);
						i.putExtra("FriendModel",fm);
						i.putExtra("whereinto","Friendinfo");
						context.startActivity(i);
					}
				}
			});

			viewHolder.icon.setVisibility(View.VISIBLE);
			viewHolder.iconView.setVisibility(View.GONE);
			viewHolder.icon.setImageResource(node.getIcon());

		}
		// Both branches end by showing the node name as the label.
		viewHolder.label.setText(node.getName());
		return convertView;
	}
	/**
	 * Base64-decodes the string and decodes the bytes as a bitmap. It returns null when decoding
	 * fails: any exception is caught and printed, and decodeByteArray returns null for bytes that
	 * are not an image.
	 */
	public Bitmap stringtoBitmap(String string){
		Bitmap bitmap=null;
		try {
			byte[] bitmapArray;
			bitmapArray = Base64.decode(string, Base64.DEFAULT);
			bitmap=BitmapFactory.decodeByteArray(bitmapArray, 0, bitmapArray.length);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	/**
	 * Filled once when a row is inflated and reused for every later bind of that row view.
	 */
	private final class ViewHolder
	{
		ImageView icon;
		TextView label;
		CircleImageView iconView;
		TextView online;
		TextView cricleTalk;
	}

	/**
	 * Captures a holder and position when created and forwards them, together with the tapped
	 * view, to click.
	 */
	abstract class MyClickListener implements View.OnClickListener {
		SimpleTreeAdapter1<T>.ViewHolder holder;
		int position;

		public MyClickListener(SimpleTreeAdapter1<T>.ViewHolder holder,int postin) {
			this.position = postin;
			this.holder = holder;
		}
		@Override
		public void onClick(View v) {
			this.click(holder, v,position);
		}
		abstract void click(SimpleTreeAdapter1<T>.ViewHolder holder, View v,int postin);
	}
}
