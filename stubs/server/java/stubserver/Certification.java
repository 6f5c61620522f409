// Part of the stand-in backend (not the app's real server): the real-name certification, whose one endpoint
// both takes the form (MemberCertification) and gives the record back (CertificationPass, which sends userid only).
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

class Certification {

    /** user/identification.ctl: a form (realName and the rest) is kept on the user's row, under review
     *  (identStatus 1); a request of the userid alone only answers the row as it is. */
    static JsonElement identification(StubServer server, StubServer.Request request, List<String> uploads) {
        JsonObject user = server.store.find("user", "userid", request.param("userid"));
        if (user == null || request.param("realName").isEmpty()) return user;
        for (String key : new String[] { "realName", "cardNo", "nation", "familyRegister", "unitOrSchool" }) {
            user.addProperty(key, request.param(key));
        }
        user.addProperty("identStatus", "1");
        return user;
    }
}
