/*
 * Splits a task across threads: doStart posts the work to thread, while done and errorFinish post
 * the base finish to the main thread.
 */
package rs.lib.mp.task;

import core.ThreadController;
import core.Threads;
import rs.lib.mp.RsError;

/**
 * Runs doRun on the given thread. With autoFinish off the task stays running until done() or
 * errorFinish(), which may be called from any thread. The finish handlers always run on the main
 * thread.
 */
public class ThreadTask extends Task {
    private final ThreadController thread;
    private boolean autoFinish = true;

    public ThreadTask(ThreadController thread) {
        this.thread = thread;
    }

    public boolean isAutoFinish() {
        return autoFinish;
    }

    public void setAutoFinish(boolean value) {
        autoFinish = value;
    }

    @Override
    protected void doStart() {
        thread.post(() -> {
            // Skips the work for a task that was cancelled before the post ran.
            if (!isRunning()) return;
            doRun();
            // With autoFinish off, doRun's code must later call done or errorFinish.
            if (autoFinish) done();
        });
    }

    @Override
    public void done() {
        // The running checks happen on the main thread, so a call after finish does nothing.
        Threads.INSTANCE.main().post(super::done);
    }

    @Override
    public void errorFinish(RsError e) {
        Threads.INSTANCE.main().post(() -> super.errorFinish(e));
    }
}
