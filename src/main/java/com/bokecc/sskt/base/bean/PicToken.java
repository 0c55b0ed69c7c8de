/*
 * Holds the upload fields as plain strings, each null until its setter runs, with no check or
 * conversion, so expire stays text. Getters exist only for accessid, dir, host and policy;
 * callback, expire and signature can be set but not read back through this class.
 */
package com.bokecc.sskt.base.bean;

/**
 * The policy for uploading a chat picture to host, as the server signs it.
 */
public class PicToken {
    private String accessid;
    private String callback;
    private String dir;
    private String expire;
    private String host;
    private String policy;
    private String signature;

    public String getAccessid() { return accessid; }

    public void setAccessid(String accessid) { this.accessid = accessid; }

    public void setCallback(String callback) { this.callback = callback; }

    public String getDir() { return dir; }

    public void setDir(String dir) { this.dir = dir; }

    public void setExpire(String expire) { this.expire = expire; }

    public String getHost() { return host; }

    public void setHost(String host) { this.host = host; }

    public String getPolicy() { return policy; }

    public void setPolicy(String policy) { this.policy = policy; }

    public void setSignature(String signature) { this.signature = signature; }
}
