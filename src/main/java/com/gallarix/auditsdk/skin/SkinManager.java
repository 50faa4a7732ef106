/*
 * Reskins views as they are inflated. loadSkin installs a LayoutInflater factory that creates each
 * view itself, replaces its skinnable attributes with skin-prefixed resources, then applies tint
 * colors chosen by a custom tintType attribute. SkinAttrCollector decides which attributes count
 * and SkinAttrSupport resolves them to ids. DrawableTinter, built from the Builder's TintColors,
 * supplies tinted colors and drawables. Instances come from the Builder, and only views inflated
 * through the activity's inflater after loadSkin are changed.
 */
package com.gallarix.auditsdk.skin;

import android.app.Activity;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarix.auditsdk.util.Logger;

import java.util.Map;

public class SkinManager {
    public final String tag = this.getClass().getSimpleName();

    /**
     * Created in the Builder constructor from the supplied TintColors and shared by every view the
     * factory handles.
     */
    private DrawableTinter tintHelper;
    private int themeId;
    private String skinName;
    private SkinAttrSupport attrCollector;
    /**
     * Attributes of the most recently inflated view. applySkin overwrites it for each view, and
     * hasSrcAttr reads it during the tint step that follows for that same view.
     */
    private Map<String, Integer> attrMap;

    private SkinManager() {
    }

    private SkinManager(Builder builder) {
        themeId = builder.themeId;
        tintHelper = new DrawableTinter(builder.tint);
    }


    /**
     * 按皮肤名称加载资源，并拦截之后创建的View进行换肤
     */
    public void loadSkin(Activity activity, String skinName) {
        Logger.info(tag, "load,skinName=" + skinName);
        this.skinName = skinName;
        attrCollector = new SkinAttrCollector();
        attrCollector.setSkinName(this.skinName);

        LayoutInflater mInflater = activity.getLayoutInflater();
        // The factory is installed only when DrawableCompat can wrap a drawable that keeps a
        // constant state. Otherwise the skin name is stored but no view is changed. LayoutInflater
        // allows a factory to be set once, so a second loadSkin on the same activity's inflater
        // throws.
        boolean canWrapDrawable = canWrapDrawable(activity);
        if (canWrapDrawable) {
            mInflater.setFactory(new LayoutInflater.Factory() {
                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {

                    // Returning null lets LayoutInflater fall back to its default creation, so
                    // views this method cannot build are inflated unskinned.
                    View view = createView(name, context, attrs);

                    if (view == null) {
                        Logger.warn(tag, "skinManager inception view failed");
                        return null;
                    } else {
                        // Skin resources go first so that tinting works on the skin's drawables,
                        // and so attrMap is current when hasSrcAttr is consulted.
                        applySkin(view, attrs);
                        applyTint(view, attrs);
                        return view;
                    }
                }
            });
        }
    }

    private View createView(String name, Context context, AttributeSet attrs) {
        View view = null;
        try {
            // A name without a dot is a framework class: "View" is created under android.view and
            // other simple names such as "TextView" under android.widget. Dotted names like
            // support-library widgets are created by their full class name.
            if (-1 == name.indexOf('.')) {
                if ("View".equals(name)) {
                    view = LayoutInflater.from(context).createView(name,
                            "android.view.", attrs);
                }
                if (view == null) {
                    view = LayoutInflater.from(context).createView(name,
                            "android.widget.", attrs);

                }
                if (view == null) {
                    view = LayoutInflater.from(context).createView(name,
                            "android.webkit.", attrs);
                }
            } else {
                view = LayoutInflater.from(context).createView(name, null, attrs);
            }
        } catch (ClassNotFoundException e) {

        } catch (Exception e) {

        }
        // Any creation failure is swallowed above and yields null, leaving the view to the
        // inflater's default path.
        return view;
    }

    /**
     * 干预处理View
     */
    private void applySkin(View view, AttributeSet attrs) {
        attrMap = attrCollector.collectAttributes(view, attrs);
        applyAttrs(view, attrMap);
    }

    /**
     * 替换工作
     */
    private void applyAttrs(View view, Map<String, Integer> attrs) {
        for (String attrName : attrs.keySet()) {
            Integer resId = attrs.get(attrName);
            // An id of 0 means the skin has no matching resource, so the layout's own value stays.
            if (resId == null || resId <= 0) {
                continue;
            }
            Resources resources = view.getResources();
            // The casts below assume each attribute sits on a matching widget: textColor and
            // drawable attributes on TextView subclasses, src on ImageView.
            if (attrName.equals("textColor")) {
                ColorStateList colorStateList = ColorStateList.valueOf(resources.getColor(resId));
                ((TextView) view).setTextColor(colorStateList);
            } else if (attrName.contains("drawable")) {
                // Replaces only the slot named by the attribute and keeps the other three.
                // Example: drawableTop maps to index 1, so drawables[1] is swapped and left, right
                // and bottom are reapplied unchanged.
                Drawable[] drawables = ((TextView) view).getCompoundDrawables();
                int index = getDrawableIndex(attrName);
                Drawable drawable = resources.getDrawable(resId);
                drawables[index] = drawable;
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
            } else if (attrName.equals("src")) {
                Drawable bottomDrawable = resources.getDrawable(resId);
                ((ImageView) view).setImageDrawable(bottomDrawable);
            } else if (attrName.equals("background")) {
                Drawable drawable = resources.getDrawable(resId);
                view.setBackground(drawable);
            }
        }
    }

