package com.fentato.xncity.activity;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens.
 */
public class BaseActivity extends FragmentActivity {

    /** Log tag. */
    public static String TAG = "xncity";
}
