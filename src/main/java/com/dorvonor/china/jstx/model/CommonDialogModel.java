/*
 * Holds the data for a shared pop-up dialog: a message id, the text to show, a mode string and one
 * extra general-purpose value, each read and written through plain accessors.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class CommonDialogModel implements Serializable{

	// 公共的弹框
	private String msgId ;   //消息ID
	private String contentMsg; //显示内容
	private String mode;  //模式
	private String commonOne ;
	public String getMode() {
		return mode;
	}
	public void setMode(String mode) {
		this.mode = mode;
	}
	public String getMsgId() {
		return msgId;
	}
	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}
	public String getContentMsg() {
		return contentMsg;
	}
	public void setContentMsg(String contentMsg) {
		this.contentMsg = contentMsg;
	}
	
	public String getCommonOne() {
		return commonOne;
	}
	public void setCommonOne(String commonOne) {
		this.commonOne = commonOne;
	}
	/**
	 * Keeping this value fixed lets instances serialized earlier still deserialize after members
	 * change.
	 */
	private static final long serialVersionUID = -5060103896251894579L;
	
	
}
