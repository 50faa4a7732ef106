/*
 * Lets a RecyclerView show cursor rows by delegating view creation and binding to a framework
 * CursorAdapter. Subclasses call initCursorAdapter in their constructor; then for each bind they
 * move the cursor, register the target holder with setViewHolder and call bindView, which forwards
 * the cursor to that holder.
 */
package com.gallarix.auditsdk.feature.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class RecyclerViewCursorAdapter<T extends RecyclerViewCursorViewHolder>
        extends RecyclerView.Adapter<T> {


    //context > LayoutInflater.from(context)
    protected final Context context;
    //cursorAdapter > newView and bindView
    protected CursorAdapter cursorAdapter;
    /**
     * Only one holder is kept at a time; bindView throws a NullPointerException if it runs before
     * any setViewHolder call.
     */
    private T viewHolder;


    protected RecyclerViewCursorAdapter(Context context) {
        this.context = context;
    }

    //Create Adapter > New View && Bind View
    protected void initCursorAdapter(Cursor cursor, int flags, final int layoutId, final boolean attachToRoot) {
        this.cursorAdapter = new CursorAdapter(this.context, cursor, flags) {
            // Bind R layoutId to LayoutInflater
            @Override
            public View newView(Context context, Cursor cursor, ViewGroup parent) {
                return LayoutInflater.from(context).inflate(layoutId, parent, attachToRoot);
            }

            // Bind viewHolder to cursor
            @Override
            public void bindView(View view, Context context, Cursor cursor) {
                RecyclerViewCursorAdapter.this.viewHolder.bindCursor(cursor);
            }
        };
    }

    /**
     * The inner CursorAdapter is not observed by the RecyclerView, so notifyDataSetChanged is what
     * makes the list redraw; a null cursor empties the list.
     */
    public void changeCursor(Cursor cursor) {
        cursorAdapter.swapCursor(cursor);
        notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        // Zero while no cursor is set.
        return cursorAdapter.getCount();
    }

    //holder filled by the next bindView call
    protected void setViewHolder(T viewHolder) {
        this.viewHolder = viewHolder;
    }


}
