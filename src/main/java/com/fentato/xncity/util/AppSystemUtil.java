/*
 * Starts LoginActivity from any context.
 */
package com.fentato.xncity.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fentato.xncity.activity.LoginActivity;

/**
 * Opens the sign-in screen.
 */
public class AppSystemUtil {

    public static void toLogin(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // Starting an activity from a non-activity context, such as the application, needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
