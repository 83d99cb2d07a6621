/*
 * Lets a user reset a forgotten password by phone number. The send-code button posts a request for
 * an SMS verification code, and on a success status it starts a 30-second countdown that keeps the
 * button disabled. The reset button checks that the phone and both password fields are filled and
 * that the two passwords match, then sends the phone, the new password and the typed code to the
 * reset endpoint. The countdown runs on a background thread that posts the remaining seconds to
 * the handler field, and only that handler changes the button, on the main thread. A successful
 * reset closes the screen.
 */
package com.fentato.xncity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.common.util.MD5;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 忘记密码
 */
public class ForgetPsdActivity extends BaseActivity implements View.OnClickListener{

    private EditText phone, edit_code,pwd,rePwd; //编辑框
    private ImageView back; //返回上一个Activity键
    /**
     * Filled from the server's statusMsg only when the code request returns the success status.
     */
    private  String statusMsg;//验证码返回的信息
    private String TAG = "ForgetPsdActivity";
    private TextView getCode;//获取验证码
    private TextView rePlace;//重置密码
    private boolean flag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psd);
        init();
    }

    private void init(){
        phone = (EditText) findViewById(R.id.edit_phone);
        edit_code  = (EditText) findViewById(R.id.edit_code);
        pwd = (EditText) findViewById(R.id.edit_pwd);
        rePwd = (EditText) findViewById(R.id.edit_re_pwd);
        getCode = (TextView) findViewById(R.id.get_code);
        rePlace = (TextView) findViewById(R.id.btn_replace);
        back = (ImageView) findViewById(R.id.back);
        back.setOnClickListener(this);
        getCode.setOnClickListener(this);
        rePlace.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back:
                finish();
                break;
            case R.id.get_code://获取短信验证码
                // The phone is trimmed here, so input made only of spaces counts as empty and
                // shows the prompt instead of sending a request.
                if (!phone.getText().toString().trim().equals("")){
                    getCode(PortUtils.GET_CODE,phone.getText().toString().trim(),"找回密码");
                }else {
                    ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0,"请输入手机号");
                }
                break;
            case R.id.btn_replace://重置密码
                // Checks run in order: phone, password, confirmation, then equality. The first one
                // that fails picks the toast, and setNewPwd runs only when all pass. The
                // verification code field is not checked here; setNewPwd reads it directly.
                if (!phone.getText().toString().equals("")){
                    if (!pwd.getText().toString().equals("")){
                        if (!rePwd.getText().toString().equals("")){
                            if (rePwd.getText().toString().equals(pwd.getText().toString()))
                                setNewPwd(PortUtils.RE_PSD,phone.getText().toString(),pwd.getText().toString());
                            else
                                ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0,"密码不一致");
                        }else {
                            //密码再次确认不能为空
                            ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0,"请再次确认密码");
                        }
                    }else {
                        //密码为空
                        ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0,"密码不能为空");
                    }
                }else {
                    //手机号不能为空
                    ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0,"手机号不能为空");
                }
                break;
        }
    }

    /**
     * @param URL 请求地址
     * @param tel 手机号
     * @param sendPerson 发送者
     */
    private void getCode(String URL,String tel,String sendPerson){
        // The body carries a fixed id of "4", source "手机" (mobile), the phone and the purpose
        // label passed as sendPerson.
        RequestParams params = new RequestParams(URL);
        params.addBodyParameter("id","4");
        params.addBodyParameter("tel",tel);
        params.addBodyParameter("source","手机");
        params.addBodyParameter("sendPerson",sendPerson);
        // Whole seconds, not milliseconds; for example 123456789 ms becomes "123456".
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);
        params.addBodyParameter("timestamp",timestamp);
        Log.i(TAG,"时间戳--"+timestamp);
        // The sign is the MD5 of a fixed key string followed by the timestamp and then the phone.
        // The server can rebuild it from the two body fields it also receives, so this
        // concatenation order must match on both sides.
        params.addBodyParameter("sign", MD5.md5("YOUR_SIGN_KEY"
                + timestamp + tel));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                Log.i(TAG,result.toString().trim());
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only statusCode "000000" counts as sent. A missing statusCode or statusMsg
                    // key throws JSONException, which is caught below with no toast.
                    if (jsonObject.getString("statusCode").equals("000000")){
                        statusMsg = jsonObject.getString("statusMsg");
                        ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0,"验证码发送成功");
                        // Disabled at once so a second tap during the first second, before the
                        // handler's first message arrives, cannot request another code.
                        getCode.setClickable(false);
                        // Each pass sleeps one second and then sends i as the message's what
                        // value, so the handler sees 30, 29, … 1, one per second.
                        new Thread(){
                            @Override
                            public void run() {
                                for (int i=30;i>=1;i--){
                                    try {
                                        Thread.sleep(1000);
                                        handler.sendEmptyMessage(i);
                                    } catch (InterruptedException e) {
                                        // An interrupt ends the loop early, so the message with
                                        // value 1 that re-enables the button never arrives.
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                        }.start();
                    }else
                        ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0,"验证码发送失败");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // A failed or cancelled request shows nothing and leaves the button clickable.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {

            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
    //计时handler
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            getCode.setText("重新发送(" + msg.what + "s)");
            getCode.setClickable(false);
            getCode.setBackground(getResources().getDrawable(R.drawable.btn_login_pressed));
            getCode.setTextColor(getResources().getColor(R.color.txt_color));
            // The last message is 1, so this branch replaces the text just set and restores the
            // normal colours and clickability. As a result, "(1s)" is never left on screen.
            if (msg.what == 1) {
                getCode.setBackground(getResources().getDrawable(R.drawable.btn_login));
                getCode.setTextColor(getResources().getColor(R.color.white));
                getCode.setClickable(true);
                getCode.setText("点击获取验证码");
            }
        }
    };

    /**
     * userName is the phone from the form. The code is read from edit_code at request time and
     * trimmed, while the phone and password are sent untrimmed.
     */
    private void setNewPwd(String URL,String userName,String Pwd){
        RequestParams params = new RequestParams(URL);
        params.addBodyParameter("uname", userName);
        params.addBodyParameter("newpwd", Pwd);
        params.addBodyParameter("code", edit_code.getText().toString().trim());
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // Only code "1" closes the screen. Any other code, malformed JSON, or a
                    // network error shows "修改失败", and a cancel shows nothing.
                    if (jsonObject.getString("code").equals("1")){
                        ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0,"修改成功");
                        finish();
                    }else {
                        ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0,"修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0,"修改失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.ToastWithImage(ForgetPsdActivity.this, 0,"修改失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }
}
