package app.account;

import android.util.Log;

/**
 * Static front of the sdk log. Every call goes through the one account.util.Logger held here;
 * SdkInitializer switches it with setEnabled and setLevel.
 */
public final class Logger {
    private static final String TAG = "AccountSDK";
    private static final account.util.Logger LOG = account.util.Logger.create(null);
    /**
     * Nothing is written while this is false. Levels below the logger's minLevel are dropped.
     */
    private static volatile boolean enabled;

    public static void setEnabled(boolean enable, int level) {
        enabled = enable;
        LOG.minLevel = level;
    }

    /**
     * Reopens the logger output with the given mode and log file path.
     */
    public static void setLevel(int mode, String logPath) {
        LOG.reopen(mode, logPath);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg);
    }

    public static void error(String tag, Throwable e) {
        if (enabled) {
            LOG.errorWithTrace(tag, e);
        }
    }

    public static void logError(Throwable e) {
        error(TAG, e);
    }

    public static void logError(String tag, String msg) {
        error(tag, msg);
    }

    public static void logError(String tag, Throwable e) {
        error(tag, e);
    }

    public static void logWarning(String tag, String msg) {
        print(Log.WARN, tag, msg);
    }

    public static void logDebug(String tag, String format, Object... args) {
        printf(Log.DEBUG, tag, format, args);
    }

    public static void logFormat(String tag, String format, Object... args) {
        printf(Log.VERBOSE, tag, format, args);
    }

    public static void logFailure(String tag, String format, Object... args) {
        printf(Log.ERROR, tag, format, args);
    }

    /**
     * The message is formatted only when it will be written, and only when args are given.
     */
    private static void printf(int level, String tag, String format, Object[] args) {
        if (!enabled || level < LOG.minLevel) {
            return;
        }
        print(level, tag, args == null || args.length == 0 ? format : String.format(format, args));
    }

    private static void print(int level, String tag, String msg) {
        if (!enabled) {
            return;
        }
        switch (level) {
            case Log.VERBOSE:
                LOG.verbose(tag, msg);
                break;
            case Log.DEBUG:
                LOG.debug(tag, msg);
                break;
            case Log.INFO:
                LOG.info(tag, msg);
                break;
            case Log.WARN:
                LOG.warning(tag, msg);
                break;
            default:
                LOG.error(tag, msg);
                break;
        }
    }
}
