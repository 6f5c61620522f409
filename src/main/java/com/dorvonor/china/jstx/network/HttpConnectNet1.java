/*
 * Same request flow as HttpConnectNet, but relative paths default to SysConstants.SERVER1 instead
 * of SERVER.
 */
package com.dorvonor.china.jstx.network;

import com.dorvonor.china.jstx.tools.SysConstants;

/**
 * 同步的网络请求, 相对路径拼接到 SysConstants.SERVER1 (.htk)。
 */
public class HttpConnectNet1 extends HttpConnectNet {

	@Override
	protected String getServer() {
		return SysConstants.SERVER1;
	}
}
