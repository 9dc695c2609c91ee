package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.task.PatchTaskInfo;

import java.io.File;

/** A patch to run: the old APK and a bsdiff patch give the new APK. */
public class PatchTask {
    public final PatchTaskInfo taskInfo;
    public final File oldApk;
    public final File patch;
    public final File newApk;

    public PatchTask(String id, File oldApk, File patch, File newApk) {
        this.taskInfo = new PatchTaskInfo(id);
        this.oldApk = oldApk;
        this.patch = patch;
        this.newApk = newApk;
    }

    public String getId() {
        return taskInfo.getId();
    }

    @Override
    public String toString() {
        return "PatchTask{id=" + getId() + ", old=" + oldApk + ", patch=" + patch + ", new=" + newApk + "}";
    }
}
