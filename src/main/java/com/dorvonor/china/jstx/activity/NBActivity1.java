/*
 * Handles replies for NBRequest1-based screens: success goes straight to parseResponse(NBRequest1)
 * with no processError check, network errors and dismiss reuse NBActivity's handling, and every
 * other what value goes to handlerCustomMessage.
 */
package com.dorvonor.china.jstx.activity;

import android.os.Message;

import com.dorvonor.china.jstx.network.NBRequest1;
import com.dorvonor.china.jstx.tools.SysConstants;

/**
 * 按 NBRequest1 解析返回的界面基类 (NBRequest 也是 NBRequest1)。
 * m_handler 收到的其它消息交给 handlerCustomMessage。
 */
public class NBActivity1 extends NBActivity {

	@Override
	void handleReply(Message msg) {
		switch (msg.what) {
		case SysConstants.RESPONSE_SUCCESS:
			dismissProgressDialog();
			if (msg.obj instanceof NBRequest1) {
				parseResponse((NBRequest1) msg.obj);
			}
			break;
		case SysConstants.NET_ERROR:
		case SysConstants.DISSMISS:
			super.handleReply(msg);
			break;
		default:
			handlerCustomMessage(msg);
		}
	}

	/** 解析网络返回的数据 */
	public void parseResponse(NBRequest1 request) {

	}

	/** m_handler 收到的非网络消息 */
	protected void handlerCustomMessage(Message msg) {

	}
}
