/*
 * Sets up process-wide services when the app starts: error reporting, a logging sink that sends
 * warnings and errors to the error reporter, and a connectivity receiver registered at run time.
 * attachBaseContext runs before onCreate and installs MultiDex there, so classes outside the main
 * dex file can be loaded during startup.
 */
package com.zendalix.enjoin.controller;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.util.Log;

import com.zendalix.enjoin.receiver.ConnectionUpdateReceiver;

import logging.Logger;
import reporting.ErrorReporter;

public class CustomApplication extends Application {

    @Override
    public final void onCreate() {
        super.onCreate();
        // Error reporting is initialized before the sink is added, because the sink writes to it.
        ErrorReporter.getInstance().initialize();
        Logger.addSink(new LogTree());
        // Since API 24 the system sends CONNECTIVITY_ACTION only to receivers registered at run time.
        registerReceiver(new ConnectionUpdateReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    private static final class LogTree extends Logger.Sink {
        @Override
        protected final void log(int priority, String message) {
            // Only warnings and errors are forwarded, each with its own level prefix; every other
            // priority is dropped.
            switch (priority) {
                case Log.WARN:
                    ErrorReporter.getInstance().log("W/TAG: " + message);
                    break;
                case Log.ERROR:
                    ErrorReporter.getInstance().log("E/TAG: " + message);
                    break;
            }
        }
    }

    @Override
    protected final void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        androidx.multidex.MultiDex.install(this);
    }
}
