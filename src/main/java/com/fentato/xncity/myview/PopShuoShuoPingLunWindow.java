/*
 * Shows a popup for commenting on a video. The constructor restores a draft cached under
 * "edit_shuoshuo", updates that draft and a length counter on every edit, and colors the send
 * button by whether the box is empty. The user name comes from the caller, while the video id is
 * read from the cache key "videoID" at click time. CommitContent sends the comment through a GET
 * request and turns the reply's "result" field into a toast. The popup also closes on touches
 * outside it.
 */
package com.fentato.xncity.myview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.AppSystemUtil;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class PopShuoShuoPingLunWindow extends PopupWindow {

    private View mainView;

    private LinearLayout all_lin;
    private Button button;
    private EditText editText;
    private TextView leave_count;
    /**
     * uName may be null; the click handler then opens login instead of posting.
     */
    public PopShuoShuoPingLunWindow(final ACache aCache, final  Context context, final String uName, int width, int height) {
        super(context);

        this.mainView = LayoutInflater.from(context).inflate(R.layout.pop_shuoshuo_ping_view,null);
        all_lin=(LinearLayout)mainView.findViewById(R.id.all_lin);
        editText=(EditText)mainView.findViewById(R.id.edit_ping);
        button=(Button)mainView.findViewById(R.id.btn_fabiao);
        leave_count = (TextView)mainView.findViewById(R.id.leave_count);
        editText.setFocusable(true);
        // Only a non-empty draft is restored, and the counter below starts at its length, e.g.
        // "5/200" for five characters.
        if(aCache.getAsString("edit_shuoshuo")!=null&&!aCache.getAsString("edit_shuoshuo").equals("")){
            editText.setText(aCache.getAsString("edit_shuoshuo"));
        }
        leave_count.setText(editText.getText().length()+"/200");
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Because this also fires on setText, clearing the box after a successful post
                // also empties the cached draft.
                leave_count.setText(editText.getText().length()+"/200");
                aCache.put("edit_shuoshuo", editText.getText().toString());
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
                // Text that is empty after trimming is refused with a toast; otherwise the trimmed
                // text is sent.
                if(uName!=null) {
                    if(!editText.getText().toString().trim().equals("")) {
                        CommitContent(context, PortUtils.PINGLUN_VIDEO, uName,aCache.getAsString("videoID"), editText.getText().toString().trim());
                    }else{
                        ToastUtil.ToastWithImage(context,0,"评论内容不能为空");
                    }
                }else{
                    AppSystemUtil.toLogin(context);
                }
            }
        });

        this.setFocusable(true);
        // Together with focusability, lets a tap outside the popup close it.
        this.setOutsideTouchable(true);
        this.setContentView(mainView);
        //设置PopupWindow的宽高
        this.setWidth(width);
        this.setHeight(height);
        //设置PopupWindow的动画
        this.setAnimationStyle(R.style.AnimTools);
        this.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.white)));
    }

    //提交评论
    private void CommitContent(final Context context,String url,final String name, String id, String content){
        // uname, content and vid are added as body parameters even though the request below is a
        // GET.
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("uname",name);
        params.addBodyParameter("content",content);
        params.addBodyParameter("vid",id);
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // Logs the raw reply before parsing, so an unexpected reply can still be seen in
                // the log.
                Log.i("提交评论\t\t",s);
               try{
                   JSONObject json = new JSONObject(s);
                   String state=json.getString("result");
                   // Three outcomes: "1" shows success and clears the box, "0" shows failure, and
                   // any other value shows a server-busy toast. A reply that is not JSON or lacks
                   // "result" only prints a stack trace.
                   if(state.equals("1")){
                       ToastUtil.ToastWithImage(context,0,"评论成功");
                       editText.setText("");
                   }else if(state.equals("0")){
                       ToastUtil.ToastWithImage(context,0,"评论失败");
                   }else
                       ToastUtil.ToastWithImage(context,0,"服务器开小差啦");
               }catch (JSONException e){
                   e.printStackTrace();
               }
            }

            // Network errors and cancellation show nothing, and the typed text stays in the box.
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



}
