package reporting;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the hosted crash reporter, which cannot be reached here: it keeps the lines it is given
 * in memory (newest last) and sends nothing.
 */
public final class ErrorReporter {

    private static final ErrorReporter INSTANCE = new ErrorReporter();

    private final List<String> lines = new ArrayList<>();
    private boolean initialized;

    private ErrorReporter() {
    }

    public static ErrorReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void initialize() {
        initialized = true;
    }

    /**
     * Lines given before initialize() are dropped.
     */
    public synchronized void log(String message) {
        if (initialized) {
            lines.add(message);
        }
    }

    public synchronized List<String> getLines() {
        // A copy, so later log calls do not change the returned list, and the list cannot be
        // modified.
        return Collections.unmodifiableList(new ArrayList<>(lines));
    }
}
