/*
 * Copies text to the system clipboard as a plain-text clip labelled "text".
 */
package com.fintech.h5container.utils;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public final class ClipboardUtil {

    /**
     * 复制字符串到剪切板
     *
     * @param text 被复制的字符串
     * @param context Activity
     */
    public static void copyToClipboard(CharSequence text, Context context) {
        ClipboardManager manager = (ClipboardManager) context
                .getSystemService(Context.CLIPBOARD_SERVICE);
        // This replaces whatever the primary clip held before.
        manager.setPrimaryClip(ClipData.newPlainText("text", text));
    }
}
