/*
 * Converts between the date-time strings the app uses: ISO-8601 strings with milliseconds and
 * offset, and the display forms "dd/MM/yyyy HH:mm" and "dd/MM HH:mm". Some methods print display
 * strings by hand with padTwoDigits, while others parse them with Joda patterns to compare,
 * subtract or shift instants. Durations are rendered as "mm:ss" or as hours and minutes. Every
 * method is static and builds a new formatter on each call, so no state is shared. Joda parsing
 * throws IllegalArgumentException on non-matching input, whereas the two SimpleDateFormat methods
 * catch ParseException and return a fallback.
 */
package com.lorsalia.whitelabel.carsharing.util;

import android.util.Log;

import org.joda.time.DateTime;
import org.joda.time.base.AbstractDateTime;
import org.joda.time.base.AbstractInstant;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

    /**
     * For 7 returns "07"; for 12 returns "12". Intended for non-negative calendar fields.
     */
    public static String padTwoDigits(int i) {
        if (i < 10) {
            return "0" + i;
        } else {
            return Integer.toString(i);
        }
    }

    public static String formatDateTime(String wrongFormatString) {
        // The fields are read in the default time zone, since the parser is not told to keep the
        // parsed offset.
        AbstractDateTime dateFields = ISODateTimeFormat.dateTime().parseDateTime(wrongFormatString);

        StringBuffer buf = new StringBuffer();

        buf.append(padTwoDigits(dateFields.getDayOfMonth()));
        buf.append('/');
        buf.append(padTwoDigits(dateFields.getMonthOfYear()));

        buf.append('/');
        buf.append(dateFields.getYear());

        buf.append(' ');
        buf.append(padTwoDigits(dateFields.getHourOfDay()));

        buf.append(':');
        buf.append(padTwoDigits(dateFields.getMinuteOfHour()));

        return buf.toString();
    }

    /**
     * Same layout as formatDateTime without the year, e.g. "05/03 14:07".
     */
    public static String formatShortDateTime(String wrongFormatString) {
        AbstractDateTime dateFields = ISODateTimeFormat.dateTime().parseDateTime(wrongFormatString);

        StringBuffer buf = new StringBuffer();

        buf.append(padTwoDigits(dateFields.getDayOfMonth()));
        buf.append('/');
        buf.append(padTwoDigits(dateFields.getMonthOfYear()));

        buf.append(' ');
        buf.append(padTwoDigits(dateFields.getHourOfDay()));

        buf.append(':');
        buf.append(padTwoDigits(dateFields.getMinuteOfHour()));

        return buf.toString();
    }

    public static DateTime parseDateTime(String wrongFormatString) {
        // The pattern carries no zone, so the string is read as local time in the default zone.
        DateTimeFormatter format = DateUtils.formatter("dd/MM/yyyy HH:mm");
        return DateTime.parse(wrongFormatString, format);
    }

    public static String toIsoString(String wrongString) {
        DateTimeFormatter format = DateUtils.formatter("dd/MM/yyyy HH:mm");
        DateTime from = DateTime.parse(wrongString, format);
        // Prints with milliseconds and the default zone's offset, the form formatDateTime reads
        // back.
        return ISODateTimeFormat.dateTime().print(from);
    }

    private static DateTimeFormatter formatter(String pattern) {
        return DateTimeFormat.forPattern(pattern);
    }

    public static boolean isOrderInvalid(String firstDateStr, String secondDateStr) {
        DateTimeFormatter compareFormatter = formatter("dd/MM/yyyy HH:mm");

        AbstractInstant firstTime = compareFormatter.parseDateTime(firstDateStr);

        // True when the second time equals or precedes the first, so equal times count as invalid.
        return ! (compareFormatter.parseDateTime(secondDateStr).isAfter(firstTime.getMillis()));
    }

    public static long durationMillis(String firstDateStr, String secondDateStr) {
        DateTimeFormatter compareFormatter = formatter("dd/MM/yyyy HH:mm");

        AbstractInstant firstTime = compareFormatter.parseDateTime(firstDateStr);
        AbstractInstant secondTime = compareFormatter.parseDateTime(secondDateStr);

        // Positive when the second is later; two strings one hour apart give 3,600,000.
        return secondTime.getMillis() - firstTime.getMillis();
    }

    public static boolean isBeforeTime(String firstDateStr, String secondDateStr) {
        // The pattern has no year, so only day, month and time of day decide the order.
        DateTimeFormatter compareFormatter = formatter("dd/MM HH:mm");
        long firstTimeMillis = compareFormatter.parseDateTime(firstDateStr).getMillis();
        long secondTimeMillis = compareFormatter.parseDateTime(secondDateStr).getMillis();

        // True only when the second time is strictly earlier.
        return secondTimeMillis < firstTimeMillis;
    }

    public static String formatTimeRange(String firstDateStr, String secondDateStr) {
        // The ISO inputs are turned into the short display form, then parsed and reprinted in that
        // same form, and the two results are joined by a space.
        String firstDateStrISO = formatShortDateTime(firstDateStr);
        String secondDateStrISO = formatShortDateTime(secondDateStr);

        DateTimeFormatter compareFormatter = formatter("dd/MM HH:mm");

        DateTime firstTimeDate = DateTime.parse(firstDateStrISO, compareFormatter);
        DateTime secondTimeDate = DateTime.parse(secondDateStrISO, compareFormatter);

        return formatDateObject(firstTimeDate) + " " + formatDateObject(secondTimeDate);
    }

    public static String formatElapsed(String firstTime, String secondTime)
    {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        try {
            Date one = format.parse(firstTime );
            Date two = format.parse(secondTime);

            Long difference = two.getTime() - one.getTime();

            SimpleDateFormat elapsedFormat = new SimpleDateFormat("mm:ss");
            // Treats the difference as an instant from the epoch in UTC so no local offset shifts
            // it; 3,725,000 ms prints "02:05" because hours are not in the pattern.
            elapsedFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            return elapsedFormat.format(new Date(difference));

        } catch (ParseException e) {
            e.printStackTrace();
            // Returns null when either input fails to parse.
            return null;
        }
    }

    public static long millisUntil(String wrongString) {
        DateTimeFormatter toStringFormatter = formatter("dd/MM/yyyy HH:mm");

        long nowMillis = new Date().getTime();
        long timeMillis = toStringFormatter.parseDateTime(wrongString).getMillis();

        // Negative when the given local time is already in the past.
        return timeMillis - nowMillis;
    }

    public static String formatDuration(long durationInMillis) {
        // Java's remainder keeps the sign, so a negative input gives negative parts; 3,725,000 ms
        // gives hour 1 and minute 2, shown as "1h 2m".
        long second = (durationInMillis / 1000) % 60;
        long minute = (durationInMillis / (1000 * 60)) % 60;
        long hour = durationInMillis / (1000 * 60 * 60);

        String sign = "";

        if (durationInMillis < 0) {
            sign = "-";
            // Flips the parts to positive so the sign appears once; -3,725,000 gives "-1h 2m".
            hour *= -1;
            minute *= -1;
        }

        // With zero hours the text begins with a space, e.g. 2,700,000 gives " 45m", and -90,000
        // gives "- 1m".
        String hoursString = hour != 0 ? String.valueOf(hour) + "h" : "";

        return sign + hoursString + " " +  String.valueOf(minute) + "m";
    }

    public static DateTime shiftDateTime(String mydate, int shiftValue) {
        // A negative shiftValue moves the time earlier.
        return formatter("dd/MM/yyyy HH:mm").parseDateTime(mydate).plusMinutes(shiftValue);
    }

    /**
     * Uses the DateTime's own zone fields, in the same layout as formatShortDateTime.
     */
    public static String formatDateObject(DateTime dateTime) {
        StringBuffer buf = new StringBuffer();

        buf.append(padTwoDigits(dateTime.getDayOfMonth()));
        buf.append('/');
        buf.append(padTwoDigits(dateTime.getMonthOfYear()));

        buf.append(' ');
        buf.append(padTwoDigits(dateTime.getHourOfDay()));

        buf.append(':');
        buf.append(padTwoDigits(dateTime.getMinuteOfHour()));

        return buf.toString();
    }

    public static String elapsedSince(Long now, String startTime) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

        try {
            Date start = format.parse(startTime);
            Log.d("MYDEBUG", "start: " + start);
            // now is epoch milliseconds; a null now throws NullPointerException when it is unboxed
            // here.
            Long durationInMs = now - start.getTime();
            return DateUtils.formatDuration(durationInMs);

        } catch (ParseException ex) {

           Log.d("PARSE ERROR", ex.getMessage());
           // Returns a fixed placeholder label instead of a duration when the start time cannot be
           // parsed.
           return "Calcolo...";
        }
    }

}
