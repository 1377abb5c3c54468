/*
 * A CompositeTask with no behavior of its own.
 */
package rs.lib.mp.task;

public class TaskGroup extends CompositeTask {
}
