package com.tencent.yybsdk.apkpatch.task;

import java.io.Closeable;
import java.io.IOException;

/** A task's run state: what stops or cancels it, and the file it holds open. */
public class PatchTaskInfo implements Closeable {
    public static final int RUNNING = 0;
    public static final int PAUSED = 4;
    public static final int CANCELED = 6;

    private final String id;
    /** RUNNING, or the state that a stop or cancel asked for. */
    private volatile int interrupt = RUNNING;
    private Closeable output;

    public PatchTaskInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void stop() {
        interrupt = PAUSED;
    }

    public void cancel() {
        interrupt = CANCELED;
    }

    public int getInterrupt() {
        return interrupt;
    }

    public synchronized void hold(Closeable output) {
        this.output = output;
    }

    @Override
    public synchronized void close() throws IOException {
        if (output != null) {
            output.close();
            output = null;
        }
    }
}
