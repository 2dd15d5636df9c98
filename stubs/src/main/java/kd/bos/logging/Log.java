// Stand-in of the host platform: plain replacement written from the project's calls, not the platform's code.
package kd.bos.logging;

public interface Log {
    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message, Object... args);
}
