/*
 * Builds a fan entry on top of FriendModel from a JSONObject: after the superclass constructor
 * parses, each present key overwrites one property. Several keys feed the same setter, and because
 * the checks run in sequence, the later key wins when both are present. Thus userIcon wins over
 * logo, username over touchMobile, userNickName over shortName, remarkName over remarkname, and
 * userid over friendid.
 */
package com.dorvonor.china.jstx.model;

import com.dorvonor.china.exception.DataInvalidException;

import org.json.JSONException;
import org.json.JSONObject;

public class FansModel extends FriendModel {

    private static final long serialVersionUID = 1L;

    public FansModel() {
    }

    public FansModel(JSONObject jsonData) throws DataInvalidException, JSONException {
        super(jsonData);
        // With {"logo":"a","userIcon":"b"} the icon is first set to a and then replaced by b.
        if (jsonData.has("logo")) {
            this.setUserIcon(jsonData.getString("logo"));
        }
        if (jsonData.has("userIcon")) {
            this.setUserIcon(jsonData.getString("userIcon"));
        }

        // touchMobile ends up as the username only when no username key is present.
        if (jsonData.has("touchMobile")) {
            this.setUsername(jsonData.getString("touchMobile"));
        }

        if (jsonData.has("remarkname")) {
            this.setRemarkName(jsonData.getString("remarkname"));
        }

        if (jsonData.has("friendid")) {
            this.setUserid(jsonData.getString("friendid"));
        }

        if (jsonData.has("shortName")) {
            this.setUserNickName(jsonData.getString("shortName"));
        }

        if (jsonData.has("username")) {
            this.setUsername(jsonData.getString("username"));
        }

        if (jsonData.has("userNickName")) {
            this.setUserNickName(jsonData.getString("userNickName"));
        }

        // getInt throws JSONException when isOnline holds a value that cannot be read as an int,
        // even though has() returned true.
        if (jsonData.has("isOnline")) {
            this.setIsOnline(jsonData.getInt("isOnline"));
        }

        if (jsonData.has("remarkName")) {
            this.setRemarkName(jsonData.getString("remarkName"));
        }

        if (jsonData.has("userid")) {
            this.setUserid(jsonData.getString("userid"));
        }

        // fromUserId and groupId are copied as strings with no check on their content.
        if (jsonData.has("fromUserId")) {
            this.setFromUserId(jsonData.getString("fromUserId"));
        }

        if (jsonData.has("groupId")) {
            this.setGroupId(jsonData.getString("groupId"));
        }
        if (jsonData.has("userSex")) {
            this.setUserSex(jsonData.getString("userSex"));
        }

        if (jsonData.has("type")) {
            this.setType(jsonData.getString("type"));
        }
        if (jsonData.has("userArea")) {
            this.setUserArea(jsonData.getString("userArea"));
        }
        if (jsonData.has("netStatus")) {
            this.setNetStatus(jsonData.getString("netStatus"));
        }
        if (jsonData.has("coName")) {
            this.setCoName(jsonData.getString("coName"));
        }
        if (jsonData.has("dept")) {
            this.setDept(jsonData.getString("dept"));
        }
        if (jsonData.has("job")) {
            this.setJob(jsonData.getString("job"));
        }
    }

}
