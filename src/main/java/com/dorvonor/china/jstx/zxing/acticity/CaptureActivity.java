/*
 * Reads a QR code out of a picked picture and acts on its text by prefix. onActivityResult decodes
 * the picture. A "personal:" text keeps the number in phoneNum and posts it with the viewer's
 * userid, and parseResponse turns the reply body into a FriendModel for QrDetaileActivity. A
 * "group:" text goes straight to the circle join screen. phoneNum is the only state carried from
 * the request to the reply.
 */
package com.dorvonor.china.jstx.zxing.acticity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dorvonor.china.jstx.R;
import com.dorvonor.china.jstx.activity.NBActivity;
import com.dorvonor.china.jstx.activity.QrDetaileActivity;
import com.dorvonor.china.jstx.model.FriendModel;
import com.dorvonor.china.jstx.network.NBRequest;
import com.dorvonor.china.jstx.tools.NetConstants;
import com.dorvonor.china.jstx.tools.SharedPrefereceHelper;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Stand-in for the camera scanner (the camera is a device): the QR code is read from a picture the
 * user picks and decoded with zxing. A personal card ("personal:" + phone number) is looked up and
 * opens QrDetaileActivity; a circle card ("group:" + circle id) opens the circle's join screen.
 */
public class CaptureActivity extends NBActivity {

	/**
	 * Request code that lets onActivityResult tell the image chooser's result from any other.
	 */
	private static final int PICK_PICTURE = 1;

	private NBRequest m_Request = new NBRequest();
	/**
	 * Set just before the lookup is sent and read when the reply arrives, both as qrcodenum and as
	 * the fallback user name.
	 */
	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.capture);
		((TextView) findViewById(R.id.client)).setText("扫一扫");
		findViewById(R.id.capture_pick).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_PICTURE);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick, a null intent or another request's result ends here without a message.
		if (requestCode != PICK_PICTURE || resultCode != RESULT_OK || data == null) {
			return;
		}
		String text = decode(data.getData());
		if (text == null) {
			showToast("未识别到二维码");
		} else if (text.startsWith("personal:")) {
			// For "personal:12345" this keeps "12345".
			phoneNum = text.substring("personal:".length());
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("phonenum", phoneNum);
			// The viewer's own id, empty when none is stored.
			map.put("userid", SharedPrefereceHelper.getString("userid", ""));
			m_Request.sendRequest(m_handler, "user/getUserMsgByPhonenum.ctl", map, "POST", "JSON");
		} else if (text.startsWith("group:")) {
			Intent intent = new Intent();
			// The target is named by a string, so renaming that class breaks only at run time.
			intent.setClassName(this, "com.dorvonor.china.jstx.activity.ApplyCircleInfo");
			intent.putExtra("circleId", text.substring("group:".length()));
			startActivity(intent);
			// Closing this screen means Back skips the scanner.
			finish();
		} else {
			// Text with neither prefix is shown as it is.
			showToast(text);
		}
	}

	/** The text of the QR code in the picture at uri, or null when there is none. */
	private String decode(Uri uri) {
		try {
			InputStream in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// One ARGB int per pixel, so a 1000 x 800 picture takes 800000 ints.
			int[] pixels = new int[width * height];
			bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
			RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
			return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		} catch (Exception e) {
			// Any failure ends here: an unreadable address, a picture that does not decode (the
			// null bitmap throws on getWidth), or no QR code found.
			return null;
		}
	}

	@Override
	public void parseResponse(NBRequest request) {
		super.parseResponse(request);
		JSONObject jsonObj = request.getJSONObject();
		// No JSON at all is taken as a network failure.
		if (jsonObj == null) {
			showToast(R.string.net_connect_error);
		} else if ("0".equals(request.getCode())) {
			try {
				// A reply without a body throws and gets the same not-found message as a non-zero
				// code.
				JSONObject body = jsonObj.getJSONObject("body");
				FriendModel friend = new FriendModel();
				friend.setUserid(body.optString("userid"));
				// Falls back to the scanned number when the reply has no userName.
				friend.setUsername(body.optString("userName", phoneNum));
				friend.setUserNickName(body.optString("userNickName"));
				friend.setUserIcon(NetConstants.IMG_DOWNLOAD_URL + body.optString("userIcon")); // QrDetaileActivity loads an address
				friend.setUserArea(body.optString("userArea"));
				friend.setUserSignature(body.optString("userSignature"));
				friend.setUserSex(body.optString("userSex"));
				Intent intent = new Intent(this, QrDetaileActivity.class);
				intent.putExtra("qrcodenum", phoneNum);
				intent.putExtra("username", friend.getUsername());
				intent.putExtra("FriendModel", friend);
				startActivity(intent);
				finish();
			} catch (JSONException e) {
				showToast("没有找到此用户!");
			}
		} else {
			showToast("没有找到此用户!");
		}
	}
}
