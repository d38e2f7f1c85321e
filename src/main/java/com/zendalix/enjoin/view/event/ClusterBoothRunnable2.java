/*
 * Wraps the task's booth in a new ClusterEventBooth and hands it to the activity's clusterManager,
 * calling b with the item and then d, in that order, on whatever thread runs this Runnable.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.ClusterEventBooth;

final class ClusterBoothRunnable2 implements Runnable {
    final EventIndoorMapActivity.ClusterBoothTask task;
    ClusterBoothRunnable2(EventIndoorMapActivity.ClusterBoothTask clusterBoothTask) {
        this.task = clusterBoothTask;
    }

    @Override
    public final void run() {
        ClusterEventBooth clusterEventBooth = new ClusterEventBooth(task.booth);
        task.activity.clusterManager.b(clusterEventBooth);
        task.activity.clusterManager.d();
    }
}
