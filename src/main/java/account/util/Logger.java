/*
 * Logger routes tagged messages to Android's Log, to an appended UTF-8 file, or to both, depending
 * on bits in outputMode. Every level method first drops messages below minLevel, then writes to
 * the console and, when the file bit is set, to the file through writeToFile. writeToFile,
 * openWriter and closeWriter share the writer and the error count under one lock. openWriter must
 * run with the file bit set and a non-empty path before file output happens; until then
 * writeToFile finds no writer and writes nothing.
 */
package account.util;

import android.util.Log;

import com.accountsdk.auth.core.SdkLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class Logger {
    /**
     * Bit flags: 1 sends to Android Log and 2 sends to the file. Construction sets it to 1,
     * console only.
     */
    protected int outputMode;
    private final Object lock;
    /**
     * Counts failed file writes since the last successful open; at 5, writeToFile stops trying and
     * the writer is closed.
     */
    int writeErrors;
    /**
     * Null until openWriter succeeds and again after closeWriter; read and replaced under lock.
     */
    OutputStreamWriter writer;
    private String logPath;
    /**
     * Lowest Android level constant that is logged; lower levels make every method return 0 early.
     */
    public int minLevel;

    // Appends one formatted line to the log file; the writer is closed after five write errors.
    private int writeToFile(int level, String tag, String msg) {
        if (level >= this.minLevel && this.writeErrors < 5) {
            if (this.writer != null) {
                int i = 0;
                // Indexed by the Android level constant, so VERBOSE (2) gives "V", ERROR (6) gives
                // "E" and ASSERT (7) gives "A"; slots 0 and 1 are unused.
                String[] levelNames = new String[]{"", "", "V", "D", "I", "W", "E", "A"};
                String str = new SimpleDateFormat("[MM-dd HH:mm:ss.SSS]").format(new Date());
                // Line layout: bracketed timestamp, a tab, then level letter, "/", tag, the
                // process id in parentheses, a colon and the message, e.g.
                // "\tW/Net(1234):timeout".
                str = str + "\t" + levelNames[level] + "/" + tag + "(" + android.os.Process.myPid() + "):" + msg + "\n";
                synchronized (lock) {
                    // Checked again under the lock because another thread may have closed the
                    // writer after the unlocked check.
                    if (writer != null) {
                        // Stays -1 if write or flush throws, so the caller sees the failure.
                        i = -1;
                        try {
                            writer.write(str);
                            writer.flush();
                            i = 0;
                        } catch (FileNotFoundException e) {
                            writeErrors++;
                        } catch (IOException e) {
                            writeErrors++;
                        } finally {
                            if (writeErrors >= 5) {
                                // Runs while the lock is held; Java monitors are reentrant, so
                                // closeWriter taking the same lock does not block.
                                closeWriter();
                            }
                        }
                    }
                    return i;
                }
            }
        }
        // 0 is also returned when the level is filtered, no writer is open, or the error limit was
        // reached.
        return 0;
    }

    private Logger(String logPath, int minLevel) {
        this.logPath = null;
        this.outputMode = 1;
        this.minLevel = minLevel;
        this.lock = new Object();
        this.logPath = logPath;
        this.writer = null;
        this.writeErrors = 0;
    }

    public static Logger create(String path) {
        // With INFO as the minimum, verbose and debug calls return 0 and log nothing.
        return new Logger(path, Log.INFO);
    }

    private boolean openWriter() {
        // Without the file bit or a path, nothing is opened and true is returned.
        if ((this.outputMode & 2) != 0 && this.logPath != null && this.logPath.length() != 0) {
            synchronized (this.lock) {
                File file = new File(this.logPath);
                try {
                    if (file.exists() || file.createNewFile()) {
                        // Opens in append mode so earlier log content is kept, and resets the
                        // error count for the new writer.
                        this.writer = new OutputStreamWriter(new FileOutputStream(file, true), Charset.forName("UTF-8"));
                        this.writeErrors = 0;
                        return true;
                    }
                    return false;
                } catch (IOException e) {
                    SdkLog.logException(e);
                    return false;
                }
            }
        }
        return true;
    }

    private void closeWriter() {
        if ((this.outputMode & 2) != 0 && this.logPath != null && this.logPath.length() != 0) {
            synchronized (this.lock) {
                if (this.writer != null) {
                    try {
                        this.writer.close();
                    } catch (IOException e) {
                    }
                    // Cleared so writeToFile skips file output until openWriter runs again.
                    this.writer = null;
                }
            }
        }
    }

    private static String stackTraceToString(Throwable e) {
        // A null throwable becomes an empty message instead of failing.
        if (e == null) {
            return "";
        }
        StringWriter writer = new StringWriter();
        e.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }

    /**
     * Each level method follows this pattern; when the file bit is set, the file result (0 or -1)
     * replaces the Log return value.
     */
    public final int verbose(String tag, String msg) {
        if (Log.VERBOSE < this.minLevel) {
            return 0;
        }
        int result = 0;
        if ((this.outputMode & 1) != 0) {
            result = Log.v(tag, msg);
        }
        if ((this.outputMode & 2) != 0) {
            return writeToFile(Log.VERBOSE, tag, msg);
        }
        return result;
    }

    public final int debug(String tag, String msg) {
        if (Log.DEBUG < this.minLevel) {
            return 0;
        }
        int result = 0;
        if ((this.outputMode & 1) != 0) {
            result = Log.d(tag, msg);
        }
        if ((this.outputMode & 2) != 0) {
            return writeToFile(Log.DEBUG, tag, msg);
        }
        return result;
    }

    public final int info(String tag, String msg) {
        if (Log.INFO < this.minLevel) {
            return 0;
        }
        int result = 0;
        if ((this.outputMode & 1) != 0) {
            result = Log.i(tag, msg);
        }
        if ((this.outputMode & 2) != 0) {
            return writeToFile(Log.INFO, tag, msg);
        }
        return result;
    }

    public final int warning(String tag, String msg) {
        if (Log.WARN < this.minLevel) {
            return 0;
        }
        int result = 0;
        if ((this.outputMode & 1) != 0) {
            result = Log.w(tag, msg);
        }
        if ((this.outputMode & 2) != 0) {
            return writeToFile(Log.WARN, tag, msg);
        }
        return result;
    }

    public final int error(String tag, String msg) {
        if (Log.ERROR < this.minLevel) {
            return 0;
        }
        int result = 0;
        if ((this.outputMode & 1) != 0) {
            result = Log.e(tag, msg);
        }
        if ((this.outputMode & 2) != 0) {
            return writeToFile(Log.ERROR, tag, msg);
        }
        return result;
    }

    public final int errorWithTrace(String tag, Throwable msg) {
        if (Log.ERROR < this.minLevel) {
            return 0;
        }
        // The full stack trace, with its line breaks, is written as one error message.
        return error(tag, stackTraceToString(msg));
    }

    public final boolean reopen(int mode, String logPath) {
        // Closes any open file first, then switches to console-only output before calling
        // openWriter.
        closeWriter();
        this.outputMode = 1;
        return openWriter();
    }
}
