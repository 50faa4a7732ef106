/*
 * Colours the status bar and switches its icons dark or light across stock Android, MIUI and
 * Flyme. On first use, setStatusBarDarkMode probes the routes in order and stores the one that
 * worked in the static darkModeType (1 MIUI, 2 Flyme, 3 system flag). Later calls to it and to
 * isStatusBarDarkMode reuse that route without probing. The vendor routes reach hidden window
 * fields and methods by reflection and return false when those are absent.
 */
package com.fintech.h5container.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * 沉浸式状态栏工具类
 * 封装了MIUI、Flyme及android6.0以上系统设置状态栏颜色和黑色字体的代码
 */

public class StatusBarUtil2 {

    public static float defaultAlpha = -1;
    public static float defaultBlend = -1;
    private static int statusBarHeight = -1;
    /**
     * 0 means no route has been detected yet; the value is shared by every activity in the
     * process.
     */
    private static int darkModeType = 0;

    public StatusBarUtil2() {
    }

    /**
     * 在给定标志上保留窗口当前已设置的全屏、隐藏导航栏等标志
     */
    @TargetApi(23)
    private static int buildLightStatusFlags(Window win, int flags) {
        // Example: if the decor view already has LAYOUT_FULLSCREEN and HIDE_NAVIGATION, passing
        // LIGHT_STATUS_BAR returns all three ORed together. Visibility flags not listed here are
        // lost when the result is applied.
        flags = addFlagIfSet(win, flags, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        flags = addFlagIfSet(win, flags, View.SYSTEM_UI_FLAG_FULLSCREEN);
        flags = addFlagIfSet(win, flags, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        flags = addFlagIfSet(win, flags, View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        flags = addFlagIfSet(win, flags, View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        flags = addFlagIfSet(win, flags, View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
        return flags;
    }

    public static int addFlagIfSet(Window win, int flags, final int flag) {
        View decorView = win.getDecorView();
        if ((decorView.getSystemUiVisibility() & flag) == flag) {
            flags |= flag;
        }
        return flags;
    }

    public static void setStatusBarColor(Activity activity, int type) {
        Window window = activity.getWindow();
        //5.0以上修改状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            //允许窗口绘制系统栏背景
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(type);
            // Lollipop and later colour the bar natively, so the KitKat path below is skipped.
            return;
        }
        //4.4到5.0设置沉浸状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //创建一个假的状态栏
            ViewGroup decorView = (ViewGroup) window.getDecorView();
            // On KitKat the translucent bar shows what lies beneath it, so a view of the
            // status-bar height in the requested colour is added to the decor view to paint it.
            View statusView = new View(activity);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity));

            statusView.setLayoutParams(layoutParams);
            statusView.setBackgroundColor(type);

            decorView.addView(statusView);
            //设置小部件为填充窗口
            ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
            // The content's first child then reserves room for the system bar, so the page starts
            // below the painted view.
            content.getChildAt(0).setFitsSystemWindows(true);
        }

    }

    /**
     * 用来判断是否为特殊的ROM
     */
    private static boolean isSpecialRom() {
        // && binds before ||, so this is true for any MIUI below Android 6.0, or for the listed
        // MIUI versions at any SDK level.
        return RomUtils.isMiui() && Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || RomUtils.isMiuiV6() || RomUtils.isMiuiV7() || RomUtils.isMiuiV8() || RomUtils.isMiuiV9();
    }

    /**
     * 设置状态栏黑色字体图标，并记住成功的系统类型（1:MIUI 2:Flyme 3:android6.0）。
     *
     * @param activity
     * @return 是否设置成功
     */
    public static boolean setStatusBarDarkMode(Activity activity) {
        if (activity == null || RomUtils.isStatusBarDarkModeUnsupported()) {
            return false;
        }
        boolean result = false;
        // A known route is reused directly; if it fails, false is returned without trying the
        // others.
        if (darkModeType != 0) {
            result = setDarkModeByType(activity, darkModeType);
        } else {
            //Android 4.4以上才可用
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // Order matters: MIUI is tried only on special ROMs, then the Flyme fields, then
                // the system flag on 6.0+. Below 6.0 with neither vendor route working,
                // darkModeType stays 0 and probing repeats on the next call.
                if (isSpecialRom() && setMiuiStatusBarDarkMode(activity.getWindow(), true)) {
                    darkModeType = 1;
                    result = true;
                } else if (setMeizuStatusBarDarkMode(activity.getWindow(), true)) {
                    darkModeType = 2;
                    result = true;
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//android6.0
                    result = setDarkStatusBarIcons(activity.getWindow(), true);
                    darkModeType = 3;
                }
            }
        }
        return result;
    }


