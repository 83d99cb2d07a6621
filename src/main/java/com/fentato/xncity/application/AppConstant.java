package com.fentato.xncity.application;

import android.os.Environment;
import android.widget.ImageView;

import com.fentato.xncity.R;

import org.xutils.image.ImageOptions;

import java.io.File;

/**
 * App-wide constants.
 */
public class AppConstant {

    /** Folder in the app's private storage holding the server settings (httpSet.txt, picSet.txt). */
    public static String Base_File = "xncity";

    /** Where the update APK is downloaded. */
    public static String APK_PATH = Environment.getExternalStorageDirectory() + File.separator
            + Base_File + File.separator + "xncity.apk";

    /** Options for avatars and logos: the logo shows while loading and when loading fails. */
    public static ImageOptions options = new ImageOptions.Builder()
            .setLoadingDrawableId(R.mipmap.logo)
            .setFailureDrawableId(R.mipmap.logo)
            .setImageScaleType(ImageView.ScaleType.CENTER_CROP)
            .build();
}
