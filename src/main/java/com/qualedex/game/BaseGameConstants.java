/*
 * Static game state shared across classes, plus helpers that write and read values as fixed-width
 * text. Each writer pads to the width that its reader consumes, so values can be joined into one
 * string and read back by offset: booleans take 1 character, ints 5, longs 15 and floats 20. Every
 * reader returns the caller's default on null, on too-short input or on a parse failure.
 */
package com.qualedex.game;

public class BaseGameConstants {

    public static final String GAME_NAME = "QUALEDEX GAME";
    /**
     * Field widths in characters, used for offsets when reading joined strings.
     */
    public static final int BOOLEAN_DIGITS = 1;
    public static final int INT_DIGITS = 5;
    public static final int LONG_DIGITS = 15;
    public static final int FLOAT_DIGITS = 20;

    public static String LOG_NAME = "QUALEDEX BASE CLASS";
    public static final int MAX_STARS = 10;

    public static final int MAX_PANELS = 20;
    public static final int INITIAL = -1;

    public static boolean playMusic = true;
    public static boolean playSFX = true;

    /**
     * Values for gameStatus; back() in App branches on these two.
     */
    public static final int IN_INTRO = 2;
    public static final int IN_GAME = 3;

    public static final int IN_INTERSTITIAL = 20;

    public static int gameStatus;
    public static int desiredGameStatus;

    public static boolean SHOW_LOG = true;
    public static long startTime;

    public static boolean IS_LOCKED = true;

    public static boolean rateDialogShown;
    public static int rateCounter;

    // Public Methods

    public static final String booleanToString(boolean bool) {
        if (bool) return "T";
        return "F";
    }

    /**
     * Reads the single character at offset: "T" gives true, "F" false, and anything else or an
     * offset past the end gives the default.
     */
    public static final boolean stringToBoolean(String string, int offset, boolean defaultBoolean) {
        if (string == null) return defaultBoolean;
        if (offset >= string.length()) return defaultBoolean;
        if (string.substring(offset, offset+1).equals("F")) return false;
        if (string.substring(offset, offset+1).equals("T")) return true;
        return defaultBoolean;
    }

    /**
     * Pads to two digits only below 10: 7 gives "07" and 42 gives "42".
     */
    public static final String str2(long i) {
        return (i < 10 ? "0" : "") + i;
    }

    public static final String intToString(int i) {
        return longToString(i, INT_DIGITS);
    }

    /**
     * Always reads exactly five characters from offset, so "00042..." at offset 0 gives 42.
     */
    public static final int stringToInt(String string, int offset, int defaultInt) {
        return (int)stringToLong(string, offset, offset + INT_DIGITS, defaultInt);
    }

    public static final String longToString(long l) {
        return longToString(l, LONG_DIGITS);
    }

    public static final long stringToLong(String string, int offset, long defaultLong) {
        return stringToLong(string, offset, offset + LONG_DIGITS, defaultLong);
    }

    /**
     * Adds leading zeros until digits is reached; longer values are left as they are, so 42 with
     * width 5 gives "00042".
     */
    private static final String longToString(long l, int digits) {
        String tmp = String.valueOf(l);
        while (tmp.length() < digits) {
            tmp = "0" + tmp;
        }
        return tmp;
    }

    /**
     * Returns the default when the range is empty, runs past the end of the string, or does not
     * parse as a long.
     */
    private static final long stringToLong(String string, int startOffset, int endOffset, long dl) {
        if (string == null) return dl;
        if (startOffset >= endOffset || endOffset > string.length()) return dl;
        try {
            return Long.parseLong(string.substring(startOffset, endOffset));
        } catch (Exception ex) {
            return dl;
        }

    }

    public static final String floatToString(float f) {
        // Pad with leading zeros to at least FLOAT_DIGITS characters
        String tmp = String.valueOf(f);
        while (tmp.length() < FLOAT_DIGITS) {
            tmp = "0" + tmp;
        }
        return tmp;
    }

    /**
     * Reads exactly 20 characters; Float.parseFloat accepts the leading zeros that floatToString
     * added.
     */
    public static final float stringToFloat(String string, int offset, float defaultFloat) {
        if (string == null) return defaultFloat;
        if (offset + FLOAT_DIGITS > string.length()) return defaultFloat;
        try {
            return Float.parseFloat(string.substring(offset, offset + FLOAT_DIGITS));
        } catch (Exception ex) {
            return defaultFloat;
        }
    }

    /**
     * Formats minutes and seconds, and any time of 100 minutes or more is shown as "99:99". For
     * example, 125000 ms gives s=125 and m=2, so the result is "02:05".
     */
    public static String timeToString(long ms) {
        long s = ms / 1000;
        long m = s / 60;
        if (m >= 100) {
            return "99:99";
        } else {
            return str2(m % 100) + ":" + str2(s % 60);
        }
    }



}
