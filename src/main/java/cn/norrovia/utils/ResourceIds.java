package cn.norrovia.utils;

import android.content.Context;

/**
 * Resource ids looked up by name in the app's package; 0 when there is none.
 */
public class ResourceIds {

    public static int getIdentifier(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getLayoutId(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }
}
