/* Replacement of kobjects' IsoDate, written for this project: ISO 8601 dates and times in UTC. */
package org.kobjects.isodate;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class IsoDate {

    public static final int DATE = 1;
    public static final int TIME = 2;
    public static final int DATE_TIME = 3;

    /** DATE gives 2024-01-31, TIME 13:45:00.000Z, DATE_TIME both joined by T. */
    public static String dateToString(Date date, int type) {
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.setTime(date);
        StringBuilder sb = new StringBuilder();
        if ((type & DATE) != 0) {
            pad(sb, c.get(Calendar.YEAR), 4).append('-');
            pad(sb, c.get(Calendar.MONTH) + 1, 2).append('-');
            pad(sb, c.get(Calendar.DAY_OF_MONTH), 2);
            if (type == DATE_TIME) {
                sb.append('T');
            }
        }
        if ((type & TIME) != 0) {
            pad(sb, c.get(Calendar.HOUR_OF_DAY), 2).append(':');
            pad(sb, c.get(Calendar.MINUTE), 2).append(':');
            pad(sb, c.get(Calendar.SECOND), 2).append('.');
            pad(sb, c.get(Calendar.MILLISECOND), 3).append('Z');
        }
        return sb.toString();
    }

    /** Reads the forms dateToString writes; a value without a zone is taken as UTC. */
    public static Date stringToDate(String text, int type) {
        text = text.trim();
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        c.clear();
        int pos = 0;
        if ((type & DATE) != 0) {
            c.set(Integer.parseInt(text.substring(0, 4)), Integer.parseInt(text.substring(5, 7)) - 1,
                    Integer.parseInt(text.substring(8, 10)));
            pos = type == DATE_TIME ? 11 : 10;
        }
        if ((type & TIME) != 0) {
            c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(text.substring(pos, pos + 2)));
            c.set(Calendar.MINUTE, Integer.parseInt(text.substring(pos + 3, pos + 5)));
            c.set(Calendar.SECOND, Integer.parseInt(text.substring(pos + 6, pos + 8)));
            pos += 8;
            if (pos < text.length() && text.charAt(pos) == '.') {
                int end = pos + 1;
                while (end < text.length() && Character.isDigit(text.charAt(end))) {
                    end++;
                }
                c.set(Calendar.MILLISECOND, (int) Math.round(Double.parseDouble("0" + text.substring(pos, end)) * 1000));
                pos = end;
            }
        }
        long offset = 0;
        if (pos < text.length() && text.charAt(pos) != 'Z') {
            int sign = text.charAt(pos) == '-' ? -1 : 1;
            offset = sign * (Integer.parseInt(text.substring(pos + 1, pos + 3)) * 60
                    + Integer.parseInt(text.substring(pos + 4, pos + 6))) * 60000L;
        }
        return new Date(c.getTimeInMillis() - offset);
    }

    private static StringBuilder pad(StringBuilder sb, int value, int digits) {
        String s = Integer.toString(value);
        for (int i = s.length(); i < digits; i++) {
            sb.append('0');
        }
        return sb.append(s);
    }
}
