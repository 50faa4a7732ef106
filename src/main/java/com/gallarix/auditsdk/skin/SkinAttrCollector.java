/*
 * Supplies a fixed set of Android attribute names that may be reskinned: text color, the four
 * compound drawables, image source and background. The same list is returned whatever attributes
 * are passed in.
 */
package com.gallarix.auditsdk.skin;

import android.util.AttributeSet;

import java.util.Arrays;
import java.util.List;

public class SkinAttrCollector extends SkinAttrSupport {
    public String[] attrNames = new String[]{
            "textColor",
            "drawableLeft",
            "drawableTop",
            "drawableRight",
            "drawableBottom",
            "src",
            "background"
    };

    private List<String> attrNameList = Arrays.asList(attrNames);

    @Override
    public List<String> getAttrNames(AttributeSet attrs) {
        return attrNameList;
    }
}
