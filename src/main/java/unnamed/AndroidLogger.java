/*
 * Logger backed by android.util.Log that filters messages against a numeric threshold in the Log
 * priority scale. Each level method checks isLoggable with its own priority, then calls the
 * matching Log method. The two-argument forms pass a null throwable. println goes through
 * printWithForce, which can skip the filter.
 */
package unnamed;

import android.util.Log;

public class AndroidLogger implements Logger {
    /**
     * Threshold on the Log priority scale. A message whose priority is at or above this value
     * always passes.
     */
    private int level;

    /**
     * For example, new AndroidLogger(Log.VERBOSE) lets every level through, because VERBOSE is the
     * lowest priority.
     */
    public AndroidLogger(int level) {
        this.level = level;
    }

    public AndroidLogger() {
        // With the default threshold, debug and verbose output is dropped unless the platform
        // enables the tag.
        this.level = Log.INFO;
    }

    @Override
    public boolean isLoggable(String tag, int level) {
        // A message passes if its level is at or above the threshold, or if Log.isLoggable allows
        // the tag. With threshold INFO, DEBUG passes only through Log.isLoggable.
        return this.level <= level || Log.isLoggable(tag, level);
    }

    @Override
    public void debug(String tag, String msg, Throwable t) {
        if (this.isLoggable(tag, Log.DEBUG)) {
            Log.d(tag, msg, t);
        }

    }

    public void verbose(String tag, String msg, Throwable t) {
        if (this.isLoggable(tag, Log.VERBOSE)) {
            Log.v(tag, msg, t);
        }

    }

    public void info(String tag, String msg, Throwable t) {
        if (this.isLoggable(tag, Log.INFO)) {
            Log.i(tag, msg, t);
        }

    }

    @Override
    public void warn(String tag, String msg, Throwable t) {
        if (this.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg, t);
        }

    }

    @Override
    public void error(String tag, String msg, Throwable t) {
        if (this.isLoggable(tag, Log.ERROR)) {
            Log.e(tag, msg, t);
        }

    }

    @Override
    public void debug(String tag, String msg) {
        this.debug(tag, msg, null);
    }

    @Override
    public void verbose(String tag, String msg) {
        this.verbose(tag, msg, null);
    }

    @Override
    public void info(String tag, String msg) {
        this.info(tag, msg, null);
    }

    @Override
    public void warn(String tag, String msg) {
        this.warn(tag, msg, null);
    }

    @Override
    public void error(String tag, String msg) {
        this.error(tag, msg, null);
    }

    @Override
    public void println(int level, String tag, String msg) {
        this.printWithForce(level, tag, msg, false);
    }

    /**
     * With force true the message is written whatever the threshold and tag settings. With false
     * it goes through the same check as the level methods.
     */
    public void printWithForce(int level, String tag, String msg, boolean force) {
        if (force || this.isLoggable(tag, level)) {
            Log.println(level, tag, msg);
        }

    }
}
