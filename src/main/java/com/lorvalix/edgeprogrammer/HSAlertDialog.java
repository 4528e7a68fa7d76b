/*
 * A dialog fragment with a title, a message and an OK button that only dismisses it. newInstance
 * puts the three values in the arguments bundle. onCreateDialog reads them back and builds the
 * dialog. onStart runs once the dialog's views exist and restyles the platform's divider, title,
 * message and button views. When the selectable flag is set, tapping the message copies it to the
 * clipboard and shows a toast.
 */
package com.lorvalix.edgeprogrammer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class HSAlertDialog extends DialogFragment {

    public static final String ALERT_ID = "hs_alert";
    private static final String ALERT_TITLE = "alert_title";
    private static final String ALERT_MESSAGE = "alert_message";
    private static final String ALERT_SELECTABLE = "alert_selectable";
    /** Read from the arguments bundle, so each instance keeps its own value. */
    private boolean isSelectable;

    public static final HSAlertDialog newInstance(String title, String message, boolean isSelectable) {
        HSAlertDialog alertDialog = new HSAlertDialog();
        Bundle bundle = new Bundle();
        bundle.putString(ALERT_TITLE, title);
        bundle.putString(ALERT_MESSAGE, message);
        bundle.putBoolean(ALERT_SELECTABLE, isSelectable);
        // Arguments are kept by the framework, so title, message and the selectable setting are
        // restored when the fragment is re-created.
        alertDialog.setArguments(bundle);
        return alertDialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        String title = getArguments().getString(ALERT_TITLE);
        String message = getArguments().getString(ALERT_MESSAGE);
        // Set here so the value is ready when onStart reads it.
        isSelectable = getArguments().getBoolean(ALERT_SELECTABLE);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(message);
        // A null listener means OK only dismisses the dialog.
        builder.setPositiveButton(R.string.alert_ok, null);
        return builder.create();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Density factor used below to turn dp values into pixels.
        final float scale = getResources().getDisplayMetrics().density;

        // Platform views are found by resource name; getIdentifier returns 0 when no such id
        // exists, and the divider, title and button are null-checked before styling.
        int dividerId = getResources().getIdentifier("titleDivider", "id", "android");
        View divider = getDialog().findViewById(dividerId);
        if (divider != null) {
            divider.setBackgroundColor(getResources().getColor(R.color.primary));
        }


        //  title font
        int titleId = getResources().getIdentifier("alertTitle", "id", "android");
        TextView title = getDialog().findViewById(titleId);
        // 0*scale + 0.5f rounds down to 0, so the title gets no padding on any side.
        int titlePadding = (int) (0*scale + 0.5f);

        if (title != null) {
            title.setAllCaps(true);
            title.setTextColor(getResources().getColor(R.color.hsLightGrey));
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
        }

        //  message font
        int messageId = getResources().getIdentifier("message", "id", "android");
        final TextView message = getDialog().findViewById(messageId);

        // The selectable flag comes from the arguments read in onCreateDialog.
        message.setTextIsSelectable(isSelectable);

        if (isSelectable) {
            message.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Gets a handle to the clipboard service.
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    // Copies the message's current text to the clipboard as plain text labelled
                    // "message".
                    ClipData clip = ClipData.newPlainText("message", message.getText());
                    clipboard.setPrimaryClip(clip);

                    Context context = getActivity().getApplicationContext();
                    CharSequence text = getString(R.string.copied_clipboard);
                    int duration = Toast.LENGTH_SHORT;

                    Toast toast = Toast.makeText(context, text, duration);
                    toast.show();
                }
            });
        }

        // Adding 0.5f rounds to the nearest pixel; for example 15dp at density 2.0 gives 30.5,
        // which becomes 30.
        int messagePadding = (int) (15*scale + 0.5f);

        if (message != null) {
            message.setTextColor(getResources().getColor(R.color.hsDarkGrey));
            // Keeps the existing left and right padding and sets only the top and bottom.
            message.setPadding(message.getPaddingLeft(), messagePadding, message.getPaddingRight(), messagePadding); //left,top,right, bottom
        }

        //  button text colour
        int buttonId = getResources().getIdentifier("button1", "id", "android");
        TextView button = getDialog().findViewById(buttonId);

        if (button != null){
            button.setTextColor(getResources().getColor(R.color.primary));
        }

    }

}
