/*
 * Drives a two-party video session through the AnyChat SDK for the audit flow and reports its
 * outcome through MockAuditCallback. setListener, or init once a context is set, obtains the SDK
 * instance and registers this object for SDK events; startWhenCountDownEnd connects, and the event
 * callbacks then chain login with the mobile number, entry into the configured room and enabling
 * of the first user found there. A failure at any step calls start(), which tears the session
 * down, and then a callback specific to that step. The current remote user's uid is shared between
 * room events and the audio, text and network-state calls that target it.
 */
package com.gallarix.auditsdk.feature.questionanswer;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.bairuitech.anychat.AnyChatCoreSDK;
import com.bairuitech.anychat.AnyChatTextMsgEvent;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.events.EventLogger;
import com.gallarix.auditsdk.feature.config.VideoConfig;
import com.gallarix.auditsdk.loan.helper.DeviceModels;
import com.gallarix.auditsdk.mock.MockAudit;
import com.gallarix.auditsdk.util.Logger;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

public class AnyChatController implements MockAudit {

    public final String TAG = getClass().getSimpleName();
    private AnyChatCoreSDK anyChatCore;
    private Context context;
    private MockAudit.MockAuditCallback callback;
    private final AuditPageConfig sdkConfig;
    /**
     * -1 until a remote user is enabled, so calls made before then target uid -1.
     */
    private final AtomicInteger remoteUid = new AtomicInteger(-1);

    private final Object lock = new Object();

    private final JSONObject dataJson = new JSONObject();
    private final JSONObject payloadJson = new JSONObject();

    public AnyChatController(AuditPageConfig sdkConfig) {
        this.sdkConfig = sdkConfig;
    }

    private String getRoomId() {
        return sdkConfig.getRoomId();
    }

    private String getMobileNo() {
        return sdkConfig.getMobileNo();
    }

    @Override
    public void setListener(Context context, @NonNull MockAudit.MockAuditCallback callback) {
        this.context = context;
        this.callback = callback;
        if (null == anyChatCore)
            anyChatCore = AnyChatCoreSDK.getInstance(context);
        anyChatCore.SetBaseEvent(this);
        anyChatCore.InitSDK(Build.VERSION.SDK_INT, 0);
        AnyChatCoreSDK.SetSDKOptionInt(98, 1);
        anyChatCore.mSensorHelper.InitSensor(context);
        AnyChatCoreSDK.mCameraHelper.SetContext(context);
        buildPayload();
    }

    @Override
    public void init() {
        // Reuses an existing SDK instance; otherwise it needs the context from an earlier
        // setListener call.
        if (null == anyChatCore)
            anyChatCore = AnyChatCoreSDK.getInstance(context);
        anyChatCore.SetBaseEvent(this);
    }

    /** Nothing to free here: the session is torn down by start(). */
    @Override
    public void release() {
    }

    @Override
    public void start() {
        // Teardown order: event delivery is stopped first, then the local camera and mic and the
        // remote user's audio are switched off, the room is left, and the SDK logs out and is
        // released.
        Logger.info(TAG, "release() ");
        anyChatCore.removeEvent(this);
        anyChatCore.UserCameraControl(-1, 0);
        anyChatCore.UserSpeakControl(-1, 0);
        anyChatCore.UserSpeakControl(getRemoteUid(), 0);
        anyChatCore.LeaveRoom(-1);
        anyChatCore.Logout();
        anyChatCore.Release();
    }

    @Override
    public void startWhenCountDownEnd() {
        Logger.info(TAG, "connectAnychat() ");
        // Host and port come from the SDK data helper; the result arrives later in
        // OnAnyChatConnectMessage.
        String serverAddress = AuditSdk.get().getDataHelper().getAnychatHost();
        int port = AuditSdk.get().getDataHelper().getAnychatPort();
        anyChatCore.Connect(serverAddress, port);
        EventLogger.logDevice("");
    }


    public void loginAnychat2(String mobileNo) {
        Logger.info(TAG, "loginAnychat() mobileNo = " + mobileNo);
        anyChatCore.Login(mobileNo, null);
        EventLogger.logSession("");
    }

    public void enterRoom2(String roomId) {
        Logger.info(TAG, "enterRoom() roomId = " + roomId);
        anyChatCore.EnterRoomEx(roomId, "");
        EventLogger.logPayload(roomId);
    }

