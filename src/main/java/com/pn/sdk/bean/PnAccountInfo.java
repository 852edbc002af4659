/*
 * Read-only view of a jwt and its decoded payload JSON, with getters that each read one claim.
 */
package com.pn.sdk.bean;

import org.json.JSONObject;

/**
 * 账号信息，来自jwt的payload
 */
public class PnAccountInfo {
    private final String jwt;
    private final JSONObject payload;

    public PnAccountInfo(String jwt, JSONObject payload) {
        this.jwt = jwt;
        this.payload = payload;
    }

    public String getJwt() {
        return jwt;
    }

    /**
     * Every getter uses an opt method, so a missing claim yields "" for strings and 0 for ints.
     * getGuest() returns the guest flag as an int, which openPage passes to pages unchanged.
     */
    public String getUid() {
        return payload.optString("uid");
    }

    public int getAge() {
        return payload.optInt("age");
    }

    public String getIdmd5() {
        return payload.optString("idmd5");
    }

    public int getGuest() {
        return payload.optInt("guest");
    }

    public String getIdentifier() {
        return payload.optString("identifier");
    }

    public String getTapdbid() {
        return payload.optString("tapdbid");
    }

    public String getProvider() {
        return payload.optString("provider");
    }
}
