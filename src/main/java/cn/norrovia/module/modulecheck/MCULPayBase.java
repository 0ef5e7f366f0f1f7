package cn.norrovia.module.modulecheck;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import views.ViewFactory;

/**
 * A module's page in the module check: a vertical list headed by the module's name and versions,
 * filled by initView after initData has loaded the stored values.
 */
public abstract class MCULPayBase {
    private LinearLayout contentView;

    public View getContentView() {
        return contentView;
    }

    public View createContentView(Context context) {
        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.addView(ViewFactory.createTitle(context, getModuleName() + " " + getModuleVersion()
                + " (SDK " + getSdkVersion() + ") " + getDescription()));
        initData();
        initView();
        return contentView;
    }

    public abstract String getSdkVersion();

    public abstract String getModuleVersion();

    public abstract String getModuleName();

    public abstract String getDescription();

    public abstract void initView();

    public abstract void initData();
}
