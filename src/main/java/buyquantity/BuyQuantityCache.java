/*
 * Holds the buy-quantity state (active flag, next-day flag, pay total and activation time) and
 * persists it as one JSON string under the key record in preferences. State changes go through
 * setKeyActions, setActive and setNextDayOpen, which are one-way: each saves the record first,
 * then notifies the listener once. The constructor loads any saved record, so the flags survive
 * restarts while keyActions does not.
 */
package buyquantity;

import android.text.TextUtils;

import cn.norrovia.base.NorroVia;
import cn.norrovia.base.Logger;
import cn.norrovia.utils.JsonHelper;
import cn.norrovia.utils.Preferences;

import com.eclipsesource.json.JsonObject;

public class BuyQuantityCache {
    private static final String CACHE_TAG = "ULTaptapBuyQuantityCache";
    private static final String CACHE_NAME = "ULTaptapBuyQuantityCache";
    private boolean registered;
    /**
     * Defaults to when the cache was created. The first saveRecord persists that value, so it
     * becomes the stored activation time.
     */
    private long activeTime = System.currentTimeMillis();
    private boolean active;
    /**
     * Not persisted, so it starts false in each new cache.
     */
    private boolean keyActions;
    private boolean nextDayOpen;
    private boolean nextDayReported;
    private boolean payReported;
    private int payAmount;
    private BuyQuantityListener listener;

    public BuyQuantityCache(BuyQuantityListener listener) {
        this.listener = listener;
        loadRecord();
    }

    // 清除记录数据
    public void clearRecord() {
        Logger.info(CACHE_TAG, "clearRecord");
        Preferences.getInstance().remove(NorroVia.getApplication(), CACHE_NAME, "record");
    }

    // 获取记录数据的json
    public JsonObject toJson() {
        JsonObject json = new JsonObject();
        json.set("isActive", active);
        json.set("isNextDayOpen", nextDayOpen);
        json.set("payAmount", payAmount);
        json.set("activeTime", activeTime);
        return json;
    }

    public boolean isActive() {
        return active;
    }

    // 是否要上传次留量
    public boolean shouldReportNextDay() {
        if (nextDayOpen) {
            return true;
        }
        // For example, an activeTime saved 25 hours ago gives 90,000,000 ms, which is above the
        // 86,400,000 ms day, so the result is true; an activation made in this run gives about 0,
        // so false.
        return System.currentTimeMillis() - activeTime > 86400000L;
    }

    public boolean isKeyActions() {
        return keyActions;
    }

    // 加载保存的数据到内存
    private void loadRecord() {
        String recordStr = Preferences.getInstance().getString(NorroVia.getApplication(), CACHE_NAME, "record", null);
        Logger.info(CACHE_TAG, "loadRecord:recordStr:" + recordStr);
        // With no saved record the field defaults stay, including activeTime set at creation.
        if (TextUtils.isEmpty(recordStr)) {
            return;
        }
        JsonObject cacheData = null;
        try {
            cacheData = JsonObject.readFrom(recordStr);
        } catch (Exception e) {
        }
        active = JsonHelper.getBoolean(cacheData, "isActive", false);
        nextDayOpen = JsonHelper.getBoolean(cacheData, "isNextDayOpen", false);
        payAmount = JsonHelper.getInt(cacheData, "payAmount", 0);
        // A record without activeTime falls back to the current time.
        activeTime = JsonHelper.getLong(cacheData, "activeTime", System.currentTimeMillis());
    }

    //增加支付量
    public void addPayAmount(int price) {
        // The new total is persisted on every call.
        payAmount += price;
        saveRecord();
    }

    // 保存记录数据
    private void saveRecord() {
        // Writes the same four keys that toJson and loadRecord use; any new field must be added in
        // all three places.
        JsonObject cacheData = new JsonObject();
        cacheData.set("isActive", active);
        cacheData.set("isNextDayOpen", nextDayOpen);
        cacheData.set("payAmount", payAmount);
        cacheData.set("activeTime", activeTime);
        Preferences.getInstance().putString(NorroVia.getApplication(), CACHE_NAME, "record", cacheData.toString());
    }

    // 设置是否激活
    public void setActive(boolean active) {
        // Once true, the flag never goes back: later calls, even with false, are ignored.
        if (!this.active) {
            this.active = active;
            if (active) {
                // Saving before notifying means the flag persists even if the report the listener
                // sends fails.
                saveRecord();
                listener.onActive();
            }
        }
    }

    // 设置次留量
    public void setNextDayOpen(boolean nextDayOpen) {
        if (!this.nextDayOpen) {
            this.nextDayOpen = nextDayOpen;
            if (nextDayOpen) {
                saveRecord();
                listener.onNextDayOpen();
            }
        }
    }

    // keyActions为true时同时设置激活，并检测是否满足次留
    public void setKeyActions(boolean keyActions) {
        if (this.keyActions != keyActions) {
            this.keyActions = keyActions;
            // Setting false after true only clears the in-memory flag and does not undo
            // activation.
            if (keyActions) {
                setActive(true);

                // Runs after setActive, so a fresh activation is measured against its own
                // activeTime and normally fails the 24-hour test.
                setNextDayOpen(shouldReportNextDay());
            }
        }
    }
}
