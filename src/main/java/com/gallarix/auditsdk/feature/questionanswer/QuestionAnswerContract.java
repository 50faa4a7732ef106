package com.gallarix.auditsdk.feature.questionanswer;

import com.gallarix.auditsdk.data.model.QuestionItem;
import com.gallarix.auditsdk.feature.TaskListener;

/**
 * Contract between the question-answer screen and its presenter.
 */
public interface QuestionAnswerContract {
    interface QuestionAnswerView extends TaskListener {
        void showLoading();

        void hideLoading();

        void onQuestionsFinished();

        void onAuditSuccess();

        void onAuditFailed();
    }


    interface QuestionAnswerPresenter {
        void showQuestion(QuestionItem questionData, boolean hasResult);

        void postDelayed(Runnable action, int delayed);

        void start();

        void release();
    }

}
