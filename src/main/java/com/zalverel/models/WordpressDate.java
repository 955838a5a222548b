/*
 * Turns a Date into text using a WordPress/PHP-style format string. Each format character is
 * looked up on its own: a recognized one is replaced by the matching SimpleDateFormat output in
 * the default locale, and any other character is copied as-is. parse(Date) takes its format from
 * Config. An empty format falls back to DEFAULT_DATE_FORMAT. All formatting is static; the
 * singleton instance holds no state.
 */
package com.zalverel.models;

import android.text.TextUtils;

import com.zalverel.config.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class WordpressDate {
    /**
     * Created on the first getInstance call and kept afterwards; the static parse methods never
     * read it.
     */
    private static WordpressDate wordpressDate;

    private WordpressDate() {
    }

    public static WordpressDate getInstance() {
        if (wordpressDate == null) {
            wordpressDate = new WordpressDate();
        }

        return wordpressDate;
    }

    /**
     * Used when the given format is null or empty: full month name, day without padding, a comma,
     * then the four-digit year.
     */
    private static final String DEFAULT_DATE_FORMAT = "F j, Y";


    public static String parse(Date date) {
        return parse(date, Config.instance().dateFormat);
    }

    /**
     * There is no escape character, so every letter that is a code is replaced wherever it
     * appears; for day 21, "jS" gives "21st".
     */
    public static String parse(Date date, String format) {
        if (TextUtils.isEmpty(format)) {
            format = DEFAULT_DATE_FORMAT;
        }

        StringBuilder builder = new StringBuilder();

        for (int i = 0; i < format.length(); i++) {
            char ch = format.charAt(i);

            String result = formatCharacter(ch, date);

            // An empty result means the character is not a code, or the date is null, so the raw
            // character is kept; a null date therefore returns the format string unchanged.
            if(TextUtils.isEmpty(result)) {
                builder.append(ch);
            } else {
                builder.append(result);
            }
        }

        return builder.toString();
    }

    // Maps a single WordPress/PHP date format character; unsupported characters yield ""
    private static String formatCharacter(char ch, Date date) {
        if(date != null) {
            switch (ch) {
                case 'j':
                    return new SimpleDateFormat("d", Locale.getDefault()).format(date);
                case 'd':
                    return new SimpleDateFormat("dd", Locale.getDefault()).format(date);
                case 'D':
                    return new SimpleDateFormat("EEE", Locale.getDefault()).format(date);
                case 'l':
                    return new SimpleDateFormat("EEEE", Locale.getDefault()).format(date);
                // The day is read through a Calendar in the default time zone, matching the
                // SimpleDateFormat cases above.
                case 'S':
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(date);

                    return getDayOfMonthSuffix(calendar.get(Calendar.DAY_OF_MONTH));
                case 'F':
                    return new SimpleDateFormat("MMMM", Locale.getDefault()).format(date);
                case 'm':
                    return new SimpleDateFormat("MM", Locale.getDefault()).format(date);
                case 'M':
                    return new SimpleDateFormat("MMM", Locale.getDefault()).format(date);
                case 'n':
                    return new SimpleDateFormat("M", Locale.getDefault()).format(date);
                case 'Y':
                    return new SimpleDateFormat("yyyy", Locale.getDefault()).format(date);
                case 'y':
                    return new SimpleDateFormat("yy", Locale.getDefault()).format(date);
                case 'a':
                    // 'a' and 'A' differ only in case; the marker text itself comes from the
                    // default locale.
                    return new SimpleDateFormat("a", Locale.getDefault()).format(date).toLowerCase();
                case 'A':
                    return new SimpleDateFormat("a", Locale.getDefault()).format(date).toUpperCase();
                case 'g':
                    return new SimpleDateFormat("h", Locale.getDefault()).format(date);
                case 'G':
                    return new SimpleDateFormat("H", Locale.getDefault()).format(date);
                case 'h':
                    return new SimpleDateFormat("hh", Locale.getDefault()).format(date);
                case 'H':
                    return new SimpleDateFormat("HH", Locale.getDefault()).format(date);
                case 'i':
                    return new SimpleDateFormat("mm", Locale.getDefault()).format(date);
                case 's':
                    return new SimpleDateFormat("ss", Locale.getDefault()).format(date);
                case 'T':
                    // Takes the default zone's long display name; the date itself is not used
                    // here.
                    return TimeZone.getDefault().getDisplayName();
                case 'c':
                    // ISO 8601 date
                    return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ", Locale.getDefault()).format(date);
                case 'r':
                    // RFC 2822 formatted date
                    return new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.getDefault()).format(date);
            }
        }

        return "";
    }

    /**
     * 21 % 10 = 1 gives "st" and 23 gives "rd"; 11 to 13 are caught first so that 12 gives "th"
     * rather than "nd".
     */
    private static String getDayOfMonthSuffix(final int n) {
        // Values outside 1..31 give "", so parse keeps the raw 'S' character.
        if (n >= 1 && n <= 31) {
            if (n >= 11 && n <= 13) {
                return "th";
            }
            switch (n % 10) {
                case 1:
                    return "st";
                case 2:
                    return "nd";
                case 3:
                    return "rd";
                default:
                    return "th";
            }
        } else {
            return "";
        }
    }
}
