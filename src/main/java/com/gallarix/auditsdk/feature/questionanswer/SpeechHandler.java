/*
 * Wraps the speech SDK's synthesizer: init creates the SDK utility and then the synthesizer with
 * its parameters, after which speak, pauseSpeaking and destroy act on it, each doing nothing while
 * synthesizer is null.
 */
package com.gallarix.auditsdk.feature.questionanswer;

import android.content.Context;

import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SpeechUtility;
import com.gallarix.auditsdk.AuditSdk;
import com.gallarix.auditsdk.core.AuditException;
import com.gallarix.auditsdk.util.Logger;

public class SpeechHandler {

    private SpeechSynthesizer synthesizer;

    public void init() {
        Logger.info("SpeechHandler", "init() ");
        // A null utility throws AuditException out of init, and the presenter's init does not
        // catch it.
        SpeechUtility speechUtility = SpeechUtility.createUtility(AuditSdk.get().getContext(), "appid=YOUR_IFLYTEK_APP_ID");
        if (speechUtility == null)
            throw new AuditException("SpeechUtility.createUtility fail,speechUtility is null");
        initSynthesizer(AuditSdk.get().getContext());
    }

    public void destroy() {
        if (synthesizer != null) synthesizer.destroy();
    }

    public void speak(String content, SpeechCallback callback) {
        if (synthesizer != null) {
            // The start code is only logged; callback is handed to startSpeaking as is.
            int code = synthesizer.startSpeaking(content, callback);
            Logger.debug("SpeechHandler", "playTts() called with: content = [" + content + "],code=" + code);
        }
    }

    private final InitListener initListener = new InitListener() {
        @Override
        public void onInit(int code) {
            Logger.info("SpeechHandler", "InitListener init() code = " + code);
        }
    };

    private void initSynthesizer(Context xunFeiContext) {
        synthesizer = SpeechSynthesizer.createSynthesizer(xunFeiContext, initListener);
        // A null synthesizer also throws, so init either finishes with a configured synthesizer or
        // fails.
        if (synthesizer == null)
            throw new AuditException("SpeechSynthesizer.createSynthesizer fail,ttsPlayer is null");
        synthesizer.setParameter("http", "cssml");
        synthesizer.setParameter("text_encoding", "GB2312");
        synthesizer.setParameter("rdn", "3");
    }

    /**
     * Pauses rather than releases the engine; destroy is still needed afterwards.
     */
    public void pauseSpeaking() {
        if (synthesizer != null) {
            Logger.debug("SpeechHandler", "stopPlayTts() called");
            synthesizer.pauseSpeaking();
        }
    }
}
