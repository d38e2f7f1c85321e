/*
 * On the main looper, wraps the callback's booth in a ClusterEventBooth, adds it to the indoor map
 * fragment's cluster manager and reclusters.
 */
package com.zendalix.enjoin.view.event;

import com.zendalix.enjoin.model.ClusterEventBooth;

final class ClusterBoothRunnable implements Runnable {
    // Fields

    final BoothImageCallback parent;

    // Constructors

    ClusterBoothRunnable(BoothImageCallback boothImageCallback) {
        this.parent = boothImageCallback;
    }

    @Override
    public final void run() {
        ClusterEventBooth booth = new ClusterEventBooth(this.parent.booth);
        this.parent.fragment.clusterManager.addItem(booth);
        // Reclustering after each add makes the new booth marker appear without waiting for a
        // camera change.
        this.parent.fragment.clusterManager.cluster();
    }
}
