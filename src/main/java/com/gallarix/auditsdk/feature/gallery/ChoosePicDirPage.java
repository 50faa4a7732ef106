package com.gallarix.auditsdk.feature.gallery;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gallarix.auditsdk.feature.gallery.adapter.ChoosePicFolderAdapter;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The photo folders of the device, one row per bucket with its first picture and its count;
 * a tap opens the bucket's pictures.
 */
public class ChoosePicDirPage extends Fragment {
    /**
     * This is used only as a column name of the built cursor. No SQL runs with it.
     */
    static final String COUNT = "COUNT(" + MediaStore.Images.ImageColumns._ID + ")";

    public static ChoosePicDirPage newInstance() {
        return new ChoosePicDirPage();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        RecyclerView list = new RecyclerView(getActivity());
        list.setBackgroundColor(Color.WHITE);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        ChoosePicFolderAdapter adapter = new ChoosePicFolderAdapter(getActivity());
        adapter.setListener(new ChoosePicFolderAdapter.FolderClickListener() {
            @Override
            public void onFolderSelected(String bucketId) {
                ((AuditActivity) getActivity()).showBucketPics(bucketId);
            }
        });
        list.setAdapter(adapter);
        adapter.changeCursor(queryBuckets());
        return list;
    }

    /** Groups the images by bucket: _id, data (cover), bucket name, COUNT(_id), bucket id. */
    private Cursor queryBuckets() {
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.BUCKET_ID};
        MatrixCursor buckets = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.BUCKET_DISPLAY_NAME, COUNT, MediaStore.Images.Media.BUCKET_ID});
        Cursor images = getActivity().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The resolver may return null. The page then shows an empty list instead of failing.
        if (images == null) {
            return buckets;
        }
        // Insertion order is kept, so folders appear in the order of their newest picture, newest
        // first.
        Map<String, Object[]> rows = new LinkedHashMap<>();
        try {
            while (images.moveToNext()) {
                // Index 3 is BUCKET_ID. The indices follow the order of columns above.
                String bucketId = images.getString(3);
                Object[] row = rows.get(bucketId);
                if (row == null) {
                    rows.put(bucketId, new Object[]{images.getLong(0), images.getString(1), images.getString(2), 1, bucketId});
                } else {
                    // Later images only add to the count; the cover and id stay from the first
                    // row.
                    row[3] = (Integer) row[3] + 1;
                }
            }
        } finally {
            images.close();
        }
        for (Object[] row : rows.values()) {
            buckets.addRow(row);
        }
        return buckets;
    }
}
