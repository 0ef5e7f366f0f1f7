package cn.norrovia.launch;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.module.sdk.ULAdvToponSplash;
import cn.norrovia.utils.JsonUtil;

/**
 * The launcher: shows the splash ad when one is configured, then opens the game activity named by
 * "gameActivity" in the SDK config.
 */
public class ULSplashActivity extends Activity {
    public static final String TAG = "ULSplashActivity";

    public static Activity splashActivity;
    public static boolean advShowed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        splashActivity = this;
        advShowed = false;
        if (!showSplashAdv()) {
            jumpToGame(true);
        }
    }

    /**
     * Starts the splash ad and returns true when one is shown; the ad then calls jumpToGame.
     */
    private boolean showSplashAdv() {
        String splashId = JsonUtil.getString(NorroViaManager.config, "s_sdk_adv_topon_splash_id", "");
        if (splashId.isEmpty()) {
            return false;
        }
        ULAdvToponSplash splash = new ULAdvToponSplash(splashId) {
            @Override
            public void onShowFailed(String error, String msg) {
                super.onShowFailed(error, msg);
                // No ad or a timeout: the game still opens.
                if (isSplashActive()) {
                    jumpToGame(true);
                }
            }
        };
        splash.initAdv();
        splash.showAdv(null);
        return true;
    }

    public static boolean isSplashActive() {
        return splashActivity != null && !splashActivity.isFinishing();
    }

    public static void setAdvShowed(boolean showed) {
        advShowed = showed;
    }

    /**
     * Opens the game activity; with finishSplash the splash screen closes.
     */
    public static void jumpToGame(boolean finishSplash) {
        Activity activity = splashActivity;
        if (activity == null) {
            return;
        }
        String gameActivity = JsonUtil.getString(NorroViaManager.config, "gameActivity", "");
        Logger.info(TAG, "jumpToGame:" + gameActivity);
        Intent intent = new Intent();
        intent.setClassName(activity, gameActivity);
        activity.startActivity(intent);
        if (finishSplash) {
            activity.finish();
            splashActivity = null;
        }
    }
}
