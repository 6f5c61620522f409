/*
 * Models a group of contacts, built either empty or from a JSONObject. The JSON constructor first
 * lets BaseBean read the object, then copies five optional string keys and turns the "friends"
 * array into FansModel entries. Keys that are absent leave their defaults in place: empty strings
 * for most fields, null for categroyid and groupId. toString returns the title, so a GroupModel
 * shown as text shows its title.
 */
package com.dorvonor.china.jstx.model;

import com.dorvonor.china.exception.DataInvalidException;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupModel extends BaseBean {

    private static final long serialVersionUID = 1L;

    /**
     * No JSON key sets this field in the constructor, so it stays null until setGroupId is called.
     */
    private String groupId;
    /**
     * 分组id
     */
    private String categroyid;
    /**
     * 分组名
     */
    private String remark = "";
    /**
     * 标题
     */
    private String title = "";
    /**
     * 用户id
     */
    private String userid = "";
    /**
     * 类型 1：不刪除 0：刪除
     */
    private String type = "";
    /**
     * 分组好友
     */
    private List<FansModel> fansModels = new ArrayList<FansModel>();

    public GroupModel() {
    }

    /**
     * Any JSONException from reading a present key is passed on to the caller, and
     * DataInvalidException can come from the BaseBean constructor.
     */
    public GroupModel(JSONObject jsonData) throws DataInvalidException,
            JSONException {
        super(jsonData);
        // Each has() guard keeps the field's default when its key is missing. For example, JSON
        // without "title" leaves title as "".
        if (jsonData.has("categroyid")) {
            this.setCategroyid(jsonData.getString("categroyid"));
        }
        if (jsonData.has("remark")) {
            this.setRemark(jsonData.getString("remark"));
        }
        if (jsonData.has("title")) {
            this.setTitle(jsonData.getString("title"));
        }
        if (jsonData.has("userid")) {
            this.setUserid(jsonData.getString("userid"));
        }
        if (jsonData.has("type")) {
            this.setType(jsonData.getString("type"));
        }
        // Only a "friends" key changes the member list; without it, fansModels stays the empty
        // list set at field initialisation.
        if (jsonData.has("friends")) {
            fansModels.clear();
            JSONArray jsonArray = jsonData.getJSONArray("friends");
            // Builds one FansModel per array slot, in array order. optJSONObject gives null for a
            // slot that is not an object, and that null is passed to FansModel unchanged.
            for (int i = 0; i < jsonArray.length(); i++) {
                FansModel fansModel = new FansModel(jsonArray.optJSONObject(i));
                fansModels.add(fansModel);
            }
        }
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getCategroyid() {
        return categroyid;
    }

    public void setCategroyid(String categroyid) {
        this.categroyid = categroyid;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    /**
     * Returns the live list, so changes made by a caller are seen by this group.
     */
    public List<FansModel> getFansModels() {
        return fansModels;
    }

    public void setFansModels(List<FansModel> fansModels) {
        this.fansModels = fansModels;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    /**
     * Returns the title alone; it is "" by default and null if setTitle(null) is called.
     */
    @Override
    public String toString() {
        return title;
    }
}
