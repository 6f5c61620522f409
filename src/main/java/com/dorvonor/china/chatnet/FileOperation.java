package com.dorvonor.china.chatnet;

/**
 * 文件下载的结果回调, 在主线程调用。
 */
public interface FileOperation {

	/** 下载失败 */
	void onFaild(Throwable t, String strMsg);

	/** 下载完成, obj 为保存的 File */
	void onDone(String path, Object obj);
}
