package com.gallarix.auditsdk.feature.gallery.adapter;

/**
 * Holders that pass no item view; RecyclerView.ViewHolder rejects a null view, so constructing one
 * throws.
 */
public abstract class BaseHolder extends RecyclerViewCursorViewHolder {

    protected BaseHolder() {
        super(null);
    }
}
