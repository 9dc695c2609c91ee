package com.tencent.yybsdk.apkpatch;

import android.content.Context;

import com.tencent.yybsdk.apkpatch.task.PatchTaskInfo;

/** Reaches the running tasks by id. */
public class TaskStore {
    /** Tasks live only while they run, so there is nothing to load. */
    public void init(Context context) {
    }

    public void pauseTask(String id) {
        PatchTaskInfo info = ApkPatchManager.getInstance().getTaskResult(id);
        if (info != null) {
            info.stop();
        }
    }

    public void cancelTask(String id) {
        PatchTaskInfo info = ApkPatchManager.getInstance().getTaskResult(id);
        if (info != null) {
            info.cancel();
        }
    }
}
