/*
 * Converts between Date values and strings according to a short date-format code ("TDMY", "DMY",
 * "MY", "Y", "T", "W", anything else treated as date plus time), and also rounds minutes, builds
 * the display formatter for a DateInput, strips accents for search matching and hashes usernames.
 * formatDateInputValue and parseDateInputValueToMillis use the same code-to-pattern table, so a
 * value formatted with one code parses back with the same code to minute precision.
 * parseDateInputValue leans on parseDateInputValueToMillis returning Long.MIN_VALUE for bad input,
 * which falls below DATE_VIEW_MIN_VALUE and so becomes null. MAP_ACCENTS is shared static state,
 * filled by the first removeAccents call and reused by every later one.
 */
package com.dalverix.android.sap.util;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.dalverix.android.sap.R;
import com.dalverix.android.sap.logging.Logger;
import com.dalverix.android.sap.materials.dataservices.inputs.DateInput;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Normalizer;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A collection of static methods applying specific formatting to various inputs (like strings, dates, ints)
 */
public final class FormatUtils {

    /**
     * Lower bound for a usable date; formatting prints nothing and parsing yields null for
     * anything earlier, and the Long.MIN_VALUE failure value is always below it.
     */
    private static final long DATE_VIEW_MIN_VALUE = -62135773200000L; // 1/1/0001

    /**
     * Marker for a relative "current time" value; its length of four is what substring(4) in
     * parseDateInputValueToMillis skips to reach the offset.
     */
    private static final String NOW = "#now";
    private static final String LOG_TAG = "FormatUtils";
    
    /**
     * Starts empty and is filled on the first call to removeAccents, under a lock on the map
     * itself, so the table is built once and then only read.
     */
    private static final Map<Character, Character> MAP_ACCENTS = new HashMap<Character, Character>();
    
    /**
     * Appended to the username before hashing, so the result differs from a plain MD5 of the
     * username alone.
     */
    private static final String USERNAME_HASH_SUFFIX = "com.dalverix.mfs";

    private FormatUtils() {
        // this class has static methods only
    }

