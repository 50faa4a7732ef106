/*
 * Shows device photos from a media cursor in a grid and keeps a caller-owned list of chosen file
 * paths in step with each cell's check box. Each cell loads the image at the row's DATA path with
 * Glide and marks itself checked when that path is in the list. Checking adds the path unless four
 * are already chosen, unchecking removes it, and each change is reported through
 * PhotoSelectListener; tapping the image only reports the tap. Rows are bound through the base
 * class's shared cursor adapter, so a cursor must be supplied with changeCursor before anything
 * shows.
 */
package com.gallarix.auditsdk.feature.gallery.adapter;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.util.Logger;

import java.util.List;

public class ChoosePhotoAdapterGrid extends RecyclerViewCursorAdapter<ChoosePhotoAdapterGrid.PhotoViewHolder> {

    private static final String TAG = ChoosePhotoAdapterGrid.class.getSimpleName();

    /**
     * May be null; every callback checks it first, so selection still works without a listener.
     */
    private final PhotoSelectListener listener;

    private final RequestOptions requestOptions = new RequestOptions();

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
     * The caller's list itself is stored, so additions and removals made here are seen by the
     * caller, and the list must accept add and remove.
     */
    private final List<String> selectedPaths;

    public ChoosePhotoAdapterGrid(Context context,
                                  @Nullable PhotoSelectListener listener, List<String> list) {
        super(context);
        // Starts with no cursor, so the grid has zero rows until changeCursor is called; cells
        // inflate item_select_photo without attaching to the parent, as RecyclerView expects.
        this.initCursorAdapter(null, 0, R.layout.item_select_photo, false);
        //对构造参数进行初始化
        this.selectedPaths = list;
        this.listener = listener;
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
        // The cursor is shared by all rows, so it is moved to this row and the holder registered
        // before bindView, which ignores its null view and forwards the cursor to
        // holder.bindCursor.
        cursorAdapter.getCursor().moveToPosition(position);
        setViewHolder(holder);
        cursorAdapter.bindView(null, context, cursorAdapter.getCursor());
    }

    public interface PhotoSelectListener {

        void onSelectCountChanged(int count);

        void onPhotoClicked(String photoPath, int position, int selectNum, boolean selected);

    }

    public class PhotoViewHolder extends RecyclerViewCursorViewHolder
            implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

        public final ImageView showBigButton;
        public final CheckBox checkBox;
        public final ImageView selectIcon;

        //初始化相关View
        public PhotoViewHolder(View itemView) {
            super(itemView);
            showBigButton = itemView.findViewById(R.id.btnShowBig);
            checkBox = itemView.findViewById(R.id.btn_check);
            selectIcon = itemView.findViewById(R.id.iv_select_photo);
            this.showBigButton.setOnClickListener(this);
            this.checkBox.setOnCheckedChangeListener(this);
        }

        @Override
        public void bindCursor(Cursor cursor) {
            int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            String path = cursor.getString(index);

            Glide.with(showBigButton.getContext())
                    .load(path)
                    .apply(requestOptions.centerCrop().dontAnimate())
                    .into(showBigButton);

            //set checkBox，the same as 'onCheckedChanged'
            boolean isChecked = selectedPaths.contains(path);
            // setChecked invokes onCheckedChanged when the state actually changes, so membership
            // is looked up before the call; setSelected then mirrors the state on the box and the
            // icon for their drawable states.
            checkBox.setChecked(isChecked);
            checkBox.setSelected(isChecked);
            selectIcon.setSelected(isChecked);

        }

        @Override
        public void onClick(View view) {
            if (listener != null) {
                String photoPath = getPhotoPath();
                // A tap never changes the selection; it reports the path, the adapter position,
                // the current number of chosen paths and whether this path is among them.
                boolean b = selectedPaths.contains(photoPath);

                listener.onPhotoClicked(
                        getPhotoPath()
                        , getAdapterPosition()
                        , selectedPaths.size()
                        , b
                );
            }
        }

        //选中操作
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            String photoPath = getPhotoPath();
            if (b) {
                //如果当前选中总数超过限制
                // 取消对应选中图标
                if (selectedPaths.size() >= 4 && !selectedPaths.contains(photoPath)) {
                    selectIcon.setSelected(false);
                    if (listener != null) {
                        listener.onSelectCountChanged(5);
                    }
                    return;
                }

                // The contains check keeps a path from being listed twice when the box is set
                // checked again, for example from bindCursor.
                if (!selectedPaths.contains(photoPath)) {
                    //当数据不存在时将数据加入并且勾选
                    Logger.info(TAG, "add pic:" + photoPath);
                    selectedPaths.add(photoPath);
                    selectIcon.setSelected(true);
                }
            } else {
                //反选同理
                if (selectedPaths.contains(photoPath)) {
                    selectedPaths.remove(photoPath);
                    selectIcon.setSelected(false);
                    Logger.info(TAG, "remove pic:" + photoPath);
                }
            }

            // Reached after adding, after removing and also when nothing changed, so the listener
            // may get the same count several times.
            if (listener != null) {
                listener.onSelectCountChanged(selectedPaths.size());
            }
        }

        //根据Cursor获取
        @NonNull
        private String getPhotoPath() {
            String photoPath = "";
            // CursorAdapter.getItem moves the shared cursor to the holder's current position; when
            // it yields no Cursor, such as with no cursor set, the path stays empty.
            Object item = cursorAdapter.getItem(getAdapterPosition());
            if (item instanceof Cursor) {
                Cursor cursor = (Cursor) item;
                int index = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
                photoPath = cursor.getString(index);
            }
            return photoPath;
        }

    }
}
