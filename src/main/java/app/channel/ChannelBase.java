/*
 * Shared base for channel integrations: holds the Activity a channel works with and declares the
 * init and registerListeners hooks that subclasses implement.
 */
package app.channel;

import android.app.Activity;

import cn.norrovia.base.NorroViaManager;
import cn.norrovia.utils.JsonUtil;

/**
 * 渠道基类，用于封装通用的接口逻辑, 子类需要实现自己的接口
 */
public abstract class ChannelBase {
    public Activity activity;

    public ChannelBase() {
    }

    /**
     * 是否为网游
     */
    public static boolean isOnlineGame() {
        // Reads isOnlineGame from the global SDK config and returns false when the key is absent.
        return JsonUtil.getBoolean(NorroViaManager.sdkConfig, "isOnlineGame", false);
    }

    public ChannelBase(Activity activity) {
        this.activity = activity;
    }

    public abstract void registerListeners();

    public abstract void init();
}
