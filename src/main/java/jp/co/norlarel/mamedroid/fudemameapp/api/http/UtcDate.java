/*
 * A java.util.Date subclass whose text form is always UTC. Parsing tries the millisecond pattern
 * first and then the pattern without milliseconds. toString always writes milliseconds and a
 * literal Z, so a printed value parses back to the same instant.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api.http;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * A date that reads and writes the server's ISO-8601 form, e.g. "2020-01-02T03:04:05.678Z",
 * always in UTC.
 */
public class UtcDate extends Date {

    /** The date an empty text stands for in parseWithAnchor: the earliest date or now. */
    public enum DateAnchor {
        MIN,
        NOW
    }

    private static final String FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
    /**
     * XXX accepts "Z" as well as offsets such as "+09:00"; the two patterns are tried in this
     * order.
     */
    private static final String[] PARSE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"};

    public UtcDate() {
        super();
    }

    public UtcDate(long time) {
        super(time);
    }

    /**
     * Parses an ISO-8601 time with a zone ("Z" or an offset), with or without milliseconds. (Not
     * named parse: Date already has a static parse(String) that returns a long.)
     */
    public static UtcDate parseUtc(String text) throws ParseException {
        if (text == null) throw new ParseException("null", 0);
        for (String pattern : PARSE_FORMATS) {
            // A new formatter for each attempt, because SimpleDateFormat holds mutable state and
            // must not be shared between threads.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            // Not lenient, so a field out of range, such as month 13, fails instead of rolling
            // over into the next year.
            format.setLenient(false);
            try {
                return new UtcDate(format.parse(text).getTime());
            } catch (ParseException ignored) {
            }
        }
        throw new ParseException(text, 0);
    }

    /**
     * Like parseUtc, but an empty or null text gives the anchor date instead of failing.
     */
    public static UtcDate parseWithAnchor(String text, DateAnchor anchor) throws ParseException {
        if (TextUtils.isEmpty(text)) {
            // MIN is time 0, the Unix epoch.
            return anchor == DateAnchor.NOW ? new UtcDate() : new UtcDate(0);
        }
        return parseUtc(text);
    }

    @Override
    public String toString() {
        SimpleDateFormat format = new SimpleDateFormat(FORMAT, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The zone is set on the formatter, so the text is UTC whatever the device zone is; time 0
        // prints ending in T00:00:00.000Z.
        return format.format(this);
    }
}
