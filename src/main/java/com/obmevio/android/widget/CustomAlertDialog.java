/*
 * Fluent wrapper over AlertDialog.Builder. build() must come first, because it creates the builder
 * that the setters write to; a setter or show called before it throws NullPointerException, and
 * calling build again drops earlier settings. show hands the builder to DialogUtils.show.
 */
package com.obmevio.android.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.obmevio.android.utility.DialogUtils;

/**
 * A confirm dialog whose buttons take View listeners; each button runs its listener and closes the dialog.
 */
public class CustomAlertDialog {

    private Context context;
    private AlertDialog.Builder builder;

    public CustomAlertDialog(Context context) {
        this.context = context;
    }

    public CustomAlertDialog build() {
        builder = new AlertDialog.Builder(context);
        return this;
    }

    public CustomAlertDialog setTitle(String title) {
        builder.setTitle(title);
        return this;
    }

    public CustomAlertDialog setMessage(String message) {
        builder.setMessage(message);
        return this;
    }

    public CustomAlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        builder.setPositiveButton(text, toDialogListener(listener));
        return this;
    }

    public CustomAlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        builder.setNegativeButton(text, toDialogListener(listener));
        return this;
    }

    public void show() {
        DialogUtils.show(builder);
    }

    /**
     * Adapts a View listener to a dialog listener. The listener must not be null, since it is
     * called on every tap of its button.
     */
    private DialogInterface.OnClickListener toDialogListener(final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the BUTTON_POSITIVE or BUTTON_NEGATIVE constant the dialog passes, so
                // getButton returns the Button that was tapped, and the listener receives it as
                // the clicked View.
                listener.onClick(((AlertDialog) dialog).getButton(which));
            }
        };
    }
}
