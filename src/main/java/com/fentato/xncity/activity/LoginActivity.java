/*
 * Login screen with three routes: phone and password, QQ, or WeChat. Phone login checks the number
 * format and sends the credentials; on code "1" it writes the name and password into row _id 1 of
 * the local user table, sets isRefresh, puts the name in the result intent and finishes. QQ login
 * goes through the Tencent SDK: the activity result reaches BaseUiListener, which sets the token,
 * fetches the profile and calls postRegInfo, storing the openid in that same row. A WeChat request
 * goes out through the app-wide api, and its completion arrives as a "WX" broadcast to
 * LoginReceiver. onDestroy unregisters the receiver and, if isRefresh is set, broadcasts
 * "PicActivity".
 */
package com.fentato.xncity.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.connect.common.Constants;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.fentato.xncity.R;
import com.fentato.xncity.application.MyApp;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

import java.util.UUID;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity {
    /**
     * Set in LoginQQ just before the Tencent instance is created from it.
     */
    public static String mAppid;//appid
    /**
     * Created on each QQ tap in LoginQQ. BaseUiListener later reads it to set the token and log
     * out, so the QQ callbacks rely on LoginQQ having run first.
     */
    private Tencent mTencent;//腾讯授权类
    public static String TAG = "LoginActivity";
    private EditText edt_Name, edt_Psd; //编辑框
    private ImageView back, qq_login, weixin_login;//返回上一步Activity键
    private TextView btn_login, to_register,to_forget;      //登录  注册

    private UserHelper helper;
    /**
     * One writable connection opened in onCreate and shared by every login path. Each successful
     * write closes it.
     */
    private SQLiteDatabase write;
    private LoginReceiver receiver;//注册广播接收者
    private IntentFilter filter;   //过滤器
    /**
     * Set true by any successful login path or by the WeChat broadcast, and read only in onDestroy
     * to decide whether to send the refresh broadcast.
     */
    boolean isRefresh;             //是否刷新PicActivity

    private ACache aCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        // Database named "user" at version 1. The user table that the replace statements write to
        // is expected to exist there.
        helper = new UserHelper(LoginActivity.this, "user", null, 1);//初始化数据库
        write = helper.getWritableDatabase();//设置数据库可写
        initView();
        initEvent();
    }

    private void initEvent() {
        //注册
        to_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        });
        //返回
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //登录
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both values are trimmed, so fields holding only spaces count as empty.
                String userName = edt_Name.getText().toString().trim();
                String userPsd = edt_Psd.getText().toString().trim();
                if (!userName.equals("") && !userPsd.equals("")) {
                    // The name must look like a mobile number (see isMobileNO) before any request
                    // is sent.
                    if (isMobileNO(userName)) {
                        Log.i("LOGIN", "提交");
                        postLogin(userName, userPsd, PortUtils.LOGIN);
                    } else {
                        ToastUtil.ToastWithImage(LoginActivity.this, 0, "账号为手机号");
                    }
                } else {
                    ToastUtil.ToastWithImage(LoginActivity.this, 0, "请输入账号和密码");
                }
            }
        });
        //登录按钮触摸事件
        btn_login.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The background swaps between pressed and normal on touch down and up. Returning
                // false leaves the event unconsumed, so the click listener still fires.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_login.setBackground(getResources().getDrawable(R.drawable.btn_login_pressed));
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_login.setBackground(getResources().getDrawable(R.drawable.btn_login));
                        break;
                }
                return false;
            }
        });
        //QQ登录
        qq_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LoginQQ();
            }
        });
        //微信登录
        weixin_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends a user-info auth request with a fixed state value. The reply is not
                // handled in this screen; completion is expected as a "WX" broadcast, which
                // LoginReceiver handles.
                if (MyApp.api.isWXAppInstalled()) {
                    SendAuth.Req req = new SendAuth.Req();
                    req.scope = "snsapi_userinfo";
                    req.state = "shineon_wx_login";
                    MyApp.api.sendReq(req);
                } else {
                    Toast.makeText(LoginActivity.this, "没有安装微信,请先安装微信!", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //忘记密码
        to_forget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,ForgetPsdActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * 登录QQ
     */
    public void LoginQQ() {
        // Scope "all" asks for every permission. BaseUiListener gets the outcome, either directly
        // or through onActivityResult.
        mAppid = "YOUR_QQ_APP_ID";
        mTencent = Tencent.createInstance(mAppid, getApplicationContext());
        mTencent.login(this, "all", new BaseUiListener());
    }


    /**
     * 初始化布局
     */
    private void initView() {
        aCache = ACache.get(this);
        edt_Name = (EditText) findViewById(R.id.login_Name);
        edt_Psd = (EditText) findViewById(R.id.login_Psd);

        btn_login = (TextView) findViewById(R.id.btn_login);

        to_register = (TextView) findViewById(R.id.to_register);
        to_forget = (TextView) findViewById(R.id.to_forget);

        qq_login = (ImageView) findViewById(R.id.qq_login);
        weixin_login = (ImageView) findViewById(R.id.weixin_login);

        back = (ImageView) findViewById(R.id.back);

        // Registered for action "WX" here and unregistered in onDestroy, so the two calls stay
        // paired for each instance of the screen.
        receiver = new LoginReceiver();
        filter = new IntentFilter("WX");
        registerReceiver(receiver, filter);
        isRefresh = false;
    }

    /**
     * 提交登录信息
     *
     * @param name 账号
     * @param psd  密码
     * @param Url  登录URL
     */
    private void postLogin(final String name, final String psd, String Url) {
        RequestParams params = new RequestParams(Url);
        params.addBodyParameter("name", name);
        params.addBodyParameter("pwd", psd);
        // The name and password are sent with a GET request. The callback runs on the main thread,
        // which is why it can touch the database, the result and finish().
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG, "登录返回--" + result.trim());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.getString("code").equals("1")) {
                        Log.i(TAG, "登录成功");

                        // Replacing the fixed _id 1 keeps at most one stored user and overwrites
                        // any earlier one. isshow is "true" for phone login and "false" for QQ
                        // login.
                        write.execSQL("replace into user(_id,name,psd,isshow) values(?,?,?,?)",
                                new Object[]{1, name, psd, "true"});//插入数据
                        write.close();//关闭数据库连接
                        Log.i(TAG, "写入成功");
                        isRefresh = true;//设置刷新为true

                        Intent intent = new Intent();
                        intent.putExtra("uName", name);
                        // Success and failure both return RESULT_CANCELED. Only the uName extra
                        // differs: the account name on success, an empty string on a network error
                        // or cancel.
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    } else {
                        ToastUtil.ToastWithImage(LoginActivity.this, 0, "登录失败");
                    }
                } catch (JSONException e) {
                    // Unparseable JSON is only logged, so the screen stays open with no toast.
                    e.printStackTrace();
                }

            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                // The result is set but the screen is not finished, so the user stays on the login
                // form.
                Intent intent = new Intent();
                intent.putExtra("uName", "");
                setResult(RESULT_CANCELED, intent);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Intent intent = new Intent();
                intent.putExtra("uName", "");
                setResult(RESULT_CANCELED, intent);
            }

            @Override
            public void onFinished() {

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a QQ login request that came back RESULT_OK is passed to the SDK, which calls the
        // fresh listener. Everything else goes to super.
        IUiListener loginListener = new BaseUiListener();
        if (requestCode == Constants.REQUEST_LOGIN && resultCode == RESULT_OK) {
            Log.i(TAG, "key_action--------" + data.getStringExtra("key_action"));
            Tencent.handleResultData(data, loginListener);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 第三方登录后将信息提交服务器
     *
     * @param Url  登录URL
     * @param name 账号
     * @param phon 手机号
     * @param psd  密码
     * @param pic  头像
     */
    private void postRegInfo(final String Url, final String name, final String phon, final String openID, final String psd, String pic) {
        // Parameters are joined into the URL by hand. When phon is null, as it is from
        // BaseUiListener, Java concatenation puts the text "null" there.
        RequestParams params = new RequestParams(Url + "?uname=" + name
                + "&phone=" + phon
                + "&openId=" + openID
                + "&pwd=" + psd
                + "&pic=" + pic);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i("response", "success" + result.toString());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    String code = jsonObject.getString("code");

                    // Codes "1", "-2" and "-1" all take the same path: toast, store the openID as
                    // the name, set the result and finish. Any other code does nothing visible.
                    if (code.equals("1")) {
                        ToastUtil.ToastWithImage(LoginActivity.this, 0, "登录成功");
                        write.execSQL("replace into user(_id,name,psd,isshow) values(?,?,?,?)",
                                new Object[]{1, openID, psd, "false"});//插入数据
                        write.close();//关闭数据库连接
                        // substring keeps the last four characters of the openID. If the openID is
                        // shorter than four, the exception is caught below after the row is
                        // already written.
                        Log.i(TAG, "execSQL------\n\t1\n\tyncn" + openID.substring(openID.length()-4) + "\t\n" + openID);
                        isRefresh = true;//设置刷新为true

                        Intent intent = new Intent();
                        intent.putExtra("uName", openID);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    } else if (code.equals("-2")) {
                        ToastUtil.ToastWithImage(LoginActivity.this, 0, "登录成功");
                        write.execSQL("replace into user(_id,name,psd,isshow) values(?,?,?,?)",
                                new Object[]{1, openID, psd, "false"});//插入数据
                        write.close();//关闭数据库连接
                        Log.i(TAG, "execSQL------\n\t1\n\tyncn" + openID.substring(openID.length()-4) + "\t\n" + openID);
                        isRefresh = true;//设置刷新为true

                        Intent intent = new Intent();
                        intent.putExtra("uName", openID);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    } else if (code.equals("-1")) {
                        ToastUtil.ToastWithImage(LoginActivity.this, 0, "登录成功");
                        write.execSQL("replace into user(_id,name,psd,isshow) values(?,?,?,?)",
                                new Object[]{1, openID, psd, "false"});//插入数据
                        write.close();//关闭数据库连接
                        Log.i(TAG, "execSQL------\n\t1\n\tyncn" + openID.substring(openID.length()-4) + "\t\n" + openID);
                        isRefresh = true;//设置刷新为true

                        Intent intent = new Intent();
                        intent.putExtra("uName", openID);
                        setResult(RESULT_CANCELED, intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                Log.i("response", "error==" + ex.getMessage());
                Intent intent = new Intent();
                intent.putExtra("uName", "");
                setResult(RESULT_CANCELED, intent);
            }

            @Override
            public void onCancelled(CancelledException cex) {
                Intent intent = new Intent();
                intent.putExtra("uName", "");
                setResult(RESULT_CANCELED, intent);
            }

            @Override
            public void onFinished() {
                // Runs after every outcome, success or not, and logs only the name and phone part
                // of the URL.
                Log.i("response", "URL==== " + Url + "?uname=" + name + "&phone=" + phon);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Must match the registerReceiver call in initView; unregistering a receiver that was
        // never registered throws.
        unregisterReceiver(receiver);//注销广播接收者
        // The refresh broadcast uses action "PicActivity" with pic=end and goes out only if some
        // login path or the WeChat broadcast succeeded.
        if (isRefresh) {
            Intent intent = new Intent();
            intent.setAction("PicActivity");
            intent.putExtra("pic", "end");
            sendBroadcast(intent);
            Log.i(TAG, "广播发送");
        }
        super.onDestroy();
    }

    //验证手机号
    public static boolean isMobileNO(String mobiles) {
        // String.matches tests the whole string: a 1, then a digit from 3 to 9, then nine more
        // digits, 11 digits in all. For example "13812345678" passes, "12812345678" fails at the
        // second digit, and an empty or null input returns false before the regex runs.
        String telRegex = "[1][3-9]\\d{9}";
        if (TextUtils.isEmpty(mobiles)) return false;
        else return mobiles.matches(telRegex);
    }

    /**
     * QQ登录回调
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object value) {
            ToastUtil.ToastWithImage(LoginActivity.this, 0, "登录成功");
            try {
                // The auth reply is cast to JSONObject. A missing access_token, expires_in or
                // openid key throws JSONException, which is caught below after the success toast
                // has already been shown.
                JSONObject object = (JSONObject) value;
                String access_token = object.getString("access_token");
                String expires_in = object.getString("expires_in");
                final String openId = object.getString("openid");
                // The token and openid must be set before getQQToken so the UserInfo request is
                // authorised for this user.
                mTencent.setAccessToken(access_token, expires_in);
                mTencent.setOpenId(openId);
                QQToken mQQToken = mTencent.getQQToken();

                UserInfo info = new UserInfo(getApplicationContext(), mQQToken);
                info.getUserInfo(new IUiListener() {

                    @Override
                    public void onComplete(final Object response) {

                        Log.i(TAG, "response----" + response.toString());
                        try {
                            JSONObject userJson = (JSONObject) response;

                            // ret "0" means the profile was returned. The nickname lookup has no
                            // use except that a missing key throws and skips registration.
                            if (userJson.getString("ret").equals("0")) {
                                userJson.getString("nickname");
                                // The account name is a fixed prefix plus the last four characters
                                // of the openid; for example an openid ending "A1B2" gives
                                // "zgysA1B2". The password is a random UUID.
                                String name = "zgys" + openId.substring(openId.length() - 4);
                                String pic = userJson.getString("figureurl_2");

                                Log.i("response", "注册提交--name--" + name);
                                postRegInfo(PortUtils.REGISTER, name, null, openId, UUID.randomUUID().toString(), pic);

                            }
                            // Logs out of the SDK whatever ret was, but this is skipped if an
                            // exception was thrown above.
                            mTencent.logout(LoginActivity.this);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }


                    @Override
                    public void onCancel() {
                        Log.e(TAG, "--------------onCancel");
                    }

                    @Override
                    public void onError(UiError uiError) {
                        Log.e(TAG, "----onError:" + uiError);
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * A cancelled or failed QQ authorisation is ignored with no message.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError e) {
        }
    }

    /**
     * 广播接收者，最简单的实现
     */
    private class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only intents whose "wx" extra equals "wxLogin" close the screen. finish() does not
            // destroy the activity at once, so isRefresh set on the next line is still seen by
            // onDestroy.
            if ("wxLogin".equals(intent.getStringExtra("wx"))) {
                //接受到登录的广播后，跳转相应的Activity
                finish();
                isRefresh = true;
            }
        }
    }
}
