/*
 * registerShowEvent adds two event listeners. The show listener copies the game's request, stamps
 * it with the callback event name and passes it to onShowRequest. onShowRequest checks the
 * initialized flag and the registered types, then has getAdv look up or create the ad object,
 * which handles the request. The callback listener forwards each answer to the game through
 * NorroViaManager.JsonRpcCall. The ULModuleBase entry points are routed to the subclass's
 * callSync, callAsync and callJson.
 */
package cn.norrovia.base.adv;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.base.ULModuleBase;
import cn.norrovia.events.Event;
import cn.norrovia.events.EventCenter;

import com.eclipsesource.json.JsonObject;

import java.util.Arrays;
import java.util.List;

/**
 * An ad module. Its show event takes the game's requests {"type", "id", "action"}: the ad object
 * of that type and id (class module name + type, e.g. ULAdvToponInter; a native type without its
 * own class is a module name + "NativeBase" object) is made once and kept in the module's
 * AdvClient (its static getClient). Outcomes go through postAdvCallback, and the show event's
 * callback event (show event + "AdvCallBack") is handed on to the game.
 */
public abstract class ULAdvBase extends ULModuleBase {
    public static final String TAG = "ULAdvBase";
    public static final String CALLBACK_SUFFIX = "AdvCallBack";

    /**
     * False until the subclass calls setInitialized(true). Until then every show request is
     * answered with code 0.
     */
    private boolean initialized;

    public abstract void registerEvents();

    public abstract void postAdvCallback(String data);

    public abstract JsonObject callJson(JsonObject data);

    public abstract String callSync(String data);

    public abstract String callAsync(String data);

    public abstract void onDestroy();

    public void setInitialized(boolean isInitialized) {
        initialized = isInitialized;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public final void registerShowEvent(final String eventName, String... advTypes) {
        final List<String> types = Arrays.asList(advTypes);
        final String callbackEvent = eventName + CALLBACK_SUFFIX;
        EventCenter.getInstance().addListener(eventName, -1, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                if (!(event.data instanceof JsonObject)) {
                    Logger.error(TAG, eventName + ":no request data");
                    return;
                }
                // The request is copied through its text so that adding the callback field does
                // not change the data object other listeners of this event receive.
                JsonObject request = JsonObject.readFrom(event.data.toString());
                // AdvConstants.sendResult reads this field to know which event carries the answer.
                request.set(AdvConstants.CALLBACK_EVENT, callbackEvent);
                onShowRequest(types, request);
            }
        });
        EventCenter.getInstance().addListener(callbackEvent, -1, new Event.EventListener() {
            @Override
            public void onEvent(Event event) {
                // The event data is the answer text that sendResult posted, and it must parse as a
                // JSON object.
                NorroViaManager.JsonRpcCall(callbackEvent, JsonObject.readFrom(String.valueOf(event.data)));
            }
        });
    }

    public final void onShowRequest(List<String> types, JsonObject request) {
        String type = request.getString("type", "");
        String id = request.getString("id", "");
        if (!isInitialized()) {
            AdvConstants.sendResult(request, 0, "adv module not initialized");
            return;
        }
        // A type the module did not register, or an empty id, leaves adv null and leads to the
        // "unsupported adv" answer.
        ULAdvObjectBase adv = types.contains(type) && !id.isEmpty() ? getAdv(type, id) : null;
        if (adv == null) {
            AdvConstants.sendResult(request, 0, "unsupported adv:" + type);
            return;
        }
        adv.handleRequest(request);
    }

    /**
     * The ad object of the type and id, made on first use.
     */
    public final ULAdvObjectBase getAdv(String type, String id) {
        AdvClient client = getAdvClient();
        // For example, module class ULAdvTopon with type Banner and id 7 gives the key
        // "ULAdvToponBanner_7".
        String advKey = getClass().getSimpleName() + type + "_" + id;
        ULAdvObjectBase adv = client.getAdv(advKey);
        if (adv != null) {
            return adv;
        }
        try {
            try {
                // The ad class is the module's full class name plus the type, and it is built with
                // the id as its only argument.
                Class<?> clazz = Class.forName(getClass().getName() + type);
                adv = (ULAdvObjectBase) clazz.getConstructor(String.class).newInstance(id);
            } catch (ClassNotFoundException e) {
                if (!type.startsWith("Native")) {
                    throw e;
                }
                Class<?> clazz = Class.forName(getClass().getName() + "NativeBase");
                // For example, type "NativeBanner" with no ULAdvToponNativeBanner class builds the
                // NativeBase class with the id, "banner" and the key.
                adv = (ULAdvObjectBase) clazz.getConstructor(String.class, String.class, String.class)
                        .newInstance(id, type.substring("Native".length()).toLowerCase(), advKey);
            }
        } catch (Exception e) {
            // Nothing is cached on failure, so the next request for this key tries to create the
            // ad again, and this one is answered as unsupported.
            Logger.error(TAG, "no adv object for " + advKey + ":" + e);
            return null;
        }
        // The module is linked before onInitModule runs, so callbacks sent during init reach
        // postAdvCallback.
        adv.advModule = this;
        client.putAdv(adv);
        adv.onInitModule();
        return adv;
    }

    /**
     * The module's AdvClient from its static getClient.
     */
    public final AdvClient getAdvClient() {
        try {
            // getClient must be public and static. An instance method invoked on null, or a
            // missing method, ends in this IllegalStateException.
            return (AdvClient) getClass().getMethod("getClient").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException(getClass().getName() + " has no static getClient", e);
        }
    }

    @Override
    public String onJsonRpcCall(String json) {
        // This is how every game command reaches the subclass: its callSync receives the full JSON
        // text.
        return callSync(json);
    }

    @Override
    public String onCallMethod(String methodName) {
        return callAsync(methodName);
    }

    @Override
    public JsonObject getModuleInfo(JsonObject data) {
        return callJson(data);
    }

    @Override
    public void onDisposeModule() {
        // Every ad object is destroyed before the module's own onDestroy runs.
        for (ULAdvObjectBase adv : getAdvClient().getAdvs()) {
            adv.onDestroy();
        }
        onDestroy();
    }
}
