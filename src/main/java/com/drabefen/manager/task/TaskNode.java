/*
 * Base for one step in a TaskManager graph. tryStart checks parent states, marks the node WAITING
 * and calls execute, then either finishes at once from execute's result or waits for sendResult.
 * Finishing sets DONE or FAILED and lets the owner propagate to children, while fail sets
 * CANCELLED and only notifies. State is a plain field with no synchronization.
 */
package com.drabefen.manager.task;

import java.util.ArrayList;

public abstract class TaskNode {
    /**
     * 初始状态，尚未开始
     */
    public static final int STATE_NOT_STARTED = 1;
    /**
     * 运行中，等待执行结果
     */
    public static final int STATE_WAITING = 2;
    /**
     * 已完成
     */
    public static final int STATE_DONE = 3;
    /**
     * 已失败
     */
    public static final int STATE_FAILED = 4;
    /**
     * 已终止，不再向后续任务分发
     */
    public static final int STATE_CANCELLED = 5;
    /**
     * 当前执行状态
     */
    private int state = STATE_NOT_STARTED;

    /**
     * 为true时，只有前置任务成功才继续执行
     */
    protected boolean enableOnSuccess = true;
    /**
     * 是否通过sendResult异步返回执行结果
     */
    protected boolean asyncResult = true;

    /**
     * 前置任务节点
     */
    protected ArrayList<TaskNode> parents = new ArrayList<>();
    /**
     * 后续任务节点
     */
    protected ArrayList<TaskNode> children = new ArrayList<>();
    /**
     * 任务所属任务树
     */
    protected TaskController owner = null;

    /**
     * 任务节点初始化
     */
    public TaskNode(boolean triggerOnSuccess, boolean asyncResult) {
        enableOnSuccess = triggerOnSuccess;
        this.asyncResult = asyncResult;
    }

    /**
     * 默认执行机制
     */
    public TaskNode() {
        this(true, true);
    }

    /**
     * 事件传递
     */
    public void sendEvent(String event, Object... args) {
        // Events are dropped silently outside WAITING or without an owner.
        if (state == STATE_WAITING && owner != null) {
            owner.notifyListener(this, event, args);
        }
    }

    /**
     * 执行结果传递
     */
    public void sendResult(boolean isSucced, String message, Object... args) {
        // Only async nodes (asyncResult true) still waiting accept a result. A second call is
        // ignored because the state has already left WAITING.
        if (asyncResult && state == STATE_WAITING) {
            if (isSucced) {
                state = STATE_DONE;
            } else {
                state = STATE_FAILED;
            }
            owner.propagate(this, message, args);
        }
    }

    /**
     * 任务执行失败，不向其他任务分发， 通知TaskManager调用onState回调
     */
    public void fail(String message) {
        // Sets CANCELLED from any state and skips propagation, so children are never tried; owner
        // must be set.
        state = STATE_CANCELLED;
        owner.notifyFinish(this, message);
    }

    /**
     * 尝试开始任务节点
     */
    public void tryStart(Object... args) {
        for (TaskNode node : parents) {
            // A parent blocks the start unless it is DONE, or it is FAILED and this node has
            // enableOnSuccess false. Example: parent FAILED with a child built (true, …) returns
            // here, while one built (false, …) starts. A node with no parents always starts.
            if (node.getState() != STATE_DONE && (node.getState() != STATE_FAILED || enableOnSuccess)) {
                return;
            }
        }
        // Set before execute so sendEvent and sendResult called from inside execute are accepted.
        this.state = STATE_WAITING;
        boolean result = execute(args);
        // An async node stays WAITING until sendResult, and execute's return value is ignored.
        if (asyncResult) {
            return;
        }
        if (result) {
            state = STATE_DONE;
        } else {
            state = STATE_FAILED;
        }
        // Synchronous nodes propagate an empty message and no args to their children.
        this.owner.propagate(this, new String(), new Object[]{});
    }

    public int getState() {
        return state;
    }

    /**
     * 获得当前任务所属的控制器
     */
    public TaskController getOwner() {
        return owner;
    }

    /**
     * 任务启动时调用
     */
    protected abstract boolean execute(Object... args);
}
