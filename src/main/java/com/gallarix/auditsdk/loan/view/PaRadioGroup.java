package com.gallarix.auditsdk.loan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.gallarix.auditsdk.R;

/**
 * A vertical single-choice list built from one string resource split on "|", with one inflated
 * PaRadioButton per item. All buttons share one listener that records the clicked index and clears
 * the other highlights; setType does the same from code. selectedIndex starts at 0, matching the
 * first button, which is highlighted when it is created.
 */
public class PaRadioGroup extends LinearLayout{
    private String[] items;
    private OnRadioCheckedListener listener;
    private int selectedIndex;

    public PaRadioGroup(Context context) {
        this(context, null);
    }

    public PaRadioGroup(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PaRadioGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The listener must exist before loadAttributes builds the buttons, or each button would
        // be given a null listener.
        initListener();
        loadAttributes(context, attrs);
    }



    private void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.PaRadioGroup);
        int strArrayId = ta.getResourceId(R.styleable.PaRadioGroup_stringList, 0);
        ta.recycle();

        String stringList = getResources().getString(strArrayId);
        // The pipe is escaped because split takes a regex; "A|B|C" gives three items and three
        // buttons.
        items = stringList.split("\\|");
        setOrientation(VERTICAL);

        addItems(items);
    }

    /**
     * Only the first button of each build is highlighted.
     */
    private void addItems(String[] items) {
        int i = 0;
        for (String str : items) {
            PaRadioButton button = (PaRadioButton) LayoutInflater.from(getContext()).inflate(R.layout.layout_pa_radio_button,
                    PaRadioGroup.this, false);
            button.setTitle(str);
            button.setOnCheckChangeListener(listener);
            if (i == 0) {
                button.setHighlight(true);
            }

            addView(button);

            i++;
        }
    }
    /**
     * Null or empty arrays are ignored and keep the current buttons; otherwise all rows are
     * replaced.
     */
    public void setString(String[] items) {
        if (items != null && items.length > 0) {
            removeAllViews();

            addItems(items);
        }
    }

    private void initListener() {
        listener = new OnRadioCheckedListener() {
            @Override
            public void onItemSelected(PaRadioButton button) {
                // Only other buttons are cleared; the clicked one has already selected its own
                // icon.
                selectedIndex = indexOfChild(button);

                for (int i = 0; i < getChildCount(); i++) {
                    PaRadioButton childButton = (PaRadioButton) getChildAt(i);
                    if (selectedIndex != i) {
                        childButton.setHighlight(false);
                    }
                }
            }
        };
    }

    public interface OnRadioCheckedListener {
        public void onItemSelected(PaRadioButton button);
    }

    /**
     * Returns the zero-based index of the selected row.
     */
    public int getType() {
        return selectedIndex;
    }

    /**
     * Out-of-range values, including any value when there are no rows, change nothing.
     */
    public void setType(int type) {
        if (type < 0 || type >= getChildCount()) {
            return;
        }
        for (int i = 0; i < getChildCount(); i++) {
            PaRadioButton childButton = (PaRadioButton) getChildAt(i);
            if (i == type) {
                selectedIndex = i;
                childButton.setHighlight(true);
            } else {
                childButton.setHighlight(false);
            }
        }
    }

}
