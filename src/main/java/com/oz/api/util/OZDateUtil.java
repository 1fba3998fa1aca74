package com.oz.api.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class OZDateUtil {

    // The API's ISO-8601 UTC dates, with and without milliseconds.
    private static final String[] FORMATS = {"yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", "yyyy-MM-dd'T'HH:mm:ss'Z'"};

    /**
     * Parses a date such as 2016-06-01T18:30:00.000Z or 2016-06-01T18:30:00Z. Returns null for
     * null or for text that is no date.
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        for (String format : FORMATS) {
            SimpleDateFormat f = new SimpleDateFormat(format, Locale.US);
            f.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return f.parse(date);
            } catch (ParseException e) {}
        }
        return null;
    }
}
