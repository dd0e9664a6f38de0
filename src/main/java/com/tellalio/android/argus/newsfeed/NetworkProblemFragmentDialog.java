/*
 * Non-cancelable alert reporting a network problem, with try-again and cancel buttons. create
 * stores the message in the fragment arguments and the two listeners in fields. show adds the
 * dialog only while the activity is not finishing. onCreateDialog builds the alert from those
 * values.
 */
package com.tellalio.android.argus.newsfeed;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.tellalio.android.argus.R;
import com.tellalio.android.argus.utils.ContextUtils;

public class NetworkProblemFragmentDialog extends DialogFragment {
    public static final String TAG = NetworkProblemFragmentDialog.class.getSimpleName();

    private static final String ARGUMENT_MESSAGE = "ARGUMENT_MESSAGE";

    private DialogInterface.OnClickListener tryAgainListener;
    /**
     * Kept only in memory, not in the arguments bundle, so a copy the framework rebuilds from
     * saved state has both listeners set to null.
     */
    private DialogInterface.OnClickListener cancelRunnable;

    public static NetworkProblemFragmentDialog create(CharSequence message, DialogInterface.OnClickListener onTryAgainListener, DialogInterface.OnClickListener onCancelListener) {
        Bundle bundle = new Bundle();
        bundle.putCharSequence(ARGUMENT_MESSAGE, message);
        NetworkProblemFragmentDialog dialog = new NetworkProblemFragmentDialog();
        dialog.setArguments(bundle);
        dialog.tryAgainListener = onTryAgainListener;
        dialog.cancelRunnable = onCancelListener;
        return dialog;
    }

    public void show(FragmentActivity activity) {
        // Skips showing when the activity is finishing, so no fragment transaction is committed on
        // a finishing activity.
        if (ContextUtils.isNotFinishing(activity)) {
            show(activity.getSupportFragmentManager(), TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Back presses and touches outside the dialog do not close it, so the user has to pick one
        // of the two buttons.
        setCancelable(false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        // Chain together various setter methods to set the dialog characteristics
        builder.setTitle(R.string.error_network_problem)
                .setPositiveButton(R.string.try_again, tryAgainListener)
                 .setNegativeButton(R.string.cancel, cancelRunnable);


        // Used only when the fragment has no arguments; a dialog made by create always has
        // arguments, so its stored message replaces this text.
        CharSequence message = getText(R.string.exception_message_generic);

        if (getArguments() != null) {
            message = getArguments().getCharSequence(ARGUMENT_MESSAGE);
        }

        builder.setMessage(message);

        // Create the AlertDialog object and return it
        return builder.create();
    }
}
