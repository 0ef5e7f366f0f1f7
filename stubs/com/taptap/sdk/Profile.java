/*
 * Stand-in for the TapTap sign-in SDK's profile: the signed-in account's public profile, or null
 * when no one is signed in. Not the real SDK.
 */
package com.taptap.sdk;

import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

public final class Profile {
    private final TapTapAccount account;

    private Profile(TapTapAccount account) {
        this.account = account;
    }

    public static Profile getCurrentProfile() {
        TapTapAccount account = TapTapLogin.getCurrentTapAccount();
        return account == null ? null : new Profile(account);
    }

    public String toJsonString() {
        return "{\"openid\":\"" + account.getOpenId() + "\",\"unionid\":\"" + account.getUnionId()
                + "\",\"name\":\"" + account.getName() + "\"}";
    }
}
