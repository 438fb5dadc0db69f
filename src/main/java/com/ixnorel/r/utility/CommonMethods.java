/*
 * Formats the current moment into two display strings, one for the date and one for the time.
 */
package com.ixnorel.r.utility;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date and time text stamped on chat messages.
 */
public class CommonMethods {

    /**
     * Builds a new formatter on every call, since SimpleDateFormat instances are not thread-safe;
     * month names follow the device locale.
     */
    public static String getCurrentDate() {
        return new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(new Date());
    }

    /**
     * hh gives a 12-hour clock running 01 to 12, followed by the locale's AM/PM marker.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(new Date());
    }
}
