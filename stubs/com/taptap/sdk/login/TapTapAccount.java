/*
 * Stand-in for the TapTap sign-in SDK's account: the user that TapTapLogin signed in, built from
 * what the stand-in was given. Not the real SDK.
 */
package com.taptap.sdk.login;

public final class TapTapAccount {
    private final String openId;
    private final String unionId;
    private final String name;
    private final String accessToken;

    public TapTapAccount(String openId, String unionId, String name, String accessToken) {
        this.openId = openId;
        this.unionId = unionId;
        this.name = name;
        this.accessToken = accessToken;
    }

    public String getOpenId() {
        return openId;
    }

    public String getUnionId() {
        return unionId;
    }

    public String getName() {
        return name;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
