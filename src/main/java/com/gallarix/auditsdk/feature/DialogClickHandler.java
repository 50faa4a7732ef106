package com.gallarix.auditsdk.feature;

/**
 * Button handling of a {@link DialogFrag}; each button closes the dialog unless overridden. The
 * confirm button counts as the positive one.
 */
public class DialogClickHandler {
    private final DialogFrag dialog;

    public DialogClickHandler(DialogFrag dialog) {
        this.dialog = dialog;
    }

    public void onPositiveClick(int which) {
        dialog.dismissAllowingStateLoss();
    }

    public void onNegativeClick(int which) {
        dialog.dismissAllowingStateLoss();
    }

    /**
     * Delegates to onPositiveClick, so overriding that also changes confirm. The default ignores
     * which.
     */
    public void onConfirmClick(int which) {
        onPositiveClick(which);
    }
}
