/*
 * Shows a toast either centered on screen or anchored to the top with given offsets; isLong picks
 * the long or short duration.
 */
package com.gallarix.auditsdk.util;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

public class ToastUtils {
    public static void show(Context context, String content, boolean isLong) {

        // Any exception, such as calling from a thread without a Looper, is printed and swallowed,
        // so no toast appears.
        try {
            Toast toast = Toast.makeText(context, content, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showAt(Context context, String text, boolean isLong, int xOffset, int yOffset) {
        try {
            int duration = isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            Toast toast = Toast.makeText(context, text, duration);
            // xOffset and yOffset shift the toast away from its top position.
            toast.setGravity(Gravity.TOP, xOffset, yOffset);
            toast.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
