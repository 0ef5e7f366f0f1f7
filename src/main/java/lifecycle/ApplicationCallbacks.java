package lifecycle;

import android.content.Context;
import android.content.res.Configuration;

/**
 * A module's hooks into the Application; ULApplication calls them for each configured module that
 * has one (cn.norrovia.module.application.Application + module name).
 */
public interface ApplicationCallbacks {
    void attachBaseContext(Context baseContext);

    void onCreate();

    void onConfigurationChanged(Configuration newConfig);

    void onTrimMemory(int level);

    void onTerminate();

    void onLowMemory();
}
