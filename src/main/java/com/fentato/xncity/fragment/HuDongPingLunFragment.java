/*
 * Shows the comment list for one video and lets the signed-in user post a new comment.
 * onCreateView reads the video ID from ACache and the user name from the local user database,
 * registers a broadcast receiver, and requests the comments once. Tapping the text field hides the
 * input bar and opens a PopVideoWindow; a later broadcast with action "gone" and extra "dismiss"
 * brings the bar back. The commit button posts the field's text, or sends the user to log in when
 * no name is stored.
 */
package com.fentato.xncity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.adapter.ShowNewsListAdapter;
import com.fentato.xncity.bean.FastNewsBean;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.myview.PopVideoWindow;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.AppSystemUtil;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class HuDongPingLunFragment extends Fragment{
    private String TAG = "HuDongPingLunFragment";
    private LinearLayout edit;
    private TextView editText,btn_commit;
    private ListView listView;
    private ACache aCache;
    private UserHelper helper;
    private SQLiteDatabase read;

    private String uName;
    private String videoID;
    private HuDongreceiver myreceiver;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_hu_dong_ping_lun,container,false);
        // The flag is set on the host activity's window, so it affects the whole activity and not
        // just this fragment.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initView(view);
        initEvent();
        setListView(PortUtils.GET_VIDEO_PING,videoID);
        return view;
    }


    private void initView(View view){
        editText = (TextView)view.findViewById(R.id.edt_pinglun);
        btn_commit = (TextView)view.findViewById(R.id.btn_commit);
        listView = (ListView) view.findViewById(R.id.hudong_listView);
        aCache = ACache.get(getActivity());
        // Read once here and used for both the comment list request and every comment post.
        videoID = aCache.getAsString("videoID");
        edit = (LinearLayout)view.findViewById(R.id.edit);
        // The readable handle is kept in read for each later getUserName call.
        helper = new UserHelper(getActivity(),"user",null,1);
        read = helper.getReadableDatabase();
        uName = getUserName();
        Log.i(TAG,"uName==\t\t" + uName);
        Log.i("videoID", videoID);
        myreceiver = new HuDongreceiver();
        // Registered for every created view. It must stay paired with unregisterReceiver in
        // onDestroyView.
        IntentFilter intentFilter = new IntentFilter("gone");
        getActivity().registerReceiver(myreceiver,intentFilter);


    }



    /**
     * Walks every row's name column and keeps the last value. With no rows it returns null, which
     * the commit button treats as not logged in.
     */
    private String getUserName(){
        Cursor cursor = read.rawQuery("select name from user",null);
        String username = null;
        while (cursor.moveToNext()) {
            username = cursor.getString(cursor.getColumnIndex("name"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return username;
    }

    private void initEvent(){
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The input bar stays hidden while the popup is open; HuDongreceiver shows it
                // again on the dismiss broadcast.
                edit.setVisibility(View.GONE);

                // The popup is as wide as the screen and a quarter of its height. On a 1080x1920
                // display that is 1080x480, shown with a y offset of the full 1920.
                PopVideoWindow popVideoWindow = new PopVideoWindow(aCache,getActivity(),
                        getActivity().getWindowManager().getDefaultDisplay().getWidth(),
                        getActivity().getWindowManager().getDefaultDisplay().getHeight() / 4);
                popVideoWindow.showAtLocation(editText, Gravity.CENTER_HORIZONTAL, 0,
                        getActivity().getWindowManager().getDefaultDisplay().getHeight());

            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Text is trimmed before the empty check and before sending, so input made only of
                // whitespace counts as empty.
                if (!editText.getText().toString().trim().equals("")) {
                    if (uName != null) {
                        CommitContent(PortUtils.PINGLUN_VIDEO, uName, videoID, editText.getText().toString().trim());
                    }else {
                        AppSystemUtil.toLogin(getActivity());
                    }
                }else{
                    ToastUtil.ToastWithImage(getActivity(),0,"评论内容不能为空");
                }
            }
        });

        btn_commit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()){
                    case MotionEvent.ACTION_DOWN:
                        btn_commit.setBackground(getResources().getDrawable(R.drawable.round_commit_btn_press));
                        break;
                    case MotionEvent.ACTION_UP:
                        btn_commit.setBackground(getResources().getDrawable(R.drawable.roung_commit_btn));
                        break;
                }
                return false;
            }
        });
    }




    /**
     * Posts uname, content and vid as body parameters. The reply's result field picks the toast:
     * "1" and "0" each have their own message and "1" also clears the input, while any other value
     * gets a third message. Network errors and cancellations show nothing.
     */
    private void CommitContent(String url,String uName,String vID,String content){
        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("uname",uName);
        requestParams.addBodyParameter("content",content);
        requestParams.addBodyParameter("vid",vID);
        Log.i(TAG,uName);
        Log.i(TAG,content);
        Log.i(TAG,vID);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    // A reply that is not a JSON object, or has no result field, throws
                    // JSONException and is only printed.
                    JSONObject result = new JSONObject(s);
                    String result1 = result.getString("result");
                    if(result1.equals("1")){
                        ToastUtil.ToastWithImage(getActivity(),0,"评论成功");
                        editText.setText("");
                    }else if(result1.equals("0")){
                        ToastUtil.ToastWithImage(getActivity(),0,"评论失败");
                    }else {
                        ToastUtil.ToastWithImage(getActivity(),0,"服务器开小差啦");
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

    /**
     * Fetches comments for vID and builds a new list and adapter on each call, so nothing merges
     * with earlier results. Each entry needs name, content, Time and pic, and only content is
     * URL-decoded. Any exception leaves the list view as it was.
     */
    private void setListView(String url, String vID){
        RequestParams requestParams = new RequestParams(url);
        requestParams.addBodyParameter("vid",vID);
        x.http().post(requestParams, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    List<FastNewsBean.MytestBean> list = new ArrayList<>();
                    JSONArray jsonArray = new JSONArray(s);
                    JSONArray jsonArray1 = jsonArray.getJSONObject(0).getJSONArray("mytest");
                    for (int i = 0;i < jsonArray1.length();i++){
                        JSONObject object = jsonArray1.getJSONObject(i);
                        FastNewsBean.MytestBean mytestBean = new FastNewsBean.MytestBean();
                        mytestBean.setTitle(object.getString("name"));
                        mytestBean.setDetail(URLDecoder.decode(object.getString("content"),"UTF-8"));
                        mytestBean.setTime(object.getString("Time"));
                        mytestBean.setPic(object.getString("pic"));
                        list.add(mytestBean);
                    }
                    listView.setAdapter(new ShowNewsListAdapter(getActivity(),list));
                }catch (Exception e){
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

    @Override
    public void onResume() {
        super.onResume();
        // Re-read on every resume, so a login finished in another activity counts before the next
        // commit.
        uName = getUserName();
    }

    /**
     * Acts only when the "dismiss" extra equals "dismiss": it shows the input bar again and keeps
     * the soft keyboard hidden for the activity's window.
     */
    class HuDongreceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getStringExtra("dismiss").equals("dismiss")){
                edit.setVisibility(View.VISIBLE);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from the same activity that initView registered on.
        getActivity().unregisterReceiver(myreceiver);
    }
}
