/*
 * Reads a view's Android-namespace attributes and maps each name from getAttrNames to a resource
 * id in the current skin. A reference is resolved to its resource name and type, the skin name is
 * prefixed, and the app package is searched for that name. The result is 0 when nothing matches.
 * setSkinName should run first because the skin name is part of every lookup.
 */
package com.gallarix.auditsdk.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description 皮肤属性支持，此处支持attr_name为color或drawbale的属性，支持可自行扩充。比如动画等常量。
 */

public abstract class SkinAttrSupport {
    /**
     * Taken from the view on each collectAttributes call and reused by resolveResourceId for
     * resource lookups.
     */
    protected Context context;
    protected String skinName;//当前皮肤名称。

    /**
     * 设置皮肤名称。
     *
     * @param skinName 出传入的皮肤名称
     */
    public void setSkinName(String skinName) {
        this.skinName = skinName;
    }

    /**
     * 获取控件支持换肤的属性
     */
    public abstract List<String> getAttrNames(AttributeSet attrs);

    /**
     * 读取皮肤相关属性值
     *
     * @param view  传入的view
     * @param attrs 传入attrs提供value
     * @return 匹配到key与value组成的map。
     */
    public Map<String, Integer> collectAttributes(View view,
                                                  AttributeSet attrs) {
        Map<String, Integer> attrsMap = new HashMap<>();
        context = view.getContext();

        for (String attrName : getAttrNames(attrs)) {
            // In a compiled layout, a resource reference arrives as "@" followed by the decimal
            // id; absent attributes give null and map to 0.
            String value = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", attrName);
            attrsMap.put(attrName, resolveResourceId(value));
        }

        return attrsMap;
    }

    /**
     * 将属性中的资源引用转换为带皮肤名称前缀的资源id，找不到时返回0
     */
    private int resolveResourceId(String originValue) {
        int attrValueResId = 0;
        if (originValue != null) {
            boolean isReference = originValue.startsWith("@");
            // Skips the "@0" empty reference. A plain value such as "#ff0000" fails isReference
            // and is never parsed as an id.
            boolean isNonZero = !originValue.substring(1).equals("0");
            if (isReference && isNonZero) {
                int resId = Integer.parseInt(originValue.substring(1));
                String resName = context.getResources().getResourceEntryName(resId);
                String resType = context.getResources().getResourceTypeName(resId);

                // Example: "@2131165300" naming drawable ic_back with skin "night" looks up
                // drawable "night_ic_back"; getIdentifier returns 0 if the skin lacks it.
                String finallyResName = skinName + "_" + resName;
                attrValueResId = context.getResources().getIdentifier(finallyResName, resType, context.getPackageName());
            }
        }
        return attrValueResId;
    }
}
