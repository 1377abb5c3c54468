/*
 * Extends Task so that the group's start launches its children, each child's finish reports back
 * through onChildFinish, and cancel and retry spread to the children.
 */
package rs.lib.mp.task;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs its children and finishes once every child has. A child may be added while the group runs,
 * also from another child's finish handler, which extends the run. A child's error becomes the
 * group's error.
 */
public class CompositeTask extends Task {
    private final List<Task> children = new ArrayList<>();
    /**
     * Children added before start wait for doStart; later ones start when added.
     */
    private boolean launched;

    public void add(Task child) {
        children.add(child);
        child.parent = this;
        if (launched && isRunning()) child.start();
    }

    @Override
    protected void doStart() {
        launched = true;
        // Iterates a copy, since a starting child may add children.
        for (Task child : new ArrayList<>(children)) {
            if (!child.isRunning() && !child.isFinished()) child.start();
        }
        // A group with no children, or with only finished ones, is done at once.
        checkComplete();
    }

    void onChildFinish(Task child) {
        // Ignores reports after the group has stopped, been cancelled or already failed.
        if (!isRunning() || isCancelled() || getError() != null) return;
        if (child.getError() != null) {
            errorFinish(child.getError());
            return;
        }
        checkComplete();
    }

    private void checkComplete() {
        if (!isRunning() || getError() != null) return;
        for (Task child : children) {
            if (!child.isFinished()) return;
        }
        done();
    }

    @Override
    protected void doCancel() {
        // cancelled is already set, so each child's report back is ignored.
        for (Task child : new ArrayList<>(children)) child.cancel();
    }

    /** Starts over: the children are dropped and doInit adds them again. */
    @Override
    protected void doRetry(boolean keepProgress) {
        children.clear();
        launched = false;
        doInit();
        if (isRunning()) doStart();
    }
}
