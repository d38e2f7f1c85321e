// Stand-in for Google Play services' com.google.android.gms.gcm.Task (a job for GcmNetworkManager).
package com.google.android.gms.gcm;

public abstract class Task {
    public static final int NETWORK_STATE_CONNECTED = 0, NETWORK_STATE_UNMETERED = 1, NETWORK_STATE_ANY = 2;

    String serviceName, tag;
    boolean persisted, updateCurrent, requiresCharging;
    int requiredNetwork;

    public String getServiceName() { return serviceName; }
    public String getTag() { return tag; }
    public boolean isPersisted() { return persisted; }
    public boolean isUpdateCurrent() { return updateCurrent; }
    public int getRequiredNetwork() { return requiredNetwork; }
    public boolean getRequiresCharging() { return requiresCharging; }
}
