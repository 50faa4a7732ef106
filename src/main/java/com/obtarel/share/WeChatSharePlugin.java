package com.obtarel.share;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXFileObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Shares text, pictures, web pages and files to WeChat through its SDK.
 */
public class WeChatSharePlugin {
    private static WeChatSharePlugin instance;
    private final IWXAPI api;

    private WeChatSharePlugin(Context context, String appId) {
        // The application context keeps the API from holding an Activity. The app id is registered
        // with WeChat once, here.
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), appId, true);
        api.registerApp(appId);
    }

    /**
     * The first context and appId win; later calls get the same instance whatever appId they pass.
     */
    public static synchronized WeChatSharePlugin getInstance(Context context, String appId) {
        if (instance == null) {
            instance = new WeChatSharePlugin(context, appId);
        }
        return instance;
    }

    /** A local file is sent as a file; a remote one as a link to it. */
    public ShareContent getSharePDF(String url) {
        return new ShareContent(ShareContent.TYPE_FILE, null, null, url, null);
    }

    public ShareContent getShareContentWebpag(String title, String description, String url, String thumb) {
        return new ShareContent(ShareContent.TYPE_WEBPAGE, title, description, url, thumb);
    }

    /** The picture is a local image path. */
    public ShareContent getShareContentPicture(String url) {
        return new ShareContent(ShareContent.TYPE_PICTURE, null, null, url, null);
    }

    public ShareContent getShareContentText(String text) {
        return new ShareContent(ShareContent.TYPE_TEXT, text, text, null, null);
    }

    /**
     * scene 0: a chat with a friend, otherwise the timeline. Returns false when WeChat did not take the request
     * (for instance when it is not installed).
     */
    public boolean shareByWeChat(Activity activity, ShareContent content, int scene) {
        WXMediaMessage message = new WXMediaMessage();
        boolean remote = content.mUrl != null && content.mUrl.matches("(?i)https?://.*");
        if (content.type == ShareContent.TYPE_TEXT) {
            // Text shares read the description; getShareContentText puts the text in both title
            // and description.
            message.mediaObject = new WXTextObject(content.mDescription);
        } else if (content.type == ShareContent.TYPE_PICTURE) {
            WXImageObject image = new WXImageObject();
            image.imagePath = content.mUrl;
            message.mediaObject = image;
        } else if (content.type == ShareContent.TYPE_FILE && !remote) {
            message.mediaObject = new WXFileObject(content.mUrl);
        } else {
            // Web pages and remote files both go as a link.
            message.mediaObject = new WXWebpageObject(content.mUrl);
        }
        message.title = content.mTitle;
        message.description = content.mDescription;
        if (!TextUtils.isEmpty(content.mThumb)) {
            // The thumb must be a local file. If it is missing or can't be decoded, the share goes
            // without one; otherwise it is stretched to 120x120 whatever its aspect.
            Bitmap thumb = BitmapFactory.decodeFile(content.mThumb);
            if (thumb != null) message.setThumbImage(Bitmap.createScaledBitmap(thumb, 120, 120, true));
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "share" + System.currentTimeMillis();
        req.message = message;
        // Any scene other than 0, negatives included, goes to the timeline.
        req.scene = scene == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        return api.sendReq(req);
    }
}
