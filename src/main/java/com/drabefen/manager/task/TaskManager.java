/*
 * Runs a dependency graph of named TaskNode instances, starting from a built-in root that chains
 * must be linked from. Nodes are registered by name and linked parent to child, and setListener
 * starts the whole graph, so every link must exist before that call. As each node finishes,
 * propagate reports to the listener and tries to start every child, which starts only when its
 * parents' states allow it. Listener callbacks identify a node by scanning the name map for the
 * matching instance.
 */
package com.drabefen.manager.task;

import java.nio.charset.IllegalCharsetNameException;
import java.util.HashMap;
import java.util.Map;

public class TaskManager implements TaskController {
    public static final String BEGIN_TASK = "beginTask";
    /**
     * Maps names to nodes for linking; callbacks use it in reverse to find a node's name.
     */
    Map<String, TaskNode> nodes = new HashMap<>();
    TaskListener listener = null;

    /**
     * With asyncResult false, tryStart completes the root synchronously from execute's result.
     * Owner is set here because addNode rejects this name.
     */
    TaskNode rootNode = new TaskNode(false, false) {
        @Override
        public boolean execute(Object... args) {
            owner = TaskManager.this;
            return true;
        }
    };

    public TaskManager() {
        nodes.put(BEGIN_TASK, rootNode);
    }

    /**
     * 结果传播
     */
    @Override
    public void propagate(TaskNode node, String message, Object... args) {
        notifyState(node, message, args);
        // The finishing node's own flag decides: one built with triggerOnSuccess true stops the
        // chain on failure, while false still passes to its children.
        if (node.enableOnSuccess && node.getState() == TaskNode.STATE_FAILED) {
            return;
        }
        for (TaskNode sub : node.children) {
            // Each child re-checks all its parents, so a child with two parents starts only when
            // the second one finishes.
            sub.tryStart(args);
        }
    }

    @Override
    public void notifyListener(TaskNode node, String message, Object... args) {
        if (listener == null) {
            return;
        }
        String nodeName = null;
        //寻找该任务的名字
        for (String name : nodes.keySet()) {
            if (nodes.get(name).equals(node)) {
                nodeName = name;
                break;
            }
        }
        if (nodeName == null || listener == null) {
            return;
        }
        if (listener != null) {
            listener.onNodeEvent(nodeName, node, message, args);
        }
    }

    @Override
    public void notifyFinish(TaskNode node, String arg) {
        notifyState(node, arg);
    }

    private void notifyState(TaskNode node, String message, Object... args) {
        if (listener == null) {
            return;
        }
        String nodeName = null;
        //寻找该任务的名字
        for (String name : nodes.keySet()) {
            if (nodes.get(name).equals(node)) {
                nodeName = name;
                break;
            }
        }
        if (nodeName == null || listener == null) {
            return;
        }
        // DONE triggers onEvent, FAILED or CANCELLED triggers onState, and any other state
        // notifies nothing.
        if (node.getState() == TaskNode.STATE_DONE) {
            listener.onEvent(nodeName, node, message, args);
        }
        if (node.getState() == TaskNode.STATE_FAILED
                || node.getState() == TaskNode.STATE_CANCELLED) {
            listener.onState(nodeName, node, message);
        }
    }

    /**
     * 添加任务节点，必须单独添加所有节点
     */
    public TaskManager addNode(String name, TaskNode node) {
        // The root's name is reserved. Re-adding another existing name replaces the map entry, but
        // links already made to the old node stay in the graph.
        if (BEGIN_TASK.equals(name)) {
            throw new IllegalCharsetNameException(BEGIN_TASK);
        }
        node.owner = this;
        nodes.put(name, node);
        return this;
    }

    /**
     * 将前置节点与后续节点链接起来
     */
    public TaskManager link(String preTask, String afterTask) {
        TaskNode pre = nodes.get(preTask);
        TaskNode after = nodes.get(afterTask);
        // Throws when either name is unregistered; linking the same pair twice adds duplicate
        // entries.
        if (pre == null || after == null) {
            throw new NullPointerException();
        }
        pre.children.add(after);
        after.parents.add(pre);
        return this;
    }

    /**
     * 添加新节点并且将新节点与前一个节点链接起来
     */
    public TaskManager addNodeAfter(String name, TaskNode node, String preTask) {
        addNode(name, node);
        link(preTask, name);
        return this;
    }

    /**
     * 启动任务树
     */
    public void setListener(TaskListener l) {
        this.listener = l;
        // 所有任务链接完成后从根节点启动
        rootNode.tryStart(new Object[1]);
    }

    /**
     * 状态监听
     */
    public interface TaskListener {
        /**
         * 当任务事件发生时
         */
        void onNodeEvent(String taskName, TaskNode node, String message, Object... args);

        /**
         * 当节点完成时
         */
        void onEvent(String taskName, TaskNode node, String message, Object... args);

        /**
         * 当节点失败时
         */
        void onState(String taskName, TaskNode node, String message);
    }
}
