/*
 * Holds one batch of collected monitoring data, and the upload request sends a list of these under
 * "d". Each batch carries a session id and two clocks: the server time taken when configuration
 * was fetched ("cmt") and the client time ("mt"), both in milliseconds. After these it has one
 * field for each data category: app and page metrics, network results, crashes, custom events and
 * logs, WebView metrics and errors, third-party info, elapsed times, live streams and video calls.
 * Most categories are lists. The activity result, crash log, interact result and elapsed time are
 * single objects, so a batch holds at most one of each.
 */
package com.ixreza.agent.android.comm.transfer;

import com.ixreza.agent.android.comm.data.ActionActivityResultBean;
import com.ixreza.agent.android.comm.data.ActivityResultBean;
import com.ixreza.agent.android.comm.data.AppElapsedTimeBean;
import com.ixreza.agent.android.comm.data.CrashLogBean;
import com.ixreza.agent.android.comm.data.DefinedCrashLogBean;
import com.ixreza.agent.android.comm.data.DefinedLogBean;
import com.ixreza.agent.android.comm.data.InteractResultBean;
import com.ixreza.agent.android.comm.data.LiveStreamBean;
import com.ixreza.agent.android.comm.data.NetResultBean;
import com.ixreza.agent.android.comm.data.SessionBean;
import com.ixreza.agent.android.comm.data.ThirdInfoBean;
import com.ixreza.agent.android.comm.data.VideoCallBean;
import com.ixreza.agent.android.comm.data.WebViewErrorBean;
import com.ixreza.agent.android.comm.data.WebViewInfoBean;
import com.ixreza.agent.android.comm.data.WebviewCrashBean;
import com.ixreza.agent.android.comm.data.WebviewResultBean;
import com.ixreza.gson.annotations.SerializedName;

import java.util.List;

/**
 * The crash log under "ci" is a single object here but a list under the same key in the
 * configuration request. The key is shared, but the JSON shape differs. Categories that were never
 * set stay null, not empty lists.
 */
public class UploadDataBean {

    /**
     * sessionID
     */
    @SerializedName("si")
    public String mStatmainId;

    /**
     * 拉取配置信息时的服务器时间，单位毫秒ms
     */
    @SerializedName("cmt")
    public long mConfigMonitorTime;

    /**
     * 客户端时间，单位毫秒ms
     */
    @SerializedName("mt")
    public long mMonitorTime;

    /**
     * 应用信息
     */
    @SerializedName("ar")
    public ActivityResultBean mActivityResult;

    /**
     * 网络数据
     */
    @SerializedName("nr")
    public List<NetResultBean> mNetResult;

    /**
     * 崩溃日志
     */
    @SerializedName("ci")
    public CrashLogBean mCrashLog;

    /**
     * 自定义事件
     */
    @SerializedName("s")
    public List<SessionBean> mCustomEventResult;

    /**
     * 自定义动作活动
     */
    @SerializedName("aar")
    public List<ActionActivityResultBean> mCustomActivityResult;

    /**
     * 页面可交互
     */
    @SerializedName("i")
    public InteractResultBean mInstractResult;

    /**
     * webview性能
     */
    @SerializedName("wr")
    public List<WebviewResultBean> mWebviewResult;

    /**
     * webview崩溃
     */
    @SerializedName("wc")
    public List<WebviewCrashBean> mWebviewCrashs;

    /**
     * webview基础
     */
    @SerializedName("wi")
    public List<WebViewInfoBean> mWebViewInfos;

    /**
     * webview错误数据
     */
    @SerializedName("we")
    public List<WebViewErrorBean> mWebViewErrors;

    /**
     * 自定义的崩溃的日志信息
     */
    @SerializedName("dci")
    public List<DefinedCrashLogBean> mCustomCrashLogs;

    /**
     * 用户调用日志输出接口上报信息
     */
    @SerializedName("dl")
    public List<DefinedLogBean> mCustomLogs;

    /**
     * 第三方信息列表
     */
    @SerializedName("ti")
    public List<ThirdInfoBean> mThirdInfo;

    /**
     * 应用耗时
     */
    @SerializedName("aet")
    public AppElapsedTimeBean appElapsedTime;

    /**
     * 直播
     */
    @SerializedName("ls")
    public List<LiveStreamBean> mLiveStreams;

    /**
     * 视频通话
     */
    @SerializedName("vc")
    public List<VideoCallBean> mVideoCalls;

    @Override
    public String toString() {
        // Only mStatmainId is wrapped in single quotes. Every other field, including each list,
        // prints through its own toString or as a bare number.
        return "UploadDataBean{" +
                "mStatmainId='" + mStatmainId + '\'' +
                ", mConfigMonitorTime=" + mConfigMonitorTime +
                ", mMonitorTime=" + mMonitorTime +
                ", mActivityResult=" + mActivityResult +
                ", mNetResult=" + mNetResult +
                ", mCrashLog=" + mCrashLog +
                ", mCustomEventResult=" + mCustomEventResult +
                ", mCustomActivityResult=" + mCustomActivityResult +
                ", mInstractResult=" + mInstractResult +
                ", mWebviewResult=" + mWebviewResult +
                ", mWebviewCrashs=" + mWebviewCrashs +
                ", mWebViewInfos=" + mWebViewInfos +
                ", mWebViewErrors=" + mWebViewErrors +
                ", mCustomCrashLogs=" + mCustomCrashLogs +
                ", mCustomLogs=" + mCustomLogs +
                ", mThirdInfo=" + mThirdInfo +
                ", appElapsedTime=" + appElapsedTime +
                ", mLiveStreams=" + mLiveStreams +
                ", mVideoCalls=" + mVideoCalls +
                '}';
    }
}
