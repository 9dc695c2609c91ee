package com.tencent.yybsdk.apkpatch;

import java.util.concurrent.FutureTask;

/** A task's run in the pool. */
public class PatchFuture extends FutureTask<Void> {
    public final TaskRunnable runnable;
    /** False once the new APK is being put in place: the run can no longer be stopped. */
    public volatile boolean canCancel = true;

    public PatchFuture(TaskRunnable runnable) {
        super(runnable, null);
        this.runnable = runnable;
        runnable.future = this;
    }
}
