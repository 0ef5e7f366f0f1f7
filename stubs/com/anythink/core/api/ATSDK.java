/*
 * Stand-in for the ad SDK's entry point: no ad network can be reached here. It keeps the app id and
 * key given to init, the consent level, and what loads of a placement answer (loaded, an error, or
 * no answer at all), as the host (the example game or a test) sets it. Not the real SDK.
 */
package com.anythink.core.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ATSDK {
    private static final String TAG = "ATSDK";

    private static String appId;
    private static String appKey;
    private static boolean euTraffic;
    private static int consentAnswer = -1;
    private static int gdprLevel = -1;
    private static final Map<String, String> placementErrors = new HashMap<>();
    private static final Set<String> silentPlacements = new HashSet<>();

    private ATSDK() {
    }

    public static void init(Context context, String id, String key) {
        appId = id;
        appKey = key;
        Log.i(TAG, "init appId=" + id);
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static void integrationChecking(Context context) {
        Log.i(TAG, "integrationChecking: stand-in, no networks");
    }

    public static String getSDKVersionName() {
        return "stand-in-1.0";
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.i(TAG, "network log debug: " + debug);
    }

    public static boolean isCnSDK() {
        return false;
    }

    public static boolean isEUTraffic(Context context) {
        return euTraffic;
    }

    /** Stand-in control: whether this device counts as EU traffic. */
    public static void setEUTraffic(boolean eu) {
        euTraffic = eu;
    }

    /** Stand-in control: the level the consent page answers with; -1 means the page fails to load. */
    public static void setConsentAnswer(int level) {
        consentAnswer = level;
    }

    /** The consent page: answers on the main looper with the level set, or fails to load. */
    public static void showGdprAuth(Context context, final ATGDPRAuthCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (consentAnswer < 0) {
                    callback.onPageLoadFail();
                } else {
                    callback.onAuthResult(consentAnswer);
                }
            }
        });
    }

    public static void setGDPRUploadDataLevel(Context context, int level) {
        gdprLevel = level;
    }

    public static int getGDPRDataLevel(Context context) {
        return gdprLevel;
    }

    /** Stand-in control: loads of the placement answer with this error (null: loads succeed). */
    public static void setPlacementError(String placementId, String error) {
        if (error == null) {
            placementErrors.remove(placementId);
        } else {
            placementErrors.put(placementId, error);
        }
    }

    /** Stand-in control: loads of the placement get no answer at all (a splash then times out). */
    public static void setPlacementSilent(String placementId, boolean silent) {
        if (silent) {
            silentPlacements.add(placementId);
        } else {
            silentPlacements.remove(placementId);
        }
    }

    /**
     * Answers a load of the placement on the main looper: loaded, or an AdError when the placement
     * was told to fail. A silent placement gets no answer.
     */
    public static void answerLoad(final String placementId, final LoadAnswer answer) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (silentPlacements.contains(placementId)) {
                    return;
                }
                if (placementErrors.containsKey(placementId)) {
                    answer.onFailed(new AdError("4001", placementErrors.get(placementId), placementId));
                } else {
                    answer.onLoaded();
                }
            }
        });
    }

    public interface LoadAnswer {
        void onLoaded();

        void onFailed(AdError error);
    }
}
