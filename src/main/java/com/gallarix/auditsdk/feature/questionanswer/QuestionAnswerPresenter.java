/*
 * Runs a question-and-answer session. Once startQa passes canStart, a one-thread poller requests
 * the next question every two seconds and hands each non-null result to onGetQuestionItem. The
 * atomic state field decides what happens to each result: the first question is only stored and
 * reported to the view as ready, later ones replace it, and after startWhenCountDownEnd sets state
 * 2 questions are shown and read aloud. Speech goes through SpeechHandler, which exists only when
 * the speech SDK's Version class loads, so every speech call checks it for null. endQuestionAnswer
 * tells the view, pauses speech and cancels polling, while onComplete destroys the speech engine
 * and shuts the poller's executor down.
 */
package com.gallarix.auditsdk.feature.questionanswer;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.iflytek.cloud.SpeechError;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.events.EventLogger;
import com.gallarix.auditsdk.data.model.QuestionItem;
import com.gallarix.auditsdk.data.net.DataSource;
import com.gallarix.auditsdk.util.Logger;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class QuestionAnswerPresenter implements QuestionAnswerPresenterImpl {
    private final QuestionAnswerView view;
    private SpeechHandler speechHandler;
    private final String type = "2";
    private final AtomicInteger sequence = new AtomicInteger(1);
    /**
     * 0：还没有获取到问题，1：已获取问题，等待倒计时结束，2：倒计时已结束，可以开始问答
     */
    private final AtomicInteger state = new AtomicInteger(0);

    /**
     * Sent as the round argument of every poll request; nothing in this class changes it from 1.
     */
    private int round = 1;
    /**
     * Null until the first polled question is stored; isLastQuestion, isAnswered, nextSerial and
     * isSameCode all read it, so replacing it changes both the next poll's serial and the flags
     * passed to speech.
     */
    private volatile QuestionItem currentQuestion;

    /**
     * 问答状态，取自页面配置
     */
    private int status;
    /**
     * 自动朗读模式，取自页面配置
     */
    private int mode;
    private QuestionPoller poller;

    /**
     * 设置当前问题
     */
    public void setCurrentQuestion(QuestionItem questionItem) {
        currentQuestion = questionItem;
    }

    public QuestionItem getCurrentQuestion() {
        return currentQuestion;
    }

    /**
     * Supplies the audit number and app id sent with every request, and the qa mode and auto-read
     * values read in init.
     */
    private final AuditPageConfig session;

    public QuestionAnswerPresenter(QuestionAnswerView view, AuditPageConfig pageConfig) {
        this.view = view;
        this.poller = new QuestionPoller();
        this.session = pageConfig;

        boolean exist;
        try {
            // Probes for a class of the speech SDK; when it cannot be loaded speechHandler stays
            // null and the session runs with no speech.
            exist = Class.forName("com.iflytek.cloud.Version") != null;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            exist = false;
        }

        if (exist) {
            speechHandler = new SpeechHandler();
            Logger.info("QAPresenter", "init SpeechHandler");
        }
    }

    @Override
    public void init() {
        Logger.info("QAPresenter", "init() called");
        // Until this runs, status and mode keep their default 0, for which canStart and canPlayTts
        // both return true.
        status = session.getQaMode();
        mode = session.getAutoRead();
        if (speechHandler != null) speechHandler.init();
    }

    /**
     * 是否可以开始问答
     * 被{@link #startQa()}和{@link #startWhenCountDownEnd()}调用
     */
    public boolean canStart() {
        // Only status and mode decide, since type is fixed at "2"; example: status 0 with mode 2
        // starts, while status 1 or mode 3 does not.
        return "2".equals(type)
                && status == 0
                && mode != 3;
    }

    /**
     * 倒计时结束后开始问答
     */
    @Override
    public void startWhenCountDownEnd() {
        Logger.debug("QAPresenter", "startWhenCountDownEnd() called");
        EventLogger.logServer("CountDownEnd");
        // State 2 is set even when canStart fails, so any later polled item goes through the
        // state-2 branch of onGetQuestionItem.
        state.set(2);
        if (canStart()) {
            // A question stored during the count-down is shown and read now; with none stored, the
            // next poll result is handled in state 2 instead.
            if (currentQuestion != null) {
                notifyNewQuestion(currentQuestion);
                playQuestionTts(currentQuestion.question, isLastQuestion(), isAnswered());
            }
        }
    }

    @Override
    public void reportConnected() {
        // The callbacks only log a permission event: the audit number on success, or the audit
        // number joined to the error code on failure.
        String deviceType = session.isDeviceTypeOne() ? "1" : "0";
        DataSource.getInstance().notifyConnectAnychatVideoSuccess(
                session.getAuditNo(), session.getAppId(), deviceType, new DataSource.Callback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        EventLogger.logPermission(session.getAuditNo());
                    }

                    @Override
                    public void onError(String code, String message) {
                        EventLogger.logPermission(session.getAuditNo() + "-" + code);
                    }
                });
    }

    @Override
    public void reportLeave() {
        DataSource.getInstance().notifyLeaveAuditSdk(session.getAuditNo(), session.getAppId(),
                new DataSource.Callback<Object>() {
                    @Override
                    public void onSuccess(Object data) {
                        EventLogger.logSync("");
                    }

                    @Override
                    public void onError(String code, String message) {
                        EventLogger.logSync(code);
                    }
                });
    }

    /**
     * Shared exit reached from speech completion and from a status "2" item with empty question
     * text; speech is only paused, so onComplete still has to destroy the engine.
     */
    private void endQuestionAnswer() {
        Logger.debug("QAPresenter", "endQuestionAnswer() called");
        EventLogger.logServer("endQA");
        notifyQaFinished();
        if (speechHandler != null) speechHandler.pauseSpeaking();
        stopPolling();
    }

    public void playQuestionTts(String ttsText, final boolean isFirstQuestion, final boolean isLastQuestion) {
        Logger.info("QAPresenter", "playQuestionTTS() called with: ttsText = [" + ttsText + "], isLastQuestion = [" + isLastQuestion + "]");
        // With no speech handler, or a mode other than 0 or 2, nothing is spoken and the
        // completion callback never runs, so this call cannot end the session.
        if (speechHandler != null && canPlayTts()) {
            speechHandler.speak(ttsText, new SpeechCallback() {
                @Override
                public void onCompleted(SpeechError error) {
                    // A speech error is only logged; the end check below still runs.
                    if (error != null) Logger.info("QAPresenter", "playTts error=" + error.getErrorDescription());
                    // Every caller passes isLastQuestion() as the first flag and isAnswered() as
                    // the second, both taken when the call is made, so completion ends the session
                    // when that question's sn was not 1 and its qaStatus was "2".
                    if (!isFirstQuestion && isLastQuestion) endQuestionAnswer();
                }
            });
        }
    }

    @Override
    public void onComplete() {
        Logger.info("QAPresenter", "onDestroy() called");
        if (speechHandler != null) {
            speechHandler.destroy();
        }
        // After this the executor is shut down, so a later startQa would have its scheduling
        // rejected.
        poller.release();
    }

    @Override
    public void startQa() {
        if (canStart()) {
            poller.start();
            EventLogger.logServer("startQaEnabled");
        } else {
            EventLogger.logServer("startQaDisabled");
        }
    }

    private void stopPolling() {
        Logger.debug("QAPresenter", "stopPollingQuestion() called");
        if (poller != null) poller.stop();
    }

    /**
     * Backed by a one-thread scheduled executor, so runs of pollTask never overlap.
     */
    class QuestionPoller {
        private final ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        private ScheduledFuture<?> future;
        private final Runnable pollTask = new Runnable() {
            @Override
            public void run() {
                // The serial is the current question's sn plus one, or 1 before any question, so
                // after storing an item with sn 4 the next request asks for 5.
                DataSource.getInstance().getQuestion(session.getAuditNo(), nextSerial(), String.valueOf(round), session.getAppId(), new DataSource.Callback<QuestionItem>() {
                    @Override
                    public void onSuccess(QuestionItem data) {
                        handleResponse(data);
                    }

                    public void handleResponse(QuestionItem questionItem) {
                        // Null results are dropped without logging, leaving state and
                        // currentQuestion unchanged.
                        if (questionItem != null) {
                            Logger.warn("QAPresenter", "onResponse() called , questionItem = [" + questionItem.toString() + "]");
                            onGetQuestionItem(questionItem);
                        }
                    }

                    @Override
                    public void onError(String code, String message) {
                        Logger.warn("QAPresenter", message);
                    }
                });
            }
        };

        void start() {
            // Zero initial delay, then two seconds after each run ends; start overwrites future,
            // so stop can only cancel the most recent schedule.
            future = executor.scheduleWithFixedDelay(pollTask, 0, 2, TimeUnit.SECONDS);
        }

        void stop() {
            if (future != null) {
                try {
                    // cancel(true) interrupts a running poll; the executor stays alive, so start
                    // can be called again.
                    Logger.debug("QAPresenter", "stop() called,cancelQA=" + future.cancel(true));
                } catch (Exception e) {
                    Logger.warn("QAPresenter", e.getMessage());
                }
            }
        }

        void release() {
            // Can block the calling thread for up to about two seconds in total.
            stop();
            executor.shutdown(); // Disable new tasks from being submitted
            try {
                // Wait a while for existing tasks to terminate
                if (!executor.awaitTermination(1, TimeUnit.SECONDS)) {
                    executor.shutdownNow(); // Cancel currently executing tasks
                    // Wait a while for tasks to respond to being cancelled
                    if (!executor.awaitTermination(1, TimeUnit.SECONDS))
                        Logger.debug("QAPresenter", "release() called, Pool did not terminate");
                }
            } catch (InterruptedException ie) {
                // (Re-)Cancel if current thread also interrupted
                executor.shutdownNow();
                // Preserve interrupt status
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * 获取问题成功，问答已经开始时播放新问题，
     * 其他情况更新当前问题
     */
    public void onGetQuestionItem(@NonNull QuestionItem questionItem) {
        Logger.info("QAPresenter", "onGetQuestionItem() called with: questionItem = [" + questionItem + "]");
        switch (state.get()) {
            case 0:
                // Only the first item is kept and reported through onQaReady; moving to state 1
                // sends later items to the next case.
                if (currentQuestion == null) {
                    setCurrentQuestion(questionItem);
                    state.set(1);
                    view.onQaReady();
                }
                break;
            case 1:
                // During the count-down each item replaces the stored one without being shown, so
                // startWhenCountDownEnd shows the newest.
                setCurrentQuestion(questionItem);
                break;
            case 2:
                // Same code as the current question: it is stored and spoken again only when its
                // timestamp differs, and the view is not asked to show it.
                if (isSameCode(questionItem)) {
                    if (!getCurrentQuestion().timestamp.equals(questionItem.timestamp)) {
                        setCurrentQuestion(questionItem);
                        playQuestionTts(questionItem.question, isLastQuestion(), isAnswered());
                    }
                } else {
                    // A new code is shown and read when qaStatus is "0", or when it is "2" with
                    // question text; "2" with empty text ends the session, and other statuses are
                    // ignored.
                    if ("0".equals(questionItem.qaStatus)) {
                        handleQuestion(questionItem);
                    } else if ("2".equals(questionItem.qaStatus)) {
                        if (TextUtils.isEmpty(questionItem.question)) {
                            endQuestionAnswer();
                        } else {
                            handleQuestion(questionItem);
                        }
                    }
                }
                break;
        }
    }

    private void handleQuestion(QuestionItem questionItem) {
        // Items with null question text are skipped entirely, so currentQuestion and the next
        // serial stay as they were.
        if (questionItem.question != null) {
            setCurrentQuestion(questionItem);
            notifyNewQuestion(questionItem);
            playQuestionTts(questionItem.question, isLastQuestion(), isAnswered());
        }
    }

    private boolean isSameCode(QuestionItem questionItem) {
        // False when there is no current question or the item has no code, so such items take the
        // new-question path.
        return (currentQuestion != null && questionItem.code != null)
                && questionItem.code.equals(currentQuestion.code);
    }

    public void notifyNewQuestion(@NonNull QuestionItem questionItem) {
        EventLogger.logServer("newQuesCode=" + questionItem.code);
        if (view != null) view.showQuestion(questionItem, isFirstMode());
    }

    private void notifyQaFinished() {
        if (view != null) view.onQaFinished();
    }

    /**
     * Modes 1 and 2 set the view's flag and modes 0 and 2 allow speech; mode 3 is also refused by
     * canStart.
     */
    private boolean isFirstMode() {
        return mode == 1 || mode == 2;
    }

    private boolean canPlayTts() {
        return mode == 0 || mode == 2;
    }

    private boolean isLastQuestion() {
        return currentQuestion != null && currentQuestion.sn == 1;
    }

    private boolean isAnswered() {
        return currentQuestion != null && "2".equals(currentQuestion.qaStatus);
    }

    private int nextSerial() {
        return currentQuestion == null ? 1 : currentQuestion.sn + 1;
    }

}
