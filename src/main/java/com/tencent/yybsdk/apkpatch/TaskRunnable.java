package com.tencent.yybsdk.apkpatch;

import com.tencent.yybsdk.apkpatch.log.Logger;
import com.tencent.yybsdk.apkpatch.storage.cleanup.TaskCleaner;
import com.tencent.yybsdk.apkpatch.task.PatchTaskInfo;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.StandardCopyOption;

import io.sigpipe.jbsdiff.Patch;

/** Applies a task's bsdiff patch to its old APK, writing the new APK through a temporary file. */
public class TaskRunnable implements Runnable {
    private static final String TAG = "TaskRunnable";
    private static final int CHUNK = 64 * 1024;
    public static final int ERR_FILE = -1;
    public static final int ERR_PATCH = -2;

    public final PatchTask task;
    private final PatchListener listener;
    private final TaskCleaner cleaner;
    PatchFuture future;

    public TaskRunnable(PatchTask task, PatchListener listener, TaskCleaner cleaner) {
        this.task = task;
        this.listener = listener;
        this.cleaner = cleaner;
    }

    /** Thrown from the output when a stop or cancel was asked for. */
    private static class Interrupted extends IOException {
    }

    private void endIfAsked() throws Interrupted {
        if (task.taskInfo.getInterrupt() != PatchTaskInfo.RUNNING) {
            throw new Interrupted();
        }
    }

    @Override
    public void run() {
        PatchTaskInfo info = task.taskInfo;
        File temp = cleaner.tempFile(task.getId());
        int state = 8;
        int errCode = 0;
        String msg = null;
        try {
            byte[] old = Files.readAllBytes(task.oldApk.toPath());
            byte[] patch = Files.readAllBytes(task.patch.toPath());
            // bsdiff's header: the new file's length is the little-endian long at offset 24.
            long newLength = patch.length < 32 ? 0
                    : ByteBuffer.wrap(patch, 24, 8).order(ByteOrder.LITTLE_ENDIAN).getLong();
            try (OutputStream out = new ProgressOutput(new FileOutputStream(temp), newLength)) {
                info.hold(out);
                Patch.patch(old, patch, out);
            }
            future.canCancel = false;
            endIfAsked();
            Files.move(temp.toPath(), task.newApk.toPath(), StandardCopyOption.REPLACE_EXISTING);
            state = 7;
        } catch (Interrupted e) {
            state = info.getInterrupt();
        } catch (FileNotFoundException | NoSuchFileException e) {
            errCode = ERR_FILE;
            msg = "missing file: " + e.getMessage();
        } catch (Exception e) {
            errCode = ERR_PATCH;
            msg = "patch failed: " + e;
        } finally {
            try {
                info.close();
            } catch (IOException e) {
                Logger.w(TAG, "close: " + e);
            }
        }
        // A paused run's partial output stays until the cleaner removes it.
        if (state != 7 && state != PatchTaskInfo.PAUSED) {
            temp.delete();
        }
        listener.onPatchStateChanged(task, state, errCode, msg);
    }

    /** Counts what the patch writes: progress and speed go to the listener, and a stop or cancel ends the run. */
    private class ProgressOutput extends FilterOutputStream {
        private final long total;
        private final long start = System.currentTimeMillis();
        private long written;
        private int progress = -1;

        ProgressOutput(OutputStream out, long total) {
            super(out);
            this.total = total;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            for (int n; len > 0; off += n, len -= n) {
                endIfAsked();
                n = Math.min(len, CHUNK);
                out.write(b, off, n);
                written += n;
                int percent = total > 0 ? (int) (written * 100 / total) : 0;
                if (percent != progress) {
                    progress = percent;
                    long ms = Math.max(1, System.currentTimeMillis() - start);
                    listener.onPatchProgress(task, percent, (int) (written * 1000 / ms));
                }
            }
        }
    }
}
