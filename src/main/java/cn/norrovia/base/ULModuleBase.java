package cn.norrovia.base;

import com.eclipsesource.json.JsonObject;

/**
 * A module that NorroViaManager creates from the config: onInitModule starts it, and every game
 * command reaches onJsonRpcCall as its JSON text {"cmd":..., "data":{...}}.
 */
public abstract class ULModuleBase {

    public abstract void onInitModule();

    public abstract String onJsonRpcCall(String json);

    public abstract String onCallMethod(String methodName);

    public abstract void onDisposeModule();

    public abstract JsonObject getModuleInfo(JsonObject data);
}
