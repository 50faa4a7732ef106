/*
 * Puts an activity into full-screen mode by setting system UI flags on its window's decor view,
 * with a separate value below API 19.
 */
package com.gallarix.auditsdk.util;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;

public class ActivityUtils {
    // 全屏沉浸模式
    public static void hideSystemUi(Activity activity) {
        Window window = activity.getWindow();
        if (Build.VERSION.SDK_INT < 19) {
            window.getDecorView().setSystemUiVisibility(View.GONE);
        } else {
            // Only the status bar is hidden; with sticky immersive mode a swipe shows it briefly,
            // and it hides again by itself.
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
