/*
 * Reads whole files or streams into memory, in 8 KiB chunks.
 */
package com.tapsdk.tapad.internal.report.log.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 日志文件读写
 */
public class FileUtils {

    /**
     * Returns "" when the file can't be read.
     */
    public static String readText(File file, String charset) {
        // A charset name that isn't supported raises UnsupportedEncodingException, an IOException,
        // so it also gives "".
        try (InputStream in = new FileInputStream(file)) {
            return new String(readBytes(in), charset);
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Reads until end of stream and leaves closing the stream to the caller.
     */
    public static byte[] readBytes(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // read returns -1 at the end, and the buffer is never empty, so the loop stops only there.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
