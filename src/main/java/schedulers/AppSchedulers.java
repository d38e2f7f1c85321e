package schedulers;

import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/**
 * The schedulers background work runs on.
 */
public final class AppSchedulers {

    private AppSchedulers() {
    }

    /** Network and disk work. */
    public static Scheduler io() {
        return Schedulers.io();
    }

    /** CPU-bound work such as parsing. */
    public static Scheduler computation() {
        return Schedulers.computation();
    }
}
