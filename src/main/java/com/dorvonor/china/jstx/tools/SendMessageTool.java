package com.dorvonor.china.jstx.tools;

import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

/**
 * Posts the chat adapters' row events to the chat screen's handler.
 */
public class SendMessageTool {
	/** A long press on a row: what, the row position, the menu array and the pressed view. */
	public static void sendMessage(Handler handler, int what, int position, int arrayId, ImageView view) {
		Message msg = Message.obtain();
		msg.what = what;
		msg.arg1 = position;
		msg.arg2 = arrayId;
		msg.obj = view;
		handler.sendMessage(msg);
	}

	public static void sendEmpMessage(Handler handler, int what) {
		handler.sendEmptyMessage(what);
	}
}
