/*
 * The SDK's Application. It loads the SDK config in attachBaseContext, which runs before onCreate,
 * so the config is in place before any activity or module reads it. For each config module name it
 * creates an optional hook object and forwards every Application lifecycle call to the hooks, in
 * config order, after the framework's own handling. It also registers activity callbacks that keep
 * NorroVia's front activity current.
 */
package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.utils.JsonUtil;
import lifecycle.ApplicationCallbacks;

/**
 * The SDK's Application: loads the SDK config, runs the application hooks of the configured
 * modules (cn.norrovia.module.application.Application + module name) and keeps the activity in
 * front for NorroVia.
 */
public class ULApplication extends Application {
    public static final String TAG = "ULApplication";
    public static final String APPLICATION_PACKAGE = "cn.norrovia.module.application.Application";

    /**
     * Null until attachBaseContext runs. NorroVia.getApplication casts it to Application.
     */
    private static Context context;
    public static final List<ApplicationCallbacks> applicationCallbacks = new ArrayList<>();

    public static Context getContext() {
        return context;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Set before anything else so that hooks calling getContext during attachBaseContext get a
        // non-null value.
        context = this;
        // loadConfig replaces the config and also drops the created modules and all event
        // listeners.
        NorroViaManager.loadConfig(this);
        // Cleared so that a repeated attachBaseContext does not add every hook a second time.
        applicationCallbacks.clear();
        JsonArray modules = JsonUtil.getJsonArray(NorroViaManager.config, "modules", new JsonArray());
        for (JsonValue name : modules) {
            // Only modules with a hook class have one; the others are skipped.
            try {
                // Unlike NorroViaManager.init, this always adds the prefix, even to a dotted full
                // class name. For example, the module "X" is looked up as
                // cn.norrovia.module.application.ApplicationX.
                Class<?> clazz = Class.forName(APPLICATION_PACKAGE + name.asString());
                // If the class is not an ApplicationCallbacks, has no usable no-argument
                // constructor, or the config entry is not a string, the error is logged and the
                // next name is tried.
                applicationCallbacks.add((ApplicationCallbacks) clazz.getDeclaredConstructor().newInstance());
            } catch (ClassNotFoundException ignored) {
            } catch (Exception e) {
                Logger.error(TAG, "application hook of " + name + ":" + e);
            }
        }
        for (ApplicationCallbacks callbacks : applicationCallbacks) {
            // Hooks receive the base context, not this Application.
            callbacks.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.info(TAG, "onCreate");
        // Created and resumed activities both become the front activity.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                NorroVia.setCurrentActivity(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                NorroVia.setCurrentActivity(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // The field is cleared only if the destroyed activity is still the one held, so
                // destroying a background activity leaves the front one in place.
                if (NorroVia.getCurrentActivity() == activity) {
                    NorroVia.setCurrentActivity(null);
                }
            }
        });
        // Hooks run their onCreate after the activity callbacks are registered.
        for (ApplicationCallbacks callbacks : applicationCallbacks) {
            callbacks.onCreate();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        for (ApplicationCallbacks callbacks : applicationCallbacks) {
            callbacks.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        for (ApplicationCallbacks callbacks : applicationCallbacks) {
            callbacks.onTrimMemory(level);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        for (ApplicationCallbacks callbacks : applicationCallbacks) {
            callbacks.onTerminate();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        for (ApplicationCallbacks callbacks : applicationCallbacks) {
            callbacks.onLowMemory();
        }
    }
}
