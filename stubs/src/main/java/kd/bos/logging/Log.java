// Stand-in for the host platform's Log.
package kd.bos.logging;

public interface Log {

    void info(String message, Object... args);

    void warn(String message, Object... args);

    void error(String message);

    void error(String message, Throwable t);

    void error(Throwable t);
}
