/*
 * Shows network quality as text with a matching background for status 0, 1 or 2, with texts taken
 * by index from the network_status string array. The view starts at status 0.
 */
package com.gallarix.auditsdk.loan.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.gallarix.auditsdk.R;

public class NetworkView extends TextView{

    private int status;

    /**
     * Must hold at least three entries, since setStatus reads indexes 0 to 2.
     */
    private String[] statusTexts = getResources().getStringArray(R.array.network_status);

    public NetworkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    public NetworkView(Context context) {
        this(context, null);
    }

    public NetworkView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {
        setStatus(0);
    }

    public int getStatus() {
        return status;
    }

    /**
     * The status is always stored; values other than 0, 1 or 2 leave the text and background as
     * they were.
     */
    public void setStatus(int status) {
        this.status = status;

        if (status == 0) {
            setText(statusTexts[0]);
            setBackgroundResource(R.drawable.network_good);
        } else if (status == 1) {
            setText(statusTexts[1]);
            setBackgroundResource(R.drawable.network_not_good);
        } else if (status == 2) {
            setText(statusTexts[2]);
            setBackgroundResource(R.drawable.network_bad);
        }
    }
}
