/*
 * Maps a style key to colors held in a TintColors instance and applies them to drawables and text.
 * tintDrawable mutates and wraps the drawable first. It then tints a StateListDrawable with a
 * per-state ColorStateList from getTintColors, and any other drawable with one color from
 * getTintColor. Keys that match no branch fall back to the primary button colors or their copies.
 */
package com.gallarix.auditsdk.skin;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.graphics.drawable.DrawableCompat;

/**
 * 根据配置为Drawable或其他资源染色
 */
@SuppressWarnings("unused")
public class DrawableTinter {
    private TintColors styleConfig;
    // keys
    public static String[] styleKeys = new String[]{
            "headText",
            "headBg",
            "textMain",
            "textSecond",
            "drawableNormal",
            "drawableCancel",
            "drawableOK"
    };

    /**
     * Package-private, so instances are created from within the skin package.
     */
    DrawableTinter(TintColors styleConfig) {
        this.styleConfig = styleConfig;
    }

    /**
     * 动态染色
     */
    public Drawable tintDrawable(Drawable drawable, String resourceKey) {
        // mutate gives this drawable its own state, so tinting does not change other drawables
        // loaded from the same resource.
        Drawable d = drawable.mutate();
        Drawable targetDrawable = null;
        // A state list needs a ColorStateList so that each of its states gets its own color.
        if (d instanceof StateListDrawable) {
            ColorStateList color = getTintColors(resourceKey);
            targetDrawable = wrapDrawable(d);
            DrawableCompat.setTintList(targetDrawable, color);
        } else {
            int color = getTintColor(resourceKey);
            targetDrawable = wrapDrawable(d);
            DrawableCompat.setTint(targetDrawable, color);
        }
        return targetDrawable;
    }

    public ColorStateList getTextColors(String resourceKey) {
        if ("headText".equals(resourceKey)) { // 头文字
            return ColorStateList.valueOf(styleConfig.getHeaderFontColor());
        } else if ("textMain".equals(resourceKey)) { // 主要文字
            return ColorStateList.valueOf(styleConfig.getPrimaryFontColor());
        } else if ("textSecond".equals(resourceKey)) { // 次要文字
            return ColorStateList.valueOf(styleConfig.getPrimaryContentColor());
        } else if ("drawableCancel".equals(resourceKey)) { // 取消按钮icon
            return styleConfig.getBtnTextStates();
        } else if ("drawableOK".equals(resourceKey)) { // OK按钮icon
            return styleConfig.getPrimaryBtnTextStates();
        } else {
            // Unknown keys, including headBg and drawableNormal, get the same primary button text
            // states as drawableOK.
            return styleConfig.getPrimaryBtnTextStates();
        }
    }

    /**
     * 根据Drawable资源Key获取染色用的ColorStateList
     */
    public ColorStateList getTintColors(String resourceKey) {
        if ("drawableCancel".equals(resourceKey)) { //按钮icon
            return styleConfig.getBtnBgStates();
        } else if ("drawableOK".equals(resourceKey)) { //按钮icon
            return styleConfig.getPrimaryBtnBgStates();
        } else {
            // Every other key gets the copy of the primary button background states.
            return styleConfig.getPrimaryBtnBgStatesCopy();
        }
    }

    /**
     * 动态取色，根据资源Key获取染色用的颜色
     */
    @ColorInt
    public int getTintColor(String resourceKey) {
        if ("drawableCancel".equals(resourceKey)) { //取消按钮icon
            return styleConfig.getBtnContentColor();
        } else if ("drawableOK".equals(resourceKey)) { //OK按钮icon
            return styleConfig.getPrimaryBtnColor();
        } else if ("headBg".equals(resourceKey)) {//头部背景
            // headBg tints with the header content color; unknown keys fall back to the copied
            // primary button content color.
            return styleConfig.getHeaderContentColor();
        } else {
            return styleConfig.getPrimaryBtnContentColorCopy();
        }
    }

    /**
     * wrapDrawable
     * V21 以下通过ConstantState重新创建Drawable
     */
    public Drawable wrapDrawable(Drawable drawable) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = DrawableCompat.wrap(drawable);
        } else {
            // Below Lollipop a fresh drawable is built from the wrapped drawable's ConstantState;
            // with no constant state, the unwrapped input is returned.
            Drawable.ConstantState state = DrawableCompat.wrap(drawable).getConstantState();
            if (state != null) {
                drawable = state.newDrawable();
            }
        }

        return drawable;
    }
}
