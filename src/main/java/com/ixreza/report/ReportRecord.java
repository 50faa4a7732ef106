/*
 * Holds one report event as a BaseRecord of type 1, with its name, value and an optional tag list.
 * It also exposes these under DNS-style names: the event name as domain, the elapsed time as DNS
 * time and the tags as the CNAME chain.
 */
package com.ixreza.report;

import com.ixreza.core.SdkBootstrap;
import com.ixreza.base.BaseRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ReportRecord extends BaseRecord {
    private List<String> tags;

    private String eventName = null;
    private String eventValue = null;

    public ReportRecord(long beginTime, long endTime, long threadTime, String eventName, String eventValue, int metaData) {
        super((short) 1, beginTime, endTime, threadTime);
        this.eventName = eventName;
        this.eventValue = eventValue;
        
        applyMetaData(metaData);
        applyExtraMetaData(metaData);
        // Each constructed record makes sure the SDK bootstrap has run, after the metadata flags
        // have been applied.
        SdkBootstrap.ensureInitialized();
    }

    public final String getDomain() {
        return eventName;
    }

    public final long getDnsTime() {
        return getElapsedTime();
    }

    /** The CNAME chain, as the tags hold it. */
    public final List<String> getCnameList() {
        return getTags();
    }

    /**
     * Null until the tag list exists; once getTags has created an empty list, this gives an empty
     * string. Example: tags a and b give a#b.
     */
    public final String getCnameString() {
        return tags == null ? null : String.join("#", tags);
    }

    public final String getEventName() {
        return eventName;
    }
    
    public final String getEventValue() {
        return eventValue;
    }
    
    /**
     * A null or empty array leaves the current tags untouched; otherwise the existing list is
     * reused and its contents are replaced.
     */
    public final void setTags(String[] tagArr) {
        if (tagArr != null){
            if (tagArr.length != 0) {
                if (this.tags == null) {
                    this.tags = new ArrayList<>(tagArr.length);
                }

                this.tags.clear();
                this.tags.addAll(Arrays.asList(tagArr));
            }
        }
    }

    /**
     * Creates the list on demand, so callers get a live list that later setTags calls refill in
     * place.
     */
    public final List<String> getTags() {
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        return tags;
    }
}
