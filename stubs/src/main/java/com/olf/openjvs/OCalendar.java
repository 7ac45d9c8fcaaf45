// Stand-in for the host API (com.olf.openjvs): not the real host.
// Calendar functions on Julian day numbers (jd = LocalDate.toEpochDay() + 25568, so 1900-01-01 = 1).
package com.olf.openjvs;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.util.List;
import java.util.Locale;

import com.olf.openjvs.enums.DATE_FORMAT;
import com.olf.openjvs.enums.DATE_LOCALE;

/**
 * Date renderings: DATE_FORMAT_DEFAULT is dd-MMM-yyyy ("05-Jan-2026"), DATE_FORMAT_DMLY_NOSLASH is
 * day, long month name, year with blanks ("5 January 2026"). Both locales give English month names,
 * day first. parseString reads these two renderings and ISO yyyy-MM-dd.
 */
public class OCalendar {
    /** Day number of 1970-01-01. */
    static final int EPOCH_JD = 25568;

    private static final DateTimeFormatter DEFAULT = DateTimeFormatter.ofPattern("dd-MMM-yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter DMLY_NOSLASH = DateTimeFormatter.ofPattern("d MMMM yyyy", Locale.ENGLISH);
    private static final DateTimeFormatter DB_ACCESS = DateTimeFormatter.ISO_LOCAL_DATE;
    private static final List<DateTimeFormatter> PARSERS = List.of(
            DateTimeFormatter.ISO_LOCAL_DATE,
            caseInsensitive("d-MMM-yyyy"),
            caseInsensitive("d MMMM yyyy"),
            caseInsensitive("d MMM yyyy"));

    private OCalendar() {
    }

    private static DateTimeFormatter caseInsensitive(String pattern) {
        return new DateTimeFormatterBuilder().parseCaseInsensitive().appendPattern(pattern).toFormatter(Locale.ENGLISH);
    }

    static LocalDate toLocalDate(int jd) {
        return LocalDate.ofEpochDay((long) jd - EPOCH_JD);
    }

    static int toJd(LocalDate date) {
        return (int) (date.toEpochDay() + EPOCH_JD);
    }

    /** The system date, or the date in the system property openjvs.today (yyyy-MM-dd) when it is set. */
    public static int today() throws OException {
        String setting = System.getProperty("openjvs.today");
        LocalDate date = setting == null || setting.isBlank() ? LocalDate.now() : LocalDate.parse(setting.trim());
        return toJd(date);
    }

    public static String formatJd(int jd) throws OException {
        return formatJd(jd, DATE_FORMAT.DATE_FORMAT_DEFAULT, DATE_LOCALE.DATE_LOCALE_DEFAULT);
    }

    public static String formatJd(int jd, DATE_FORMAT format, DATE_LOCALE locale) throws OException {
        return format(jd, format);
    }

    public static String formatDateInt(int jd, DATE_FORMAT format, DATE_LOCALE locale) throws OException {
        return format(jd, format);
    }

    /** The date as yyyy-MM-dd, without quotes (callers put it inside their own SQL literal). */
    public static String formatJdForDbAccess(int jd) throws OException {
        return toLocalDate(jd).format(DB_ACCESS);
    }

    /** The day number of the text, or -1 when it is not a date in one of the accepted renderings. */
    public static int parseString(String text) throws OException {
        if (text == null) {
            return -1;
        }
        for (DateTimeFormatter parser : PARSERS) {
            try {
                return toJd(LocalDate.parse(text.trim(), parser));
            } catch (DateTimeParseException e) {
                // try the next rendering
            }
        }
        return -1;
    }

    /** The last day of the month of jd. */
    public static int getEOM(int jd) throws OException {
        LocalDate date = toLocalDate(jd);
        return toJd(date.withDayOfMonth(date.lengthOfMonth()));
    }

    /** The month of jd, 1 to 12. */
    public static int getMonth(int jd) throws OException {
        return toLocalDate(jd).getMonthValue();
    }

    public static int getYear(int jd) throws OException {
        return toLocalDate(jd).getYear();
    }

    /** jd moved by whole months; a day past the end of the target month becomes its last day. */
    public static int jumpMonths(int jd, int months) throws OException {
        return toJd(toLocalDate(jd).plusMonths(months));
    }

    /** Package helper: the date in the given format (null means the default format); day 0, no date, is empty. */
    static String format(int jd, DATE_FORMAT format) {
        if (jd == 0) {
            return "";
        }
        DateTimeFormatter formatter = format == DATE_FORMAT.DATE_FORMAT_DMLY_NOSLASH ? DMLY_NOSLASH : DEFAULT;
        return toLocalDate(jd).format(formatter);
    }
}
