/*
 * Registers a document, by name and byte size, for an account and room with a GET issued from the
 * constructor. The reply is parsed into an UpdateInfo that carries the upload URL, and the
 * callback receives it through onRequestSuccess.
 */
package com.bokecc.sskt.base.common.network.upload;

import com.bokecc.common.http.listener.RequestListener;
import com.bokecc.sskt.base.bean.UpdateInfo;
import com.bokecc.sskt.base.common.network.CCBaseRequest;
import com.bokecc.sskt.base.common.network.CCRequestCallback;
import com.bokecc.sskt.base.common.network.NetConfig;

import java.util.HashMap;

import org.json.JSONObject;

public class DocUploadRequest extends CCBaseRequest implements RequestListener {
    public DocUploadRequest(String accountId, String roomId,
                                 String name, long size, CCRequestCallback<UpdateInfo> callback) {
        super(callback);
        HashMap<String, Object> params = new HashMap<>();
        params.put("room_id", roomId);
        params.put("account_id", accountId);
        params.put("doc_name", name);
        // The size is put into the map as a long, not as a string.
        params.put("doc_size", size);
        onGet(NetConfig.BASE_URL + "/api/v1/serve/doc/add", params, this);
    }

    @Override
    public void onRequestSuccess(Object res) {
        callback.onSuccess(res);
    }

    @Override
    public void onRequestFailed(int code, String message) {
        callback.onFailure(code, message);
    }

    /**
     * Cancellation is not reported to the callback.
     */
    @Override
    public void onRequestCancel() {

    }

    @Override
    public Object onParserBody(JSONObject body) {
        // A null body gives a null result instead of an empty UpdateInfo.
        if (body != null) {
            // The upload_url value, or "" when that key is absent.
            UpdateInfo info = new UpdateInfo();
            info.setUploadUrl(body.optString("upload_url"));
            return info;
        } else {
            return null;
        }
    }

    /**
     * Returns false for every code and does no handling of its own.
     */
    @Override
    public boolean onHandleCode(int code, String message, Object result) {
        return false;
    }
}
