package com.drabefen.manager.task;

/**
 * The owner of task nodes: passes a finished node's result on to its children and tells the
 * listener of events and ends.
 */
public interface TaskController {

    void propagate(TaskNode node, String message, Object... args);

    void notifyListener(TaskNode node, String message, Object... args);

    void notifyFinish(TaskNode node, String message);
}
