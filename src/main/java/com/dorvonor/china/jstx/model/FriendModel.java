/*
 * Carries one contact entry for display and selection lists, extending BaseBean so that it can
 * also be built from a JSONObject. Apart from that constructor, the class holds only state and
 * getters and setters. The type field tells whether an entry is a friend, a group or a friend
 * inside a group. A group entry keeps its members in the nested list of FriendModel objects, so
 * one instance can be the root of a two-level tree. Selection and circle flags start false and
 * live only on the object, changed by setters.
 */
package com.dorvonor.china.jstx.model;

import com.dorvonor.china.exception.DataInvalidException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class FriendModel extends BaseBean implements Serializable {

    private static final long serialVersionUID = -4902977288430999896L;

    private String coName;
    /**
     * 操作岗位
     */
    private String dept;
    /**
     * 岗位
     */
    private String job;
    private String userSignature;
    private String netStatus;

    /**
     * 星邻圈数量
     */
    private String userAisinNum;

    /**
     * 备注名字拼音字母名字
     */
    private String remarkname;

    /**
     * Reads the remarkname field, which is separate from remarkName below. The two getter names
     * differ only in the case of one letter, so a caller must use the matching pair or it will get
     * the other field's value.
     */
    public String getRemarkname() {
        return remarkname;
    }

    public void setRemarkname(String remarkname) {
        this.remarkname = remarkname;
    }

    private String minaId;
    private String content;

    private String username;
    /**
     * 性别
     */
    private String userSex;
    /**
     * 备注名字
     */
    private String remarkName;
    /**
     * 地区
     */
    private String userArea;
    /**
     * 头像信息
     */
    private String userIcon;
    /**
     * 聊天uuid
     */
    private String fromUserId;
    /**
     * Stored and returned as text; nothing in this class reads or checks the value.
     */
    private String isFlag;
    private String userid;
    private String userMobilephone;
    private String userNickName;

    /**
     * Starts false on every new instance, including one built from JSON, because the constructor
     * body sets nothing.
     */
    private boolean isSelected = false;
    /**
     * 是否在星邻圈设置
     */
    private boolean isInCircle = false;

    /**
     * Defaults to "0", so an entry is a plain friend unless setType is called with "1" or "2".
     */
    private String type = "0";// 0表示好友，1表示分组，2表示组内好友

    /**
     * Stays 0 until setIsOnline is called; netStatus is a separate String field, and neither one
     * updates the other.
     */
    private int isOnline;

    /**
     * Starts as an empty string rather than null, so callers can compare it without a null check
     * until setGroupId passes null.
     */
    private String groupId = "";

    /**
     * Each instance gets its own empty list, so adding members to one entry never touches another
     * entry.
     */
    private List<FriendModel> list = new ArrayList<>();

    public FriendModel() {
    }

    /**
     * Hands the JSON to BaseBean and reads no keys here; any fields this class declares are filled
     * only if BaseBean does so.
     */
    public FriendModel(JSONObject jsonData) throws DataInvalidException {
        super(jsonData);
    }

    public String getCoName() {
        return coName;
    }

    public String getUserAisinNum() {
        return userAisinNum;
    }

    public void setUserAisinNum(String userAisinNum) {
        this.userAisinNum = userAisinNum;
    }

    public void setCoName(String coName) {
        this.coName = coName;
    }

    public String getDept() {
        return dept;
    }

    public void setDept(String dept) {
        this.dept = dept;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getUserSignature() {
        return userSignature;
    }

    public void setUserSignature(String userSignature) {
        this.userSignature = userSignature;
    }

    public String getNetStatus() {
        return netStatus;
    }

    public void setNetStatus(String netStatus) {
        this.netStatus = netStatus;
    }

    public int getIsOnline() {
        return isOnline;
    }

    public void setIsOnline(int isOnline) {
        this.isOnline = isOnline;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * The boolean getter drops the "is" prefix from setInCircle's pairing, following bean naming
     * for a field called isInCircle.
     */
    public boolean isInCircle() {
        return isInCircle;
    }

    public void setInCircle(boolean isInCircle) {
        this.isInCircle = isInCircle;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public String getUserNickName() {
        return userNickName;
    }

    public void setUserNickName(String userNickName) {
        this.userNickName = userNickName;
    }

    /**
     * Static accessor that returns the class's fixed serialization id.
     */
    public static long getSerialversionuid() {
        return serialVersionUID;
    }

    public String getMinaId() {
        return minaId;
    }

    public void setMinaId(String minaId) {
        this.minaId = minaId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUserSex() {
        return userSex;
    }

    public void setUserSex(String userSex) {
        this.userSex = userSex;
    }

    public String getRemarkName() {
        return remarkName;
    }

    public void setRemarkName(String remarkName) {
        this.remarkName = remarkName;
    }

    public String getUserArea() {
        return userArea;
    }

    public void setUserArea(String userArea) {
        this.userArea = userArea;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public void setUserIcon(String userIcon) {
        this.userIcon = userIcon;
    }

    public String getFromUserId() {
        return fromUserId;
    }

    public void setFromUserId(String fromUserId) {
        this.fromUserId = fromUserId;
    }

    public String getIsFlag() {
        return isFlag;
    }

    public void setIsFlag(String isFlag) {
        this.isFlag = isFlag;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getUserMobilephone() {
        return userMobilephone;
    }

    public void setUserMobilephone(String userMobilephone) {
        this.userMobilephone = userMobilephone;
    }

    /**
     * Returns the stored list itself, so adding to or removing from the result changes this
     * entry's members directly.
     */
    public List<FriendModel> getList() {
        return list;
    }

    /**
     * Replaces the member list outright; passing null leaves getList returning null and makes
     * toString print "null" for it.
     */
    public void setList(List<FriendModel> list) {
        this.list = list;
    }

    @Override
    public String toString() {
        // Leaves out coName, dept, job, netStatus, userAisinNum and remarkname. The list prints
        // through each nested FriendModel's own toString, so a group with many members gives long
        // output.
        return "FriendModel [minaId=" + minaId + ", content=" + content
                + ", username=" + username + ", userSex=" + userSex
                + ", remarkName=" + remarkName + ", userArea=" + userArea
                + ", userIcon=" + userIcon + ", fromUserId=" + fromUserId
                + ", isFlag=" + isFlag + ", userid=" + userid
                + ", userMobilephone=" + userMobilephone + ", userNickName="
                + userNickName + ", isSelected=" + isSelected + ", isInCircle="
                + isInCircle + ", type=" + type + ", isOnline=" + isOnline
                + ", groupId=" + groupId + ", list=" + list  + ", userSignature=" + userSignature + "]";
    }
}
