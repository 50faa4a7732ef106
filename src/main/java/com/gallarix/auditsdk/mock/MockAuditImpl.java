/*
 * Implements MockAudit with empty bodies for almost every call, so lifecycle, result and AnyChat
 * events have no effect. Its only state is the callback from setListener. It reports the name
 * "Mock" with zero timeout and mode, and uses the callback just once: to signal readiness 3000 ms
 * after notifyAfterDelay.
 */
package com.gallarix.auditsdk.mock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.SurfaceView;

import com.bairuitech.anychat.AnyChatTextMsgEvent;

public class MockAuditImpl implements MockAudit{

    /**
     * Stays null until setListener runs; the delayed task in notifyAfterDelay dereferences it, so
     * a listener must be set before that task fires.
     */
    private MockAuditCallback callback;

    @Override
    public void setListener(Context context, @NonNull MockAuditCallback listener) {
        this.callback = listener;
    }

    @Override
    public void release() {

    }

    @Override
    public void init() {

    }

    @Override
    public void setUserId(String userid) {

    }

    @Override
    public void OnAnyChatConnectMessage(boolean bSuccess) {

    }

    @Override
    public void OnAnyChatLoginMessage(int dwUserId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatEnterRoomMessage(int dwRoomId, int dwErrorCode) {

    }

    @Override
    public void OnAnyChatOnlineUserMessage(int dwUserNum, int dwRoomId) {

    }

    @Override
    public void OnAnyChatUserAtRoomMessage(int dwUserId, boolean bEnter) {

    }

    @Override
    public void OnAnyChatLinkCloseMessage(int dwErrorCode) {

    }

    @Override
    public void start() {

    }

    @Override
    public void startWhenCountDownEnd() {

    }

    @Override
    public String getName() {
        return "Mock";
    }

    @Override
    public void setRoomName(String roomName) {

    }

    @Override
    public int getTimeout() {
        return 0;
    }

    @Override
    public int getMode() {
        return 0;
    }

    @Override
    public void onAuditResult(boolean success, String message) {

    }

    @Override
    public void setAnswers(String[] answer) {

    }

    @Override
    public void notifyAfterDelay(SurfaceView view) {
        // The task goes onto the view's message queue and reads callback when it runs, not when it
        // is posted. A listener set during the 3000 ms delay therefore still receives onReady on
        // the UI thread.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                callback.onReady();
            }
        }, 3000);
    }

    @Override
    public void onTextMessage(AnyChatTextMsgEvent textMessage) {

    }
}