    /**
     * The "ZZZ" pattern prints the default time zone's offset as sign plus four digits, e.g.
     * "+0200" for two hours ahead of UTC; Locale.US keeps the digits ASCII.
     */
    public static String getCurrentTimezoneOffset() {
        SimpleDateFormat sdf = new SimpleDateFormat("ZZZ", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Formats dates to strings based on the configured format
     *
     * @param value
     *            date value
     * @param dateFormat
     *            for the date input
     * @return formatted string
     */
    public static String formatDateInputValue(Date value, String dateFormat) {
        // Stays empty for a null date or one before DATE_VIEW_MIN_VALUE.
        String output = "";
        if (value != null && value.getTime() >= DATE_VIEW_MIN_VALUE) {
            SimpleDateFormat dateFormatter;
            // "T" and "W" both give time only; a null or unknown code takes the same date-and-time
            // pattern as "TDMY".
            if ("TDMY".equals(dateFormat)) {
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            } else if ("DMY".equals(dateFormat)) {
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            } else if ("MY".equals(dateFormat)) {
                dateFormatter = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
            } else if ("Y".equals(dateFormat)) {
                dateFormatter = new SimpleDateFormat("yyyy", Locale.getDefault());
            } else if ("T".equals(dateFormat)) {
                dateFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else if ("W".equals(dateFormat)) {
                dateFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
            } else {
                dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
            }
            // A new formatter is built on each call, so no SimpleDateFormat instance is ever
            // shared between callers.
            output = dateFormatter.format(value);
        }
        return output;
    }

    /**
     * Parses a date from a string based on the configured format.
     *
     * @param value
     *            value string
     * @param dateFormat
     *            for the date input
     * @return the date, or null if the value is invalid
     */
    public static Date parseDateInputValue(String value, String dateFormat) {
        // Both the Long.MIN_VALUE failure value and any real date before the minimum end up as
        // null here.
        long millis = parseDateInputValueToMillis(value, dateFormat);
        if (millis >= DATE_VIEW_MIN_VALUE) {
            return new Date(millis);
        }
        return null;
    }

    /**
     * Applies the date timeIncrement (if exists) to the value. This is used mainly to round up a value. E.g. if the
     * timeIncrement is 15m and the time is 15:05pm then you should make it 15:00pm
     *
     * @param dateNumberValue
     *            the value to apply the increment algorithm
     * @return the new value
     */
    public static Date applyMinuteIncrement(Date dateNumberValue, int minuteInterval) {
        // The input comes back unchanged when it is null, when the interval is zero or negative,
        // or when the minute is already a multiple of the interval.
        Date res = dateNumberValue;
        if (dateNumberValue != null && minuteInterval > 0) {
            Calendar dt = Calendar.getInstance();
            dt.setTime(dateNumberValue);
            int minutes = dt.get(Calendar.MINUTE);
            // Worked example with a 15-minute interval: at 15:05 the remainder is 5, newMinutes
            // becomes 0 and 5 is not above 7, so the result is 15:00; at 15:08 the remainder 8 is
            // above 7, so it becomes 15:15.
            int increment = minutes % minuteInterval;

            if (increment != 0) {
                int newMinutes = (minutes / minuteInterval) * minuteInterval;
                // minuteInterval / 2 uses integer division, so a remainder of exactly half rounds
                // down, e.g. 30-minute interval at minute 15 gives 15 > 15 false and keeps the
                // lower slot.
                if (increment > (minuteInterval / 2)) {
                    newMinutes += minuteInterval;
                    // Rounding up from the last slot of the hour, e.g. 15:53 with 15 minutes gives
                    // 45 + 15 = 60, so the minute wraps to 0 and one hour is added.
                    if (newMinutes >= 60) {
                        newMinutes -= 60;
                        // Calendar.HOUR is the 12-hour field, and a lenient Calendar normalises
                        // out-of-range field values when getTime is called.
                        int hours = dt.get(Calendar.HOUR) + 1;
                        if (hours > 23) {
                            hours = 0;
                        }
                        dt.set(Calendar.HOUR, hours);
                    }
                }
                // Only the minute (and possibly the hour) changes; seconds and milliseconds keep
                // their original values.
                dt.set(Calendar.MINUTE, newMinutes);
                res = dt.getTime();
            }
        }
        return res;
    }

    /**
     * Parses a date from a string based on the configured format.
     *
     * @param value
     *            value string
     * @param dateFormat
     *            for the date input
     * @return the date in milliseconds
     */
    // if return value is >= DATE_VIEW_MIN_VALUE then it's ok else it's an invalid value
    public static long parseDateInputValueToMillis(String value, String dateFormat) {
        // A null or empty value skips all parsing and returns the Long.MIN_VALUE failure value.
        if (!TextUtils.isEmpty(value)) {
            // The prefix check ignores case and surrounding spaces; the offset is taken from the
            // trimmed value, e.g. "#now+30" gives "+30", which adds 30 * 60 * 1000 = 1,800,000 ms
            // to the current time.
            if (value.toLowerCase().trim().startsWith(NOW)) {
                String offset = value.trim().substring(4);
                long currentTimeInMillis = System.currentTimeMillis();
                // A bare "#now", an offset without a sign or an offset that fails to parse all
                // fall through to the plain current time.
                if (!"".equals(offset)) {
                    try {
                        if (offset.startsWith("+")) {
                            int offsetInMinutes = Integer.parseInt(offset.substring(1));
                            // offsetInMinutes * 60 is computed as an int, then the 1000L operand
                            // widens the product to long milliseconds.
                            return currentTimeInMillis + (offsetInMinutes * 60 * 1000L);
                        } else if (offset.startsWith("-")) {
                            int offsetInMinutes = Integer.parseInt(offset.substring(1));
                            return currentTimeInMillis - (offsetInMinutes * 60 * 1000L);                            
                        } else {
                            Logger.w(LOG_TAG, "invalid #now flag in date input value: " + value);
                        }
                    } catch (NumberFormatException | NullPointerException e) {
                        Logger.e(LOG_TAG, "error during parsing of #now flag in date input value: " + value, e);
                    }
                }
                return currentTimeInMillis;
            } else {
                try {
                    SimpleDateFormat dateFormatter;
                    // This table matches the one in formatDateInputValue; changing a pattern in
                    // one without the other breaks round-tripping of stored values.
                    if ("TDMY".equals(dateFormat)) {
                        dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    } else if ("DMY".equals(dateFormat)) {
                        dateFormatter = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    } else if ("MY".equals(dateFormat)) {
                        dateFormatter = new SimpleDateFormat("yyyy-MM", Locale.getDefault());
                    } else if ("Y".equals(dateFormat)) {
                        dateFormatter = new SimpleDateFormat("yyyy", Locale.getDefault());
                    } else if ("T".equals(dateFormat)) {
                        dateFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    } else if ("W".equals(dateFormat)) {
                        dateFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    } else {
                        dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
                    }
                    // DateFormat.parse(String) throws ParseException when the start of the text
                    // does not match, and ignores any trailing text after a successful match.
                    Date retDate = dateFormatter.parse(value);

                    return retDate.getTime();
                } catch (ParseException e) {
                    Logger.e(LOG_TAG, "error parsing date input value: " + value, e);
                }
            }
        }
        // Failure value, always below DATE_VIEW_MIN_VALUE, so parseDateInputValue turns it into
        // null.
        return Long.MIN_VALUE;
    }

    /**
     * @param dateInput
     *            the date NFP
     * @param context
     *            current application's context
     * @return the SimpleDateFormatter object used to format dates for the UI
     */
    public static SimpleDateFormat getSimpleDateFormat(DateInput dateInput, Context context) {
        // The time part follows the device's 24-hour setting: "H:mm" gives 14:05, "h:mm aa" gives
        // 2:05 PM.
        String dateTimeFormat;
        if (DateFormat.is24HourFormat(context)) {
            dateTimeFormat = "H:mm";
        } else {
            dateTimeFormat = "h:mm aa";
        }

        // Date patterns here come from string resources rather than the fixed storage patterns;
        // the day-of-week variant applies only to "TDMY" and "DMY", and an unknown code gets the
        // day-month-year resource plus the time part.
        if ("TDMY".equals(dateInput.getDateFormat())) {
            if (dateInput.isShowDayOfWeek()) {
                String dateFormat = context.getResources().getString(R.string.date_format_edmy);
                return new SimpleDateFormat(dateFormat + " " + dateTimeFormat, Locale.getDefault());
            } else {
                String dateFormat = context.getResources().getString(R.string.date_format_dmy);
                return new SimpleDateFormat(dateFormat + " " + dateTimeFormat, Locale.getDefault());
            }
        } else if ("DMY".equals(dateInput.getDateFormat())) {
            if (dateInput.isShowDayOfWeek()) {
                return new SimpleDateFormat(context.getResources().getString(R.string.date_format_edmy), Locale.getDefault());
            } else {
                return new SimpleDateFormat(context.getResources().getString(R.string.date_format_dmy), Locale.getDefault());
            }
        } else if ("MY".equals(dateInput.getDateFormat())) {
            return new SimpleDateFormat(context.getResources().getString(R.string.date_format_my), Locale.getDefault());
        } else if ("Y".equals(dateInput.getDateFormat())) {
            return new SimpleDateFormat(context.getResources().getString(R.string.date_format_y), Locale.getDefault());
        } else if ("T".equals(dateInput.getDateFormat())) {
            return new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
        } else if ("W".equals(dateInput.getDateFormat())) {
            return new SimpleDateFormat(dateTimeFormat, Locale.getDefault());
        } else {
            String dateFormat = context.getResources().getString(R.string.date_format_dmy);
            return new SimpleDateFormat(dateFormat + " " + dateTimeFormat, Locale.getDefault());
        }
    }

    /**
     * Cleans up a string of it's accents. 
     * To be used ONLY for filter matching/search criteria.
     * 
     * @param source
     *            string to be 'cleaned'.
     * @param normalizeNonSpacingMarks
     *            if true, the string is also decomposed and its combining diacritical marks are removed.
     * @return the cleaned string.
     */
    public static String removeAccents(String source, boolean normalizeNonSpacingMarks) {
        // A null source is returned as null without touching the map.
        if (source != null) {

            // The first caller sees an empty map and fills it; every later caller finds a non-zero
            // size and skips straight to the replacement.
            synchronized (MAP_ACCENTS) {
            if (MAP_ACCENTS.size() == 0) {
                MAP_ACCENTS.put('\u00c0', 'A');
                MAP_ACCENTS.put('\u00c1', 'A');
                MAP_ACCENTS.put('\u00c2', 'A');
                MAP_ACCENTS.put('\u00c3', 'A');
                MAP_ACCENTS.put('\u00c4', 'A');
                MAP_ACCENTS.put('\u00c5', 'A');
                MAP_ACCENTS.put('\u00c6', 'A');
                MAP_ACCENTS.put('\u00c8', 'E');
                MAP_ACCENTS.put('\u00c9', 'E');
                MAP_ACCENTS.put('\u00ca', 'E');
                MAP_ACCENTS.put('\u00cb', 'E');
                MAP_ACCENTS.put('\u011e', 'G');
                MAP_ACCENTS.put('\u00cd', 'I');
                MAP_ACCENTS.put('\u00cc', 'I');
                MAP_ACCENTS.put('\u00ce', 'I');
                MAP_ACCENTS.put('\u00cf', 'I');
                MAP_ACCENTS.put('\u0130', 'I');
                MAP_ACCENTS.put('\u015e', 'S');
                MAP_ACCENTS.put('\u00d9', 'U');
                MAP_ACCENTS.put('\u00da', 'U');
                MAP_ACCENTS.put('\u00db', 'U');
                MAP_ACCENTS.put('\u00dc', 'U');
                MAP_ACCENTS.put('\u00d2', 'O');
                MAP_ACCENTS.put('\u00d3', 'O');
                MAP_ACCENTS.put('\u00d4', 'O');
                MAP_ACCENTS.put('\u00d5', 'O');
                MAP_ACCENTS.put('\u00d6', 'O');
                MAP_ACCENTS.put('\u00d8', 'O');
                MAP_ACCENTS.put('\u00d1', 'N');
                MAP_ACCENTS.put('\u00c7', 'C');
                MAP_ACCENTS.put('\u00e0', 'a');
                MAP_ACCENTS.put('\u00e1', 'a');
                MAP_ACCENTS.put('\u00e2', 'a');
                MAP_ACCENTS.put('\u00e3', 'a');
                MAP_ACCENTS.put('\u00e4', 'a');
                MAP_ACCENTS.put('\u00e5', 'a');
                MAP_ACCENTS.put('\u00e6', 'a');
                MAP_ACCENTS.put('\u00e8', 'e');
                MAP_ACCENTS.put('\u00e9', 'e');
                MAP_ACCENTS.put('\u00ea', 'e');
                MAP_ACCENTS.put('\u00eb', 'e');
                MAP_ACCENTS.put('\u011f', 'g');
                MAP_ACCENTS.put('\u00ed', 'i');
                MAP_ACCENTS.put('\u00ec', 'i');
                MAP_ACCENTS.put('\u00ee', 'i');
                MAP_ACCENTS.put('\u00ef', 'i');
                MAP_ACCENTS.put('\u0131', 'i');
                MAP_ACCENTS.put('\u015f', 's');
                MAP_ACCENTS.put('\u00f9', 'u');
                MAP_ACCENTS.put('\u00fa', 'u');
                MAP_ACCENTS.put('\u00fb', 'u');
                MAP_ACCENTS.put('\u00fc', 'u');
                MAP_ACCENTS.put('\u00f2', 'o');
                MAP_ACCENTS.put('\u00f3', 'o');
                MAP_ACCENTS.put('\u00f4', 'o');
                MAP_ACCENTS.put('\u00f5', 'o');
                MAP_ACCENTS.put('\u00f6', 'o');
                MAP_ACCENTS.put('\u00f8', 'o');
                MAP_ACCENTS.put('\u00f1', 'n');
                MAP_ACCENTS.put('\u00e7', 'c');
            }
            }

            // Each mapped character is replaced in place, one for one, so the length never changes
            // and index i lines up with source; e.g. "Çağrı" becomes "Cagri" through the Ç, ğ and
            // ı entries.
            StringBuilder sb = new StringBuilder(source);
            for (int i = 0; i < source.length(); i++) {
                Character c = MAP_ACCENTS.get(sb.charAt(i));
                if (c != null) {
                    sb.setCharAt(i, c); // replaces the character with its mapped equivalent
                }
            }

            String output = sb.toString();
            
            // NFD splits composed letters that the map lacks into a base letter plus combining
            // marks, which the pattern then deletes, e.g. an o with a macron becomes "o".
            if (normalizeNonSpacingMarks) {
                String normalized = Normalizer.normalize(output, Normalizer.Form.NFD);
                Pattern pattern = Pattern.compile("\\p{InCombiningDiacriticalMarks}+");
                output = pattern.matcher(normalized).replaceAll("");
            }

            return output; 

        } else {
            return null;
        }
    }

    /**
     * @param username to get hashed with MD5.
     * @return the computed MD5 signature (executes synchronously!)
     */
    public static String getHashedUsername(String username) {
        // A null or empty username yields an empty string instead of a hash.
        if (!TextUtils.isEmpty(username)) {
            try {
                String hash = username + USERNAME_HASH_SUFFIX;

                MessageDigest md = MessageDigest.getInstance("MD5");
                // getBytes() without an argument encodes with the platform default charset.
                md.update(hash.getBytes());
                byte[] hashBytes = md.digest();
                StringBuilder hashStringSB = new StringBuilder();
                for (byte hashByte : hashBytes) {
                    // 0xff & widens the signed byte to 0 to 255, e.g. -1 becomes 255 and "ff"; the
                    // loop pads single digits, e.g. 10 gives "a" then "0a", so the 16-byte digest
                    // always yields 32 hex characters.
                    String hashByteAsHex = Integer.toHexString(0xff & hashByte);
                    while (hashByteAsHex.length() < 2) {
                        hashByteAsHex = "0" + hashByteAsHex;
                    }
                    hashStringSB.append(hashByteAsHex);
                }
                return hashStringSB.toString();
            } catch (NoSuchAlgorithmException e) {
                // A missing algorithm returns the same empty string as an empty username, so
                // callers cannot tell the two cases apart.
                Logger.e(LOG_TAG, "error generating MAC address hash", e); 
                return "";
            }
        }
        return "";
    }

}
