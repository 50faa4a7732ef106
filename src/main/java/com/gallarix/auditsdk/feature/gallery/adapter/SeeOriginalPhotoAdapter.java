/*
 * Shows photos from a media cursor, one per item, loading each row's DATA path into a single image
 * with Glide. It uses the base class's shared-cursor binding: create inflates through the inner
 * cursor adapter, and bind moves the cursor, registers the holder and calls bindView.
 */
package com.gallarix.auditsdk.feature.gallery.adapter;

import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gallarix.auditsdk.R;

public class SeeOriginalPhotoAdapter extends RecyclerViewCursorAdapter<SeeOriginalPhotoAdapter.PhotoViewHolder> {

    private static final String TAG = SeeOriginalPhotoAdapter.class.getSimpleName();

    /**
     * Default options used by bindCursor for every bind.
     */
    private RequestOptions requestOptions = new RequestOptions();



    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        bindPhotoViewHolder(holder, position);
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }


    /**
     * Passes a null context and does not set up the cursor adapter, so initCursorAdapter has to be
     * called, for example by a subclass, before the adapter is attached; create, bind and
     * getItemCount all go through cursorAdapter.
     */
    protected SeeOriginalPhotoAdapter() {
        super(null);
    }


    public PhotoViewHolder createPhotoViewHolder(final ViewGroup parent, int viewType) {
        final View view = cursorAdapter.newView(context, cursorAdapter.getCursor(), parent);
        return new PhotoViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void bindPhotoViewHolder(final PhotoViewHolder holder, int position) {
        // The order matters because one cursor serves all rows: bindView fills the holder from
        // whatever row the cursor points at when it runs.
        cursorAdapter.getCursor().moveToPosition(position);
        setViewHolder(holder);
        cursorAdapter.bindView(null, context, cursorAdapter.getCursor());
    }


    public class PhotoViewHolder extends RecyclerViewCursorViewHolder {

        private final ImageView photoView;
        /**
         * Holds the path of the row last bound to this holder.
         */
        private String photoPath;

        //初始化相关View
        public PhotoViewHolder(View itemView) {
            super(itemView);
            photoView = itemView.findViewById(R.id.ivOriginalPhoto);
        }

        @Override
        public void bindCursor(Cursor cursor) {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            photoPath = cursor.getString(index);

            Glide.with(photoView.getContext())
                    .load(photoPath)
                    .apply(requestOptions.centerCrop().dontAnimate())
                    .into(photoView);
        }
    }

}
