/*
 * Declares the view and presenter contracts for the question-and-answer audit screen. QaView fills
 * in defaults so the screen implements only hideQaView, onShowQuestionAnswer, showQuestion,
 * postDelayed and the TaskListener methods. QuestionAnswerPresenter maps each QaPresenter call
 * onto a method of its own name, so the screen can drive it through QaPresenter alone.
 */
package com.gallarix.auditsdk.feature.questionanswer;

import com.gallarix.auditsdk.data.model.QuestionItem;
import com.gallarix.auditsdk.feature.TaskListener;

public interface QuestionAnswerContract {
    interface QuestionAnswerView extends TaskListener {
        void showLoading();

        void hideLoading();

        void onQuestionsFinished();

        void onAuditSuccess();

        void onAuditFailed();

        void showQuestion(QuestionItem questionData, boolean hasResult);

        void postDelayed(Runnable action, int delayed);

        void prepareQuestion();

        void onQaReady();

        void onQaFinished();
    }

    /**
     * The audit screen: the question area is shown once the first question is there and hidden
     * when the questions end; it has no loading or result views of its own.
     */
    interface QaView extends QuestionAnswerView {
        void hideQaView();

        void onShowQuestionAnswer();

        /**
         * prepareQuestion and onQaReady both only show the question area, so either call makes it
         * visible.
         */
        @Override
        default void prepareQuestion() {
            onShowQuestionAnswer();
        }

        @Override
        default void onQaReady() {
            onShowQuestionAnswer();
        }

        @Override
        default void onQaFinished() {
            hideQaView();
        }

        @Override
        default void showLoading() {
        }

        @Override
        default void hideLoading() {
        }

        @Override
        default void onQuestionsFinished() {
        }

        @Override
        default void onAuditSuccess() {
        }

        @Override
        default void onAuditFailed() {
        }
    }

    /**
     * What the audit screen asks of its question presenter.
     */
    interface QaPresenter {
        void start();

        void startQuestions();

        void onCountDownFinished();

        void onRemoteReady();

        void stop();

        void release();
    }


    /**
     * The demo presenter's names for the screen's calls.
     */
    interface QuestionAnswerPresenter extends QaPresenter {
        void init();

        /**
         * Redeclares QaPresenter.start, so one implementation serves both interfaces; it is the
         * only QaPresenter call not given another name.
         */
        void start();

        void startWhenCountDownEnd();

        void onEnterRoomSuccess();

        void leaveAudit();

        void onDestroy();

        /**
         * Each default below forwards a QaPresenter call to this interface's own name for it:
         * startQuestions to init, onCountDownFinished to startWhenCountDownEnd, onRemoteReady to
         * onEnterRoomSuccess, stop to leaveAudit and release to onDestroy.
         */
        @Override
        default void startQuestions() {
            init();
        }

        @Override
        default void onCountDownFinished() {
            startWhenCountDownEnd();
        }

        @Override
        default void onRemoteReady() {
            onEnterRoomSuccess();
        }

        @Override
        default void stop() {
            leaveAudit();
        }

        @Override
        default void release() {
            onDestroy();
        }
    }

}
