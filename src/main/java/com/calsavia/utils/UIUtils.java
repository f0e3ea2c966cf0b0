/*
 * Static helpers for showing toasts and reading an EditText's text. displayToast shows a toast for
 * the short duration and showToast for the long one.
 */
package com.calsavia.utils;

import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;

public class UIUtils {

    public static void displayToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static String getStringFromEditText(EditText editText) {
        return editText.getText().toString();
    }
}
