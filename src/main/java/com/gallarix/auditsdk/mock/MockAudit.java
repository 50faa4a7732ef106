/*
 * Declares the contract for an audit session that also receives AnyChat base events. It covers
 * lifecycle calls (init, start, release), session setup (user id, room name, answers), queries for
 * name, timeout and mode, and a result hook. Progress flows back through the MockAuditCallback
 * passed to setListener.
 */
package com.gallarix.auditsdk.mock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.SurfaceView;

import com.bairuitech.anychat.AnyChatBaseEvent;
import com.bairuitech.anychat.AnyChatTextMsgEvent;

public interface MockAudit extends AnyChatBaseEvent {
    void release();

    void init();

    void setUserId(String userid);

    void start();

    void startWhenCountDownEnd();

    String getName();

    void setRoomName(String roomName);

    int getTimeout();

    int getMode();

    void onAuditResult(boolean success, String message);

    void setAnswers(String[] answer);

    void notifyAfterDelay(SurfaceView view);

    void onTextMessage(AnyChatTextMsgEvent textMessage);

    /** Sends the remote side the current packet loss; a no-op without a video session. */
    default void release3() {
    }

    public void setListener(Context context, @NonNull MockAudit.MockAuditCallback listener);

    /**
     * Receives readiness, pause, resume, start, finish, error and numeric state changes; of these,
     * MockAuditImpl only ever calls onReady.
     */
    public interface MockAuditCallback {
        public void onReady();

        public void onFinish();

        public void onPause2();

        public void onError();

        public void onStateChanged(int state);

        public void onResume2();

        public void onStart3();
    }
}
