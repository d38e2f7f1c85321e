// Stand-in for Google Play services' com.google.android.gms.gcm.GcmTaskService: a plain Service whose onRunTask
// a test calls with the tag of a task GcmNetworkManager recorded.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class GcmTaskService extends Service {
    public abstract int onRunTask(TaskParams params);

    public void onInitializeTasks() {}

    @Override
    public IBinder onBind(Intent intent) { return null; }
}
