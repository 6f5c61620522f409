/*
 * Serializable holder for one notice: id, title, dates, length, content, state, participant fields
 * and a list of attached fileslist entries. Because it is Serializable, it can be placed whole in
 * an Intent or Bundle extra. Serializing it also serializes the attachment list, so each fileslist
 * element must itself be Serializable or writing fails with NotSerializableException. The class
 * holds no logic beyond getters and setters, and every value is stored as given.
 */
package com.dorvonor.china.jstx.model;

import com.dorvonor.china.jstx.db.fileslist;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Changing the
 * fields changes that id, and previously serialized copies will no longer deserialize.
 */
public class MeeTingModel implements Serializable {
    private String noticeId;
    private String noticeTitle;
    private String noticeDate;
    private String noticeLength;
    private String patingName;
    private String noticeCreateDate;
    private  String noticeContent;
    private String state;
    private String pating;
    /**
     * The field shares its name with its element type; Java keeps type and variable names apart,
     * so the declaration still resolves the type correctly.
     */
    private ArrayList<fileslist> fileslist;

    public String getPating() {
        return pating;
    }

    public void setPating(String pating) {
        this.pating = pating;
    }

    /**
     * Returns the stored list itself, not a copy, so callers that add or remove attachments change
     * this model.
     */
    public ArrayList<fileslist> getFileslist() {
        return fileslist;
    }

    public void setFileslist(ArrayList<fileslist> fileslist) {
        this.fileslist = fileslist;
    }

    public String getNoticeLength() {
        return noticeLength;
    }

    public void setNoticeLength(String noticeLength) {
        this.noticeLength = noticeLength;
    }

    public String getNoticeTitle() {
        return noticeTitle;
    }

    public void setNoticeTitle(String noticeTitle) {
        this.noticeTitle = noticeTitle;
    }

    public String getNoticeCreateDate() {
        return noticeCreateDate;
    }

    public void setNoticeCreateDate(String noticeCreateDate) {
        this.noticeCreateDate = noticeCreateDate;
    }

    public String getNoticeDate() {
        return noticeDate;
    }

    public void setNoticeDate(String noticeDate) {
        this.noticeDate = noticeDate;
    }

    public String getPatingName() {
        return patingName;
    }

    public void setPatingName(String patingName) {
        this.patingName = patingName;
    }

    public String getNoticeContent() {
        return noticeContent;
    }

    public void setNoticeContent(String noticeContent) {
        this.noticeContent = noticeContent;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getNoticeId() {
        return noticeId;
    }

    public void setNoticeId(String noticeId) {
        this.noticeId = noticeId;
    }
}
