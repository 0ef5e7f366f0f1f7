/*
 * Stand-in for the TapTap sign-in SDK: no sign-in service can be reached here. The device's user is
 * what the host (the example game or a test) gives with setDeviceUser; a login signs that user in
 * on the main looper, and fails when no user was given or a failure was set. Not the real SDK.
 */
package com.taptap.sdk.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public final class TapTapLogin {

    public interface LoginCallback {
        void onSuccess(TapTapAccount account);

        void onFail(String message);
    }

    private static TapTapAccount deviceUser;
    private static String failure;
    private static TapTapAccount current;

    private TapTapLogin() {
    }

    /** The user signed in on this device; a login answers with it. */
    public static synchronized void setDeviceUser(String openId, String name) {
        deviceUser = openId == null ? null : new TapTapAccount(openId, "union-" + openId, name, null);
    }

    /** Makes every login fail with {@code message} until it is set to null. */
    public static synchronized void setFailure(String message) {
        failure = message;
    }

    public static void login(Activity activity, LoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            TapTapAccount account;
            String error;
            synchronized (TapTapLogin.class) {
                error = failure != null ? failure : deviceUser == null ? "no TapTap user on this device" : null;
                account = error == null ? new TapTapAccount(deviceUser.getOpenId(), deviceUser.getUnionId(),
                        deviceUser.getName(), UUID.randomUUID().toString()) : null;
                if (account != null) {
                    current = account;
                }
            }
            if (account != null) {
                callback.onSuccess(account);
            } else {
                callback.onFail(error);
            }
        });
    }

    public static synchronized TapTapAccount getCurrentTapAccount() {
        return current;
    }

    public static synchronized void logout() {
        current = null;
    }
}
