// Stand-in for Google Play services' com.google.android.gms.gcm.PeriodicTask.
package com.google.android.gms.gcm;

public class PeriodicTask extends Task {
    long period, flex = -1;

    public long getPeriod() { return period; }
    public long getFlex() { return flex; }

    public static class Builder {
        private final PeriodicTask t = new PeriodicTask();

        public Builder setService(Class<? extends GcmTaskService> service) { t.serviceName = service.getName(); return this; }
        public Builder setTag(String tag) { t.tag = tag; return this; }
        public Builder setPeriod(long seconds) { t.period = seconds; return this; }
        public Builder setFlex(long seconds) { t.flex = seconds; return this; }
        public Builder setPersisted(boolean b) { t.persisted = b; return this; }
        public Builder setUpdateCurrent(boolean b) { t.updateCurrent = b; return this; }
        public Builder setRequiredNetwork(int state) { t.requiredNetwork = state; return this; }
        public Builder setRequiresCharging(boolean b) { t.requiresCharging = b; return this; }

        public PeriodicTask build() {
            if (t.serviceName == null || t.tag == null || t.period <= 0) throw new IllegalArgumentException("service, tag and period are required");
            return t;
        }
    }
}
