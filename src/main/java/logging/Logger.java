/*
 * Routes every logging call through write. write picks the tag, appends a stack trace when a
 * throwable is given, prints to logcat and then passes the message to each registered sink. The
 * entry points differ only in priority and in whether the message goes through String.format. The
 * one-shot tag is kept per thread: a tag followed by a log call on the same thread uses it, and
 * any logging in between consumes it.
 */
package logging;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's log facade: formats a message, writes it to logcat and hands it to every added sink.
 * A tag set with {@link #tag(String)} applies to the next message only.
 */
public final class Logger {

    private static final String DEFAULT_TAG = "Enjoin";
    private static final List<Sink> SINKS = new ArrayList<>();
    /**
     * Kept per thread, so a tag set on one thread never labels another thread's message.
     */
    private static final ThreadLocal<String> NEXT_TAG = new ThreadLocal<>();

    private Logger() {
    }

    /** Receives each message that is logged. */
    public abstract static class Sink {
        protected abstract void log(int priority, String message);
    }

    public static void addSink(Sink sink) {
        synchronized (SINKS) {
            SINKS.add(sink);
        }
    }

    public static void tag(String tag) {
        NEXT_TAG.set(tag);
    }

    public static void d(String format, Object... args) {
        write(Log.DEBUG, format(format, args), null);
    }

    public static void debug(String format, Object... args) {
        write(Log.DEBUG, format(format, args), null);
    }

    public static void info(String format, Object... args) {
        write(Log.INFO, format(format, args), null);
    }

    public static void log(String format, Object... args) {
        write(Log.DEBUG, format(format, args), null);
    }

    public static void log(String message, Throwable t) {
        write(Log.DEBUG, message, t);
    }

    public static void warn(String message) {
        write(Log.WARN, message, null);
    }

    public static void logWarning(String message) {
        write(Log.WARN, message, null);
    }

    public static void e(String message) {
        write(Log.ERROR, message, null);
    }

    public static void e(String message, Throwable t) {
        write(Log.ERROR, message, t);
    }

    public static void error(String format, Object... args) {
        write(Log.ERROR, format(format, args), null);
    }

    public static void error(String message, Throwable t) {
        write(Log.ERROR, message, t);
    }

    public static void logError(Throwable t) {
        write(Log.ERROR, String.valueOf(t), t);
    }

    public static void logError(String message, Throwable t) {
        write(Log.ERROR, message, t);
    }

    public static void logException(Throwable t) {
        write(Log.ERROR, String.valueOf(t), t);
    }

    public static void logException(String message, Throwable t) {
        write(Log.ERROR, message, t);
    }

    private static String format(String format, Object... args) {
        if (format == null) {
            return "null";
        }
        // Without args the text is used as is, so a literal percent sign in a plain message is not
        // parsed. With args, Locale.US keeps number formatting fixed: %.1f of 2.5 gives "2.5" on
        // any device.
        return args == null || args.length == 0 ? format : String.format(Locale.US, format, args);
    }

    private static void write(int priority, String message, Throwable t) {
        String tag = NEXT_TAG.get();
        // Cleared before use, so the tag covers exactly one message even if printing or a sink
        // throws.
        NEXT_TAG.remove();
        if (t != null) {
            message = message + '\n' + Log.getStackTraceString(t);
        }
        Log.println(priority, tag != null ? tag : DEFAULT_TAG, message);
        List<Sink> sinks;
        synchronized (SINKS) {
            // Sinks run from a copy taken under the lock. A sink may therefore add sinks, or
            // another thread may, while the loop runs, and a sink added mid-loop does not get this
            // message.
            sinks = new ArrayList<>(SINKS);
        }
        for (Sink sink : sinks) {
            sink.log(priority, message);
        }
    }
}
