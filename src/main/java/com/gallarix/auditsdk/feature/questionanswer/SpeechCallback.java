package com.gallarix.auditsdk.feature.questionanswer;

import android.os.Bundle;

import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SynthesizerListener;

/**
 * A synthesizer listener that only has to say what happens when an utterance ends.
 */
public abstract class SpeechCallback implements SynthesizerListener {
    @Override
    public void onSpeakBegin() {
    }

    @Override
    public void onBufferProgress(int percent, int beginPos, int endPos, String info) {
    }

    @Override
    public void onSpeakPaused() {
    }

    @Override
    public void onSpeakResumed() {
    }

    @Override
    public void onSpeakProgress(int percent, int beginPos, int endPos) {
    }

    /**
     * This is the only call a subclass must write; every other listener call is a no-op here.
     */
    @Override
    public abstract void onCompleted(SpeechError error);

    @Override
    public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
    }
}
