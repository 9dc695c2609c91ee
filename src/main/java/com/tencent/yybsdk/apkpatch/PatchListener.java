package com.tencent.yybsdk.apkpatch;

/** States: 4 paused, 6 canceled, 7 done, 8 failed. */
public interface PatchListener {
    void onPatchProgress(PatchTask task, int progress, int speed);

    void onPatchStateChanged(PatchTask task, int state, int errCode, String msg);
}
