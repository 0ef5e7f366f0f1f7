/*
 * Base class for modules that wrap an outside SDK. It implements ULModuleBase's abstract methods
 * as no-ops that return null, and adds empty hooks for activity lifecycle, config and message
 * events. A subclass overrides only the hooks it needs.
 */
package cn.norrovia.base;

import android.content.Intent;
import android.content.res.Configuration;

import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

/**
 * A module that wraps an outside SDK; it gets the game activity's hooks, which do nothing unless
 * a module overrides them.
 */
public abstract class ULModuleBaseSdk extends ULModuleBase {

    /**
     * Empty type, used only as the parameter or return type of setInitCallback, setExitCallback
     * and getModuleInfo().
     */
    public static class ModuleInfo {
    }

    public interface InitCallback {
    }

    public interface ExitCallback {
    }

    @Override
    public String onJsonRpcCall(String json) {
        return null;
    }

    @Override
    public String onCallMethod(String methodName) {
        return null;
    }

    @Override
    public void onDisposeModule() {
    }

    @Override
    public JsonObject getModuleInfo(JsonObject data) {
        // NorroViaManager.getModuleInfo ignores this return value. A subclass contributes info by
        // writing entries into data.
        return null;
    }

    public void onReceiveConfig(JsonValue config) {
    }

    public void onReceiveData(JsonValue data) {
    }

    public void onModuleReady() {
    }

    public void onReceiveMessage(JsonValue message) {
    }

    public void onAttachedToWindow() {
    }

    public void onConfigurationChanged(Configuration configuration) {
    }

    public String getParamValue(String key) {
        return null;
    }

    public String getConfigValue(String key) {
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    public void onBackPressed() {
    }

    public void onCreate() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }

    public void onWindowFocusChanged(boolean hasFocus) {
    }

    public JsonObject fillMarketInfo(JsonObject jsonObject) {
        return null;
    }

    public void setInitCallback(InitCallback callback) {
    }

    public void setExitCallback(ExitCallback callback) {
    }

    /**
     * This no-argument overload is separate from getModuleInfo(JsonObject) and does not feed
     * NorroViaManager.getModuleInfo.
     */
    public ModuleInfo getModuleInfo() {
        return null;
    }

    public String getSdkVersion() {
        return null;
    }
}
