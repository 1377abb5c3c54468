/*
 * A task that exposes a typed result through getResult.
 */
package rs.lib.mp.task;

public abstract class ResultTask<T> extends Task {
    public abstract T getResult();
}
