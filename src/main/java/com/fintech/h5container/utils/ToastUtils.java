/*
 * Shows toasts through one shared Toast object. When it already exists, its text and duration are
 * updated, so repeated calls replace the visible message instead of queueing new ones.
 */
package com.fintech.h5container.utils;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {
    private static Toast toast;



    /**
     * 显示Toast并指定显示时长，避免点击多次
     *
     * @param context      上下文
     * @param text         显示的内容
     * @param Resource_ID         显示时长
     */
    public static void showToast(Context context, String text, int Resource_ID) {
        if (TextUtils.isEmpty(text) || context == null || Resource_ID < 0)
            return;
        // The application context is kept so the static toast does not hold an activity.
        Context applicationContext = context.getApplicationContext();
        if (toast == null) {

            toast =  Toast.makeText(applicationContext, text, Resource_ID);
        }else{
            toast.setText(text);
            toast.setDuration(Resource_ID);
        }

        toast.show();
    }

}