    public static boolean setMiuiStatusBarDarkMode(Window window, boolean darkmode) {
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the object passed to getInt is ignored.
                darkModeFlag = field.getInt(layoutParams);
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (darkmode) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag);//状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag);//清除黑色字体
                }
                return true;
            } catch (Exception e) {

            }
        }
        return false;
    }

    /**
     * 按已记住的系统类型取消状态栏黑色字体
     *
     * @param activity
     * @return 是否执行成功
     */
    public static boolean isStatusBarDarkMode(Activity activity) {
        // Clears dark icons through the remembered route. With no route (0) or an unknown value
        // nothing changes and true is returned; a null activity gives false.
        if (activity != null) {
            if (darkModeType == 0) {
                return true;
            } else if (darkModeType == 1) {
                return setMiuiStatusBarDarkMode(activity.getWindow(), false);
            } else if (darkModeType == 2) {// MEIZU
                return setMeizuStatusBarDarkMode(activity.getWindow(), false);
            } else if (darkModeType == 3) {// android6.0
                return setDarkStatusBarIcons(activity.getWindow(), false);
            }
            return true;
        }
        return false;
    }

    /**
     * 根据已知类型设置状态栏黑色字体
     *
     * @param activity
     * @return 是否设置成功
     */
    private static boolean setDarkModeByType(Activity activity, int type) {
        if (type == 1) {
            return setMiuiStatusBarDarkMode(activity.getWindow(), true);
        } else if (type == 2) {
            return setMeizuStatusBarDarkMode(activity.getWindow(), true);
        } else if (type == 3) {
            return setDarkStatusBarIcons(activity.getWindow(), true);
        }
        return false;
    }

    /**
     * 设置魅族状态栏是黑色字体
     *
     * @param window 需要设置的窗口
     * @param dark   是否把状态栏字体及图标颜色设置为深色
     * @return boolean 成功执行返回true
     */
    public static boolean setMeizuStatusBarDarkMode(Window window, boolean dark) {
        // The system-flag route runs first on every call, so the decor flags change even when the
        // Flyme fields are missing. The result reflects only the reflection below.
        setDarkStatusBarIcons(window, dark);//同时通过系统标志设置字体颜色
        boolean result = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The static bit is set or cleared in this window's meizuFlags, and the value is
                // written back through setAttributes so the window applies it.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);
                result = true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    /**
     * 获取状态栏高度
     *
     * @param context context
     * @return 状态栏高度的int值，单位为px
     */
    private static int getStatusBarHeight(Activity context) {
        Resources resources = context.getResources();
        // Looks up the framework's status_bar_height dimension by name; the pixel value is
        // truncated to an int.
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        LogUtil.error("TAG", resourceId + " -> " + resources.getDimensionPixelOffset(resourceId));
        return resources.getDimensionPixelOffset(resourceId);
    }

    /**
     * 设置状态栏字色为黑色
     */
    @TargetApi(23)
    private static boolean setDarkStatusBarIcons(Window win, boolean dark) {
        // dark picks LIGHT_STATUS_BAR for dark icons. Otherwise LAYOUT_STABLE replaces it, which
        // clears the light-bar bit while the preserved layout flags stay.
        int flags = buildLightStatusFlags(win,
                dark ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : View.SYSTEM_UI_FLAG_LAYOUT_STABLE);

        win.getDecorView().setSystemUiVisibility(flags);
        // On MIUI the vendor flag is updated too, so both mechanisms agree.
        if (RomUtils.isMiui()) {
            setMiuiStatusBarDarkMode(win, dark);
        }
        return true;
    }


}