    @Override
    public void notifyAfterDelay(SurfaceView localSurfaceView) {
        // Uses push buffers and places the surface above the window so the local preview stays on
        // top of other views.
        localSurfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        localSurfaceView.setZOrderOnTop(true);
        localSurfaceView.setZOrderMediaOverlay(true);
        // When SDK option 95 reads 3, the surface's lifecycle callbacks go to the SDK camera
        // helper, and that helper selects capture device 1 when more than one camera exists.
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            localSurfaceView.getHolder().addCallback(AnyChatCoreSDK.mCameraHelper);
        }
        //默认使用前置
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            if (AnyChatCoreSDK.mCameraHelper.GetCameraNumber() > 1) {
                AnyChatCoreSDK.mCameraHelper.SelectVideoCapture(1);
            }
        } else {
            //否则遍历选择
            String[] camera = anyChatCore.EnumVideoCapture();
            if (camera != null && camera.length > 1) {
                for (int i = 0; i < camera.length; i++) {
                    String camera_name = camera[i];
                    if (camera_name.indexOf("Front") >= 0) {
                        anyChatCore.SelectVideoCapture(camera_name);
                        break;
                    }

                }
            }
        }
    }


    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {
        Logger.info(TAG, "OnAnyChatConnectMessage: " + bSuccess);
        // Success moves on to login; failure tears down and reports onPause2.
        if (bSuccess) {
            loginAnychat2(getMobileNo());
        } else {
            start();
            callback.onPause2();
        }
    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {
        Logger.info(TAG, "OnAnyChatLoginMessage: " + dwUserId + "--->" + dwErrorCode);
        // Code 0 leads to entering the room; any other code tears down and reports onResume2.
        if (dwErrorCode == 0) {
            enterRoom2(getRoomId());
        } else {
            start();
            callback.onResume2();
        }
    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {
        Logger.info(TAG, "OnAnyChatEnterRoomMessage() called with: dwRoomId = [" + dwRoomId + "], dwErrorCode = [" + dwErrorCode + "]");
        if (dwErrorCode == 0) {
            // Only the first online user is taken as the remote party; an empty room tears down
            // and reports onFinish, and a failed entry reports onStart3.
            int[] members = anyChatCore.GetRoomOnlineUsers(dwRoomId);
            if (members.length > 0) {
                enableRemoteUser(members[0]);
            } else {
                start();
                callback.onFinish();
            }
        } else {
            start();
            callback.onStart3();
        }
    }

    private void enableRemoteUser(int remoteUid) {
        Logger.info(TAG, "onAllEnterRoomSuccess() called with: remoteUid = [" + remoteUid + "]");
        anyChatCore.UserCameraControl(-1, 1);
        anyChatCore.UserSpeakControl(-1, 1);
        // The uid must be stored before the speak call below, which reads it back; in the other
        // order the first enable would target the previous uid, -1 at start.
        onStateChanged(remoteUid);
        anyChatCore.UserSpeakControl(getRemoteUid(), 1);
        callback.onReady();
    }


    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {
        Logger.info(TAG, "OnAnyChatUserAtRoomMessage: dwUserId--->" + dwUserId + "--bEnter--" + bEnter);
        // Any user who enters replaces the stored remote uid and re-enables local media; a leave
        // is reported as an error only when it is the current remote user.
        if (bEnter) {
            enableRemoteUser(dwUserId);
        } else {
            if (dwUserId == getRemoteUid()) {
                callback.onError();
            }
        }
    }

    private void onStateChanged(int remoteUid) {
        this.remoteUid.set(remoteUid);
    }

    private int getRemoteUid() {
        return remoteUid.get();
    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {
        Logger.info("TAG", "OnAnyChatLinkCloseMessage: " + dwErrorCode);
        // A dropped link always tears down and passes the SDK's error code on through
        // onStateChanged.
        start();
        callback.onStateChanged(dwErrorCode);
    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwOnlineUserNum, int dwRoomId) {
        Logger.info(TAG, "OnAnyChatOnlineUserMessage: 在线人数:" + dwOnlineUserNum + "--->" + dwRoomId);
    }

    @Override
    public void setAnswers(String[] answers) {
        VideoConfig config = new VideoConfig();
        // With applyParam 1, answers must hold at least two integer strings, parsed for options 38
        // and 39; option 32 gets twice the frame rate, for example fps 15 gives 30.
        if (config.applyParam == 1) {
            AnyChatCoreSDK.SetSDKOptionInt(30, config.bitrate);
            AnyChatCoreSDK.SetSDKOptionInt(31, config.quality);
            AnyChatCoreSDK.SetSDKOptionInt(33, config.fps);
            AnyChatCoreSDK.SetSDKOptionInt(32, (config.fps * 2));
            AnyChatCoreSDK.SetSDKOptionInt(38, Integer.parseInt(answers[0]));
            AnyChatCoreSDK.SetSDKOptionInt(39, Integer.parseInt(answers[1]));
            AnyChatCoreSDK.SetSDKOptionInt(34, config.preset);
        }
        // These options are set whether or not applyParam is 1.
        AnyChatCoreSDK.SetSDKOptionInt(35, config.applyParam);
        AnyChatCoreSDK.SetSDKOptionInt(40, config.p2pPolicy);
        AnyChatCoreSDK.SetSDKOptionInt(92, config.videoOverlay);
        AnyChatCoreSDK.SetSDKOptionInt(3, config.echoControl);
        AnyChatCoreSDK.SetSDKOptionInt(78, 4);
        AnyChatCoreSDK.SetSDKOptionInt(1, 0);
        AnyChatCoreSDK.SetSDKOptionInt(18, config.hardwareCodec);
        AnyChatCoreSDK.SetSDKOptionInt(94, config.rotateMode);
        AnyChatCoreSDK.SetSDKOptionInt(96, config.fixColorDeform);
        AnyChatCoreSDK.SetSDKOptionInt(84, config.videoShowDriver);
        AnyChatCoreSDK.SetSDKOptionInt(98, config.autoRotation);

    }

    @Override
    public void onAuditResult(boolean result, String roomName) {
        if (AnyChatCoreSDK.GetSDKOptionInt(95) == 3) {
            AnyChatCoreSDK.mCameraHelper.SwitchCamera();
        }
        // The toast is built on every call but shown only when DeviceModels.isAthAl00Model() is
        // true; on other devices a portrait room sends 8192 on success and 32768 on failure, and
        // roomName must then be non-null.
        Toast toast = Toast.makeText(context, context.getResources().getString(R.string.single_camera_tip), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        if (result) {
            if (!DeviceModels.isAthAl00Model()) {
                if (roomName.equals("portrait")) {
                    anyChatCore.UserInfoControl(-1, 8, 8192, 0, "");

                }
            } else {
                toast.show();
            }
        } else {
            if (!DeviceModels.isAthAl00Model()) {
                if (roomName.equals("portrait")) {
                    anyChatCore.UserInfoControl(-1, 8, 32768, 0, "");
                }
            } else {
                toast.show();
            }
        }
    }


    @Override
    public void setRoomName(String roomName) {
        // YTJ mode takes precedence and always sends 16384, whatever the room.
        if (AuditSdk.get().isYTJ()) {
            anyChatCore.UserInfoControl(-1, 8, 16384, 0, "");
            return;
        }

        if ("portrait".equals(roomName)) {
            // Portrait sends 32768 unless either device check matches, then 8192; other rooms send
            // 16384 only when isNexus6PModel() is true and nothing otherwise.
            int cameraIndex = !DeviceModels.isAthAl00Model() && !DeviceModels.isNexus6PModel() ? 32768 : 8192;
            anyChatCore.UserInfoControl(-1, 8, cameraIndex, 0, "");
        } else {
            if (DeviceModels.isNexus6PModel()) {
                anyChatCore.UserInfoControl(-1, 8, 16384, 0, "");
            }
        }

    }

    @Override
    public int getMode() {
        // Returns the SDK's main version; getTimeout and getName likewise return its sub version
        // and build time.
        return anyChatCore.GetSDKMainVersion();
    }

    @Override
    public int getTimeout() {
        return anyChatCore.GetSDKSubVersion();
    }

    @Override
    public String getName() {
        return anyChatCore.GetSDKBuildTime();
    }

    @Override
    public void onTextMessage(AnyChatTextMsgEvent event) {
        // Registers the given event object as the SDK's handler for incoming text messages.
        anyChatCore.SetTextMessageEvent(event);

    }

    @Override
    public void release3() {
        // Reads user state 14 of the current remote user and stores it in the shared data object
        // as packetLossRate before the payload is sent.
        int packetLossRate = anyChatCore.QueryUserStateInt(getRemoteUid(), 14);
        try {
            dataJson.putOpt("packetLossRate", packetLossRate);
            payloadJson.putOpt("type", "network");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The sent text is the whole payload, for example data.packetLossRate 3 with type network;
        // when setListener has not run, the data entry is absent.
        setUserId(payloadJson.toString());
    }

    @Override
    public void setUserId(String userId) {
        // The string is sent unchanged as a text message to the current remote uid.
        anyChatCore.SendTextMessage(getRemoteUid(), 1, userId);
    }

    private void buildPayload() {
        try {
            // Stores dataJson itself under data, so later putOpt calls on dataJson change what
            // payloadJson serializes.
            payloadJson.putOpt("data", dataJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
