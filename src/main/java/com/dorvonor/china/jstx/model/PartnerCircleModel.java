/*
 * Holds one entry with its id, the posting user's id, avatar and name, the content, image URLs,
 * send and creation times, a praise marker and its replies. It is Serializable with a fixed
 * serialVersionUID. The getters hand back the stored lists themselves, so callers edit the
 * object's own lists.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 动态类
 */
public class PartnerCircleModel implements Serializable {
	/**
	 * Fixed so that serialized instances stay readable after compatible class changes; changing it
	 * makes older serialized data unreadable.
	 */
	private static final long serialVersionUID = 8721548539575225131L;
	
	private String fmId;//动态id
	private String userId;//用户id
	private String userIconUrl;//用户头像
	private String userName;//用户名
	private String userContent;//动态内容
	private ArrayList<String> userImageUrlList;//动态图片
	private String userSendTime;//发送时间
	private String userPraised;//赞过
	/**
	 * Declared as List, so serializing this object also needs the actual list implementation and
	 * every UserReplayModel element to be serializable; otherwise writing throws
	 * NotSerializableException.
	 */
	private List<UserReplayModel> userReplayList;//回复过
	private String createTime;//创建时间

	public String getFmId() {
		return fmId;
	}

	public void setFmId(String fmId) {
		this.fmId = fmId;
	}

	public String getUserId() {
		return userId;
	}
	
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public String getUserIconUrl() {
		return userIconUrl;
	}
	
	public void setUserIconUrl(String userIconUrl) {
		this.userIconUrl = userIconUrl;
	}
	
	public String getUserName() {
		return userName;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	
	public String getUserContent() {
		return userContent;
	}
	
	public void setUserContent(String userContent) {
		this.userContent = userContent;
	}
	
	public ArrayList<String> getUserImageUrlList() {
		return userImageUrlList;
	}

	public void setUserImageUrlList(ArrayList<String> userImageUrlList) {
		this.userImageUrlList = userImageUrlList;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUserSendTime() {
		return userSendTime;
	}
	
	public void setUserSendTime(String userSendTime) {
		this.userSendTime = userSendTime;
	}
	
	public String getUserPraised() {
		return userPraised;
	}
	
	public void setUserPraised(String userPraised) {
		this.userPraised = userPraised;
	}
	
	public List<UserReplayModel> getUserReplayList() {
		return userReplayList;
	}
	
	public void setUserReplayList(List<UserReplayModel> userReplayList) {
		this.userReplayList = userReplayList;
	}

}
