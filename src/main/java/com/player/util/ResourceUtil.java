package com.player.util;

import android.content.Context;

/**
 * Looks up the app's resources by name, so the library needs no R class of its own.
 */
public class ResourceUtil {

    /** @return the id of raw resource {@code name} in the app's package, or 0 when there is none */
    public static int getRaw(Context context, String name) {
        return context.getResources().getIdentifier(name, "raw", context.getPackageName());
    }
}
