package cn.norrovia.module.modulecheck;

import android.app.Dialog;
import android.content.Context;
import android.widget.ScrollView;

/**
 * Shows a module's check page in a dialog over the given context. The pages and the modules they
 * set up keep their debug settings in one preferences file.
 */
public class MCULManager {
    public static final String PREFS_NAME = "ULModuleCheck";
    public static final String spName = PREFS_NAME;
    /** The context of the page shown last; its dialogs and toasts use it. */
    public static Context context;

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
