/*
 * Builds a row or column of clickable star images from XML attributes and keeps a rating count.
 * Clicking a star selects it and every star before it, stores the count and tells an optional
 * listener. setSelect does the same from code with a zero-based index.
 */
package com.gallarix.auditsdk.loan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.gallarix.auditsdk.R;

public class PaStarView extends LinearLayout implements View.OnClickListener{

    private int selectCount;
    private OnSelectChangeListener selectListener;

    public PaStarView(Context context) {
        this(context, null);
    }

    public PaStarView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaStarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        parseAttributes(context, attrs);
    }

    private void parseAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PaStarView);
        // Value 1, the default, lays stars out horizontally; any other value makes a vertical
        // column.
        int orienta = ta.getInt(R.styleable.PaStarView_orienta, 1);
        int starSrc = ta.getResourceId(R.styleable.PaStarView_starSrc, 0);
        int starBackground = ta.getResourceId(R.styleable.PaStarView_starBackground, 0);
        int starCount = ta.getInt(R.styleable.PaStarView_starCount, 1);
        int starWidth = ta.getDimensionPixelSize(R.styleable.PaStarView_starWidth, 0);
        int starHeight = ta.getDimensionPixelSize(R.styleable.PaStarView_starHeight, 0);
        int starPadding = ta.getDimensionPixelSize(R.styleable.PaStarView_starPadding, 0);
        ta.recycle();

        LayoutParams params = null;
        if (orienta == 1) {
            setOrientation(HORIZONTAL);
            // Fixed size only when both width and height are set; otherwise stars share the row
            // equally through weight 1.
            if (starWidth != 0 && starHeight != 0) {
                params = new LayoutParams(starWidth, starHeight);
            } else {
                params = new LayoutParams(0, LayoutParams.WRAP_CONTENT);
                params.weight = 1f;
            }

            // Padding is added on both sides, so adjacent stars are two paddings apart.
            params.rightMargin = starPadding;
            params.leftMargin = starPadding;
        } else {
            setOrientation(VERTICAL);
            if (starWidth != 0 && starHeight != 0) {
                params = new LayoutParams(starWidth, starHeight);
            } else {
                // In a column the weight splits height instead of width.
                params = new LayoutParams(LayoutParams.WRAP_CONTENT, 0);
                params.weight = 1f;
            }

            params.bottomMargin = starPadding;
            params.topMargin = starPadding;
        }

        // All stars share the same LayoutParams object.
        for (int i = 0; i < starCount; i++) {
            ImageView imageView = (ImageView) LayoutInflater.from(getContext()).inflate(R.layout.skin_star_image_view, null);
            imageView.setClickable(true);
            imageView.setOnClickListener(this);
            addView(imageView, params);
        }
    }

    @Override
    public void onClick(View v) {
        selectStars(indexOfChild(v));
    }

    public int getSelectCount() {
        return selectCount;
    }

    /**
     * Selects stars 0 through index. Clicking the third star (index 2) selects three stars and
     * sets the count to 3; index -1 selects none and gives 0.
     */
    private void selectStars(int index) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(i <= index);
        }

        selectCount = index + 1;
        if (selectListener != null) {
            selectListener.onSelectCountChanged(selectCount);
        }
    }

    /**
     * Takes a zero-based index, not a count: setSelect(2) shows three stars.
     */
    public void setSelect(int select) {
        selectStars(select);
    }

    public void setSelectChangeListener(OnSelectChangeListener listener) {
        selectListener = listener;
    }

    public interface OnSelectChangeListener {
        void onSelectCountChanged(int count);
    }
}
