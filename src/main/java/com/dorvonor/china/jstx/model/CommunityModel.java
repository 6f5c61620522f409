package com.dorvonor.china.jstx.model;

import java.io.Serializable;

/**
 * An association (社团) of the community screens, as the server lists it (vaId, vaName, vaImg,
 * vaDetail, vaSlogan); handed between the screens in the "cm" extra.
 */
public class CommunityModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private String communityId;
	private String communityName;
	private String communityPhoto;
	private String communityDetail;
	private String communitySlogan;

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getCommunityName() {
		return communityName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public String getCommunityPhoto() {
		return communityPhoto;
	}

	public void setCommunityPhoto(String communityPhoto) {
		this.communityPhoto = communityPhoto;
	}

	public String getCommunityDetail() {
		return communityDetail;
	}

	public void setCommunityDetail(String communityDetail) {
		this.communityDetail = communityDetail;
	}

	public String getCommunitySlogan() {
		return communitySlogan;
	}

	public void setCommunitySlogan(String communitySlogan) {
		this.communitySlogan = communitySlogan;
	}
}