    private void applyTint(View view, AttributeSet attrs) {
        if (tintHelper == null) {
            return;
        }
        // tintType comes from the custom skin namespace. Several types are separated by '|', so
        // "text|drawable" applies text tinting, then drawable tinting.
        String tintRaw = attrs.getAttributeValue("http://schemas.android.com/apk/skin", "tintType");
        if (tintRaw != null) {
            String[] tintTypes = tintRaw.split("\\|");
            for (String tintType : tintTypes) {
                applyTintType(view, tintType);
            }
        }
    }

    /**
     * True only when the current view's skin resolved a src id above 0; relies on applySkin having
     * just set attrMap for this view.
     */
    private boolean hasSrcAttr() {
        boolean hasSrcAttr = false;
        if (attrMap != null) {
            Integer integer = attrMap.get("src");
            if (integer != null) {
                hasSrcAttr = integer > 0;
            }
        }
        return hasSrcAttr;
    }

    private void applyTintType(View view, String tintType) {
        // Types containing "head" are handled only if they equal headText or headBg; any other
        // head type does nothing, even if it also contains "text" or "drawable". A plain text type
        // casts straight to TextView.
        if (tintType.contains("head")) {
            if (tintType.equals("headText")) {
                if (view instanceof TextView) {
                    ((TextView) view).setTextColor(tintHelper.getTextColors(tintType));
                }
            } else if (tintType.equals("headBg")) {
                view.setBackgroundColor(tintHelper.getTintColor(tintType));
            }
        } else if (tintType.contains("text")) {
            ((TextView) view).setTextColor(tintHelper.getTextColors(tintType));
        } else if (tintType.contains("drawable")) {
            if (view instanceof TextView) {
                // Tints every non-null compound drawable and also sets the text color, so one
                // drawable type recolors both icon and label.
                Drawable[] drawables = ((TextView) view).getCompoundDrawables();
                for (int i = 0; i < drawables.length; i++) {
                    Drawable drawable = drawables[i];
                    if (drawable != null) {
                        drawables[i] = tintHelper.tintDrawable(drawable, tintType);
                    }
                }
                ((TextView) view).setCompoundDrawablesWithIntrinsicBounds(drawables[0], drawables[1], drawables[2], drawables[3]);
                ((TextView) view).setTextColor(tintHelper.getTextColors(tintType));
            } else if (view instanceof ImageView && hasSrcAttr()) {
                // An ImageView's drawable is tinted only when the skin supplied a src, per
                // hasSrcAttr.
                Drawable drawable = ((ImageView) view).getDrawable();
                Drawable drawable1 = tintHelper.tintDrawable(drawable, tintType);
                ((ImageView) view).setImageDrawable(drawable1);
            }

            // The background is tinted for any view under a drawable type, after the view-specific
            // step.
            Drawable background = view.getBackground();
            if (background != null) {
                view.setBackground(tintHelper.tintDrawable(background, tintType));
            }
        } else if (tintType.equals("visibilityShow")) {
            view.setVisibility(View.VISIBLE);//显示
        } else if (tintType.equals("visibilityGone")) {
            view.setVisibility(View.GONE);//隐藏
        }
    }


    /**
     * Maps an attribute to TextView's compound order: left 0, top 1, right 2, bottom 3. Unknown
     * names fall back to 0, the left slot.
     */
    private int getDrawableIndex(String attrName) {
        int index = 0;
        if ("drawableLeft".equals(attrName)) {
            index = 0;
        } else if ("drawableTop".equals(attrName)) {
            index = 1;
        } else if ("drawableRight".equals(attrName)) {
            index = 2;
        } else if ("drawableBottom".equals(attrName)) {
            index = 3;
        }
        return index;
    }

    /**
     * 判断是否可以wrap
     */
    public boolean canWrapDrawable(Context context) {
        // Wraps a 1x1 bitmap drawable and checks that the wrapper reports a constant state;
        // loadSkin uses the answer to decide whether to intercept inflation.
        Bitmap emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Drawable shapeDrawable = new BitmapDrawable(context.getResources(), emptyBitmap);
        return DrawableCompat.wrap(shapeDrawable).getConstantState() != null;
    }

    /**
     * Collects a theme id and tint colors. build passes the tint to DrawableTinter as given, which
     * is null if setTint was never called.
     */
    public static class Builder {
        private int themeId;
        private TintColors tint;

        public Builder setThemeId(int themeId) {
            this.themeId = themeId;
            return this;
        }

        public Builder setTint(TintColors tint) {
            this.tint = tint;
            return this;
        }

        public SkinManager build() {
            return new SkinManager(this);
        }
    }
}
