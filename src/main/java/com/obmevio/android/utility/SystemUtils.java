/*
 * Static Android helpers for permission results, the storage permission request, the soft keyboard
 * and the clipboard.
 */
package com.obmevio.android.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

public class SystemUtils {

    public static boolean isAllGranted(int[] grantResults) {
        // An empty array counts as denied. The platform delivers an empty array when a permission
        // request is interrupted.
        if (grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // True when the storage permission the screen recording writes with is granted; else asks for it through the fragment
    public static boolean requestPermissionsIfNeeded(Activity activity, Fragment fragment, int requestCode) {
        String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if (ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        // When this returns false, the answer arrives later in the fragment's
        // onRequestPermissionsResult with the same requestCode, and the caller has to carry on
        // there.
        fragment.requestPermissions(new String[]{permission}, requestCode);
        return false;
    }

    public static void hideSoftInput(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The decor view's window token closes the keyboard whichever view in the activity has
        // focus.
        imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static boolean copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // A missing clipboard service gives false instead of throwing.
        if (clipboard == null) {
            return false;
        }
        clipboard.setPrimaryClip(ClipData.newPlainText(label, text));
        return true;
    }
}
