package com.bokecc.sskt.base.common.util;

import com.bokecc.sskt.base.common.exception.ApiException;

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
}
