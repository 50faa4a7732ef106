package com.obtarel.share;

/**
 * One thing to share to WeChat, made by the WeChatSharePlugin.getShareContent* methods; the title may be set after.
 */
public class ShareContent {
    static final int TYPE_TEXT = 1;
    static final int TYPE_PICTURE = 2;
    static final int TYPE_WEBPAGE = 3;
    static final int TYPE_FILE = 4;

    /**
     * The type is fixed at creation. Only the title is public, so code outside the package can
     * change it.
     */
    final int type;
    public String mTitle;
    String mDescription;
    String mUrl;
    String mThumb;

    ShareContent(int type, String title, String description, String url, String thumb) {
        this.type = type;
        this.mTitle = title;
        this.mDescription = description;
        this.mUrl = url;
        this.mThumb = thumb;
    }
}
