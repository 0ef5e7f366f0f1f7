/*
 * Names a log stream: a media id plus a kind such as "error".
 */
package com.tapsdk.tapad.internal.report.log;

import com.tapsdk.tapad.TapAdConfig;

/**
 * 日志通道：某媒体的某类日志（如 "error"）
 */
public class LogChannel {
    public final long mediaId;
    public final String name;

    private LogChannel(long mediaId, String name) {
        this.mediaId = mediaId;
        this.name = name;
    }

    public static LogChannel of(TapAdConfig config, String name) {
        // The media id is copied, so later changes to config don't affect this channel.
        return new LogChannel(config.mMediaId, name);
    }
}
