package com.ixreza.agent.android.crash.so;

import com.ixreza.crash.CrashRecord;

/**
 * A native crash as the native library reports it: its first line names the signal, the rest is the dump.
 */
public class NativeCrashInfo extends CrashRecord {
    public String causedBy;
    public String errorName;
    public String errorDump;

    public NativeCrashInfo(String report) {
        super();
        // A null report becomes an empty dump, which leaves the name, cause and label empty rather
        // than null.
        this.errorDump = report == null ? "" : report;
        int end = this.errorDump.indexOf('\n');
        // With no newline, the whole report is the name. For example, "line1\nrest" gives "line1".
        this.errorName = end >= 0 ? this.errorDump.substring(0, end) : this.errorDump;
        this.causedBy = this.errorName;
        this.label = this.causedBy;
    }
}
