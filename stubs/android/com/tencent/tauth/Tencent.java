// Stand-in for the QQ SDK (com.tencent.tauth), which is not rebuilt here: there is no QQ app to
// sign in with or share to. login answers, on the main looper, as after the user signed in with a
// stand-in account (openid STANDIN_OPENID); shareToQQ logs what it was asked to share and answers
// onComplete. The last shared Bundle is kept in Tencent.lastShare.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final String TAG = "Tencent";

    public static final String STANDIN_OPENID = "QQSTANDIN0001";
    public static final String STANDIN_ACCESS_TOKEN = "STANDINTOKEN0001";
    public static final String STANDIN_EXPIRES_IN = "7776000";

    /** The last Bundle given to shareToQQ. */
    public static Bundle lastShare;

    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        Log.i(TAG, "stand-in QQ login, scope " + scope);
        answer(listener, loginResult());
    }

    /** Hands a sign-in screen's result to the listener: the stand-in account, as login gives it. */
    public static void handleResultData(Intent data, IUiListener listener) {
        answer(listener, loginResult());
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        lastShare = params;
        Log.i(TAG, "stand-in QQ share: " + params);
        answer(listener, new JSONObject());
    }

    private static JSONObject loginResult() {
        JSONObject result = new JSONObject();
        try {
            result.put("ret", 0);
            result.put("openid", STANDIN_OPENID);
            result.put("access_token", STANDIN_ACCESS_TOKEN);
            result.put("expires_in", STANDIN_EXPIRES_IN);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return result;
    }

    private static void answer(final IUiListener listener, final Object response) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(response);
            }
        });
    }
}
