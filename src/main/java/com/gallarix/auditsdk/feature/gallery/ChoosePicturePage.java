package com.gallarix.auditsdk.feature.gallery;

import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.common.GridSpacingItemDecoration;
import com.gallarix.auditsdk.feature.gallery.adapter.ChoosePhotoAdapterGrid;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;

import java.util.List;

/**
 * The pictures of one bucket in a grid; ticks go into the presenter's selection (at most 4).
 * Confirm uploads the selection, back returns to the folders.
 */
public class ChoosePicturePage extends Fragment {
    /**
     * This is the presenter's live list, set in newInstance and not kept in the arguments. Ticks
     * change it directly, and a page the system recreates has it null.
     */
    private List<String> selection;

    public static ChoosePicturePage newInstance(Bundle args, List<String> selection) {
        ChoosePicturePage page = new ChoosePicturePage();
        page.setArguments(args);
        page.selection = selection;
        return page;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AuditActivity activity = (AuditActivity) getActivity();
        // The grid has six columns in landscape and three otherwise, taken from the caller's
        // isLand argument.
        int span = getArguments().getBoolean("isLand") ? 6 : 3;
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(Color.WHITE);

        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, span));
        // The decoration gets the same span as the layout manager.
        grid.addItemDecoration(new GridSpacingItemDecoration(span, 4, true));
        ChoosePhotoAdapterGrid adapter = new ChoosePhotoAdapterGrid(activity, new ChoosePhotoAdapterGrid.PhotoSelectListener() {
            @Override
            public void onSelectCountChanged(int count) {
                // Going above 4 only warns here; startUpload refuses such a selection again.
                if (count > 4) {
                    activity.warnPhotoLimitExceeded();
                }
            }

            @Override
            public void onPhotoClicked(String photoPath, int position, int selectNum, boolean selected) {
            }
        }, selection);
        grid.setAdapter(adapter);
        // Only the chosen bucket's pictures are shown, newest first, with the bucket id taken from
        // key_pic_bucket.
        adapter.changeCursor(activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{getArguments().getString("key_pic_bucket")},
                MediaStore.Images.Media.DATE_ADDED + " DESC"));
        // A height of 0 with weight 1 lets the grid take the space left above the button row.
        page.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));

        LinearLayout buttons = new LinearLayout(activity);
        Button back = new Button(activity);
        back.setText(R.string.cancel);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackFromPhotoFrag2(false);
            }
        });
        Button confirm = new Button(activity);
        confirm.setText(android.R.string.ok);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.resetPhotoPicker();
            }
        });
        buttons.addView(back, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        page.addView(buttons);
        return page;
    }
}
