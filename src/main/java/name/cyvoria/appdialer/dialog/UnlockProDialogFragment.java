/*
 * Shows the pro offer and reports the user's choice: either button records the answer with
 * Analytics, and accepting then calls the hosting activity through OnUnlockProDialogListener. The
 * fragment keeps no state of its own, and the activity that shows it must implement the listener.
 */
package name.cyvoria.appdialer.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import name.cyvoria.appdialer.Analytics;
import name.cyvoria.appdialer.R;

/**
 * Offers pro; accepting hands the purchase to the hosting activity.
 */
public class UnlockProDialogFragment extends DialogFragment {

    /**
     * The activity that shows this dialog implements this to start the purchase, for example
     * through ProHelper.
     */
    public interface OnUnlockProDialogListener {
        void onUnlockProRequested();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.unlock_pro_title)
                .setMessage(R.string.unlock_pro_message)
                .setPositiveButton(R.string.unlock_pro_accept, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The answer is tracked before getActivity() is cast to the listener, so a
                        // host without the interface throws ClassCastException after the analytics
                        // call.
                        Analytics.trackUnlockProDialog(true);
                        ((OnUnlockProDialogListener) getActivity()).onUnlockProRequested();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancelling only records the refusal; the AlertDialog button closes the
                        // dialog by itself.
                        Analytics.trackUnlockProDialog(false);
                    }
                })
                .create();
    }
}
