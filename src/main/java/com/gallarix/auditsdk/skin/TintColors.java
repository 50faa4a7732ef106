/*
 * Holds a twelve-color skin palette, filled either from app color resources or from a
 * TintColorBean of hex strings. It turns the button colors into ColorStateLists for background and
 * text. Both constructors fill the int fields first and then call buildStateLists, so the state
 * lists match the palette they were built from. create takes the bean path and returns null when
 * parsing fails; fromContext uses the resource palette.
 */
package com.gallarix.auditsdk.skin;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.ColorInt;

import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.data.model.TintColorBean;

public class TintColors {

    private int headerFontColor;
    private int headerContentColor;
    private int primaryFontColor;
    private int primaryContentColor;
    private int primaryBtnContentColor;
    private int primaryDisabledBtnContentColor;
    private int primaryBtnFontColor;
    private int primaryDisabledBtnFontColor;
    private int btnContentColor;
    private int btnDisabledContentColor;
    private int btnFontColor;
    private int btnDisabledFontColor;

    /**
     * Derived once at construction from the int fields above by buildStateLists.
     */
    private ColorStateList primaryBtnBgStates;
    private ColorStateList primaryBtnTextStates;
    private ColorStateList btnBgStates;
    private ColorStateList btnTextStates;

    public TintColors(Context context) {
        loadResourceColors(context);
        buildStateLists();
    }

    public TintColors(TintColorBean bean) {
        applyBean(bean);
        buildStateLists();
    }

    /**
     * Any exception from the bean path, such as a null bean, a null color string or a malformed
     * color, is printed and yields null, so callers must handle a null palette.
     */
    public static TintColors create(Context context, TintColorBean bean){
        TintColors tintColors = null;
        try {
            tintColors = new TintColors(bean);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tintColors;
    }

    public static TintColors fromContext(Context context){
        return new TintColors(context);
    }

    /**
     * Each getter value passes through parseColorString. The first null or malformed value throws
     * and leaves later fields unset, which create turns into a null result.
     */
    private void applyBean(TintColorBean tintColor) {
        headerFontColor = parseColorString(tintColor.getHeaderFont());
        headerContentColor = parseColorString(tintColor.getHeaderContent());
        primaryFontColor = parseColorString(tintColor.getPrimaryFont());
        primaryContentColor = parseColorString(tintColor.getPrimaryContent());
        primaryBtnContentColor = parseColorString(tintColor.getPrimaryBtnContent());
        primaryDisabledBtnContentColor = parseColorString(tintColor.getPrimaryDisabledBtnContent());
        primaryBtnFontColor = parseColorString(tintColor.getPrimaryBtnFont());
        primaryDisabledBtnFontColor = parseColorString(tintColor.getPrimaryDisabledBtnFont());
        btnContentColor = parseColorString(tintColor.getBtnContent());
        btnDisabledContentColor = parseColorString(tintColor.getBtnDisabledContent());
        btnFontColor = parseColorString(tintColor.getBtnFont());
        // Font colour taken from the disabled font getter; any change here alters the disabled
        // text colour.
        btnDisabledFontColor = parseColorString(tintColor.getBtnDisabledFont());
    }

    /**
     * Adds '#' when missing, so "FF8800" and "#FF8800" parse the same; a null string throws here.
     */
    private String withHash(String color){
        if(!color.startsWith("#")){
            color = "#" + color;
        }
        return color;
    }

    /**
     * Color.parseColor accepts #RRGGBB or #AARRGGBB and throws IllegalArgumentException otherwise.
     * Example: "FF8800" becomes #FF8800, stored as 0xFFFF8800 with full alpha.
     */
    @ColorInt
    private int parseColorString(String color) {
        return Color.parseColor(withHash(color));
    }

    /**
     * Default palette from resources. btnContentColor reuses result_points like
     * primaryContentColor, and both disabled background colors read purple.
     */
    private void loadResourceColors(Context context) {
        final Resources res = context.getResources();
        headerFontColor = res.getColor(R.color.darkgoldenrod);
        headerContentColor = res.getColor(R.color.chartreuse);
        primaryFontColor = res.getColor(R.color.COLOR_BLUE_96a1c2);
        primaryContentColor = res.getColor(R.color.result_points);
        primaryBtnContentColor = res.getColor(R.color.red);
        primaryDisabledBtnContentColor = res.getColor(R.color.purple);
        primaryBtnFontColor = res.getColor(R.color.action_light);
        primaryDisabledBtnFontColor = res.getColor(R.color.antiquewhite);
        btnContentColor = res.getColor(R.color.result_points);
        btnDisabledContentColor = res.getColor(R.color.purple);
        btnFontColor = res.getColor(R.color.color_FAB45F);
        btnDisabledFontColor = res.getColor(R.color.antiquewhite);
    }


    private void buildStateLists(){

        // ColorStateList picks the first spec the state matches, so order sets priority: selected,
        // pressed, not enabled, then the empty catch-all. A disabled but selected button still
        // shows primaryBtnContentColor; only a disabled, unselected, unpressed one gets the
        // disabled color.
        int[] bgColors= new int[]{primaryBtnContentColor,primaryBtnContentColor,primaryDisabledBtnContentColor,primaryBtnContentColor};
        int[][] ints = new int[][]{new int[]{android.R.attr.state_selected},new int[]{android.R.attr.state_pressed},new int[]{-android.R.attr.state_enabled},new int[]{}};
        primaryBtnBgStates = new ColorStateList(ints,bgColors);

        // Two entries: disabled text uses primaryDisabledBtnFontColor, and every enabled state
        // falls through to the empty spec and primaryBtnFontColor.
        final int[] primaryTextColors = new int[] {primaryDisabledBtnFontColor, primaryBtnFontColor};
        final int[][] primaryTextChecked = new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}};
        primaryBtnTextStates = new ColorStateList(primaryTextChecked, primaryTextColors);

