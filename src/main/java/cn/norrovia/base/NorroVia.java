package cn.norrovia.base;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

/**
 * The application, the activity in front (kept by ULApplication) and the main thread.
 */
public class NorroVia {
    private static Activity currentActivity;

    public static Application getApplication() {
        return (Application) ULApplication.getContext();
    }

    public static Activity getCurrentActivity() {
        return currentActivity;
    }

    public static void setCurrentActivity(Activity activity) {
        currentActivity = activity;
    }

    /**
     * Runs at once on the main thread, else posts to it.
     */
    public static void runOnMainThread(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }
}
