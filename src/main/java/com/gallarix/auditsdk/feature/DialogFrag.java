package com.gallarix.auditsdk.feature;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.gallarix.auditsdk.R;

/**
 * A message with a confirm and a cancel button; the id given to newInstance is handed to the
 * listener so one handler can tell its dialogs apart.
 */
public class DialogFrag extends DialogFragment {
    /**
     * This is a plain field and is not saved in the arguments. After the system recreates the
     * fragment it stays null until setListener is called again, and until then clicks go nowhere.
     */
    private DialogClickHandler listener;

    public static DialogFrag newInstance(int id, String msg) {
        DialogFrag frag = new DialogFrag();
        Bundle args = new Bundle();
        args.putInt("id", id);
        args.putString("msg", msg);
        frag.setArguments(args);
        // Back presses and taps outside do not close the dialog, so it ends through one of the two
        // buttons.
        frag.setCancelable(false);
        return frag;
    }

    public void setListener(DialogClickHandler listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The id comes from the arguments, so it survives recreation even though the listener does
        // not.
        final int id = getArguments().getInt("id");
        return new AlertDialog.Builder(getActivity())
                .setMessage(getArguments().getString("msg"))
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onConfirmClick(id);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onNegativeClick(id);
                        }
                    }
                })
                .create();
    }

    /**
     * Shows the dialog unless the activity is already going away.
     */
    public void showSafely(Activity activity, FragmentManager manager, String tag) {
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            return;
        }
        // This does not throw if the state is already saved, but a dialog added then may not come
        // back on restore.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}
