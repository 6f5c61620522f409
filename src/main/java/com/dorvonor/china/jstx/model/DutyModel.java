/*
 * Builds a duty entry on top of FriendModel from a JSONObject: the superclass constructor parses
 * first, then each key this class knows overwrites the matching property, but only when that key
 * is present. The four duty fields start as empty strings, so an absent key leaves "" rather than
 * null.
 */
package com.dorvonor.china.jstx.model;

import com.dorvonor.china.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

public class DutyModel extends FriendModel {

    private static final long serialVersionUID = 1L;

    private String description = "";
    private String dutyItem = "";
    private String dutyShort = "";
    private String enterpriseId = "";

    public DutyModel() {
    }

    /**
     * The has() checks guard only against absent keys; a value that getString cannot return still
     * throws JSONException out of this constructor.
     */
    public DutyModel(JSONObject jsonData) throws DataInvalidException,
            JSONException {
        super(jsonData);
        // These lines run after super(jsonData), so a value set here replaces whatever the
        // superclass stored for the same property.
        if (jsonData.has("userIcon"))
            this.setUserIcon(jsonData.getString("userIcon"));
        if (jsonData.has("dutyItem"))
            this.setDutyItem(jsonData.getString("dutyItem"));
        // Reads only the lowercase key remarkname; a key spelled remarkName is not read here.
        if (jsonData.has("remarkname"))
            this.setRemarkName(jsonData.getString("remarkname"));
        if (jsonData.has("userid"))
            this.setUserid(jsonData.getString("userid"));
        if (jsonData.has("dutyShort"))
            this.setDutyShort(jsonData.getString("dutyShort"));
        if (jsonData.has("userName"))
            this.setUsername(jsonData.getString("userName"));
        if (jsonData.has("description"))
            this.setDescription(jsonData.getString("description"));
        if (jsonData.has("enterpriseId"))
            this.setEnterpriseId(jsonData.getString("enterpriseId"));
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDutyItem() {
        return dutyItem;
    }

    public void setDutyItem(String dutyItem) {
        this.dutyItem = dutyItem;
    }

    public String getDutyShort() {
        return dutyShort;
    }

    public void setDutyShort(String dutyShort) {
        this.dutyShort = dutyShort;
    }

    public String getEnterpriseId() {
        return enterpriseId;
    }

    public void setEnterpriseId(String enterpriseId) {
        this.enterpriseId = enterpriseId;
    }

}
