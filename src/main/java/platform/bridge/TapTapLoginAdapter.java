package platform.bridge;

import android.app.Activity;

import com.taptap.sdk.login.TapTapAccount;
import com.taptap.sdk.login.TapTapLogin;

import api.LoginCallback;

/**
 * Signs in through the TapTap sign-in SDK and hands its result on to the SDK's LoginCallback.
 */
public class TapTapLoginAdapter {

    public void login(Activity activity, final LoginCallback<TapTapAccount> callback) {
        TapTapLogin.login(activity, new TapTapLogin.LoginCallback() {
            @Override
            public void onSuccess(TapTapAccount account) {
                callback.onSuccess(account);
            }

            @Override
            public void onFail(String message) {
                callback.fail(message);
            }
        });
    }
}
