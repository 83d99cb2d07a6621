package com.fentato.xncity.application;

import android.app.Application;
import android.content.Context;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.xutils.x;

/**
 * The application: initialises xUtils and registers the app with WeChat.
 */
public class MyApp extends Application {

    private static final String WX_APP_ID = "YOUR_WX_APP_ID";

    /** WeChat API, used by LoginActivity for WeChat sign-in. */
    public static IWXAPI api;

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
        x.Ext.init(this);
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
    }

    public static Context getContext() {
        return context;
    }
}
