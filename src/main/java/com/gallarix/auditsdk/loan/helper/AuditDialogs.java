/*
 * Builds the two modal dialogs of the audit screen: a star-rating evaluation and a finish
 * confirmation. Both use the AuditActivity and AuditPageConfig given at construction. The
 * evaluation dialog enables confirm only after the star view reports a selection. It then sends
 * the star count, audit number and app id to DataSource.feedback. Every path that ends the flow
 * calls finishWithCode("000") on the activity, then dismissAndFinish on the dialog. This covers
 * both feedback results and the finish dialog's OK button. Neither dialog closes on back or
 * outside touch.
 */
package com.gallarix.auditsdk.loan.helper;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.gallarix.auditsdk.R;
import com.gallarix.auditsdk.core.AuditPageConfig;
import com.gallarix.auditsdk.core.events.EventLogger;
import com.gallarix.auditsdk.data.net.DataSource;
import com.gallarix.auditsdk.feature.questionanswer.AuditActivity;
import com.gallarix.auditsdk.loan.view.PaStarView;

public class AuditDialogs {

    private String tag = getClass().getSimpleName();

    private final AuditActivity activity;

    private final AuditPageConfig session;

    /**
     * The session supplies the audit number and app id that submitFeedback sends.
     */
    public AuditDialogs(AuditActivity activity, AuditPageConfig session) {
        this.activity = activity;
        this.session = session;
    }

    /**
     * The caller inflates dialogView, which must contain the star view, delete icon, evaluation
     * text and confirm ids looked up below.
     */
    public Dialog createEvaluationDialog(boolean cancelable, View dialogView) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog_FullScreen);
        dialog.setContentView(dialogView);
        // The dialog is non-cancelable whatever cancelable says. That flag only controls whether
        // the delete icon shows and which prompt text is used.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        AuditActivity.centerDialog(dialog);

        final PaStarView starView = dialogView.findViewById(R.id.pa_star_view);
        ImageView delete =dialogView.findViewById(R.id.delete);
        TextView textEvaluation= dialogView.findViewById(R.id.text_evaluation);
        final TextView confirmView = dialogView.findViewById(R.id.text_confirm);
        // With cancelable true, the delete icon is visible and shows the first prompt. With false,
        // the icon is invisible but still takes its space, and the second prompt is shown.
        if (cancelable) {
            delete.setVisibility(View.VISIBLE);
            textEvaluation.setText(R.string.evaluation);
        } else {
            delete.setVisibility(View.INVISIBLE);
            textEvaluation.setText(R.string.evaluation_1);
        }

        // Confirm stays disabled until the first star selection change. Any count reported by the
        // listener enables it, and nothing disables it again.
        confirmView.setEnabled(false);
        starView.setSelectChangeListener(new PaStarView.OnSelectChangeListener() {
            @Override
            public void onSelectCountChanged(int i) {
                confirmView.setEnabled(true);
            }
        });

        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The star count is narrowed to short. It is boxed to Short when passed to
                // submitFeedback.
                short star = (short) starView.getSelectCount();
                submitFeedback(session.getAuditNo(), star, dialog);
            }
        });

        if (delete != null) {
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
        }
        return dialog;
    }

    /**
     * Unlike the evaluation dialog, this one inflates its own layout.
     */
    public Dialog createFinishDialog(boolean cancelable, String content) {
        final Dialog dialog = new Dialog(activity, R.style.Dialog_FullScreen);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_finish_check, null);
        dialog.setContentView(dialogView);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        AuditActivity.centerDialog(dialog);
        TextView cancel =dialogView.findViewById(R.id.cancel_finish);
        TextView ok=dialogView.findViewById(R.id.ok_finish);
        View view =dialogView.findViewById(R.id.view_line);
        TextView title =dialogView.findViewById(R.id.title_finish);
        if (cancelable) {
            cancel.setVisibility(View.VISIBLE);
            view.setVisibility(View.VISIBLE);
            // When cancelable is true and content is empty or null, the title keeps the layout's
            // own text.
            if(!TextUtils.isEmpty(content)) {
                title.setText(content);
            }
        } else {
            // GONE removes the cancel button and divider from the layout, so OK is left as the
            // only action.
            cancel.setVisibility(View.GONE);
            view.setVisibility(View.GONE);
            title.setText(R.string.finish_video_1);
        }
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The result code is set before the dialog is dismissed and the activity finishes.
                activity.finishWithCode("000");
                activity.dismissAndFinish(dialog);
            }
        });

        return dialog;
    }

    /**
     * The result code "000" is set before the feedback request is sent. Both the success and the
     * error path then log and call dismissAndFinish on the same dialog.
     */
    private void submitFeedback(String auditNo, Short star, final Dialog dialog) {
        activity.finishWithCode("000");
        DataSource.getInstance().feedback(auditNo, star, session.getAppId(), new DataSource.Callback() {
            @Override
            public void onSuccess(Object result) {
                // The result is cast to String, so DataSource must deliver a String on success.
                handleResult((String) result);
            }

            // The content argument is not read here; an empty string is what gets logged.
            public void handleResult(String content) {
                String result = "";
                EventLogger.logRetry(result);
                activity.dismissAndFinish(dialog);
            }

            @Override
            public void onError(String code, String msg) {
                // On failure, only the error code is logged; the message is not.
                EventLogger.logRetry(code);
                activity.dismissAndFinish(dialog);
            }
        });
    }
}
