/*
 * Lets web pages in the container drive the native title bar, status bar, page navigation and the
 * system navigation bar through one Cordova plugin. execute matches the action string and hands
 * the work to the current activity, posting view changes to the UI thread. The
 * "hideSubjunctiveBtn" action with true calls hideSubjunctiveBtn, which stores the content view
 * and its layout params in fields and registers listeners. Those listeners read mIsShow on every
 * callback, so later calls to the action change their behaviour. resetChildOfContent and
 * possiblyResizeChildOfContent rely on hideSubjunctiveBtn having filled mChildOfContent and
 * frameLayoutParams first.
 */
package com.fintech.h5container.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.fintech.h5container.activity.BaseActivity;
import com.fintech.h5container.activity.ContainerActivity;
import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaArgs;
import com.fintech.h5container.core.CordovaPlugin;
import com.fintech.h5container.lifecycle.ActivityStackManager;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.StatusBarUtil2;

import org.json.JSONObject;

import java.lang.reflect.Field;

public class YYSNavigationbarPlugin extends CordovaPlugin {

    /**
     * First child of the activity's content frame, captured by hideSubjunctiveBtn; null until
     * then, which is why the restore branch of execute checks it before resizing.
     */
    private View mChildOfContent;
    /**
     * Visible frame height seen on the last resize; it starts at 0, so the first
     * resetChildOfContent call applies a height unless the frame height is also 0.
     */
    private int usableHeightPrevious;
    /**
     * Layout params of mChildOfContent, changed in place; a change takes effect only after
     * requestLayout on the view.
     */
    private FrameLayout.LayoutParams frameLayoutParams;
    /**
     * Last flag passed to the "hideSubjunctiveBtn" action: true means navigation bar hidden and
     * content stretched, false means restore.
     */
    private Boolean mIsShow;


