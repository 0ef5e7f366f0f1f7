package cn.norrovia.base.adv;

import android.os.Handler;
import android.os.Looper;

import cn.norrovia.base.Logger;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * One ad (type and id) of an ad module. Subclasses are written in two forms, and both are served
 * here: enabled is the one on switch that every subclass reads; initialized / isInitialized /
 * initState (1) are one init state; load, show and failure outcomes have one handler each under
 * both names. Every outcome reaches the game through the module's postAdvCallback.
 */
public abstract class ULAdvObjectBase {
    public static final String TAG = "ULAdvObjectBase";

    /** advState values. */
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_LOADING = 2;
    public static final int STATE_FAILED = 3;

    /** A failed load is retried up to MAX_RETRY times, RETRY_DELAY ms later for each retry more. */
    public static final int MAX_RETRY = 3;
    public static final long RETRY_DELAY = 3000;

    public final String advId;
    public final String advType;
    public final String advKey;

    public boolean enabled = true;
    public boolean initialized;
    public boolean isInitialized;
    public int initState;
    public int advState = STATE_NONE;
    public String lastError;
    public boolean showing;
    public int retryCount;
    public String advModuleTag = TAG;
    public String placementType;
    public ULAdvBase advModule;

    /** A show request that waits for the first load. */
    public JsonObject pendingShow;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable retry = new Runnable() {
        @Override
        public void run() {
            startLoad();
        }
    };

    public ULAdvObjectBase(String advId, String advType, String advKey) {
        this.advId = advId;
        this.advType = advType;
        this.advKey = advKey;
    }

    public abstract void initAdv();

    public abstract void showAdv(JsonObject data);

    /**
     * A game request for this ad: action "close" closes it, anything else shows it. The first
     * request initializes the ad; when that starts a load, the show waits for its outcome.
     */
    public final void handleRequest(JsonObject data) {
        if ("close".equals(data.getString("action", ""))) {
            closeAdv(data);
            return;
        }
        if (!isAdvInitialized()) {
            initAdv();
            if (!isAdvInitialized()) {
                onShowFailed("adv not initialized", "adv not initialized");
                return;
            }
            if (advState == STATE_LOADING) {
                pendingShow = data;
                return;
            }
        }
        showAdv(data);
    }

    public final boolean isAdvInitialized() {
        return initialized || isInitialized || initState == 1;
    }

    public void setInitState(int state) {
        initState = state;
        initialized = isInitialized = state == 1;
    }

    public final String getPlacementId() {
        return advId;
    }

    public final String getAdvKey() {
        return advKey;
    }

    public final void setAdvModuleTag(String tag) {
        advModuleTag = tag;
    }

    public final void setModuleName(String name) {
        setAdvModuleTag(name);
    }

    public final void setPlacementType(String type) {
        placementType = type;
    }

    public final void setAdvState(int state) {
        advState = state;
    }

    public final void setShowing(boolean isShowing) {
        showing = isShowing;
    }

    /** Starts a load unless one is running. */
    public final void startLoad() {
        if (advState == STATE_LOADING) {
            return;
        }
        onLoadStart();
        loadAdv();
    }

    public final void onLoadStart() {
        advState = STATE_LOADING;
    }

    public void loadAdv() {
        preloadAdv();
    }

    public void preloadAdv() {
    }

    public final void retryLoad() {
        if (retryCount >= MAX_RETRY) {
            Logger.error(advModuleTag, advKey + " load failed " + retryCount + " retries, stop:" + lastError);
            return;
        }
        retryCount++;
        handler.postDelayed(retry, RETRY_DELAY * retryCount);
    }

    public void onAdvLoaded() {
        advState = STATE_LOADED;
        retryCount = 0;
        // A good load makes a pending retry needless.
        handler.removeCallbacks(retry);
        sendAdvCallback("loaded", null);
        if (pendingShow != null) {
            final JsonObject data = pendingShow;
            pendingShow = null;
            // Posted, so the SDK listener finishes its own load handling before the show.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showAdv(data);
                }
            });
        }
    }

    public final void onLoadSuccess() {
        onAdvLoaded();
    }

    public void onAdvLoadFailed(String msg) {
        advState = STATE_FAILED;
        lastError = msg;
        sendAdvCallback("loadFailed", msg);
        if (pendingShow != null) {
            pendingShow = null;
            onShowFailed(msg, msg);
        }
    }

    public final void onLoadFailed(String msg) {
        onAdvLoadFailed(msg);
    }

    public void onShowFailed(String error, String msg) {
        showing = false;
        lastError = error;
        sendAdvCallback("showFailed", msg);
    }

    public final void onAdvShowFailed(String msg) {
        onShowFailed(msg, msg);
    }

    public final void notifyShowFailed(String msg) {
        onShowFailed(msg, msg);
    }

    public final void onPlayFailed(String msg) {
        onShowFailed(msg, msg);
    }

    public void onAdvShown(JsonObject extra) {
        showing = true;
        sendAdvCallback("shown", null);
    }

    public void onAdvClosed(JsonObject extra) {
        showing = false;
        sendAdvCallback("closed", null);
    }

    public void onAdvClicked(JsonObject extra) {
        sendAdvCallback("clicked", null);
    }

    public void onRewarded() {
        sendAdvCallback("rewarded", null);
    }

    public void onAdvError(String msg) {
        lastError = msg;
        sendAdvCallback("error", msg);
    }

    /**
     * {"advKey", "advId", "advType", "placementType" (when set), "state", "msg"} to the module.
     */
    public final void sendAdvCallback(String state, String msg) {
        JsonObject data = new JsonObject();
        data.set("advKey", advKey);
        data.set("advId", advId);
        data.set("advType", advType);
        if (placementType != null) {
            data.set("placementType", placementType);
        }
        data.set("state", state);
        data.set("msg", msg == null ? "" : msg);
        Logger.info(advModuleTag, "advCallback:" + data);
        if (advModule != null) {
            advModule.postAdvCallback(data.toString());
        }
    }

    public void closeAdv(JsonValue data) {
    }

    public void onInitModule() {
    }

    public void onAdvConfig(JsonValue data) {
    }

    public JsonObject callJson(JsonObject data) {
        return null;
    }

    public JsonObject getModuleInfo(JsonObject data) {
        return callJson(data);
    }

    public String callSync(String data) {
        return null;
    }

    public String onJsonRpcCall(String json) {
        return callSync(json);
    }

    public String callAsync(String data) {
        return null;
    }

    public String onCallMethod(String methodName) {
        return callAsync(methodName);
    }

    public void onDestroy() {
        onDisposeAdv();
    }

    public void onDisposeAdv() {
        onDisposeModule();
    }

    public void onDisposeModule() {
    }

    public void resetAdv() {
        onResetAdv();
    }

    public void onResetAdv() {
    }

    public String getModuleName() {
        return getModuleClassName();
    }

    public String getModuleClassName() {
        return advModule != null ? advModule.getClass().getSimpleName() : "";
    }
}
