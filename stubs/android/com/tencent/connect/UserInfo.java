// Stand-in for the QQ SDK (com.tencent.connect), which is not rebuilt here. getUserInfo answers,
// on the main looper, with the stand-in account's user info: ret 0, a nickname and a picture
// address on a .example host.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {

    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject info = new JSONObject();
        try {
            info.put("ret", 0);
            info.put("msg", "");
            info.put("nickname", "QQ用户" + token.getOpenId());
            info.put("figureurl_2", "http://qlogo.example/qq/" + token.getOpenId() + "/100");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Log.i("UserInfo", "stand-in user info for " + token.getOpenId() + ": " + info);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(info);
            }
        });
    }
}
