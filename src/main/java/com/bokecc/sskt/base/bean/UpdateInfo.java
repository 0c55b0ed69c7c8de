package com.bokecc.sskt.base.bean;

/**
 * Where a registered document is to be uploaded.
 */
public class UpdateInfo {
    private String uploadUrl;

    public String getUploadUrl() { return uploadUrl; }

    public void setUploadUrl(String uploadUrl) { this.uploadUrl = uploadUrl; }
}
