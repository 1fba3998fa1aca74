package com.oz.api.util;

import com.shared.util.Utils;

import java.text.ParseException;
import java.util.Date;

public class OZDateUtil {

    /**
     * Parses an ISO-8601 UTC date such as 2016-06-01T18:30:00.000Z or 2016-06-01T18:30:00Z with
     * Utils.parseDate. Returns null for null or for text that is no date.
     */
    public static Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        try {
            return Utils.parseDate(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