    /**
     * Height of the part of the window the user can see, which shrinks when the soft keyboard or
     * system bars cover it; for a frame with top 72 and bottom 1800 the result is 1728.
     */
    private int computeUsableHeight() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        return (r.bottom - r.top);
    }


    /**
     * Resolves the framework dimension named navigation_bar_height by name and returns it in
     * pixels, whether or not the bar is actually on screen.
     */
    public static int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height",
                "dimen", "android");
        int height = resources.getDimensionPixelSize(resourceId);
        return  height;
    }
    /**
     * Gets the status bar dimension id through reflection on the internal R$dimen class and
     * converts it to pixels; any failure along the way is printed and 0 is returned.
     */
    public static int getStatusBarHeight(Context context) {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
    /**
     * Reports whether an on-screen navigation bar takes space, using display sizes on API 17 and
     * later and hardware keys before that.
     */
    public static boolean isNavigationBarShow(Context context) {
        boolean show;
        if(Build.VERSION.SDK_INT >= 17){
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            Point size = new Point();
            Point realSize = new Point();
            display.getSize(size);
            display.getRealSize(realSize);
            // The real size covers the whole panel while getSize leaves out system decorations, so
            // unequal heights mean a bar takes space; 2340 against 2208 gives true.
            show = realSize.y != size.y;
        }else{
            boolean menu = ViewConfiguration.get(context).hasPermanentMenuKey();
            boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
            // A device with neither a hardware menu key nor a back key is taken to show on-screen
            // buttons.
            show = !(menu || back);
        }

        return show;
    }

    /**
     * Used while the navigation bar is hidden: the content is stretched to the full root view
     * height so it fills the space the bar gave up.
     */
    private void possiblyResizeChildOfContent() {
        int height = mChildOfContent.getRootView().getHeight();
        frameLayoutParams.height = height ;
        mChildOfContent.requestLayout();
    }
    /**
     * Sizes the content to the visible area, handling the soft keyboard and the navigation bar;
     * nothing happens while the visible height stays the same as on the last call.
     */
    private void resetChildOfContent() {
        int usableHeightNow = computeUsableHeight();
        if (usableHeightNow != usableHeightPrevious) {
            int usableHeightSansKeyboard = mChildOfContent.getRootView().getHeight();
            int heightDifference = usableHeightSansKeyboard - usableHeightNow;
            // a difference above a quarter of the root height means the soft keyboard is shown
            if(heightDifference > (usableHeightSansKeyboard/4)){
                if(Build.VERSION.SDK_INT >= 21){
                    // The result equals the visible height plus the status bar height; before API
                    // 21 the height is left unchanged in the keyboard case.
                    frameLayoutParams.height = usableHeightSansKeyboard - heightDifference + getStatusBarHeight(mChildOfContent.getContext().getApplicationContext());
                }
            }else{
                if(isNavigationBarShow(mChildOfContent.getContext().getApplicationContext())){
                    // With root 2340 and a 132 px navigation bar the content becomes 2208 tall, so
                    // it ends above the bar.
                    frameLayoutParams.height = usableHeightSansKeyboard - getNavigationBarHeight(mChildOfContent.getContext().getApplicationContext());
                }else{
                    frameLayoutParams.height = usableHeightSansKeyboard ;
                }
            }

            mChildOfContent.requestLayout();
            // Stored after the layout request so the global layout pass it triggers sees an
            // unchanged height and does not resize again.
            usableHeightPrevious = usableHeightNow;
        }
    }


    /**
     * Returns true for a handled action; most view actions act only when the current activity is a
     * ContainerActivity and fall through to super.execute otherwise.
     */
    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) {
        if ("showNavigationBar".equals(action)) {
            // True makes the title bar visible; false sets it GONE, which also gives up its layout
            // space.
            final Boolean flag = (Boolean) args.get(0);
            if (flag) {
                if (cordova.getActivity() instanceof ContainerActivity) {
                    final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                    // View changes are posted to the UI thread because Android views may only be
                    // touched from there.
                    containerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            containerActivity.mTitleBar.setVisibility(View.VISIBLE);
                        }
                    });
                    return true;
                }
            } else {
                if (cordova.getActivity() instanceof ContainerActivity) {
                    final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                    containerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            containerActivity.mTitleBar.setVisibility(View.GONE);
                        }
                    });
                    return true;
                }
            }
        } else if ("setNaviBarTitle".equals(action)) {
            final String title = args.getString(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerActivity.mTvTitle.setText(title);
                    }
                });
                return true;
            }
        } else if ("setNavibarTitleColor".equals(action)) {
            final String color = args.getString(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB.
                        containerActivity.mTvTitle.setTextColor(Color.parseColor(color));
                    }
                });
                return true;
            }
        } else if ("setNaviBarColor".equals(action)) {
            final String color = args.getString(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // One colour string drives the title bar background, the back arrow and
                        // the status bar, so all three stay matched.
                        containerActivity.mTitleBar.setBackgroundColor(Color.parseColor(color));
                        containerActivity.setBackArrow(color);
                        StatusBarUtil2.setStatusBarColor(cordova.getActivity(),Color.parseColor(color));
                        // Only the exact strings "#FFFFFF" and "#ffffff" pass false; "#fff", mixed
                        // case or any other colour pass true.
                        if (TextUtils.equals(color, "#FFFFFF") || TextUtils.equals(color, "#ffffff")) {
                            containerActivity.setStatusBarLightContent(false);
                        } else {
                            containerActivity.setStatusBarLightContent(true);

                        }
                    }
                });
                return true;
            }
        } else if ("openNewPageWithUrl".equals(action)) {
            String url = args.getString(0);
            LogUtil.debug("openNewPageWithUrl","openNewPageWithUrl: ===args==="+url);
            // Returns true even when the activity is not a BaseActivity, in which case nothing is
            // opened.
            if (cordova.getActivity() instanceof BaseActivity) {
                BaseActivity containerActivity = (BaseActivity) cordova.getActivity();
                containerActivity.openNewPageWithUrl(url);
            }
            return true;
        } else if ("closeAllPage".equals(action)) {
            LogUtil.debug("closeAllPage","closeAllPage: ===args===");
            // With no first argument every activity tracked by ActivityStackManager is finished;
            // an explicit false finishes only the current activity.
            boolean isOutFromSchame = true;
            // The opt check lets a missing argument keep the default instead of reading it as
            // false.
            if (args.opt(0) != null) {
                isOutFromSchame = args.optBoolean(0);
            }

            if (isOutFromSchame) {
                ActivityStackManager.getInstance().finishAll();
            } else {
                cordova.getActivity().finish();
            }

            return true;
        } else if ("openLaunchLoginPage".equals(action)) {
            if (cordova.getActivity() instanceof BaseActivity) {
                BaseActivity containerActivity = (BaseActivity) cordova.getActivity();
                containerActivity.openLaunchLoginPage();
            }
            return true;
        } else if ("openNewPageWithParams".equals(action)) {
            JSONObject obj = args.getJSONObject(0);
            LogUtil.debug("openNewPageWithParams","openNewPageWithParams: ===args==="+obj);
            if (cordova.getActivity() instanceof BaseActivity) {
                BaseActivity containerActivity = (BaseActivity) cordova.getActivity();
                containerActivity.openNewPageWithParams(obj);
            }
            return true;
        } else if ("mulFunctionPsyBack".equals(action)) {
            // The flag is forwarded on the UI thread; true is returned whatever the activity type.
            final Boolean flag = (Boolean) args.get(0);
            LogUtil.debug("YYSNavigationbarPlugin","execute(YYSNavigationbarPlugin.java:118)"+flag);

            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtil.debug("YYSNavigationbarPlugin","run(YYSNavigationbarPlugin.java:124)"+String.valueOf(containerActivity));

                        containerActivity.setMulFunctionPsyBack(flag);
                    }
                });
            }
            return true;

        } else if ("mulFunctionTlBack".equals(action)) {
            final Boolean flag = (Boolean) args.get(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerActivity.setMulFunctionTlBack(flag);
                    }
                });
            }
            return true;
        } else if("setNativeBackControl".equals(action)){
            // The first argument is cast straight to String and passed on unchanged.
            final String type = (String) args.get(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerActivity.setNativeBackControl(type);
                    }
                });
            }
            return true;
        }else if ("hideSubjunctiveBtn".equals(action)) {
            // Kept in a field, not a local, so the listeners installed by hideSubjunctiveBtn see
            // each later value of the flag.
            mIsShow = (Boolean) args.get(0);
            LogUtil.debug("hideSubjunctiveBtn","execute: hide="+mIsShow);
            if(mIsShow) {
                if (cordova.getActivity() instanceof ContainerActivity) {
                    final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                    containerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Flags are set before the listeners are installed, so the first
                            // layout pass after hiding already stretches the content.
                            setHideVirtualKey(containerActivity.getWindow());
                            hideSubjunctiveBtn(containerActivity.getWindow(),containerActivity);
                        }
                    });
                    return true;
                }
            }else{
                if (cordova.getActivity() instanceof ContainerActivity) {
                    final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                    containerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LogUtil.debug("hideSubjunctiveBtn","execute: run=");
                            // If hiding was never requested there is no captured view, and only
                            // the system UI flags are reset.
                            if (mChildOfContent != null) resetChildOfContent();
                            // These flags keep the layout extended under the system bars but drop
                            // the hide flags, so the navigation bar shows again over the content.
                            containerActivity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                    |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                                    |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                        }
                    });
                    return true;
                }
            }
        }else if("setNaviRightBarButtonItemUI".equals(action)){
            // Argument order: 0 visibility, 1 title, 2 colour, 3 text size; an empty title, colour
            // or size keeps the current value.
            try{
                if (cordova.getActivity() instanceof ContainerActivity) {
                    final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                    containerActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isShow = args.optBoolean(0);
                            containerActivity.mTvRight.setVisibility(isShow?View.VISIBLE:View.GONE);

                            String title = args.optString(1);
                            if(!TextUtils.isEmpty(title)){
                                containerActivity.mTvRight.setText(title);
                            }

                            String color = args.optString(2);
                            if(!TextUtils.isEmpty(color)){
                                containerActivity.mTvRight.setTextColor(Color.parseColor(color));
                            }

                            String textSize = args.optString(3);
                            if(!TextUtils.isEmpty(textSize)){
                                // The size string is parsed as a whole number and passed to
                                // setTextSize.
                                containerActivity.mTvRight.setTextSize(Integer.valueOf(textSize));
                            }
                            containerActivity.setRightControl();
                        }
                    });
                    return true;
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }else if("setLeftNaviBarButtonStyle".equals(action)){
            final JSONObject style = args.getJSONObject(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerActivity.setLeftNaviBarButtonStyle(style);
                    }
                });
            }
            return true;
        }else if("setStatusBarLightContent".equals(action)){
            // Forwarded as given; the ContainerActivity decides what light content means for the
            // status bar.
            final boolean light = args.getBoolean(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerActivity.setStatusBarLightContent(light);
                    }
                });
            }
            return true;
        }else if("setRightNaviBarButtonStyle".equals(action)){
            final JSONObject style = args.getJSONObject(0);
            if (cordova.getActivity() instanceof ContainerActivity) {
                final ContainerActivity containerActivity = (ContainerActivity) cordova.getActivity();
                containerActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        containerActivity.setRightNaviBarButtonStyle(style);
                    }
                });
            }
            return true;
        }
        // Unknown actions, and the view branches that return only for a ContainerActivity, end up
        // here.
        return super.execute(action, args, callbackContext);
    }
    /**
     * Captures the content view and its layout params, then registers a global layout listener
     * that resizes the content on each layout pass and a system UI visibility listener that
     * reapplies the flags whenever the system changes them.
     */
    public void hideSubjunctiveBtn(final Window window, final Activity activity){
        LogUtil.debug("hideSubjunctiveBtn","execute: run=");
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // Layout callbacks arrive on a later layout pass, after frameLayoutParams below has been
        // stored.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            public void onGlobalLayout() {
                if(mIsShow){
                    possiblyResizeChildOfContent();
                }else{
                    resetChildOfContent();
                }
            }
        });
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        window.getDecorView().setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
            @Override
            public void onSystemUiVisibilityChange(int i) {
                // In hidden mode a visibility change such as the bar being swiped in reapplies the
                // hiding flags; otherwise only the layout flags are set, which leaves the bar
                // visible.
                if(mIsShow){
                    setHideVirtualKey(window);
                }else{
                    window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            |View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
                }

            }
        });
    }
    public void setHideVirtualKey(Window window) {
        // sticky immersive full screen with the navigation bar hidden
        int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
        // IMMERSIVE_STICKY exists only from API 19, so older versions also get LOW_PROFILE to dim
        // the bars.
        if (Build.VERSION.SDK_INT < 19) {
            uiOptions |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
        }
        uiOptions |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        uiOptions |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
        uiOptions |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        window.getDecorView().setSystemUiVisibility(uiOptions);
    }
}
