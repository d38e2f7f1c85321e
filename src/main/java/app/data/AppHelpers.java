package app.data;

import android.content.Context;

import com.zendalix.enjoin.api.EventInterface;
import com.zendalix.enjoin.api.UserInterface;

import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * App helpers: the API services and the event date texts. Times are
 * epoch seconds.
 */
public final class AppHelpers {

    private AppHelpers() {
    }

    /** The events API. */
    public static EventInterface eventApi(Context context) {
        // Every call builds a new ApiClient and Retrofit instance.
        return new ApiClient(context).createRetrofit().create(EventInterface.class);
    }

    /** The user/account API. */
    public static UserInterface userApi(Context context) {
        return new ApiClient(context).createRetrofit().create(UserInterface.class);
    }

    /** One date, e.g. "5 Mar 2024"; also the agenda's day key. */
    public static String formatDate(double epochSeconds, Locale locale) {
        // Formats in the default time zone, so the day key for one timestamp can differ between
        // devices.
        return DateFormat.getDateInstance(DateFormat.MEDIUM, locale).format(toDate(epochSeconds));
    }

    /** The long date range of an event: one date when it starts and ends the same day. */
    public static String formatDateRange(double start, double end, Locale locale) {
        return formatDateRange(start, end, locale, DateFormat.LONG);
    }

    /** The date range with the given DateFormat style. */
    public static String formatDateRange(double start, double end, Locale locale, int style) {
        DateFormat format = DateFormat.getDateInstance(style, locale);
        String from = format.format(toDate(start));
        String to = format.format(toDate(end));
        // Equal texts mean the same day in this style, e.g. 9:00 and 17:00 of one day give one
        // date.
        return from.equals(to) ? from : from + " - " + to;
    }

    /** The time range, e.g. "09:00 - 17:30". */
    public static String formatTimeRange(double start, double end, Locale locale) {
        DateFormat format = DateFormat.getTimeInstance(DateFormat.SHORT, locale);
        return format.format(toDate(start)) + " - " + format.format(toDate(end));
    }

    private static Date toDate(double epochSeconds) {
        // Seconds to milliseconds, cut toward zero: 1.2345 gives 1234 ms.
        return new Date((long) (epochSeconds * 1000));
    }
}
