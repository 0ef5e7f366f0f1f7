/*
 * Keeps log records as files until they are sent: save writes each record to a new file, and clear
 * deletes them all. Both need AppContextHolder.context set, and both are synchronized so they
 * don't interleave.
 */
package com.tapsdk.tapad.internal.report.log;

import com.tapsdk.tapad.AppContextHolder;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Log records kept as one JSON file each in the app's files dir "tapad_logs" until they are sent.
 */
public class LogStore {
    private static final String DIR_NAME = "tapad_logs";

    private LogStore() {
    }

    public static LogStore getInstance() {
        return Holder.instance;
    }

    private File dir() {
        // Inside the app's private files directory, created on demand by save.
        return new File(AppContextHolder.context.getFilesDir(), DIR_NAME);
    }

    public synchronized void save(JSONObject record) {
        File dir = dir();
        // If the directory can't be made, the record is dropped silently.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return;
        }
        // A random name per record, so saves never overwrite each other.
        try (FileOutputStream out = new FileOutputStream(new File(dir, UUID.randomUUID() + ".log"))) {
            out.write(record.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException ignore) {
        }
    }

    public synchronized void clear() {
        // listFiles gives null when the directory doesn't exist yet, which leaves nothing to
        // delete.
        File[] files = dir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static class Holder {
        private static final LogStore instance = new LogStore();
    }
}
