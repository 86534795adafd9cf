/*
 * Each instance owns one loading dialog for its activity, built lazily. show creates it on first
 * use and shows it again later, and hide dismisses it, so repeated show calls reuse a single
 * Dialog instead of stacking new ones. The static methods build one-button alert dialogs, and each
 * of them goes through show(AlertDialog.Builder).
 */
package com.obmevio.android.utility;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import com.obmevio.android.R;

/**
 * The SDK's modal loading indicator (instance) and its message / confirm dialogs (static).
 */
public class DialogUtils {

    private Activity activity;
    private Dialog loadingDialog;

    public DialogUtils(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        if (loadingDialog == null) {
            // The dialog is built once per instance. Its transparent background and bare
            // ProgressBar leave only the spinner visible, and taps outside it do not dismiss it.
            loadingDialog = new Dialog(activity);
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            loadingDialog.setContentView(new ProgressBar(activity));
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void hide() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    public static AlertDialog show(AlertDialog.Builder builder) {
        return builder.show();
    }

    public static void showMessage(Context context, String message) {
        // A null listener still gives a confirm button; tapping it just closes the dialog.
        showMessageWithListener(context, message, null);
    }

    public static void showMessageWithListener(Context context, String message, DialogInterface.OnClickListener listener) {
        show(new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.wgstring_confirm, listener));
    }
}
