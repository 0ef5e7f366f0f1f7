/*
 * Application lifecycle hook that does work only in onCreate. On Android P and later, it gives
 * WebView a separate data directory in each secondary process. The other callbacks are empty.
 */
package cn.norrovia.module.application;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.webkit.WebView;

import cn.norrovia.base.Logger;
import cn.norrovia.base.ULApplication;

import lifecycle.ApplicationCallbacks;

public class ApplicationULAdvTopon implements ApplicationCallbacks {
    public static final String logTag = "ApplicationULAdvTopon";

    @Override
    public void attachBaseContext(Context baseContext) {

    }

    @Override
    public void onCreate() {
        Logger.log(logTag, "init sdk");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Application.getProcessName needs API 28, hence the version guard, and nothing is
            // done on older versions.
            String processName = Application.getProcessName();
            String packageName = ULApplication.getContext().getPackageName();
            // WebView data directories must differ per process since Android P
            if (!packageName.equals(processName)) {
                // Only non-main processes get a suffix, so the main process keeps the default
                // directory.
                WebView.setDataDirectorySuffix(processName);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onTrimMemory(int level) {

    }

    @Override
    public void onTerminate() {

    }

    @Override
    public void onLowMemory() {

    }
}
