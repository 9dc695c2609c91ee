package com.tencent.yybsdk.apkpatch.storage.cleanup;

import android.content.Context;

import java.io.File;

/** Owns the folder where runs write the new APK before it is put in place. */
public class TaskCleaner {
    private final File dir;

    public TaskCleaner(Context context) {
        dir = new File(context.getCacheDir(), "apkpatch");
    }

    public File tempFile(String id) {
        dir.mkdirs();
        return new File(dir, id + ".tmp");
    }

    /** Removes what ended or interrupted runs left; true when all of it went. */
    public boolean deleteExpired() {
        boolean all = true;
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                all &= f.delete();
            }
        }
        return all;
    }
}
