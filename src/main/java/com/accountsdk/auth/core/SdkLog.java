package com.accountsdk.auth.core;

import app.account.Logger;

/**
 * Static log calls of the sdk core; they go through app.account.Logger, so one switch controls
 * both.
 */
public final class SdkLog {
    public static void verbose(String tag, String format, Object... args) {
        Logger.logFormat(tag, format, args);
    }

    public static void warning(String tag, String msg) {
        Logger.logWarning(tag, msg);
    }

    public static void error(String tag, String format, Object... args) {
        Logger.logFailure(tag, format, args);
    }

    public static void logException(Throwable e) {
        Logger.logError(e);
    }
}
