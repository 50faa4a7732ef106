/*
 * Base for holders that fill their views from a cursor row, handed to bindCursor by
 * RecyclerViewCursorAdapter's bindView.
 */
package com.gallarix.auditsdk.feature.gallery.adapter;

import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class RecyclerViewCursorViewHolder extends RecyclerView.ViewHolder {

    public RecyclerViewCursorViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * cursorAdapter > new view > bind cursor > init view data
     */
    public abstract void bindCursor(Cursor cursor);
}
