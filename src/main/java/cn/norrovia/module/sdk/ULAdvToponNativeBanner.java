/*
 * Native banner placement that passes the banner ad type and a "ULAdvToponNativeBanner_<advId>"
 * name to the native base class.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.AdvConstants;

/**
 * Topon 原生 banner 广告
 */
public class ULAdvToponNativeBanner extends ULAdvToponNativeBase {

    public ULAdvToponNativeBanner(String advId) {
        super(advId, AdvConstants.AdvType.banner.name(),
                String.format("%s%s%s", ULAdvToponNativeBanner.class.getSimpleName(), "_", advId)
        );
    }
}
