package com.ge.ams.timeseries.util;

import java.time.OffsetDateTime;
import java.time.format.DateTimeParseException;
import java.util.Date;

public final class DateUtil {

    private DateUtil() {
    }

    /**
     * @return the date of an ISO-8601 date-time with offset, such as "2014-01-01T00:00:00Z" or
     *         "2014-01-01T00:00:00.250+01:00"; null for null or any other text
     */
    public static Date getDateFromISOString(String isoString) {
        if (isoString == null) {
            return null;
        }
        try {
            return Date.from(OffsetDateTime.parse(isoString).toInstant());
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
