// Stand-in for the HR base layer's date helpers; days are compared without their time.
package kd.hr.hbp.common.util;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

public class HRDateTimeUtils {
    private static LocalDate day(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /** Whether first falls on a day before second; false when either is missing. */
    public static boolean dayBefore(Date first, Date second) {
        return first != null && second != null && day(first).isBefore(day(second));
    }

    /** Whether first falls on a day after second; false when either is missing. */
    public static boolean dayAfter(Date first, Date second) {
        return first != null && second != null && day(first).isAfter(day(second));
    }

    public static Date truncateDate(Date date) {
        return date == null ? null : Date.from(day(date).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }

    public static String format(Date date, String pattern) {
        return date == null ? "" : new SimpleDateFormat(pattern).format(date);
    }

    public static String formatDate(Date date) {
        return format(date, "yyyy-MM-dd");
    }

    public static Date getSysMaxDate() {
        return Date.from(LocalDate.of(2999, 12, 31).atStartOfDay(ZoneId.systemDefault()).toInstant());
    }
}
