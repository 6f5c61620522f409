/*
 * Serializable value object for one user profile: ids, contact details, profile images and text,
 * verification and activation states, and a few flags. Every field is a string that stays null
 * until its setter is called, and each getter returns the stored value unchanged. The fixed
 * serialVersionUID keeps previously serialized instances readable after the class changes, as long
 * as the number stays the same.
 */
package com.dorvonor.china.jstx.model;

import java.io.Serializable;

public class UserVo implements Serializable{
	/**
	 * Keep this number when editing fields; changing it makes Java serialization reject any
	 * instance written with the old value.
	 */
	private static final long serialVersionUID = -4902977288430999896L;
	/**
	 * Kept separately from userid; the class never links or checks the two.
	 */
	private String fromUserId;
	/**
	 * Lower-case "id" in this name carries into the accessors getUserid and setUserid, so bean
	 * introspection sees the property as userid, not userId.
	 */
	private String userid;
	private String realName;
	private String username;
	private String userSex;
	private String userMobilephone;
	private String userLandline;
	private String userMail;
	private String userAddress;
	private String userCountry;
	private String userArea;
	private String userAisinNum;
	private String userAuthentication;
	private String userActivation;
	private String userIcon;
	private String userNickName;
	private String userSignature;
	private String userTDcode;
	private String userIdentitycard;
	private String userAuthImg;
	/**
	 * A second user id stored beside userid; nothing here keeps the two in step.
	 */
	private String oaUserId;
	private String userEducation;// 学历
	/** 添加模式 */
	private String addVerify;
	private String isFlag;// isFlag : 1被邀请用户，0主动添加用户
	private String isale;
	private String bgImg;
	private String content;
	private String userPolitical;/* 政治面貌 */
	private String userPhotos;/* 照片 */
	private String userDuty;/* 职务 */
	private String isSec;/* 是否是秘书 */

	/**
	 * The accessors for minaId sit above its declaration; Java allows this because method bodies
	 * can refer to a field declared anywhere in the class.
	 */
	public String getMinaId() {
		return minaId;
	}

	public void setMinaId(String minaId) {
		this.minaId = minaId;
	}

	/**
	 * Declared after its accessors but still an ordinary non-transient field, so it is serialized
	 * like the rest.
	 */
	private String minaId;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * Explicit no-argument constructor that only calls Object's constructor, so every field starts
	 * null; reflection-based bean builders can rely on it.
	 */
	public UserVo() {
		super();
	}

	public String getOaUserId() {
		return oaUserId;
	}

	public void setOaUserId(String oaUserId) {
		this.oaUserId = oaUserId;
	}

	public String getIsale() {
		return isale;
	}

	public void setIsale(String isale) {
		this.isale = isale;
	}

	public String getBgImg() {
		return bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public String getAddVerify() {
		return addVerify;
	}

	public void setAddVerify(String addVerify) {
		this.addVerify = addVerify;
	}

	public String getIsFlag() {
		return isFlag;
	}

	public void setIsFlag(String isFlag) {
		this.isFlag = isFlag;
	}

	public String getFromUserId() {
		return fromUserId;
	}

	public void setFromUserId(String fromUserId) {
		this.fromUserId = fromUserId;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getRealName() {
		return realName;
	}

	public void setRealName(String realName) {
		this.realName = realName;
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

	public String getUserMobilephone() {
		return userMobilephone;
	}

	public void setUserMobilephone(String userMobilephone) {
		this.userMobilephone = userMobilephone;
	}

	public String getUserLandline() {
		return userLandline;
	}

	public void setUserLandline(String userLandline) {
		this.userLandline = userLandline;
	}

	public String getUserMail() {
		return userMail;
	}

	public void setUserMail(String userMail) {
		this.userMail = userMail;
	}

	public String getUserAddress() {
		return userAddress;
	}

	public void setUserAddress(String userAddress) {
		this.userAddress = userAddress;
	}

	public String getUserCountry() {
		return userCountry;
	}

	public void setUserCountry(String userCountry) {
		this.userCountry = userCountry;
	}

	public String getUserArea() {
		return userArea;
	}

	public void setUserArea(String userArea) {
		this.userArea = userArea;
	}

	public String getUserAisinNum() {
		return userAisinNum;
	}

	public void setUserAisinNum(String userAisinNum) {
		this.userAisinNum = userAisinNum;
	}

	public String getUserAuthentication() {
		return userAuthentication;
	}

	public void setUserAuthentication(String userAuthentication) {
		this.userAuthentication = userAuthentication;
	}

	public String getUserActivation() {
		return userActivation;
	}

	public void setUserActivation(String userActivation) {
		this.userActivation = userActivation;
	}

	public String getUserIcon() {
		return userIcon;
	}

	public void setUserIcon(String userIcon) {
		this.userIcon = userIcon;
	}

	public String getUserNickName() {
		return userNickName;
	}

	public void setUserNickName(String userNickName) {
		this.userNickName = userNickName;
	}

	public String getUserSignature() {
		return userSignature;
	}

	public void setUserSignature(String userSignature) {
		this.userSignature = userSignature;
	}

	public String getUserTDcode() {
		return userTDcode;
	}

	public void setUserTDcode(String userTDcode) {
		this.userTDcode = userTDcode;
	}

	public String getUserIdentitycard() {
		return userIdentitycard;
	}

	public void setUserIdentitycard(String userIdentitycard) {
		this.userIdentitycard = userIdentitycard;
	}

	public String getUserAuthImg() {
		return userAuthImg;
	}

	public void setUserAuthImg(String userAuthImg) {
		this.userAuthImg = userAuthImg;
	}

	public String getUserEducation() {
		return userEducation;
	}

	public void setUserEducation(String userEducation) {
		this.userEducation = userEducation;
	}

	public String getUserPolitical() {
		return userPolitical;
	}

	public void setUserPolitical(String userPolitical) {
		this.userPolitical = userPolitical;
	}

	public String getUserPhotos() {
		return userPhotos;
	}

	public void setUserPhotos(String userPhotos) {
		this.userPhotos = userPhotos;
	}

	public String getUserDuty() {
		return userDuty;
	}

	public void setUserDuty(String userDuty) {
		this.userDuty = userDuty;
	}

	/**
	 * isSec is a string, not a boolean, so callers compare its text; the class sets no default, so
	 * it reads null until set.
	 */
	public String getIsSec() {
		return isSec;
	}

	public void setIsSec(String isSec) {
		this.isSec = isSec;
	}

}
