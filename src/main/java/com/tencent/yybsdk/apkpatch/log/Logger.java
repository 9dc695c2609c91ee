package com.tencent.yybsdk.apkpatch.log;

import android.content.Context;
import android.util.Log;

import com.tencent.yybsdk.apkpatch.ApkPatchManager;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** The patcher's log: android.util.Log, and with fileEnabled a file in the context's files folder. */
public class Logger {
    public static volatile boolean debugEnabled = true;
    public static volatile boolean fileEnabled = false;

    public static void d(String tag, String msg) {
        if (debugEnabled) {
            Log.d(tag, msg);
            toFile("D", tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (debugEnabled) {
            Log.i(tag, msg);
            toFile("I", tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
        toFile("W", tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
        toFile("E", tag, msg);
    }

    private static synchronized void toFile(String level, String tag, String msg) {
        Context context = fileEnabled ? ApkPatchManager.getInstance().getContext() : null;
        if (context == null) {
            return;
        }
        try (FileWriter writer = new FileWriter(new File(context.getFilesDir(), "apkpatch.log"), true)) {
            writer.write(System.currentTimeMillis() + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            Log.e(tag, "log file: " + e);
        }
    }
}
