/*
 * Holds one upload item for FileUploadUtil: the local file path, the multipart field name in
 * fileType, an optional upload name and an optional JSON of extra parameters.
 */
package com.dorvonor.china.bean;

import org.json.JSONObject;

/**
 * 一个要上传的文件: 本地路径, 表单中的字段名 (filePic/file/image), 上传的文件名及附带的参数。
 */
public class UploadParameterBean {

	private String filePath;
	private String fileType;
	/**
	 * When null, the upload uses the file's own name; a name without a dot gets the file's
	 * extension appended.
	 */
	private String fileName;
	private JSONObject parameterJson;

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public JSONObject getParameterJson() {
		return parameterJson;
	}

	public void setParameterJson(JSONObject parameterJson) {
		this.parameterJson = parameterJson;
	}
}
