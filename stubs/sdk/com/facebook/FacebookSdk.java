// Stand-in for the Facebook SDK's com.facebook.FacebookSdk: there is nothing to initialise.
package com.facebook;

public final class FacebookSdk {
    private static boolean autoInit = true;

    private FacebookSdk() {}

    public static void fullyInitialize() {}
    public static void setAutoInitEnabled(boolean flag) { autoInit = flag; }
}
