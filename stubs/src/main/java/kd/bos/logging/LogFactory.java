// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.logging;

import java.util.Arrays;

/** Warnings and errors go to standard error. */
public class LogFactory {
    public static Log getLog(Class<?> owner) {
        return new Log() {
            @Override
            public void info(String message, Object... args) {
            }

            @Override
            public void warn(String message, Object... args) {
                System.err.println("WARN " + owner.getSimpleName() + ": " + message + " " + Arrays.toString(args));
            }

            @Override
            public void error(String message, Object... args) {
                System.err.println("ERROR " + owner.getSimpleName() + ": " + message + " " + Arrays.toString(args));
            }
        };
    }
}
