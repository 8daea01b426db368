/*
 * Runs tests in Robolectric's sandbox but leaves every class under com.caucho. to the JVM's class
 * loader, so Hessian's serializer factory meets a single copy of the library in each loader it
 * walks.
 */
package com.bratenor.host;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric for tests whose SDK talks Hessian to the back end. Hessian's serializer factory
 * walks the class loaders up to the JVM's and loads its serializers in each: Robolectric's own
 * copy of the library in its sandbox is then not the JVM's, and the factory refuses them. Here the
 * sandbox takes the library from the JVM's class loader, one copy, as on a device.
 */
public class HostRunner extends RobolectricTestRunner {
    public HostRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
        // Starts from the configuration Robolectric would build for this method and adds only that
        // one package rule.
        return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
                .doNotAcquirePackage("com.caucho.").build();
    }
}
