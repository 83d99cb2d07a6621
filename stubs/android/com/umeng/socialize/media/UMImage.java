// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not rebuilt here: an image to
// share, here a drawable resource (the app's logo used as a thumbnail).
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public int getResId() {
        return resId;
    }
}
