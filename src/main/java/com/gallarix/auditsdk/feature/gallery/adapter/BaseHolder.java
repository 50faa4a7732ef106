package com.gallarix.auditsdk.feature.gallery.adapter;

import android.view.View;

/**
 * Holders that pass their item view on to RecyclerView.ViewHolder, which rejects a null view.
 */
public abstract class BaseHolder extends RecyclerViewCursorViewHolder {

    protected BaseHolder(View itemView) {
        super(itemView);
    }
}
