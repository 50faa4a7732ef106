/*
 * Native methods that the page in DwebviewActivity calls under the "base" namespace. Each takes
 * the call's argument object, cast to JSONObject, plus a CompletionHandler for the reply.
 * faceDetect, getNetworkStatus and getLocation pass the web view's context, cast to Activity, to a
 * plugin and reply later from its callback. getDeviceInfo replies at once, while closeDWebview and
 * wxShare send no reply. wxShare sets the static sIsShare flag to true before sharing.
 */
package com.evvino.factoring.dwebview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;

import com.baidu.location.BDLocation;
import com.obtarel.facedect.Callback;
import com.obtarel.facedect.FaceDectPlugin;
import com.obtarel.location.LocationPlugin;
import com.obtarel.netstatus.NetCallback;
import com.obtarel.netstatus.NetStatusPlugin;
import com.obtarel.share.ShareContent;
import com.obtarel.share.WeChatSharePlugin;

import jsbridge.plugins.device.DeviceUtil;

import org.json.JSONException;
import org.json.JSONObject;

import com.evvino.factoring.dsbridge.CompletionHandler;
import wendu.dsbridge.DWebView;

public class JsApi {
    private DWebView dWebView;
    private DwebviewActivity dwebviewActivity;
    public static boolean sIsShare = false;

    JsApi(DWebView dWebView,DwebviewActivity dwebviewActivity){
        this.dWebView = dWebView;
        this.dwebviewActivity = dwebviewActivity;
    }

    /**
     * 关闭DWebviewActivity
     * args:{type:error,success,其他}
     */
    @JavascriptInterface
    public void closeDWebview(Object args, CompletionHandler handler) throws JSONException {
        Context context = dWebView.getContext();
        String type = ((JSONObject)args).getString("type");
        Intent intent = new Intent();
        intent.putExtra("type",type);
        if(type.equals("error")){
            dwebviewActivity.setResult(10);
        }else if(type.equals("success")){
            dwebviewActivity.setResult(11);
        }else {
            dwebviewActivity.setResult(12,intent);
        }
        dwebviewActivity.finish();
    }

    /**
     * 脸部检测
     */
    @JavascriptInterface
    public void faceDetect(Object args, final CompletionHandler handler) throws JSONException {
        Context context = dWebView.getContext();
        JSONObject json = new JSONObject();
        json.put("action", "facedect");
        FaceDectPlugin.excute((Activity) context, json, new Callback() {
            @Override
            public void callback(Object o) {
                if(o != null){
                    JSONObject res = new JSONObject();
                    try {
                        res.put("base64", o);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    handler.complete(res);
                }
            }
        });
    }

    /**
     * 获取网络状态
     */
    @JavascriptInterface
    public void getNetworkStatus(Object args, final CompletionHandler handler) throws JSONException {
        Context context = dWebView.getContext();
        JSONObject json = new JSONObject();
        json.put("action", "netstatus");
        NetStatusPlugin.execute((Activity) context, json, new NetCallback() {
            @Override
            public void callback(Object o) {
                if(o != null){
                    String str = "";
                    if("1".equals(o.toString())){
                        str = "2G,3G,4G";
                    }else if("2".equals(o.toString())){
                        str = "Wi-Fi";
                    }else if("-1".equals(o.toString())){
                        str = "无网络";
                    }else {
                        str = "未知网络";
                    }
                    handler.complete(str);
                }
            }
        });
    }

    /**
     * 获取设备信息
     */
    @JavascriptInterface
    public void getDeviceInfo(Object args, CompletionHandler handler) throws JSONException {
        Context context = dWebView.getContext();
        JSONObject jsonObject = DeviceUtil.getDeviceInfo(context);
        handler.complete(jsonObject);
    }

    /**
     * 获取定位
     */
    @JavascriptInterface
    public void getLocation(Object args, final CompletionHandler handler) throws JSONException {
        Context context = dWebView.getContext();
        LocationPlugin.startLocation((Activity) context, new com.obtarel.location.Callback() {
            @Override
            public void callback(BDLocation bdLocation) {
                JSONObject res = new JSONObject();
                try {
                    res.put("address", bdLocation.getAddress().address);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                handler.complete(res);
            }
        });
    }

    /**
     * 微信分享
     * type:talk 微信好友，其他 朋友圈
     * shareType:file html image text
     * shareTitle:分享标题
     * shareDescription:分享描述
     * shareUrl:分享链接
     * shareImage:分享图片路径
     *
     */
    @JavascriptInterface
    public void wxShare(Object args, CompletionHandler handler) throws JSONException {
        Context context = dWebView.getContext();
        String type = ((JSONObject)args).getString("type");
        String shareType = ((JSONObject)args).getString("shareType");
        String shareTitle = ((JSONObject)args).getString("shareTitle");
        String shareDescription = ((JSONObject)args).getString("shareDescription");
        String shareUrl = ((JSONObject)args).getString("shareUrl");
        ((JSONObject)args).getString("shareImage");
        String appId = "YOUR_WECHAT_APP_ID";

        sIsShare = true;
        Integer share_type = 1;
        if(type.equals("talk")){
            share_type = 0;
        }

        WeChatSharePlugin weChatSharePlugin = WeChatSharePlugin.getInstance(context, appId);
        if(shareType.equals("file")){
            ShareContent shareContent = weChatSharePlugin.getSharePDF(shareUrl);
            shareContent.mTitle = shareTitle;
            weChatSharePlugin.shareByWeChat((Activity) context,shareContent,share_type);
        }else if(shareType.equals("html")){//分享网页
            ShareContent Content = weChatSharePlugin.getShareContentWebpag(shareTitle, shareDescription, shareUrl, "");
            weChatSharePlugin.shareByWeChat((Activity) context,Content,share_type);
        }else if(shareType.equals("image")){//分享图片
            ShareContent shareContent = weChatSharePlugin.getShareContentPicture(shareUrl);
            weChatSharePlugin.shareByWeChat((Activity) context,shareContent,share_type);
        }else if(shareType.equals("text")){//分享文本
            ShareContent shareContent = weChatSharePlugin.getShareContentText(shareTitle);
            weChatSharePlugin.shareByWeChat((Activity) context,shareContent,share_type);
        }
    }
}
