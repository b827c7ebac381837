/*
 * Replaces only uname() on Robolectric's libcore.io.Linux shadow, building the answer from the
 * JVM's os.arch and os.version properties.
 */
package jp.co.norlarel.standin;

import android.system.StructUtsname;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

/**
 * Stands in for the kernel's uname() under Robolectric, which answers null: the machine is the
 * JVM's (x86_64 or aarch64), so MrnDrawString's static initializer picks its C++ runtime as on a
 * device (Robolectric makes the library loading itself a no-op) and sets its own static fields.
 * Robolectric's other libcore.io.Linux calls stay. Registered in robolectric.properties (shadows=).
 */
@Implements(className = "libcore.io.Linux", isInAndroidSdk = false)
public class ShadowLinuxUname extends ShadowLinux {

    @Implementation
    protected StructUtsname uname() {
        String arch = System.getProperty("os.arch");
        // Fields go in uname order: system, node, release (the JVM's os.version), version (empty)
        // and machine. The JVM names x86_64 as amd64, so only that name is mapped, and aarch64
        // passes through as it is.
        return new StructUtsname("Linux", "localhost", System.getProperty("os.version"), "",
                "amd64".equals(arch) ? "x86_64" : arch);
    }
}
