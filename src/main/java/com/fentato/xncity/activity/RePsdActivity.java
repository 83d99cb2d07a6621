/*
 * Lets the logged-in user set a new password. The user name is read from the local "user" table.
 * Both input fields must be non-empty and equal after trimming, and the trimmed value is then
 * posted to PortUtils.RE_PSD. A reply whose "code" is "1" closes the screen and deletes every row
 * of the user table. Any other code, a parse error or a network error shows a failure toast.
 */
package com.fentato.xncity.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RePsdActivity extends BaseActivity {
    /**
     * read and write come from the same UserHelper on the "user" database. read serves the name
     * query and the check in ClearDB, and write performs the delete.
     */
    private UserHelper helper;
    private SQLiteDatabase write;
    private SQLiteDatabase read;
    private ImageView back;
    private EditText psd, re_psd;
    private TextView btn_TiJiao;
    /**
     * Refreshed in onResume. It is null when the user table has no rows.
     */
    private String uName;
    private ACache aCache;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_re_psd);
        initView();
        initEvent();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        psd = (EditText) findViewById(R.id.psd);
        re_psd = (EditText) findViewById(R.id.re_psd);

        btn_TiJiao = (TextView) findViewById(R.id.btn_tijiao);

        back = (ImageView) findViewById(R.id.back);

        helper = new UserHelper(this, "user", null, 1);
        read = helper.getReadableDatabase();
        write = helper.getWritableDatabase();
        // Called after read is opened, because it queries that handle.
        uName = getUserName();
        Log.i("RePsdActivity", "uName==\t\t" + uName);
        btn_TiJiao.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        btn_TiJiao.setBackground(getResources().getDrawable(
                                R.drawable.btn_login_pressed));
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_TiJiao.setBackground(getResources().getDrawable(
                                R.drawable.btn_login));
                        break;
                }
                // Returning false leaves the touch unconsumed, so the click listener set in
                // initEvent still fires after the background swap.
                return false;
            }
        });
        aCache = ACache.get(this);
    }

    /**
     * 设置监听
     */
    private void initEvent() {
        btn_TiJiao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: new password empty, confirmation empty, then mismatch. Only
                // the first failing check shows its toast. Trimming means " abc " and "abc" count
                // as equal.
                if (!psd.getText().toString().trim().equals("")) {//判断新密码不为空
                    if (!re_psd.getText().toString().trim().equals("")) {//判断再确认密码不为空
                        if (psd.getText().toString().trim().equals(re_psd.getText().toString().trim())) {//判断两个密码是否相同
                            CommitPsd(PortUtils.RE_PSD, psd.getText().toString().trim(), uName);
                        } else {
                            ToastUtil.ToastWithImage(RePsdActivity.this,0, "两次输入内容不一致");
                        }
                    } else {
                        ToastUtil.ToastWithImage(RePsdActivity.this,0, "请再次确认密码");
                    }
                } else {
                    ToastUtil.ToastWithImage(RePsdActivity.this,0, "新密码不能为空");
                }
            }
        });
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void CommitPsd(String url, String psd, String uname) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("uname", uname);
        // The trimmed new password goes in the POST body as "newpwd", alongside the user name as
        // "uname".
        params.addBodyParameter("newpwd", psd);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject object = new JSONObject(result);
                    // A missing "code" key throws, which lands in the catch and shows the same
                    // failure toast as a wrong code.
                    if (object.getString("code").equals("1")) {
                        ToastUtil.ToastWithImage(RePsdActivity.this, 0, "修改成功");
                        // finish only schedules the close, so ClearDB still runs afterwards with
                        // the database handles open.
                        finish();
                        ClearDB();
                    } else {
                        ToastUtil.ToastWithImage(RePsdActivity.this, 0, "修改失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    ToastUtil.ToastWithImage(RePsdActivity.this, 0, "修改失败");
                }
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                ToastUtil.ToastWithImage(RePsdActivity.this, 0, "修改失败");
            }

            @Override
            public void onCancelled(CancelledException cex) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    private String getUserName() {
        String uName = null;
        Cursor cursor = read.rawQuery("select name from user", null);
        while (cursor.moveToNext()) {
            uName = cursor.getString(cursor.getColumnIndex("name"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return uName;
    }
    @Override
    protected void onResume() {
        super.onResume();
        uName = getUserName();
    }

    private void ClearDB(){
        // The query only yields a cursor to check for null. The delete with a null where clause
        // removes every row, after which getUserName returns null.
        Cursor hostCursor = read.rawQuery("select * from user", null);
        if (hostCursor != null) {
            write.delete("user", null, null);
            Log.i("setSupportToSQLite", "数据库清空");
            hostCursor.close();
        }
    }
}
