package com.zendalix.enjoin;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * Robolectric's sandbox leaves kotlin.* to the JVM's class loader, but the app has its own helper in
 * kotlin.jvm.internal (h_2) whose methods take Android types: the sandbox must load kotlin.* itself, or
 * Kotlin screens calling it fail with a loader constraint violation. The API stand-in (apistub) stays with
 * the JVM's class loader, so that test classes in different sandboxes share the one server on its port.
 */
public class SandboxConfigurer extends AndroidConfigurer {

    public SandboxConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        builder.packagesToNotAcquire.remove("kotlin.");
        builder.doNotAcquirePackage("apistub.");
    }
}
