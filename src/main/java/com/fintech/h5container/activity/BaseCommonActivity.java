/*
 * A plain FragmentActivity base class with the same creation template, routing hooks and result
 * forwarding as BaseActivity, but without the Cordova base, the API 28 reflection or the
 * permission dialog. Its needLockActivity is its own static field, shared only across its
 * subclasses and reset to true on each onCreate.
 */
package com.fintech.h5container.activity;

import android.content.Intent;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.fintech.h5container.core.CallbackContext;
import com.fintech.h5container.utils.LogUtil;
import com.fintech.h5container.utils.NoProguard;

import java.util.List;

import org.json.JSONObject;

/**
 * 基类-包含基础的模板
 */
public abstract class BaseCommonActivity extends FragmentActivity implements NoProguard{
    protected static final String TAG = "BaseCommonActivity";
    protected static boolean needLockActivity = true;

    protected abstract int initPageLayout();

    protected void initPageView() {

    }

    protected void initPageViewListener() {

    }

    protected abstract void process(Bundle savedInstanceState);

    protected void setWindow(){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        needLockActivity = true;
        super.onCreate(savedInstanceState);
        setWindow();
        // A layout id of 0 or less skips both setContentView and process, while the two view hooks
        // still run. initPageLayout must therefore return the same value on each of its calls.
        if (initPageLayout() > 0) {
            setContentView(initPageLayout());
        }
        initPageView();
        initPageViewListener();
        if (initPageLayout() > 0) {
            process(savedInstanceState);
        }
    }

    protected <T extends View> T $(int id) {
        return (T) findViewById(id);
    }

    public void openNewPageWithParams(JSONObject jsonObject){
        LogUtil.debug(TAG, "openNewPageWithParams: openNewNativePage");
    }
    /**
     * 打开页面的路由 openNewHybirdPage
     */
    public Boolean openNewPageWithUrl(String jsonObject){
        // The default shows a toast and always returns true. Subclasses override it to route for
        // real.
        Toast.makeText(this,"openNewHybirdPage",Toast.LENGTH_SHORT).show();
        LogUtil.debug(TAG, "openNewPageWithParams: openNewHybirdPage");
        return true;
    }
    /**
     * 登录
     */
    public void openLaunchLoginPage(){
        LogUtil.debug(TAG, "openNewPageWithParams: 调用登录");
    }

    public static void setNeedLock(boolean need) {
        needLockActivity = need;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only top-level ContainerFragment instances receive the forwarded result. Other fragments
        // and nested children are skipped.
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if(fragments != null && !fragments.isEmpty()){
            for (Fragment fragment : fragments) {
                //在fragment 进行唯一性识别，我们这里是容器内部fragment
                if(fragment instanceof ContainerFragment){
                    fragment.onActivityResult(requestCode, resultCode, data);
                }
            }
        }
    }
    /**
     * 支持手动impl 项目原生页面时采用
     */
    public void executeH5InfoAction(JSONObject data, CallbackContext cbCtx){

    }

    /**
     * 项目代理接入时
     */
    public JSONObject getAgentUserInfo(){
        // Returns a new empty object on each call until a subclass supplies agent user data.
        return new JSONObject();
    }
}
