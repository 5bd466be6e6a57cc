/*
 * Logging abstraction: callers can ask isLoggable for a tag and level before building a message,
 * then log at a named level, optionally with a Throwable, or pass the level to println.
 */
package unnamed;

/**
 * Log sink with a level check, as AndroidLogger implements it.
 */
public interface Logger {

    boolean isLoggable(String tag, int level);

    void debug(String tag, String msg, Throwable t);

    void warn(String tag, String msg, Throwable t);

    void error(String tag, String msg, Throwable t);

    void debug(String tag, String msg);

    void verbose(String tag, String msg);

    void info(String tag, String msg);

    void warn(String tag, String msg);

    void error(String tag, String msg);

    void println(int level, String tag, String msg);
}
