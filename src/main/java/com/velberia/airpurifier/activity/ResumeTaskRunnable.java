/*
 * Runs a task at once if the device list activity is not paused; otherwise it adds the task to
 * pendingTasks.
 */
package com.velberia.airpurifier.activity;

import com.cm.base.log.Logger;

import java.util.ArrayList;

class ResumeTaskRunnable implements Runnable {

    @Override
    public void run() {
        // Queue the task until onResume, or run it right away
        if (activity.paused) {
            // pendingTasks is created on the first queued task, and queued tasks keep their
            // arrival order in the ArrayList.
            if (activity.pendingTasks == null) {
                activity.pendingTasks = new ArrayList();
            }
            activity.pendingTasks.add(task);
        } else {
            Logger.info("ActivityDeviceList",
                    "run task not add to TasksOfResume queue, because has onResume");
            task.run();
        }
    }

    final ActivityDeviceList activity;
    private final Runnable task;

    ResumeTaskRunnable(ActivityDeviceList context, Runnable task) {
        this.activity = context;
        this.task = task;
    }

}
