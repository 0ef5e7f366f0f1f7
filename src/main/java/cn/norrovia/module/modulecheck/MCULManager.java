package cn.norrovia.module.modulecheck;

import android.app.Dialog;
import android.content.Context;
import android.widget.ScrollView;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonValue;

import java.util.ArrayList;
import java.util.List;

import cn.norrovia.base.Logger;
import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.JsonUtil;

/**
 * Shows a module's check page in a dialog over the given context. The pages and the modules they
 * set up keep their debug settings in one preferences file.
 */
public class MCULManager {
    public static final String TAG = "MCULManager";
    public static final String PREFS_NAME = "ULModuleCheck";
    public static final String spName = PREFS_NAME;
    /** A module's check page is this package's class "MC" + module name, e.g. MCULTaptap. */
    public static final String PAGE_PACKAGE = "cn.norrovia.module.modulecheck.MC";
    /** The context of the page shown last; its dialogs and toasts use it. */
    public static Context context;

    /**
     * The module check: shows the page of each configured module that has one.
     */
    public static List<Dialog> showModuleCheck(Context context) {
        List<Dialog> dialogs = new ArrayList<>();
        JsonArray modules = JsonUtil.getJsonArray(NorroViaManager.config, "modules", new JsonArray());
        for (JsonValue name : modules) {
            // Only modules with a check page have one; the others are skipped.
            try {
                Class<?> clazz = Class.forName(PAGE_PACKAGE + name.asString());
                dialogs.add(showModulePage(context, (MCULPayBase) clazz.getDeclaredConstructor().newInstance()));
            } catch (ClassNotFoundException ignored) {
            } catch (Exception e) {
                Logger.error(TAG, "check page of " + name + ":" + e);
            }
        }
        return dialogs;
    }

    public static Dialog showModulePage(Context context, MCULPayBase page) {
        MCULManager.context = context;
        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(page.createContentView(context));
        Dialog dialog = new Dialog(context);
        dialog.setTitle(page.getModuleName());
        dialog.setContentView(scrollView);
        dialog.show();
        return dialog;
    }
}
