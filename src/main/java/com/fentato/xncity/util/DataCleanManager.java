package com.fentato.xncity.util;

import android.content.Context;

import java.io.File;

/**
 * Clears the app's local data.
 */
public class DataCleanManager {

    /** Deletes the app's databases (the signed-in user with them). */
    public static void cleanDatabases(Context context) {
        File dir = context.getDatabasePath("user").getParentFile();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }
}
