/*
 * Shows a short toast through the application context, so callers need no activity or context of
 * their own.
 */
package com.evdanix.tool_core.helper;

import android.widget.Toast;

import com.evdanix.qbank.utils.AppContextHolder;

public class ToastHelper {

    public static void show(String text) {
        Toast.makeText(AppContextHolder.getContext(), text, Toast.LENGTH_SHORT).show();
    }
}
