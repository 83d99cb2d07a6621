package com.fentato.xncity.util;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

/**
 * Shows a fragment in a container of an activity, replacing the one there.
 */
public class ChangeFragUtil {

    public static void changeFrag(FragmentActivity activity, int containerId, Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().replace(containerId, fragment).commit();
    }
}
