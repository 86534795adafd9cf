/*
 * Pairs one TaskItem with a mutable expanded flag, false until set, which TaskAdapter reads to
 * choose a row layout and flips when a row's button is clicked.
 */
package com.obmevio.android.home.tasks.adapter;

import com.obmevio.android.api.response.TaskItem;

public class ExpandableTask {
    private boolean expanded;
    private TaskItem task;

    public ExpandableTask(TaskItem task) {
        this.task = task;
    }

    public TaskItem getTask() {
        return task;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public boolean isExpanded() {
        return expanded;
    }
}
