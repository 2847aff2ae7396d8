/*
 * Static helpers for external storage and raw resources: a check that external storage is mounted,
 * a reader that loads a raw resource into one string, and a test for whether a path exists under
 * the external storage root. The methods keep no state and can be called in any order.
 */
package com.ck.sdk.utils.files;

import android.content.Context;
import android.os.Environment;

import com.ck.sdk.utils.UniR;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class SDCardFileUtil {
    /**
     * 判断sd卡是否存在
     *
     * @return true为存在，false为不存在
     */
    public static boolean isSdCardExist() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * 根据raw目录下的文件名读取json文件内容
     *
     * @param rawname
     * @return
     */

    public static String getFromRaw(Context context, String rawname) {
        String Result = "";
        try (InputStreamReader inputReader = new InputStreamReader(context.getResources().openRawResource(UniR.getRawId(rawname)));
             BufferedReader bufReader = new BufferedReader(inputReader)) {
            String line = "";
            // Each line gets a trailing newline, so a resource with lines "a" and "b" comes back
            // as "a\nb\n", and an empty resource as the empty string.
            while ((line = bufReader.readLine()) != null)
                Result += line + "\n";
            return Result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // null means opening or reading threw, which callers can tell apart from an empty
        // resource.
        return null;
    }

    /**
     * 判断文件是否在sdcard上已经存在
     *
     * @param fileName
     * @return
     */
    public static boolean isFileExitInSdCard(String fileName) {
        boolean fileExit = false;
        File file = new File(Environment.getExternalStorageDirectory(), fileName);
        if (file.exists()) {
            fileExit = true;
        }
        return fileExit;
    }
}
