/*
 * An abstract container activity that runs a fixed creation template on top of CordovaActivity:
 * window setup, layout, view hooks, then process. It forwards activity results to child
 * ContainerFragments. Its routing, login and agent hooks only log or return defaults until a
 * subclass overrides them. It can show a permission dialog that sends the user to location
 * settings or to the app's permission page, trying vendor-specific screens first. On API 28 and
 * above it also marks the platform's hidden-API warning as already shown.
 */
package com.fintech.h5container.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.core.CordovaActivity;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NoProguard;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import org.json.JSONObject;

/**
 * 基类-包含基础的模板
 */
public abstract class BaseActivity extends CordovaActivity implements NoProguard {

    /**
     * The builder is reused for every dialog, while mDio always points at the most recently
     * created dialog, which onDestroy dismisses.
     */
    private AlertDialog.Builder maDialog;
    private AlertDialog mDio;

    /**
     * A static field shared by every subclass instance. Each onCreate resets it to true, and
     * setNeedLock changes it for all of them. It is a separate field from BaseCommonActivity's
     * field of the same name.
     */
    protected static boolean needLockActivity = true;

    private void closeAndroidPDialog() {
        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> ctor = clazz.getDeclaredConstructor(String.class);
            ctor.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Sets ActivityThread's mHiddenApiWarningShown flag on the current thread object through
        // reflection, so the platform treats its hidden-API warning as already shown. Each block
        // has its own try, so a failure in the first does not skip this one, and failures are only
        // printed.
        try {
            Class<?> cls = Class.forName("android.app.ActivityThread");
            Method declaredMethod = cls.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);
            Object activityThread = declaredMethod.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化包含页面 layout
     *
     * @return 页面布局id
     */
    protected abstract int initPageLayout();

    /**
     * 初始化包含页面布局的控件
     */
    protected void initPageView() {

    }

    /**
     * 初始化页面组件事件
     */
    protected void initPageViewListener() {

    }

    /**
     * 加载页面数据
     */
    protected abstract void process(Bundle savedInstanceState);

    protected void setWindow() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needLockActivity = true;
        super.onCreate(savedInstanceState);
        // setWindow runs before setContentView because window features such as
        // requestWindowFeature must be set before content is added.
        setWindow();
        // initPageLayout is called up to three times, so it must return the same value each time.
        // A value of 0 or less skips both setContentView and process, yet initPageView and
        // initPageViewListener still run.
        if (initPageLayout() > 0) {
            setContentView(initPageLayout());
        }
        initPageView();
        initPageViewListener();
        if (initPageLayout() > 0) {
            process(savedInstanceState);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            closeAndroidPDialog();
        }
    }

    /**
     * This cast is unchecked. If the target type is wrong, the ClassCastException appears at the
     * caller's assignment, not here.
     */
    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    /**
     * 打开全局旧的页面的路由 openNewNativePage
     */
    public void openNewPageWithParams(JSONObject jsonObject) {
        // The default only logs. Subclasses override it to perform real navigation.
        LogUtil.debug(TAG, "openNewPageWithParams: openNewNativePage");
    }

    /**
     * 打开页面的路由 openNewHybirdPage
     */
    public Boolean openNewPageWithUrl(String jsonObject) {
        // The default shows a toast and always reports success with true.
        Toast.makeText(this, "openNewHybirdPage", Toast.LENGTH_SHORT).show();
        LogUtil.debug(TAG, "openNewPageWithParams: openNewHybirdPage");
        return true;
    }

    /**
     * 登录
     */
    public void openLaunchLoginPage() {
        LogUtil.debug(TAG, "openNewPageWithParams: 调用登录");
    }

    public static void setNeedLock(boolean need) {
        needLockActivity = need;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only top-level fragments that are ContainerFragment receive the result. Nested child
        // fragments are not walked here.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null && !fragments.isEmpty()) {
            for (Fragment fragment : fragments) {
                //在fragment 进行唯一性识别，我们这里是容器内部fragment
                if (fragment instanceof ContainerFragment) {
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }

    /**
     * 支持手动impl 项目原生页面时采用
     */
    public void executeH5InfoAction(JSONObject data, CallbackContext cbCtx) {

    }

    /**
     * 项目代理接入时
     */
    public JSONObject getAgentUserInfo() {
        // Returns a new empty object on each call, so callers can modify it without affecting one
        // another.
        return new JSONObject();
    }

    /**
     * 打开应用的权限设置页面
     */
    protected void getAppDetailSettingIntent(Context context) {
        // On vivo devices it first tries an explicit permission screen. If starting that throws,
        // it launches the security app instead. On OPPO devices it tries two security packages in
        // order. If no vendor route starts, control falls through to the standard app-details
        // screen. The context argument is used only on the vendor routes.
        if (getDeviceBrand().toLowerCase().contains("vivo")) {
            try {
                Intent intentVivo = new Intent();
                intentVivo.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ComponentName cn_vivo = ComponentName.unflattenFromString(
                        "com.iqoo.secure/"
                                + ".safeguard.PurviewTabActivity");
                intentVivo.setComponent(cn_vivo);
                context.startActivity(intentVivo);

                return;
            } catch (Exception e) {
                Intent launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage("com.iqoo.secure");
                if (launchIntent != null) {
                    context.startActivity(launchIntent);

                    return;
                }
            }
        } else if (getDeviceBrand().toLowerCase().contains("oppo")) {
            Intent launchIntent = context.getPackageManager().
                    getLaunchIntentForPackage("com.oppo.safe");
            if (launchIntent != null) {
                context.startActivity(launchIntent);

                return;
            } else {
                launchIntent = context.getPackageManager()
                        .getLaunchIntentForPackage("com.coloros.safecenter");
                if (launchIntent != null) {
                    context.startActivity(launchIntent);

                    return;
                }
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            // The generic route uses this activity's own package and starts for a result with
            // request code 16061, which comes back through onActivityResult.
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            //获取应用程序详细界面⾯面
            startActivityForResult(intent, 16061);
        }
    }

    /**
     * 设备品牌
     *
     * @return 品牌名称
     */
    public String getDeviceBrand() {
        return Build.BRAND;
    }

    /**
     * @param isLocationSettings location is setting
     */
    protected void showPermDialog(String message, final boolean isLocationSettings) {

        if (maDialog == null) {
            maDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
        }
        // Each call builds a new dialog with the new message on the shared builder. The positive
        // button opens location settings when isLocationSettings is true, and the app permission
        // route otherwise.
        mDio = maDialog
                .setTitle("提示")
                .setMessage(message)
                .setPositiveButton("设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The check uses mDio, which is the latest dialog, rather than the clicked
                        // one. The dialog is dismissed only while the activity is not finishing.
                        if (mDio.isShowing() && !isFinishing()) {
                            dialog.dismiss();
                        }
                        if (isLocationSettings) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            BaseActivity.this.startActivity(intent);
                        } else {
                            BaseActivity.this.getAppDetailSettingIntent(BaseActivity.this);
                        }
                    }
                }).create();
        mDio.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mDio is cleared only when it was still showing, so a dialog already closed keeps its
        // reference after destroy.
        if (mDio != null && mDio.isShowing()) {
            mDio.dismiss();
            mDio = null;
        }
    }

}
