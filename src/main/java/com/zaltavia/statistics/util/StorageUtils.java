/*
 * Reads external storage state and path from Environment, falling back to "unmounted" or "/sdcard"
 * when the call throws; the returned path always ends with a separator.
 */
package com.zaltavia.statistics.util;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;

public class StorageUtils {


    public static boolean isSdCardMounted() {
        return Environment.MEDIA_MOUNTED.equals(getStorageState());
    }

    private static String getStorageState() {
        // Any exception from Environment is reported as unmounted, so the mount checks never
        // throw.
        String state = Environment.MEDIA_UNMOUNTED;
        try {
            state = Environment.getExternalStorageState();
        } catch (Exception e) {
            state = Environment.MEDIA_UNMOUNTED;
        }
        return state;
    }

    @SuppressLint("SdCardPath")
    public static String getSdCardPath() {
        String path = "/sdcard";
        try{
            path = Environment.getExternalStorageDirectory().getPath();
        } catch (Exception e) {
            Logger.error(StorageUtils.class.getSimpleName(),
                    Logger.methodPrefix("getExternalStorageDirectoryPath") + e.toString());
        }

        // The trailing separator lets callers append a file name directly, so "/sdcard" becomes
        // "/sdcard/".
        if (!path.endsWith(File.separator)) {
            path += File.separator;
        }

        return path;
    }

    public static boolean isSdCardUnmounted(){
        return !isSdCardMounted();
    }
}
