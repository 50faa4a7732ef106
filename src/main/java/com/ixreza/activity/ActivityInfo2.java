/*
 * Mutable holder for one activity's name and its start, end and load times, which
 * buildActivityResult copies into an ActivityResultBean. toString prints them under an
 * 'ActivityResult' label.
 */
package com.ixreza.activity;

final class ActivityInfo2 {
    public String activityName;

    public long endTimeUs;

    public long loadTimeUs;

    public long startTimeUs;

    ActivityInfo2(ActivityHandler handler) {
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("ActivityResult [activityName=");
        sb.append(this.activityName);
        sb.append(", startTimeUs=");
        sb.append(this.startTimeUs);
        sb.append(", endTimeUs=");
        sb.append(this.endTimeUs);
        sb.append(", loadTimeUs=");
        sb.append(this.loadTimeUs);
        sb.append("]");
        return sb.toString();
    }
}
