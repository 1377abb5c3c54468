/*
 * Base task: start() resets the state and runs the work, and one finish() per run, reached from
 * done, errorFinish, cancel or a refused retry, flips the flags and runs the hooks. Subclasses
 * override the do* hooks; ThreadTask and CompositeTask change how doStart ends.
 */
package rs.lib.mp.task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import rs.lib.mp.RsError;
import rs.lib.mp.event.Signal;

/**
 * A unit of work: start() runs doInit and then the work (doRun), and the task finishes with done(),
 * errorFinish() or cancel(). On finish the hooks run in this order: doFinish, the finish callbacks,
 * onFinishSignal, the parent group, doAfterFinish. Written in Java so that callers may use both the
 * property and the getter form of its members.
 */
public class Task {
    public interface FinishCallback {
        void onFinish(TaskEvent event);
    }

    public final Signal<TaskEvent> onFinishSignal = new Signal<>();
    /**
     * Used only when userCanRetryAfterError is on.
     */
    public final Signal<TaskEvent> onErrorSignal = new Signal<>();
    /**
     * Set by CompositeTask.add; reported to after the task's own listeners.
     */
    CompositeTask parent;
    private String name;
    private String label;
    private boolean userCanRetryAfterError;
    private FinishCallback onFinishCallback;
    private Function1<? super TaskEvent, Unit> onFinishCallbackFun;
    /**
     * Volatile because ThreadTask checks running on its worker thread while the main thread may
     * cancel.
     */
    private volatile boolean running;
    private volatile boolean finished;
    private volatile boolean cancelled;
    private volatile RsError error;

    public void start() {
        // A finished task may start again; every flag and the error are cleared.
        if (running) throw new IllegalStateException("Task already running: " + this);
        running = true;
        finished = false;
        cancelled = false;
        error = null;
        doInit();
        // doInit may already have failed or cancelled the task, and then the work is skipped.
        if (running) doStart();
    }

    /** Runs the work; a plain task finishes when doRun returns. */
    protected void doStart() {
        doRun();
        // doRun may itself have ended or failed the task.
        if (running && error == null) done();
    }

    public void done() {
        // Does nothing after finish, or while an error awaits the user's answer.
        if (running && error == null) finish();
    }

    /**
     * With userCanRetryAfterError and a listener on onErrorSignal, the error event goes there first;
     * a listener that consumes it answers later through its error callback. Otherwise the task
     * finishes with the error.
     */
    public void errorFinish(RsError e) {
        if (!running) return;
        // Set before the signal, so that listeners can read getError.
        error = e;
        if (userCanRetryAfterError && onErrorSignal.hasListeners()) {
            TaskEvent event = new TaskEvent(this);
            onErrorSignal.dispatch(event);
            // The task stays running with the error until respondToError is called.
            if (event.isConsumed()) return;
        }
        finish();
    }

    void respondToError(boolean retry, boolean keepProgress) {
        // Ignored once the task has finished or when no error is pending.
        if (!running || error == null) return;
        if (retry) {
            // Cleared first, so that the retried work can finish with done.
            error = null;
            doRetry(keepProgress);
        } else {
            finish();
        }
    }

    public void cancel() {
        if (!running) return;
        // Set before doCancel, so children cancelled there see the group as cancelled.
        cancelled = true;
        doCancel();
        finish();
    }

    private void finish() {
        // The flags change before the hooks, so every hook sees isFinished and a final isSuccess.
        running = false;
        finished = true;
        TaskEvent event = new TaskEvent(this);
        doFinish(event);
        if (onFinishCallback != null) onFinishCallback.onFinish(event);
        if (onFinishCallbackFun != null) onFinishCallbackFun.invoke(event);
        onFinishSignal.dispatch(event);
        // Reported after the task's own listeners, so a group acts only once those have run.
        if (parent != null) parent.onChildFinish(this);
        doAfterFinish();
    }

    protected void doInit() {
    }

    protected void doRun() {
    }

    protected void doCancel() {
    }

    /** Runs the failed work again. */
    protected void doRetry(boolean keepProgress) {
        // A plain task runs doRun again; CompositeTask rebuilds its children instead.
        doStart();
    }

    protected void doFinish(TaskEvent e) {
    }

    protected void doAfterFinish() {
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public boolean isSuccess() {
        // A cancelled task, for example, is finished but is not a success.
        return finished && !cancelled && error == null;
    }

    public RsError getError() {
        return error;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        name = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String value) {
        label = value;
    }

    public boolean getUserCanRetryAfterError() {
        return userCanRetryAfterError;
    }

    public void setUserCanRetryAfterError(boolean value) {
        userCanRetryAfterError = value;
    }

    public FinishCallback getOnFinishCallback() {
        return onFinishCallback;
    }

    public void setOnFinishCallback(FinishCallback value) {
        onFinishCallback = value;
    }

    public void setOnFinishCallbackFun(Function1<? super TaskEvent, Unit> value) {
        onFinishCallbackFun = value;
    }

    @Override
    public String toString() {
        // Shows the name when set, e.g. "load(running=true, error=null)".
        return (name != null ? name : getClass().getSimpleName()) + "(running=" + running + ", error=" + error + ")";
    }
}
