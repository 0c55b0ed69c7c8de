package com.bokecc.sskt.base.common.util;

import com.bokecc.sskt.base.bean.CCInteractBean;
import com.bokecc.sskt.base.bean.CCUser;
import com.bokecc.sskt.base.bean.RoomContext;
import com.bokecc.sskt.base.common.exception.ApiException;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParseUtil {
    /**
     * The reply as an object, when its "code" is 0 (the same rule as CCBaseRequest); a reply with
     * another code throws ApiException with its "msg", and a missing or malformed one JSONException.
     */
    public static JSONObject getJsonObj(String reply) throws JSONException, ApiException {
        if (reply == null) {
            throw new JSONException("no reply");
        }
        JSONObject object = new JSONObject(reply);
        if (object.optInt("code", -1) != 0) {
            throw new ApiException(object.optString("msg"));
        }
        return object;
    }

    /**
     * The users of a message's "online_users", each with the status it had in oldUsers as its
     * previous status (0 for a user who was not there).
     */
    public static ArrayList<CCUser> parseOnLineUsers(String message, ArrayList<CCUser> oldUsers) throws JSONException {
        JSONArray array = new JSONObject(message).getJSONArray("online_users");
        ArrayList<CCUser> users = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            CCUser user = new CCUser(array.getJSONObject(i));
            int old = oldUsers == null ? -1 : oldUsers.indexOf(user);
            user.setLianmaiStatusPre(old < 0 ? 0 : oldUsers.get(old).getLianmaiStatus());
            users.add(user);
        }
        return users;
    }

    /** The room context of a room message or reply, its users' previous statuses taken from old. */
    public static RoomContext parseRoomContext(String json, RoomContext old, CCInteractBean bean) throws JSONException {
        RoomContext context = new RoomContext();
        context.setOnLineUsers(parseOnLineUsers(json, old == null ? null : old.getOnLineUsers()));
        return context;
    }
}
