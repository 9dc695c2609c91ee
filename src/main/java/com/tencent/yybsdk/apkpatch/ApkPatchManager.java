/*
 * Schedules and tracks APK patch tasks through a lazily created singleton. Each PatchTask runs as
 * a PatchFuture wrapping a TaskRunnable on a small thread pool, and futureTasks holds these
 * futures keyed by task id. The manager is the runnable's PatchListener, so state changes come
 * back to onPatchStateChanged; it removes ended, paused or cancelled entries and forwards the
 * events to the outer listener. A start request for an id that is still running and cancellable
 * stops the running task and parks the new one in waitingTasks until the old one reports paused or
 * cancelled. init sets the context, prepares taskStore and creates the cleaner handed to every
 * runnable, so runnables created before init receive a null cleaner.
 */
package com.tencent.yybsdk.apkpatch;

import android.content.Context;
import android.text.TextUtils;

import com.tencent.yybsdk.apkpatch.log.Logger;
import com.tencent.yybsdk.apkpatch.storage.cleanup.TaskCleaner;
import com.tencent.yybsdk.apkpatch.task.PatchTaskInfo;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.TimeUnit;

public class ApkPatchManager implements PatchListener {
    private static final String TAG = "ApkPatchManager";
    /** New instance of thread pool. */
    private PatchExecutor threadPool;
    /** TaskStore instance. */
    private TaskStore taskStore;
    /** Tasks waiting for a previous run with the same id to stop. */
    private final ConcurrentHashMap<String, PatchTask> waitingTasks = new ConcurrentHashMap<>();
    /** Future Task runnable for cancel task in thread execute pool. */
    private final ConcurrentHashMap<String, PatchFuture> futureTasks = new ConcurrentHashMap<>();
    /** APK Listener listener. */
    private PatchListener listener;
    /** Context. */
    private Context context;

    private TaskCleaner cleaner;

    private static ApkPatchManager instance;

    /** Get instance. */
    public static ApkPatchManager getInstance() {
        // Created on the first call and kept for the rest of the process.
        if (null == instance) {
            instance = new ApkPatchManager();
            Logger.i(TAG, "this: " + instance);
        }

        return instance;
    }

    /**
     * Constructor.
     */
    private ApkPatchManager() {
        // Three threads with an unbounded LinkedBlockingQueue, so extra tasks wait in the queue
        // rather than adding threads.
        threadPool = new PatchExecutor(3, 3, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>());
        taskStore = new TaskStore();
    }

    /** Set Context. */
    public void setContext(Context context) {
        this.context = context;
    }

    /** Set APK Listener Listener. */
    public void setListener(PatchListener listener) {
        this.listener = listener;
    }

    /**
     * Start apk patch task.
     */
    public void startPatch(PatchTask task) {
        if (null == task) {
            Logger.e(TAG, "startPatch param task == null");
            return;
        }
        Logger.i(TAG, "startPatch called with param " + task.toString());

        // Three cases follow: an existing future that cannot be cancelled, an existing cancellable
        // one, or no future for this id.
        final PatchFuture future = futureTasks.get(task.getId());
        boolean success = false;
        if (null != future) {
            // Not cancellable: the new request is dropped, success stays false, and the new task's
            // info is closed below.
            if (!future.canCancel) {
                Logger.w(TAG, "Task has existed1");
            } else {
                Logger.i(TAG, "waiting last Task for stopping");
                // When the running task later reports PAUSED or CANCELED, onPatchStateChanged
                // takes the parked task from waitingTasks and starts it.
                getTaskResult(task.getId()).stop();
                // putIfAbsent keeps only the first parked task per id; a second request while one
                // is parked gets false and is closed below.
                success = null == waitingTasks.putIfAbsent(task.getId(), task);
            }
        } else {
            TaskRunnable taskRunnable = new TaskRunnable(task, this, cleaner);
            PatchFuture patchFuture = new PatchFuture(taskRunnable);
            // Registered before execute, so state callbacks from the runnable can find and remove
            // this entry.
            futureTasks.put(task.getId(), patchFuture);

            try {
                threadPool.execute(patchFuture);
                success = true;
            } catch (RejectedExecutionException e) {
                Logger.e(TAG, "mApkPatchThreadPool is full.");
                futureTasks.remove(task.getId());
                // Reports state 8 with error code -32 directly to the outer listener;
                // onPatchStateChanged treats state 8 as a task end.
                listener.onPatchStateChanged(task, 8, -32, null);
                success = false;
            }
        }

        // A task that was neither scheduled nor parked has its taskInfo closed here; an
        // IOException is only printed.
        if (!success) {
            try {
                task.taskInfo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPatchProgress(PatchTask task, int progress, int speed) {
        if (listener != null) {
            listener.onPatchProgress(task, progress, speed);
        }
    }

    @Override
    public void onPatchStateChanged(PatchTask task, int state, int errCode, String msg) {
        Logger.i(TAG, "onApkPatchState, state = " + state + " errorCode = " + errCode + " errorMsg = " + msg
                + "\n task = " + task.toString());

        // States 7 and 8 end a task: the future is removed and the event is forwarded. For PAUSED
        // and CANCELED, a parked task with the same id is restarted instead, so the listener does
        // not see that pause or cancel. All other states are neither handled nor forwarded.
        switch (state) {
            // task ended
            case 7:
            case 8:
                Logger.d(TAG, "remove future task from mApkFutureTaskMap as the task end");
                futureTasks.remove(task.taskInfo.getId());
                if (null != listener) {
                    listener.onPatchStateChanged(task, state, errCode, msg);
                }
                break;
            // task paused or canceled
            case PatchTaskInfo.PAUSED:
            case PatchTaskInfo.CANCELED:
                Logger.d(TAG, "remove future task from mApkFutureTaskMap as the task pause|cancel");
                futureTasks.remove(task.taskInfo.getId());
                PatchTask waitingTask = waitingTasks.get(task.taskInfo.getId());
                if (null != waitingTask) {
                    Logger.i(TAG, "start a waiting task");
                    waitingTasks.remove(task.taskInfo.getId());
                    // Runs on the thread delivering the callback; the id was just removed from
                    // futureTasks, so the parked task takes the no-future branch and gets a new
                    // future.
                    startPatch(waitingTask);
                } else if (null != listener) {
                    listener.onPatchStateChanged(task, state, errCode, msg);
                }
                break;
            default:
                return;
        }
    }

    public void pauseTask(String id) {
        // Pause and cancel go through taskStore; futureTasks is only updated when the task reports
        // its new state.
        taskStore.pauseTask(id);
    }

    public void setLogFlags(boolean debugEnabled, boolean fileEnabled) {
        // Static fields, so these flags affect all Logger output, not just this manager.
        Logger.debugEnabled = debugEnabled;
        Logger.fileEnabled = fileEnabled;
    }

    public Context getContext() {
        return context;
    }

    public void init(Context context) {
        setContext(context);
        taskStore.init(this.context);

        cleaner = new TaskCleaner(this.context);
        // Deletes finished or expired task data on the calling thread during init.
        boolean result = cleaner.deleteExpired();
        Logger.i(TAG, "delete finished or expired apk patch task, result = " + result);
    }

    public void cancelTask(final String id) {
        taskStore.cancelTask(id);
    }

    /**
     * Get task result.
     */
    public PatchTaskInfo getTaskResult(final String id) {
        // A null or empty id, or an id with no current future, gives null.
        if (!TextUtils.isEmpty(id)) {
            final PatchFuture future = futureTasks.get(id);
            if (null != future) {
                return future.runnable.task.taskInfo;
            }
        }

        return null;
    }

}
