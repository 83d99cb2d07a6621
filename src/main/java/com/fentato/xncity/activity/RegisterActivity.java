/*
 * Registers a new account from a user name, phone number, password and SMS code. The code button
 * checks the phone number and posts a signed request with xUtils. When the reply status is
 * "000000", a background thread counts down 30 seconds through the handler, which keeps that
 * button disabled until the last tick. The register button checks its fields in a fixed order and
 * posts them with the typed code. The reply's code field picks the toast, and only "1" closes the
 * screen. initView must run before initEvent because the listeners use the views it looks up.
 */
package com.fentato.xncity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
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

public class RegisterActivity extends BaseActivity{
    private TextView btn_Register,get_Code;
    private EditText edit_Code,name,phone,psd,re_psd;
    private ImageView back;
    private String TAG = "RegisterActivity",statusMsg;
    private boolean flag = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Translucent navigation lets the layout draw behind the system navigation bar.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initView();
        initEvent();
    }

    private void initView() {
        get_Code=(TextView) findViewById(R.id.get_code);
        edit_Code=(EditText) findViewById(R.id.edit_code);
        name=(EditText) findViewById(R.id.reg_userName);
        phone=(EditText) findViewById(R.id.reg_phone);
        psd=(EditText) findViewById(R.id.reg_Psd);
        re_psd=(EditText) findViewById(R.id.reg_rPsd);
        btn_Register=(TextView) findViewById(R.id.btn_register);
        back=(ImageView) findViewById(R.id.back);
        // Swaps the background for a pressed look and returns false so the touch is not consumed,
        // which lets the click listener set in initEvent still fire.
        btn_Register.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_Register.setBackground(getResources().getDrawable(R.drawable.btn_login_pressed));
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_Register.setBackground(getResources().getDrawable(R.drawable.btn_login));
                        break;
                }
                return false;
            }
        });
    }

    //获取验证码
    private void getCode(String url,final String phone, final String name){
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("id","4");
        params.addBodyParameter("tel",phone);
        params.addBodyParameter("source","手机");
        params.addBodyParameter("sendPerson",name);
        // The timestamp is in whole seconds, so 1234567890123 ms becomes "1234567890". The same
        // string goes into the body and into the sign.
        String timestamp=String.valueOf(System.currentTimeMillis()/1000);
        params.addBodyParameter("timestamp",timestamp);
        Log.i(TAG,"时间戳--"+timestamp);
        // The sign is the MD5 of the fixed prefix, the timestamp and the phone, joined in that
        // order. Changing the order or the values changes the hash.
        params.addBodyParameter("sign", MD5.md5("YOUR_APP_SECRET"+timestamp+phone));
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG,s.toString().trim());
                try {
                    JSONObject json=new JSONObject(s);
                    String statusCode=json.getString("statusCode");
                    // Only an exact "000000" counts as sent. Any other value shows the failure
                    // toast. A reply without statusCode throws JSONException and is only logged,
                    // so no toast appears.
                    if (statusCode.equals("000000")){
                        statusMsg=json.getString("statusMsg");
                        // Shows the register button, so registration is offered once a code has
                        // been sent.
                        btn_Register.setVisibility(View.VISIBLE);
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"验证码发送成功");
                        // Blocks further taps at once, because the first countdown message only
                        // arrives a second later.
                        get_Code.setClickable(false);
                        new Thread(){
                            @Override
                            public void run() {
                                // Posts 30 down to 1, one per second, carried in msg.what. The
                                // full wait is therefore about 30 seconds. An interrupt ends the
                                // loop early.
                                for (int i=30;i>=1;--i){
                                    try {
                                        sleep(1000);
                                        handler.sendEmptyMessage(i);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        break;
                                    }
                                }
                            }
                        }.start();
                    }else {
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"验证码发送失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    //注册
    private void postRegInfo(String url,String name, String phone, String psd){
        RequestParams params=new RequestParams(url);
        params.addBodyParameter("uname",name);
        params.addBodyParameter("phone",phone);
        params.addBodyParameter("pwd",psd);
        params.addBodyParameter("openid","");
        params.addBodyParameter("pic","");
        // The code is read from its field when the request is built, trimmed, and sent even if
        // empty.
        params.addBodyParameter("code",edit_Code.getText().toString().trim());
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                Log.i(TAG,"注册返回---"+s.toString().trim());
                try {
                    JSONObject mJSONObject=new JSONObject(s);
                    String code=mJSONObject.getString("code");
                    // "1" means success and closes the activity. "0", "-1" and "-2" each map to
                    // their own message. Any other value gets the generic toast. A missing code
                    // key throws and is only logged.
                    if (code.equals("1")){
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"注册成功");
                        RegisterActivity.this.finish();
                    }else if (code.equals("0")){
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"注册失败");
                    }else if (code.equals("-1")){
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"该手机号已经被注册");
                    }else if (code.equals("-2")){
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"该用户名已被注册");
                    }else {
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"服务器开小差啦");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void initEvent() {
        btn_Register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order: phone, name, password, repeated password, then a match.
                // The first one that fails shows its toast and stops. The phone is only tested for
                // emptiness here, not for format.
                if (!phone.getText().toString().trim().equals("")){
                       if (!name.getText().toString().trim().equals("")){
                           if (!psd.getText().toString().trim().equals("")){
                               if (!re_psd.getText().toString().trim().equals("")){
                                   // Both passwords are compared after trimming, so "abc " and
                                   // "abc" count as equal. The trimmed value is what gets sent.
                                   if (psd.getText().toString().trim().equals(re_psd.getText().toString().trim())){
                                       postRegInfo(PortUtils.REGISTER,name.getText().toString().trim(),phone.getText().toString().trim(),psd.getText().toString().trim());
                                   }else {
                                       ToastUtil.ToastWithImage(RegisterActivity.this, 0, "两次密码不一致");
                                   }
                               }else {
                                   ToastUtil.ToastWithImage(RegisterActivity.this, 0, "请再次输入密码");
                               }
                   }else {
                       ToastUtil.ToastWithImage(RegisterActivity.this, 0, "密码不能为空");
                   }
                }else {
                       ToastUtil.ToastWithImage(RegisterActivity.this, 0, "用户名不能为空");
                   }
                }else {
                    ToastUtil.ToastWithImage(RegisterActivity.this,0,"请正确填写手机号");
                }
            }
        });

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the screen without sending anything.
                finish();
            }
        });

        get_Code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness is tested on the untrimmed text here. A name of only spaces passes and
                // is then sent trimmed to an empty string.
                if ((!phone.getText().toString().equals(""))&&(!name.getText().toString().equals(""))){
                    if (isMobileNO(phone.getText().toString())){
                        getCode(PortUtils.GET_CODE,phone.getText().toString().trim(),name.getText().toString().trim());
                    }else {
                        ToastUtil.ToastWithImage(RegisterActivity.this,0,"手机号格式错误");
                    }
                }else{
                    ToastUtil.ToastWithImage(RegisterActivity.this,0,"手机号和用户名不能为空");
                }
            }
        });
    }

    //验证手机格式
    public static boolean isMobileNO(String mobiles) {
        // A match needs exactly 11 digits, the first being 1 and the second 3–9. "13812345678"
        // matches, "12812345678" fails on the second digit. matches() tests the whole string, so a
        // leading "+86" or any space fails.
        String telRegex = "[1][3-9]\\d{9}";             //"[1]"代表第1位为数字1，"[3-9]"代表第二位可以为3到9中的一个，"\\d{9}"代表后面是可以是0~9的数字，有9位。
        // Null or empty input returns false before the regex is tried.
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs
     * there and may change views posted from the countdown thread.
     */
    Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Each tick shows the seconds left, for example what=12 gives "重新发送(12s)", and keeps
            // the button grey and unclickable.
            get_Code.setText("重新发送("+msg.what+"s)");
            get_Code.setClickable(false);
            get_Code.setBackground(getResources().getDrawable(R.drawable.btn_login_pressed));
            get_Code.setTextColor(getResources().getColor(R.color.txt_color));
            // The last tick (1) restores the normal colours, clickability and prompt text. It
            // overwrites the label set just above, so "1s" is never seen.
            if (msg.what==1){
                get_Code.setBackground(getResources().getDrawable(R.drawable.btn_login));
                get_Code.setTextColor(getResources().getColor(R.color.white));
                get_Code.setClickable(true);
                get_Code.setText("点击获取验证码");
            }
        }
    };
}
