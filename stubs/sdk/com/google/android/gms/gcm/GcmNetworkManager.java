// Stand-in for Google Play services' com.google.android.gms.gcm.GcmNetworkManager: records scheduled tasks
// (getScheduledTasks, a stand-in hook) instead of running them; a test runs one through its service's onRunTask.
package com.google.android.gms.gcm;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class GcmNetworkManager {
    public static final int RESULT_SUCCESS = 0, RESULT_RESCHEDULE = 1, RESULT_FAILURE = 2;
    private static final GcmNetworkManager INSTANCE = new GcmNetworkManager();
    private final List<Task> tasks = new ArrayList<>();

    public static GcmNetworkManager getInstance(Context context) { return INSTANCE; }

    /**
     * Only records the task; unlike Google Play services, the task's service is never started.
     */
    public synchronized void schedule(Task task) {
        for (int i = 0; i < tasks.size(); i++) {
            Task t = tasks.get(i);
            if (t.tag.equals(task.tag) && t.serviceName.equals(task.serviceName)) {
                if (task.updateCurrent) tasks.set(i, task);
                return;
            }
        }
        tasks.add(task);
    }

    public synchronized void cancelAllTasks(Class<? extends GcmTaskService> service) {
        tasks.removeIf(t -> t.serviceName.equals(service.getName()));
    }

    /** Stand-in hook: the tasks scheduled. */
    public synchronized List<Task> getScheduledTasks() { return new ArrayList<>(tasks); }
}
