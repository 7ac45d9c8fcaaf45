// Stand-in for the host API (com.olf.openjvs): not the real host.
// String helpers of the host; flags come back as 1/0, positions are 0-based, -1 when not found.
package com.olf.openjvs;

import java.math.BigDecimal;
import java.util.Locale;

import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.TIME_FORMAT;

public class Str {
    private Str() {
    }

    public static String strNew() throws OException {
        return "";
    }

    public static String copy(String text) throws OException {
        return text;
    }

    public static String concat(String first, String second) throws OException {
        return (first == null ? "" : first) + (second == null ? "" : second);
    }

    public static int len(String text) throws OException {
        return text == null ? 0 : text.length();
    }

    /** 1 when the text is null or empty, else 0. */
    public static int isEmpty(String text) throws OException {
        return text == null || text.isEmpty() ? 1 : 0;
    }

    /** 1 when both texts are equal ignoring case (two nulls are equal), else 0. */
    public static int iEqual(String first, String second) throws OException {
        if (first == null || second == null) {
            return first == second ? 1 : 0;
        }
        return first.equalsIgnoreCase(second) ? 1 : 0;
    }

    /** The 0-based position of part in text, or -1. */
    public static int findSubString(String text, String part) throws OException {
        return text == null || part == null ? -1 : text.indexOf(part);
    }

    /** length characters from the 0-based start (cut at the end of the text). */
    public static String substr(String text, int start, int length) throws OException {
        int from = java.lang.Math.max(0, java.lang.Math.min(start, text.length()));
        int to = java.lang.Math.max(from, java.lang.Math.min(from + length, text.length()));
        return text.substring(from, to);
    }

    /** The text without leading and trailing blanks. */
    public static String stripBlanks(String text) throws OException {
        return text == null ? null : text.strip();
    }

    public static String toLower(String text) throws OException {
        return text == null ? null : text.toLowerCase(Locale.ROOT);
    }

    public static String intToStr(int value) throws OException {
        return Integer.toString(value);
    }

    /** The leading integer of the text (blanks ignored), 0 when there is none. */
    public static int strToInt(String text) throws OException {
        if (text == null) {
            return 0;
        }
        String digits = text.strip().replaceFirst("^([+-]?\\d+).*$", "$1");
        try {
            return Integer.parseInt(digits);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The value in plain notation with at least one decimal, e.g. 24.0, 1.5, -1.0, 25000000.0, 0.0001. */
    public static String doubleToStr(double value) throws OException {
        return plainDouble(value);
    }

    /** The value with the given number of decimals, e.g. (4.25, 6) gives 4.250000. */
    public static String doubleToStr(double value, int decimals) throws OException {
        return String.format(Locale.ROOT, "%." + decimals + "f", value);
    }

    /** Date and time of the date-time, e.g. "5 January 2026 14:00" for DMLY_NOSLASH and HM24. */
    public static String dtToString(ODateTime dateTime, int dateFormat, int timeFormat) throws OException {
        return OCalendar.format(dateTime.getDate(), DATE_FORMAT.fromInt(dateFormat)) + " "
                + timeText(dateTime.getTime(), TIME_FORMAT.fromInt(timeFormat) != TIME_FORMAT.TIME_FORMAT_HM24);
    }

    static String plainDouble(double value) {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return Double.toString(value);
        }
        String text = BigDecimal.valueOf(value).stripTrailingZeros().toPlainString();
        return text.contains(".") ? text : text + ".0";
    }

    /** Seconds of the day as HH:mm, or HH:mm:ss with seconds. */
    static String timeText(int seconds, boolean withSeconds) {
        String text = String.format(Locale.ROOT, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
        return withSeconds ? text + String.format(Locale.ROOT, ":%02d", seconds % 60) : text;
    }
}
