// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not rebuilt here. open() shows
// no share panel: it answers as after the user picked the first platform of the display list
// (onStart, then onResult, posted on the main looper) and logs what it was asked to share. The last
// opened share is kept in ShareAction.last.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMVideo;

import java.util.Arrays;

public class ShareAction {

    private static final String TAG = "ShareAction";

    /** The last share opened, for whoever needs to see what was shared. */
    public static ShareAction last;

    private String text;
    private UMVideo media;
    private SHARE_MEDIA[] displayList;
    private UMShareListener callback;
    private SHARE_MEDIA platform;

    public ShareAction(Activity activity) {
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMVideo media) {
        this.media = media;
        return this;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... list) {
        this.displayList = list;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public void open() {
        platform = displayList[0];
        last = this;
        Log.i(TAG, "share to " + platform + " of " + Arrays.toString(displayList) + ": text=" + text + ", media=" + media);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onStart(platform);
                callback.onResult(platform);
            }
        });
    }

    public String getText() {
        return text;
    }

    public UMVideo getMedia() {
        return media;
    }

    public SHARE_MEDIA[] getDisplayList() {
        return displayList;
    }

    /** The platform the share went to: the first of the display list. */
    public SHARE_MEDIA getPlatform() {
        return platform;
    }
}
