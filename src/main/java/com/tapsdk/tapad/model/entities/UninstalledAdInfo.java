/*
 * Carries one ad-info string across a Parcel. writeToParcel writes exactly one string, and CREATOR
 * reads exactly one back, so the two must change together.
 */
package com.tapsdk.tapad.model.entities;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 已下载但未安装的广告：adInfo 为广告信息（其APK文件以它命名）
 */
public class UninstalledAdInfo implements Parcelable {
    public final String adInfo;

    public UninstalledAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only a string and no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adInfo);
    }

    public static final Creator<UninstalledAdInfo> CREATOR = new Creator<UninstalledAdInfo>() {
        @Override
        public UninstalledAdInfo createFromParcel(Parcel source) {
            // Reads the single string in the same position that writeToParcel wrote it.
            return new UninstalledAdInfo(source.readString());
        }

        @Override
        public UninstalledAdInfo[] newArray(int size) {
            return new UninstalledAdInfo[size];
        }
    };
}
