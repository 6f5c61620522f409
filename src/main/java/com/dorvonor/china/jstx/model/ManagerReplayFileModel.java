/*
 * A file attached to a reply, with id, mark, name and type. It has getters only, so its values
 * come from deserialization.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class ManagerReplayFileModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String fileId;
	private String fileMark;
	private String fileName;
	private String fileType;

	public String getFileId() {
		return fileId;
	}

	public String getFileMark() {
		return fileMark;
	}

	public String getFileName() {
		return fileName;
	}

	public String getFileType() {
		return fileType;
	}
}
