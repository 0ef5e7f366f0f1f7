package cn.norrovia.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.eclipsesource.json.JsonObject;

import java.nio.charset.StandardCharsets;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.ULConfig;

/**
 * SDK helpers: config values, JSON reads (JsonUtil), the body encoding for the SDK server, toasts,
 * dialogs and screen facts.
 */
public class ULTool {

    public static String getConfigString(String key, String defaultValue) {
        return JsonUtil.getString(ULConfig.getConfig(), key, defaultValue);
    }

    public static int getConfigInt(String key, int defaultValue) {
        return JsonUtil.getInt(ULConfig.getConfig(), key, defaultValue);
    }

    public static String getString(JsonObject object, String key, String defaultValue) {
        return JsonUtil.getString(object, key, defaultValue);
    }

    public static boolean getBoolean(JsonObject object, String key, boolean defaultValue) {
        return JsonUtil.getBoolean(object, key, defaultValue);
    }

    /**
     * The body of a request marked with the header isEncrypt=1: the text's UTF-8 bytes in Base64.
     */
    public static byte[] encrypt(String text) {
        return Base64.encode(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static byte[] encryptData(String text) {
        return encrypt(text);
    }

    /**
     * A value sent inside a request body in encoded form: its UTF-8 bytes in Base64.
     */
    public static String encodeString(String text) {
        return new String(encrypt(text), StandardCharsets.UTF_8);
    }

    public static void showToast(final Context context, final String msg) {
        NorroVia.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showDialog(Context context, String title, String msg) {
        DialogUtil.getInstance().showDialog(context, title, msg, null, null,
                context.getString(android.R.string.ok), null);
    }

    public static boolean isLandscape(Activity activity) {
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenHeightDp(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return (int) (metrics.heightPixels / metrics.density);
    }
}
