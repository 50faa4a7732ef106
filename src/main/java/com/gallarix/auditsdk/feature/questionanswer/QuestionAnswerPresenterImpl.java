package com.gallarix.auditsdk.feature.questionanswer;

/**
 * The live question presenter's names for the audit screen's calls.
 */
public interface QuestionAnswerPresenterImpl extends QuestionAnswerContract, QuestionAnswerContract.QaPresenter {
    /**
     * The defaults below map each contract call one-to-one onto these names, so an implementer
     * writes only these.
     */
    void init();

    void startQa();

    void startWhenCountDownEnd();

    void reportConnected();

    void reportLeave();

    void onComplete();

    @Override
    default void start() {
        init();
    }

    @Override
    default void startQuestions() {
        startQa();
    }

    @Override
    default void onCountDownFinished() {
        startWhenCountDownEnd();
    }

    @Override
    default void onRemoteReady() {
        reportConnected();
    }

    @Override
    default void stop() {
        reportLeave();
    }

    @Override
    default void release() {
        onComplete();
    }
}
