// Stand-in for the host API (com.olf.openjvs): not the real host.
// A date (Julian day number) with a time (seconds of the day); Table date-time cells hold these.
package com.olf.openjvs;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;

import com.olf.openjvs.enums.SHM_USR_TABLES_ENUM;

public class ODateTime {
    private static final int DAY = 86400;
    private static final DateTimeFormatter DB_ACCESS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private int date;
    private int time;

    ODateTime(int date, int time) {
        this.date = date;
        this.time = time;
    }

    /** A new date-time of day 0, time 0. */
    public static ODateTime dtNew() throws OException {
        return new ODateTime(0, 0);
    }

    public void setDateTime(int date, int time) throws OException {
        this.date = date;
        this.time = time;
    }

    public int getDate() throws OException {
        return date;
    }

    public int getTime() throws OException {
        return time;
    }

    /** Sets dest to this date-time plus the hours (dest may be this). */
    public void addHoursToDateTime(ODateTime dest, int hours) throws OException {
        dest.setSeconds(seconds() + 3600L * hours);
    }

    public void addMinutesToDateTime(ODateTime dest, int minutes) throws OException {
        dest.setSeconds(seconds() + 60L * minutes);
    }

    public void addSecondsToDateTime(ODateTime dest, int seconds) throws OException {
        dest.setSeconds(seconds() + seconds);
    }

    /** The seconds from this date-time to other (negative when other is earlier). */
    public int computeTotalSecondsInGMTDateRange(ODateTime other) throws OException {
        return (int) (other.seconds() - seconds());
    }

    /**
     * Sets dest to this GMT date-time seen in the time zone with the given TIME_ZONE_TABLE id; the
     * reference name is the zone id (e.g. Europe/Berlin). An unknown id or name is taken as GMT.
     */
    public void convertFromGMT(ODateTime dest, int timeZoneId) throws OException {
        ZoneId zone = zoneOf(Ref.getName(SHM_USR_TABLES_ENUM.TIME_ZONE_TABLE, timeZoneId));
        LocalDateTime gmt = LocalDateTime.ofEpochSecond(seconds() - (long) OCalendar.EPOCH_JD * DAY, 0, ZoneOffset.UTC);
        LocalDateTime local = gmt.atOffset(ZoneOffset.UTC).atZoneSameInstant(zone).toLocalDateTime();
        dest.setSeconds(local.toEpochSecond(ZoneOffset.UTC) + (long) OCalendar.EPOCH_JD * DAY);
    }

    /** The date-time as yyyy-MM-dd HH:mm:ss, without quotes (callers quote it in their SQL). */
    public String formatForDbAccess() throws OException {
        return LocalDateTime.ofEpochSecond(seconds() - (long) OCalendar.EPOCH_JD * DAY, 0, ZoneOffset.UTC).format(DB_ACCESS);
    }

    /** Package access without the checked exception of the public getters. */
    int date() {
        return date;
    }

    int time() {
        return time;
    }

    /**
     * The body is empty in this stub, so destroy releases nothing and the date-time can still be
     * used after the call. In the host API, destroy frees the date-time object that the host holds
     * for it.
     */
    public void destroy() throws OException {
        // nothing to release
    }

    @Override
    public String toString() {
        return OCalendar.format(date, null) + " " + Str.timeText(time, true);
    }

    private static ZoneId zoneOf(String name) {
        try {
            return name == null || name.isEmpty() ? ZoneOffset.UTC : ZoneId.of(name);
        } catch (RuntimeException e) {
            return ZoneOffset.UTC;
        }
    }

    private long seconds() {
        return (long) date * DAY + time;
    }

    private void setSeconds(long seconds) {
        date = (int) java.lang.Math.floorDiv(seconds, DAY);
        time = java.lang.Math.floorMod(seconds, DAY);
    }
}
