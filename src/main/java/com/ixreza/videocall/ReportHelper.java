package com.ixreza.videocall;

import java.util.Map;

/**
 * The call the app is in (room, the user's phone) and the helpers that read WebRTC's stats reports.
 */
public final class ReportHelper {
    /** The WebRTC stats report type of the send ("..._send") and receive ("..._recv") stream reports. */
    public static final String statsType = "ssrc";
    /**
     * Empty, never null, until set; the setters store whatever they are given, null included.
     */
    private static volatile String roomId = "";
    private static volatile String phone = "";
    /** The last video frame size seen in the samples. */
    static volatile int frameWidth;
    static volatile int frameHeight;

    private ReportHelper() {
    }

    public static String getRoomId() {
        return roomId;
    }

    public static void setRoomId(String roomId) {
        ReportHelper.roomId = roomId;
    }

    public static String getPhone() {
        return phone;
    }

    public static void setPhone(String phone) {
        ReportHelper.phone = phone;
    }

    /** The user of the call is the phone number the app gave. */
    public static String getUserId() {
        return phone;
    }

    /** A stats value as a whole number; 0 when absent or not a number. */
    public static int parseValue(Map<String, String> values, String key) {
        String value = values.get(key);
        if (value == null) {
            return 0;
        }
        try {
            // Parsed as a double and then cut toward zero: "12.7" gives 12, "-3.9" gives -3, "NaN"
            // gives 0, and "1e10" is clamped to 2147483647.
            return (int) Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A stats report time (ms, fractional) as ms. */
    public static long toTimestamp(double timestamp) {
        // Drops the fraction: 1712.9 becomes 1712.
        return (long) timestamp;
    }
}
