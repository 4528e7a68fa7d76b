package com.lorvalix.edgeprogrammer;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

/**
 * Asks the user to hold the card to the phone while a card call runs.
 */
public class HSProgressDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getString(R.string.hold_card));
        dialog.setIndeterminate(true);
        return dialog;
    }
}
