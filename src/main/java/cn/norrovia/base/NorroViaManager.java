package cn.norrovia.base;

import android.app.Activity;
import android.content.Context;

import com.eclipsesource.json.Json;
import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import cn.norrovia.events.EventCenter;
import cn.norrovia.utils.JsonUtil;

/**
 * The bridge between the game and the SDK. It holds the SDK config (config and sdkConfig are the
 * same object), creates the modules the config lists when the game starts it with init, hands
 * each game command to the modules and to the event of the same name, and sends every
 * JsonRpcCall to the one listener the game registered.
 */
public class NorroViaManager {
    public static final String TAG = "NorroViaManager";
    public static final String CONFIG_FILE = "norrovia_sdk_config.json";
    public static final String MODULE_PACKAGE = "cn.norrovia.module.sdk.";

    public static JsonObject config;
    public static JsonObject sdkConfig;
    public static final List<ULModuleBase> modules = new ArrayList<>();
    public static String openId;

    private static Activity gameActivity;
    private static JsonRpcListener listener;

    /**
     * Gets every JsonRpcCall as JSON text {"cmd":..., "data":{...}}.
     */
    public interface JsonRpcListener {
        void onJsonRpcCall(String json);
    }

    /**
     * Reads the SDK config from assets; the modules made from an earlier config are dropped with
     * their event listeners.
     */
    public static void loadConfig(Context context) {
        JsonObject loaded = new JsonObject();
        try (InputStream in = context.getAssets().open(CONFIG_FILE);
             Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            loaded = Json.parse(reader).asObject();
        } catch (Exception e) {
            Logger.error(TAG, "loadConfig:" + e);
        }
        config = loaded;
        sdkConfig = loaded;
        modules.clear();
        EventCenter.getInstance().removeAllListeners();
    }

    /**
     * Called by the game's activity: registers its listener and, the first time, creates the
     * configured modules and calls their onInitModule.
     */
    public static void init(Activity activity, JsonRpcListener jsonRpcListener) {
        gameActivity = activity;
        listener = jsonRpcListener;
        if (!modules.isEmpty()) {
            return;
        }
        JsonArray names = JsonUtil.getJsonArray(config, "modules", new JsonArray());
        for (JsonValue name : names) {
            String className = name.asString().contains(".") ? name.asString() : MODULE_PACKAGE + name.asString();
            // A module missing from this build is only logged, so the others still start.
            try {
                modules.add((ULModuleBase) Class.forName(className).getDeclaredConstructor().newInstance());
            } catch (Exception | LinkageError e) {
                Logger.error(TAG, "module " + className + " not created:" + e);
            }
        }
        for (ULModuleBase module : new ArrayList<>(modules)) {
            Logger.info(TAG, "onInitModule:" + module.getClass().getSimpleName());
            module.onInitModule();
        }
    }

    /**
     * The game's one command entry: {"cmd":..., "data":{...}} goes to every module's
     * onJsonRpcCall and to the listeners of the event named cmd, with data as the event's data.
     */
    public static void callJsonRpc(String json) {
        JsonObject message;
        try {
            message = Json.parse(json).asObject();
        } catch (Exception e) {
            Logger.error(TAG, "callJsonRpc:not a json object:" + json);
            return;
        }
        String cmd = JsonUtil.getString(message, "cmd", "");
        JsonObject data = JsonUtil.getJsonObject(message, "data", new JsonObject());
        for (ULModuleBase module : new ArrayList<>(modules)) {
            module.onJsonRpcCall(json);
        }
        EventCenter.getInstance().sendEvent(cmd, data);
    }

    /**
     * Sends {"cmd":cmd, "data":data} to the game's listener.
     */
    public static void JsonRpcCall(String cmd, JsonObject data) {
        JsonObject message = new JsonObject();
        message.set("cmd", cmd);
        message.set("data", data == null ? Json.NULL : data);
        if (listener == null) {
            Logger.error(TAG, "JsonRpcCall without a game listener:" + message);
            return;
        }
        listener.onJsonRpcCall(message.toString());
    }

    /**
     * The created modules' info: one object passed through each module's getModuleInfo, which
     * writes its entries into it (e.g. isSupportULEmail).
     */
    public static JsonObject getModuleInfo() {
        JsonObject info = new JsonObject();
        for (ULModuleBase module : new ArrayList<>(modules)) {
            module.getModuleInfo(info);
        }
        return info;
    }

    public static Activity getActivity() {
        return gameActivity;
    }

    public static Activity getGameActivity() {
        return getActivity();
    }

    public static void setOpenId(String id) {
        openId = id;
    }

    public static void exitGame() {
        Logger.info(TAG, "exitGame");
        if (gameActivity != null) {
            gameActivity.finish();
        }
    }
}
