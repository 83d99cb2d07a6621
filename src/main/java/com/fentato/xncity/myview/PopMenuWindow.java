/*
 * Shows a comment box as a popup over a news item. The constructor inflates the layout, restores
 * any draft kept in the ACache under "edit_pop", and keeps that draft and a length counter in step
 * with every edit. The send button checks for a user name read once from the local "user" table,
 * then posts the trimmed text with the cached "nid" through sendContent; with no name it opens the
 * login screen instead. Closing the popup sends a broadcast with action "dismiss".
 */
package com.fentato.xncity.myview;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.AppSystemUtil;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PopMenuWindow extends PopupWindow {

    private View mainView;

    private LinearLayout linearLayout;

    private EditText editText;
    private Button button;
    private TextView leave_count;

    private SQLiteDatabase read;
    private UserHelper helper;
    /**
     * Read once in the constructor, so a user who logs in while this popup exists is still seen as
     * null until a new popup is built.
     */
    private String uName;


    public PopMenuWindow(final ACache aCache, final Context context, int width, int height) {
        super(context);
        this.mainView = LayoutInflater.from(context).inflate(R.layout.pop_menu,null);
        helper=new UserHelper(context,"user",null,1);
        read = helper.getReadableDatabase();
        // Must come after read is assigned on the line above, since getUserName queries through
        // it.
        uName = getUserName();
        linearLayout=(LinearLayout)mainView.findViewById(R.id.all_lin);
        editText=(EditText)mainView.findViewById(R.id.edit_ping);
        button=(Button)mainView.findViewById(R.id.btn_fabiao);
        leave_count = (TextView)mainView.findViewById(R.id.leave_count);
        editText.setFocusable(true);
        // Only a non-empty draft is restored; the counter below then shows its length, e.g. a
        // 12-character draft gives "12/200".
        if(aCache.getAsString("edit_pop")!=null&&!aCache.getAsString("edit_pop").equals("")){
            editText.setText(aCache.getAsString("edit_pop"));
        }
        leave_count.setText(editText.getText().length()+"/200");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs on every change, setText calls included, so the cached draft always matches
                // the box. Any non-empty text turns the button blue, whitespace included, while
                // the click handler still refuses text that is blank after trimming.
                aCache.put("edit_pop", editText.getText().toString());
                leave_count.setText(editText.getText().length()+"/200");
                if(!editText.getText().toString().equals("")){
                    button.setBackgroundColor(context.getResources().getColor(R.color.blue));
                }else{
                    button.setBackgroundColor(context.getResources().getColor(R.color.mid_transparent));
                }
            }
        });
        InputMethodManager inputManager = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText,0);
        //按钮点击
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A null name means the local user table had no rows, so login is opened and
                // nothing is posted.
                if(uName!=null) {
                    if(!editText.getText().toString().trim().equals("")) {
                        // The news id is read from the cache at click time, so it is whatever
                        // "nid" was stored last.
                        sendContent(context, PortUtils.PINGLU_NEWS,
                                uName, editText.getText().toString().trim(), aCache.getAsString("nid"));
                    }else{
                        ToastUtil.ToastWithImage(context,0,"评论内容不能为空");
                    }
                }else{
                    AppSystemUtil.toLogin(context);
                }
            }
        });
        //设置PopupWindow的布局文件
        this.setFocusable(true);
        this.setContentView(mainView);
        //设置PopupWindow的宽高
        this.setWidth(width);
        this.setHeight(height);
        //设置PopupWindow的动画
        this.setAnimationStyle(R.style.AnimTools);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
        // Other components can react to this popup closing by listening for the "dismiss" action.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                Intent intent = new Intent();
                intent.setAction("dismiss");
                intent.putExtra("dismiss","dismiss");
                context.sendBroadcast(intent);
            }
        });

    }

    //从本地读取用户名
    private String getUserName(){
        // With several rows the loop keeps the name from the last row; with no rows the result
        // stays null.
        String n=null;
        String sql = "select name from user";
        Cursor cursor = read.rawQuery(sql,null);
        while(cursor.moveToNext()){
            n = cursor.getString(cursor.getColumnIndex("name"));
        }
        if(cursor!=null){
            cursor.close();
        }
        return n;
    }

    //提交评论
    private void sendContent(final Context context,String url, String name, String content, String nid) {
        // Sends uname, content and nid as POST body fields and expects a JSON reply with a string
        // field "result".
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("uname",name);
        params.addBodyParameter("content",content);
        params.addBodyParameter("nid",nid);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject json = new JSONObject(result);
                    String res = json.getString("result");
                    // Only "1" counts as success; any other value shows the failure toast, and a
                    // reply that is not JSON or lacks "result" only prints a stack trace. Clearing
                    // the box also empties the cached draft through the text watcher.
                    if(res.equals("1")){
                        ToastUtil.ToastWithImage(context,0,"评论成功,审核后即可显示");
                        editText.setText("");
                    }else{
                        ToastUtil.ToastWithImage(context,0,"发表评论失败");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Network errors and cancellation show nothing to the user, and the text stays in the
            // box.
            @Override
            public void onError(Throwable ex, boolean isOnCallback) { }
            @Override
            public void onCancelled(CancelledException cex) { }
            @Override
            public void onFinished() { }
        });


    }

}
