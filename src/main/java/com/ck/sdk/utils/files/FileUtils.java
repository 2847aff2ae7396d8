/*
 * Reads a whole file into memory through a 4 KB buffer; the stream is closed on every path,
 * including errors.
 */
package com.ck.sdk.utils.files;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;

public class FileUtils {

    /**
     * The whole file's bytes; null when the path is empty or the file cannot be read.
     */
    public static byte[] toByteArrayFromFilePath(String filePath) {
        if (filePath == null || filePath.length() == 0) {
            return null;
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(filePath);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            // read returns -1 only at end of file, and only len bytes are copied each time, e.g. a
            // 5000-byte file gives 4096 and then 904.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            CloseUtils.close(in);
        }
    }
}
