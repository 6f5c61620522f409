/*
 * Plain holder for an attachment's type, number and real name, with no parsing or serialization of
 * its own.
 */
package com.dorvonor.china.jstx.model;

public class FileDownloadModel {
    private String attachmentType;
    /**
     * An int, so it reads 0 until setAttachmentNo is called.
     */
    private int attachmentNo;
    private String attachmentRealname;

    public String getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(String attachmentType) {
        this.attachmentType = attachmentType;
    }

    public int getAttachmentNo() {
        return attachmentNo;
    }

    public void setAttachmentNo(int attachmentNo) {
        this.attachmentNo = attachmentNo;
    }

    public String getAttachmentRealname() {
        return attachmentRealname;
    }

    public void setAttachmentRealname(String attachmentRealname) {
        this.attachmentRealname = attachmentRealname;
    }
}
