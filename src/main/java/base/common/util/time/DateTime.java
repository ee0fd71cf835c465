package base.common.util.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A Date with the formatting and arithmetic the cache and the list texts use.
 */
public class DateTime extends Date {

    public static final String DEFAULT_FORMAT = "yyyy-MM-dd HH:mm:ss";

    public DateTime() {
        super();
    }

    public DateTime(long millis) {
        super(millis);
    }

    /** Parses DEFAULT_FORMAT text (a plain date "yyyy-MM-dd" is taken too); bad text gives now. */
    public DateTime(String text) {
        super(parseText(text));
    }

    private static long parseText(String text) {
        if (text != null) {
            text = text.trim();
            // The full pattern is tried first. Plain date text fails it and then parses as
            // midnight local time.
            for (String pattern : new String[]{DEFAULT_FORMAT, "yyyy-MM-dd"}) {
                try {
                    // A new formatter on each call, because SimpleDateFormat must not be shared
                    // between threads.
                    return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
                } catch (ParseException ignored) {
                }
            }
        }
        // Null, blank or unparsable text gives the current time rather than an exception.
        return System.currentTimeMillis();
    }

    /** A new DateTime moved by count units; unit is a java.util.Calendar field (Calendar.SECOND, DAY_OF_MONTH, ...). */
    public DateTime add(int count, int unit) {
        Calendar c = Calendar.getInstance();
        c.setTime(this);
        // Calendar arithmetic follows month lengths and time-zone shifts, which plusSeconds does
        // not.
        c.add(unit, count);
        return new DateTime(c.getTimeInMillis());
    }

    public DateTime plusSeconds(int seconds) {
        // 1000L makes the product a long. With int arithmetic, more than 2147483 seconds would
        // overflow.
        return new DateTime(getTime() + seconds * 1000L);
    }

    /** Whole units (of unitSeconds seconds) between this and other; 0 when less than one unit apart. */
    public long diff(DateTime other, int unitSeconds) {
        // Positive when this is later than other. Division truncates toward zero: 150 s with
        // unitSeconds 60 gives 2, and -150 s gives -2. A unitSeconds of 0 throws
        // ArithmeticException.
        return (getTime() - other.getTime()) / 1000L / unitSeconds;
    }

    public String format() {
        return format(DEFAULT_FORMAT);
    }

    public String format(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(this);
    }

    /** The day, as yyyy-MM-dd. */
    public String dayString() {
        return format("yyyy-MM-dd");
    }
}
