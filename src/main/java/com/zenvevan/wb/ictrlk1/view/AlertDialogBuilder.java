/*
 * Wraps an Android Dialog over dialog_alert. builder() inflates it and hides its four views, each
 * setter fills one view and shows it, and show() displays the result; setters return this for
 * chaining.
 */
package com.zenvevan.wb.ictrlk1.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.zenvevan.wb.ictrlk1.R;

/**
 * Builds a simple prompt dialog: a title, a message and up to two buttons. Usage:
 * new AlertDialogBuilder(context).builder().setTitle(..).setMsg(..).setPositiveButton(..).show().
 * A button runs its listener and then dismisses the dialog; a button never set stays hidden.
 */
public class AlertDialogBuilder {
    /**
     * It must be able to host a window, such as an Activity, for show to work.
     */
    private final Context context;
    private Dialog dialog;
    private TextView titleText;
    private TextView msgText;
    private Button negativeButton;
    private Button positiveButton;

    public AlertDialogBuilder(Context context) {
        this.context = context;
    }

    /**
     * Creates the dialog and its views. It must be called before the setters.
     */
    public AlertDialogBuilder builder() {
        // Each call builds a new Dialog and rebinds the fields; a dialog from an earlier call is
        // not dismissed.
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_alert);
        titleText = (TextView) dialog.findViewById(R.id.alert_title);
        msgText = (TextView) dialog.findViewById(R.id.alert_msg);
        negativeButton = (Button) dialog.findViewById(R.id.alert_negative);
        positiveButton = (Button) dialog.findViewById(R.id.alert_positive);
        // All four start hidden, so a view appears only once its setter runs.
        titleText.setVisibility(View.GONE);
        msgText.setVisibility(View.GONE);
        negativeButton.setVisibility(View.GONE);
        positiveButton.setVisibility(View.GONE);
        return this;
    }

    public AlertDialogBuilder setTitle(String title) {
        // A null title still makes the view visible, with empty text.
        titleText.setText(title);
        titleText.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setMsg(String msg) {
        msgText.setText(msg);
        msgText.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        // false blocks both the back key and taps outside, so only the buttons can close the
        // dialog.
        dialog.setCancelable(cancelable);
        return this;
    }

    public AlertDialogBuilder setPositiveButton(String text, View.OnClickListener listener) {
        setButton(positiveButton, text, listener);
        return this;
    }

    public AlertDialogBuilder setNegativeButton(String text, View.OnClickListener listener) {
        setButton(negativeButton, text, listener);
        return this;
    }

    public void show() {
        // The same dialog can be shown again after a button has dismissed it.
        dialog.show();
    }

    private void setButton(Button button, String text, final View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // Calling a button setter again replaces that button's text and listener.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                // dismiss runs after the listener, so the dialog is still on screen while the
                // listener runs.
                dialog.dismiss();
            }
        });
    }
}
