/*
 * Lists image folders, one row per folder from a grouped media cursor, with a cover picture, the
 * folder name and its photo count. Binding a row stores the folder's bucket id in a view tag, and
 * a tap on the row hands that id to FolderClickListener. Rows are bound through the base class's
 * shared cursor adapter, so the cursor must be given with changeCursor.
 */
package com.gallarix.auditsdk.feature.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.gallarix.auditsdk.R;

public class ChoosePicFolderAdapter extends RecyclerViewCursorAdapter<ChoosePicFolderAdapter.PhotoViewHolder> {

    private static final String TAG = ChoosePicFolderAdapter.class.getSimpleName();

    /**
     * Set through setListener and may stay null, in which case taps are ignored.
     */
    private FolderClickListener listener;

    @Override
    public void onBindViewHolder(@NonNull PhotoViewHolder holder, int position) {
        bindPhotoViewHolder(holder, position);
    }

    @NonNull
    @Override
    public PhotoViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createPhotoViewHolder(parent, viewType);
    }

    public void setListener(FolderClickListener listener) {
        this.listener = listener;
    }

    public ChoosePicFolderAdapter(Context context) {
        super(context);
        // No cursor at first, so the list is empty until changeCursor supplies one.
        this.initCursorAdapter(null, 0, R.layout.item_select_pic_folder, false);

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
        // Same shared-cursor order as the other adapters: move to the row, register the holder,
        // then bindView routes the cursor to bindCursor.
        cursorAdapter.getCursor().moveToPosition(position);
        setViewHolder(holder);
        cursorAdapter.bindView(null, context, cursorAdapter.getCursor());
    }

    //文件文件夹选择回调
    public interface FolderClickListener {

        void onFolderSelected(String bucketId);

    }

    public class PhotoViewHolder extends RecyclerViewCursorViewHolder
            implements View.OnClickListener {

        public final ImageView coverView;
        public final TextView titleView;
        public final TextView numView;

        //初始化相关View
        public PhotoViewHolder(View itemView) {
            super(itemView);
            coverView = itemView.findViewById(R.id.cover_view);
            titleView = itemView.findViewById(R.id.title_view);
            numView = itemView.findViewById(R.id.num_view);
            itemView.setOnClickListener(this);
        }

        @Override
        public void bindCursor(Cursor cursor) {
            int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            String coverPath = cursor.getString(index);

            Glide.with(coverView.getContext())
                    .load(coverPath)
                    .into(coverView);

            int bucketDisplayNameIndex = cursor.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
            String bucketDisplayName = cursor.getString(bucketDisplayNameIndex);
            // The cursor must carry an aggregate column named exactly COUNT(_id), as a grouped
            // query produces; its value is taken as the folder's photo count.
            String columnName = "COUNT(" + MediaStore.Images.ImageColumns._ID + ")";
            int photoCount = cursor.getInt(cursor.getColumnIndex(columnName));

            titleView.setText(bucketDisplayName);
            // For example a count of 12 is shown as 12张.
            numView.setText(photoCount + "张");


            int columnIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            // Keeping the bucket id on the view lets onClick read it later without the shared
            // cursor, which by then may point at another row.
            itemView.setTag(R.id.view_tag_bucket_id, cursor.getString(columnIndex));

        }

        @Override
        public void onClick(View view) {
            //可以通过bucket_id获取查询条件
            String bucketId = (String) itemView.getTag(R.id.view_tag_bucket_id);

            if (listener != null) {
                listener.onFolderSelected(bucketId);
            }

        }

    }
}