        // Same priority order as the primary background, using the ordinary button colors.
        final int[] btnBgColors = new int[]{btnContentColor,btnContentColor, btnDisabledContentColor,btnContentColor};
        final int[][] btnBgStateSpecs = new int[][]{new int[]{android.R.attr.state_selected},new int[]{android.R.attr.state_pressed}, new int[]{-android.R.attr.state_enabled}, new int[]{}};
        btnBgStates = new ColorStateList(btnBgStateSpecs, btnBgColors);

        // Disabled text gets btnDisabledFontColor; any other state matches the empty spec and gets
        // btnFontColor.
        final int[] btnTextColors = new int[] {btnDisabledFontColor, btnFontColor };
        final int[][] btnTextChecked = new int[][]{new int[]{-android.R.attr.state_enabled}, new int[]{}};
        btnTextStates = new ColorStateList(btnTextChecked, btnTextColors);

    }

    public ColorStateList getPrimaryBtnBgStates() {
        return primaryBtnBgStates;
    }

    public ColorStateList getPrimaryBtnTextStates() {
        return primaryBtnTextStates;
    }

    /**
     * Returns the same instance as getPrimaryBtnBgStates; no new list is built, so both getters
     * share one object.
     */
    public ColorStateList getPrimaryBtnBgStatesCopy() {
        return primaryBtnBgStates;
    }

    public ColorStateList getBtnBgStates() {
        return btnBgStates;
    }

    public ColorStateList getBtnTextStates() {
        return btnTextStates;
    }

    @ColorInt
    public int getBtnContentColor() {
        return btnContentColor;
    }

    @ColorInt
    public int getPrimaryBtnColor() {
        return primaryBtnContentColor;
    }

    /**
     * Returns the same primaryBtnContentColor value as getPrimaryBtnColor.
     */
    @ColorInt
    public int getPrimaryBtnContentColorCopy() {
        return primaryBtnContentColor;
    }

    @ColorInt
    public int getPrimaryFontColor() {
        return primaryFontColor;
    }

    @ColorInt
    public int getPrimaryContentColor() {
        return primaryContentColor;
    }

    @ColorInt
    public int getHeaderFontColor() {
        return headerFontColor;
    }

    @ColorInt
    public int getHeaderContentColor() {
        return headerContentColor;
    }
}
