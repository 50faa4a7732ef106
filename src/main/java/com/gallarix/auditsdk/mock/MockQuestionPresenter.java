/*
 * Drives the question-answer screen with canned data. init shows the first item from
 * MockQuestionData, and start speaks a fixed test phrase. Text-to-speech exists only when the
 * SDK's Version class loads, so each speech call checks speechHelper for null first. The remaining
 * lifecycle hooks only log.
 */
package com.gallarix.auditsdk.mock;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.gallarix.auditsdk.feature.questionanswer.QuestionAnswerContract;
import com.gallarix.auditsdk.feature.questionanswer.SpeechCallback;
import com.gallarix.auditsdk.feature.questionanswer.SpeechHandler;
import com.gallarix.auditsdk.util.Logger;

public class MockQuestionPresenter implements QuestionAnswerContract.QuestionAnswerPresenter {

    private QuestionAnswerContract.QuestionAnswerView view;
    /**
     * Left null when the SDK class is absent; init and playQuestionTTS skip speech in that case
     * rather than failing.
     */
    private SpeechHandler speechHelper;


    public MockQuestionPresenter(QuestionAnswerContract.QuestionAnswerView view) {
        this.view = view;
        // Probes for the SDK by reflection. A ClassNotFoundException is printed and leaves
        // versionCls null, so construction still succeeds without speech.
        Class<?> versionCls = null;
        try {
            versionCls = Class.forName("com.iflytek.cloud.Version");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // speech output is only available when the iFlytek SDK is on the classpath
        if (versionCls != null) {
            Logger.info("QAPresenterMock", "init SpeechHandler");
            speechHelper = new SpeechHandler();
        }
    }

    @Override
    public void init() {
        Logger.info("QAPresenterMock", "init() ");
        if (speechHelper != null) {
            speechHelper.init();
        }
        // Preparing and showing the question are deferred to a post on the view with a delay of 3,
        // so init returns before the view changes.
        view.postDelayed(new Runnable() {
            @Override
            public void run() {
                view.prepareQuestion();
                // Each run builds a new MockQuestionData, reparsing all three responses. Only
                // index 0 is shown, passed with the boolean argument true.
                MockQuestionData questionData = new MockQuestionData();
                view.showQuestion(questionData.getQuestion(0), true);
            }
        }, 3);
    }



    @Override
    public void start() {
        Logger.info("QAPresenterMock", "start() ");
        // Passes isFirstQuestion true and isLastQuestion false. playQuestionTTS only logs these
        // flags and never branches on them.
        playQuestionTTS("测试播放tts是否正常", true, false);
    }

    @Override
    public void startWhenCountDownEnd() {
        Logger.info("QAPresenterMock", "startWhenCountDownEnd() ");
    }

    /**
     * Speaks ttsText through the shared SpeechHandler when one exists; otherwise it only logs.
     */
    public void playQuestionTTS(final String ttsText, final boolean isFirstQuestion, final boolean isLastQuestion) {
        Logger.info("QAPresenterMock", "playQuestionTTS() ttsText = " + ttsText + ", isFirstQuestion = " + isFirstQuestion + ", isLastQuestion = " + isLastQuestion);
        if (speechHelper != null) {
            // Speech results never reach the view: begin, events and completion are only logged,
            // including any SpeechError.
            speechHelper.speak(ttsText, new SpeechCallback() {
                @Override
                public void onSpeakBegin() {

                    Logger.info("QAPresenterMock", "onSpeakBegin() ");
                }

                @Override
                public void onCompleted(SpeechError error) {
                    if (error != null) {
                        Logger.info("QAPresenterMock", "playTts error=" + error.getErrorDescription());
                    }
                }

                @Override
                public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
                    // Calls toString on obj, so this expects the speech engine to pass a non-null
                    // Bundle; a null one would throw inside the logging call.
                    Logger.info("QAPresenterMock", "onEvent() var1 = " + eventType + ", var2 = " + arg1 + ", var3 = " + arg2 + ", var4 = " + obj.toString());
                }
            });
        }
    }

    @Override
    public void onEnterRoomSuccess() {
        Logger.info("QAPresenterMock", "onEnterRoomSuccess() ");
    }

    @Override
    public void leaveAudit() {
        Logger.info("QAPresenterMock", "leaveAudit() ");

    }

    @Override
    public void onDestroy() {
        Logger.info("QAPresenterMock", "onDestroy() ");
    }

}
