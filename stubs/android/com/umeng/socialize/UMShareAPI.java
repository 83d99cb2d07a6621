// Stand-in for the Umeng share SDK (com.umeng.socialize), which is not rebuilt here. The stand-in
// opens no platform screen, so no activity result ever comes back for it to handle.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;

public class UMShareAPI {

    private static final UMShareAPI INSTANCE = new UMShareAPI();

    public static UMShareAPI get(Context context) {
        return INSTANCE;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
