// Stand-in for the vendor's RTC SDK legacy stats report (not served), with the fields
// WebRTCInstrumentation.onComplete reads: id, type, timestamp (ms) and the name/value pairs.
package com.pingan.hapsdk;

public class StatsReport {
    public final String id;
    public final String type;
    public final double timestamp;
    public final Value[] values;

    public StatsReport(String id, String type, double timestamp, Value[] values) {
        this.id = id;
        this.type = type;
        this.timestamp = timestamp;
        this.values = values;
    }

    public static class Value {
        public final String name;
        public final String value;

        public Value(String name, String value) {
            this.name = name;
            this.value = value;
        }
    }
}
