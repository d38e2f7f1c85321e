package com.zendalix.enjoin;

import org.robolectric.config.AndroidConfigurer;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.internal.bytecode.Interceptors;
import org.robolectric.internal.bytecode.ShadowProviders;

/**
 * The API stand-in (apistub) stays with the JVM's class loader, so that test classes in different
 * sandboxes share the one server on its port.
 */
public class SandboxConfigurer extends AndroidConfigurer {

    public SandboxConfigurer(ShadowProviders shadowProviders) {
        super(shadowProviders);
    }

    @Override
    public void configure(InstrumentationConfiguration.Builder builder, Interceptors interceptors) {
        super.configure(builder, interceptors);
        // Classes under apistub load once from the parent class loader, not per sandbox, so their
        // static state, the running server, is shared.
        builder.doNotAcquirePackage("apistub.");
    }
}
