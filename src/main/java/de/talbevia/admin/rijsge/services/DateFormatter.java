package de.talbevia.admin.rijsge.services;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Converts date strings between patterns
 */
public class DateFormatter {

    /**
     * Converts a date string to another pattern, e.g. "2020-03-05 00:00:00" to "05.03.2020"
     * @param date The date string
     * @param inPattern The pattern of the date string
     * @param outPattern The pattern of the result
     * @param locale The locale of both patterns
     * @return the converted date, or the date string as it is when it doesn't match inPattern
     */
    public static String convertDate(String date, String inPattern, String outPattern, Locale locale) {
        // A new SimpleDateFormat is built on every call because SimpleDateFormat keeps mutable
        // state and is not thread-safe. This lets any thread call the method.
        try {
            // parse reads from the start of the string and ignores any text left after the
            // pattern. With the example pattern, "2020-03-05 00:00:00 UTC" still converts.
            return new SimpleDateFormat(outPattern, locale).format(new SimpleDateFormat(inPattern, locale).parse(date));
        } catch (ParseException e) {
            // On failure the input comes back unchanged, so a caller cannot tell a failed
            // conversion from an input already in outPattern.
            return date;
        }
    }

    /**
     * Parses a date string
     * @param date The date string
     * @param pattern The pattern of the date string
     * @param locale The locale of the pattern
     * @return the date (midnight for a pattern without time), the epoch when it doesn't match
     */
    public static Date parseDate(String date, String pattern, Locale locale) {
        try {
            return new SimpleDateFormat(pattern, locale).parse(date);
        } catch (ParseException e) {
            // Date(0) is 1970-01-01 00:00 UTC. A string that really parses to that instant looks
            // the same as a failure.
            return new Date(0);
        }
    }

    /**
     * Gives the weekday of a date string, e.g. "Thursday" for "05.03.2020"
     * @param date The date string
     * @param inPattern The pattern of the date string
     * @param locale The locale of the pattern and of the weekday name
     * @return the weekday name, or the date string as it is when it doesn't match inPattern
     */
    public static String formatDate(String date, String inPattern, Locale locale) {
        // "EEEE" gives the full weekday name in the given locale, e.g. "Donnerstag" with
        // Locale.GERMAN.
        return convertDate(date, inPattern, "EEEE", locale);
    }
}
