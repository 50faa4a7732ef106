package com.evvino.factoring.dwebview;

import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.evvino.factoring.dsbridge.CompletionHandler;

import wendu.dsbridge.DWebView;

/**
 * The page's "photo" namespace.
 */
public class JsPhotoApi {
    /** DwebviewActivity hands the photo of this request to the page's maskPhotoCallback ({base64, file}). */
    static final int REQUEST_PHOTO = 32;
    private DWebView dWebView;
    private DwebviewActivity dwebviewActivity;

    JsPhotoApi(DWebView dWebView, DwebviewActivity dwebviewActivity) {
        this.dWebView = dWebView;
        this.dwebviewActivity = dwebviewActivity;
    }

    /**
     * 拍照：opens the camera; the photo comes back through the page's maskPhotoCallback handler.
     */
    @JavascriptInterface
    public void takePhoto(Object args, CompletionHandler handler) {
        // The photo does not come back through this handler; it arrives later in the result of
        // REQUEST_PHOTO.
        dwebviewActivity.startActivityForResult(new Intent(dwebviewActivity, PhotoActivity.class), REQUEST_PHOTO);
        // Completes at once, before the camera returns, so the page's call resolves with no value.
        handler.complete();
    }
}
