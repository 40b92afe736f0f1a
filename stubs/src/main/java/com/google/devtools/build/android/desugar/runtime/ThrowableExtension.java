// Stand-in for the desugar runtime's ThrowableExtension (served by no registry): on a Java 17 host
// printing a throwable's stack trace needs no back-port.
package com.google.devtools.build.android.desugar.runtime;

public final class ThrowableExtension {
    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
