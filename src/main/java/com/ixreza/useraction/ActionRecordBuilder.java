/*
 * Collects the fields of one ActionRecord through chained setters that each return this; build()
 * passes the builder to the ActionRecord constructor, which copies its package-visible fields.
 */
package com.ixreza.useraction;

/**
 * 用户行为记录构建类
 */
class ActionRecordBuilder {

    String action;
    String viewId;
    String tag;
    String label;
    long duration;

    public ActionRecordBuilder() {
        super();
    }

    public ActionRecordBuilder setAction(final String action) {
        this.action = action;
        return this;
    }

    public ActionRecordBuilder setViewId(final String viewId) {
        this.viewId = viewId;
        return this;
    }

    public ActionRecordBuilder setTag(final String tag) {
        this.tag = tag;
        return this;
    }

    public ActionRecordBuilder setDuration(final long duration) {
        this.duration = duration;
        return this;
    }

    public ActionRecordBuilder setLabel(final String label) {
        this.label = label;
        return this;
    }

    /**
     * Fields never set stay null, or 0 for duration, in the new record.
     */
    public ActionRecord build() {
        return new ActionRecord(this);
    }
}
