/*
 * Bridges the native library and the Java collectors. The constructors load the library and run
 * its init call. The instance methods hand DNS and socket events to NetCollector or save native
 * exception text through EventStore. Event offers that take raw ints first build a DnsEventData or
 * SocketEventData, and they return false without building it while ActivityListeners reports
 * blocked. A failed library load marks AgentConfig as not initialized and stops the SDK.
 */
package com.ixreza.net.format;

import android.content.Context;
import android.os.Build;

import com.ixreza.agent.android.IxreZa;
import com.ixreza.eventstore.EventStore;
import com.ixreza.agent.android.util.AgentUtils;
import com.ixreza.config.AgentConfig;
import com.ixreza.activity.ActivityListeners;
import com.ixreza.log.LogManager;
import com.ixreza.netcapture.NetCollector;

import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

public class NetJniUtil {

    public static void anrExitUploadNativeException() {
        try {
            ConcurrentHashMap<String, String> cacheMap = AgentConfig.cacheMap;
            Queue<String> pendingQueue = AgentConfig.pendingQueue;
        } catch (Throwable e) {

        }
    }

    public static void clearNativeExceptionDatas() {
        ConcurrentHashMap<String, String> cacheMap = AgentConfig.cacheMap;
        Queue<String> pendingQueue = AgentConfig.pendingQueue;
    }

    /**
     * Loads the bundled native library by name and records the outcome in AgentConfig.initialized.
     * Any Throwable, such as UnsatisfiedLinkError, is logged to the sink and the logger, the SDK
     * is stopped and false is returned.
     */
    public static boolean loadLibrary() {
        boolean res = true;
        try {
            System.loadLibrary("317844B0CDB0A832");
            AgentConfig.initialized = true;

        } catch (Throwable t) {
            AgentConfig.initialized = false;
            AgentConfig.sink.info("Exception occured while loading IxreZaAgent library");
            LogManager.getLogger().error("Exception occured while loading KYAgent library", t);
            IxreZa.stopSDK();
            res = false;
        }
        return res;
    }

    /**
     * Returns NetCollector's answer for the event unchanged.
     */
    public boolean dataReadyEvent(SocketEventData socketEventData) {
        return NetCollector.reportSocketEvent(socketEventData);
    }

    public boolean dnsReadyEvent(DnsEventData dnsEventData) {
        return NetCollector.reportDnsEvent(dnsEventData);
    }

    /**
     * Pauses NetCollector capture; clearSocketMsg below resumes it.
     */
    public void clearDnsMsg() {
        NetCollector.pauseCapture();
    }

    public void clearSocketMsg() {
        NetCollector.resumeCapture();
    }

    public boolean OfferDnsMsg(DnsEventData dnsEventData) {
        return dnsReadyEvent(dnsEventData);
    }

    /**
     * Returns false while ActivityListeners is blocked. Otherwise retIp becomes the event's ip and
     * result becomes its errMsg.
     */
    public boolean OfferDnsMsg(int start_sec, int start_usec, int end_sec, int end_usec, int pid, int tid, int errCode, int type, String hostname, String retIp, String result) {
        if (ActivityListeners.isBlocked()) {
            return false;
        } else {
            DnsEventData dnsEventData = new DnsEventData(start_sec, start_usec, end_sec, end_usec, pid, tid, errCode, type, hostname, retIp, result);
            return OfferDnsMsg(dnsEventData);
        }
    }

    public NetJniUtil$IPList generateIPList() {
        return new NetJniUtil$IPList(this);
    }

    public boolean OfferSocketMsg(SocketEventData socketEventData) {
        return dataReadyEvent(socketEventData);
    }

    /**
     * The SocketEventData constructor copies content, so later changes to the passed array do not
     * reach the event.
     */
    public boolean OfferSocketMsg(int start_sec, int start_usec, int end_sec, int end_usec, int pid, int tid, int socketId, int errCode, int type, String remoteIP, int remotePort, int localIP, int localPort, byte[] content) {
        if (ActivityListeners.isBlocked()) {
            return false;
        } else {
            SocketEventData socketEventData = new SocketEventData(start_sec, start_usec, end_sec, end_usec, pid, tid, socketId, errCode, type, remoteIP, remotePort, localIP, localPort, content);
            return OfferSocketMsg(socketEventData);
        }
    }

    /**
     * A blank result returns false. Otherwise the text is saved as a crash under "KYNative" and
     * "nativeUserException", and true is returned.
     */
    public boolean nativeUserException(String result) {
        boolean isflag;
        if (AgentUtils.isBlank(result)) {
            isflag = false;
        } else {
            EventStore.saveCrash("KYNative", "nativeUserException", result);
            isflag = true;
        }
        return isflag;
    }

    public boolean nativeUserException(int start_sec, int start_usec, int end_sec, int end_usec, int rettime_sec, int rettime_usec, String host) {
        return false;
    }

    public native void E39D4711BDA0BC511D718F7AFA9CED41();

    public native void E39D4711BDA0BC511D718F7AFA9CED41(boolean isNeedRunOtherThread);

    public native int A73B6E14A665E8A0757D352AB7D5CD06();

    public native String getSoVersion();

    // for dns resovle
    public native String getDNSCNAME(String host);

    /**
     * Runs the one-argument native init only when loading is required and succeeds. It passes true
     * only if the SDK level is above KITKAT and useMind is set, so API 19 always passes false. Any
     * Throwable leads to one more attempt through the no-argument constructor, and if that throws
     * too the SDK is stopped.
     */
    public NetJniUtil(boolean useMind) {
        super();

        try {

            if (AgentConfig.getInstance().isNeedLoadSo()) {

                if (loadLibrary()) {
                    E39D4711BDA0BC511D718F7AFA9CED41(Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT && useMind);
                }
            }

        } catch (Throwable tt) {

            try {
                new NetJniUtil();
            } catch (Throwable t) {
                IxreZa.stopSDK();
            }
        }
    }

    /**
     * Same load step, followed by the no-argument native init. Anything that call throws reaches
     * the caller.
     */
    public NetJniUtil() {
        super();

        if (AgentConfig.getInstance().isNeedLoadSo()) {

            if (loadLibrary()) {
                E39D4711BDA0BC511D718F7AFA9CED41();
            }
        }

    }

    public native int DB559E062E10D35448AC161EE6542097(Context cxt, int paramAgentID);

    public native int DB559E062E10D35448AC161EE6542097(Context cxt) throws Exception;
}
