/*
 * Adds a Taptap section to a module-check screen, built as ViewFactory rows inside the content
 * view. A switch toggles a buy-quantity debug flag, which initData loads from preferences and the
 * switch handler writes back. initView reads the flag when it builds the switch, so initData
 * should run first for the switch to show the stored state. Three simulate buttons send
 * EventCenter events only while the flag is on. Two more buttons ask for cached data to be shown
 * or cleared, whatever the flag's state.
 */
package cn.norrovia.module.modulecheck;

import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import cn.norrovia.base.NorroVia;
import cn.norrovia.events.EventCenter;
import cn.norrovia.utils.Preferences;
import cn.norrovia.utils.ULTool;

import views.ViewFactory;

public class MCULTaptap extends MCULPayBase {

    /**
     * Defaults to false until initData loads it, and is shared by the switch and the three
     * simulate buttons.
     */
    public boolean buyQuantityDebug;

    /**
     * The version strings and the description are empty, so only the module name identifies this
     * section.
     */
    @Override
    public String getSdkVersion() {
        return "";
    }

    @Override
    public String getModuleVersion() {
        return "";
    }

    @Override
    public String getModuleName() {
        return "Taptap";
    }

    @Override
    public String getDescription() {
        return "";
    }

    @Override
    public void initView() {
        LinearLayout linearLayout = (LinearLayout) getContentView();
        {
            ViewGroup viewGroup = ViewFactory.createRow(linearLayout.getContext());
            TextView textView = ViewFactory.createTitle(linearLayout.getContext(), "Taptap买量");
            Pair<View, Switch> pair = ViewFactory.createSwitch(linearLayout.getContext(), "Taptap买量调试", 1.0f);
            Switch aSwitch = pair.second;
            // The state is set before the listener is attached, so it does not trigger the dialog
            // or a preference write.
            aSwitch.setChecked(buyQuantityDebug);
            aSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The dialog only reports the new state, and the flag and preference change at
                    // once whatever the user does with it.
                    ULTool.showDialog(MCULManager.context, "Taptap买量调试", "是否开启：" + isChecked);
                    buyQuantityDebug = isChecked;
                    // Stored under isBuyQuantityDebug in the MCULManager.spName store, the same
                    // key initData reads, so the choice survives restarts.
                    Preferences.getInstance().putBoolean(NorroVia.getApplication(), MCULManager.spName, "isBuyQuantityDebug", buyQuantityDebug);
                }
            });
            viewGroup.addView(textView);
            viewGroup.addView(ViewFactory.createSpace(linearLayout.getContext()));
            viewGroup.addView(pair.first);
            linearLayout.addView(viewGroup);
        }
        {
            ViewGroup viewGroup = ViewFactory.createRow(linearLayout.getContext());
            View 模拟上报激活 = ViewFactory.createButton(linearLayout.getContext(), "模拟上报激活");
            模拟上报激活.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This guard is shared by all three simulate buttons, and with the flag off
                    // they show a toast and send nothing.
                    if (!buyQuantityDebug) {
                        ULTool.showToast(MCULManager.context, "[d]请先开启[Taptap买量调试]");
                        return;
                    }
                    // Sent with a null argument, so the event name alone selects what listeners
                    // do.
                    EventCenter.getInstance().sendEvent("eventTaptapBuyQuantityReportActive", null);
                }
            });
            View 模拟上报次留 = ViewFactory.createButton(linearLayout.getContext(), "模拟上报次留");
            模拟上报次留.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!buyQuantityDebug) {
                        ULTool.showToast(MCULManager.context, "[d]请先开启[Taptap买量调试]");
                        return;
                    }
                    EventCenter.getInstance().sendEvent("eventTaptapBuyQuantityReportNextDayOpen", null);
                }
            });
            View 模拟上报付费 = ViewFactory.createButton(linearLayout.getContext(), "模拟上报付费");
            模拟上报付费.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!buyQuantityDebug) {
                        ULTool.showToast(MCULManager.context, "[d]请先开启[Taptap买量调试]");
                        return;
                    }
                    EventCenter.getInstance().sendEvent("eventTaptapBuyQuantityReportPay", null);
                }
            });
            viewGroup.addView(模拟上报激活);
            viewGroup.addView(模拟上报次留);
            viewGroup.addView(模拟上报付费);
            linearLayout.addView(viewGroup);
        }

        {
            ViewGroup viewGroup = ViewFactory.createRow(linearLayout.getContext());
            View 查看缓存数据 = ViewFactory.createButton(linearLayout.getContext(), "查看缓存数据");
            查看缓存数据.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike the simulate buttons, these two send their events whether or not the
                    // debug flag is on.
                    EventCenter.getInstance().sendEvent("eventTaptapBuyQuantityShowCacheData", null);
                }
            });
            View 清空本地数据 = ViewFactory.createButton(linearLayout.getContext(), "清空本地数据");
            清空本地数据.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    EventCenter.getInstance().sendEvent("eventTaptapBuyQuantityClearRecord", null);
                }
            });
            viewGroup.addView(查看缓存数据);
            viewGroup.addView(清空本地数据);
            // A trailing spacer follows the two buttons in this row.
            viewGroup.addView(ViewFactory.createSpace(linearLayout.getContext()));
            linearLayout.addView(viewGroup);
        }
    }

    @Override
    public void initData() {
        // Falls back to false when nothing has been stored yet.
        buyQuantityDebug = Preferences.getInstance().getBoolean(NorroVia.getApplication(), MCULManager.spName, "isBuyQuantityDebug", false);
    }
}
