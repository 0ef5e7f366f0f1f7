package cn.norrovia.utils;

import android.content.Context;

/**
 * String resources looked up by name, with the caller's text when there is none.
 */
public class ResourceStrings {

    public static String getString(Context context, String name, String defaultValue) {
        int id = ResourceIds.getIdentifier(context, name, "string");
        return id == 0 ? defaultValue : context.getString(id);
    }
}
