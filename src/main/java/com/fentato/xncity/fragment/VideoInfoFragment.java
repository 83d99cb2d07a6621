/*
 * Shows one video's name, description and cover image with its comment list, plus a comment input
 * row that opens a popup. initView opens the local "user" database for the user name, reads the
 * video id from ACache, builds a Volley queue with an in-memory bitmap cache, finds the views,
 * registers a broadcast receiver and wires the input events. onCreateView then posts the id twice,
 * once for the video's details and once for its comments. Tapping the input hides the row and
 * opens a PopVideoWindow, and a matching broadcast shows the row again. onDestroyView releases the
 * receiver, queue and database helper that initView set up.
 */
package com.fentato.xncity.fragment;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.fentato.xncity.R;
import com.fentato.xncity.adapter.ShowNewsListAdapter;
import com.fentato.xncity.bean.FastNewsBean;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.myview.MyListView;
import com.fentato.xncity.myview.PopVideoWindow;
import com.fentato.xncity.util.ACache;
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

/**
 * 视频直播界面
 */
public class VideoInfoFragment extends Fragment {
    private TextView videoDetail, videoName, none, editText;
    private TextView btn_commit;
    private NetworkImageView videoImg;
    private MyListView listView;
    private ImageLoader imageLoader;

    /**
     * The input row, hidden while the popup is open and shown again by Videoreceiver.
     */
    LinearLayout edt;

    private UserHelper helper;
    /**
     * Opened in initView, read by getUserName, and released when onDestroyView closes helper.
     */
    private SQLiteDatabase read;
    /**
     * Read from the ACache entry "videoID" in initView and sent as vid in the comment request.
     */
    private String videoID;
    private String uName;
    private ACache aCache;

    private Videoreceiver myreceiver;
    private RequestQueue mQueue;

    public VideoInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_video_info, container, false);
        // The flag is set on the hosting activity's window, so it affects the whole screen rather
        // than only this fragment's view.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        initView(view);
        // initView must run first, because it assigns aCache and the views these requests fill.
        // Both requests use the same "videoID" entry, this one read directly and the next one
        // through the field.
        getVideoInfo(PortUtils.LIVE_INFO, aCache.getAsString("videoID"));
        setListView(PortUtils.GET_VIDEO_PING, videoID);
        return view;
    }

    private void initView(View view) {
        // Each view creation builds a new Volley queue with its own 10 MB in-memory bitmap cache;
        // onDestroyView stops it and closes the helper opened here.
        mQueue = Volley.newRequestQueue(getActivity());
        imageLoader = new ImageLoader(mQueue, new BitmapCache());
        // Opens the "user" database at version 1; getUserName below needs read to be open.
        helper = new UserHelper(getActivity(), "user", null, 1);
        read = helper.getReadableDatabase();
        uName = getUserName();
        Log.i("VideoInfoFragment", "uName==\t\t" + uName);
        aCache = ACache.get(getActivity());
        videoDetail = (TextView) view.findViewById(R.id.videoDetail);
        videoImg = (NetworkImageView) view.findViewById(R.id.videoImg);
        videoName = (TextView) view.findViewById(R.id.videoName);
        none = (TextView) view.findViewById(R.id.none_list);
        editText = (TextView) view.findViewById(R.id.edt_pinglun);
        btn_commit = (TextView) view.findViewById(R.id.btn_commit);
        listView = (MyListView) view.findViewById(R.id.hudong_listView);
        edt = (LinearLayout) view.findViewById(R.id.edt_ping);
        aCache = ACache.get(getActivity());
        videoID = aCache.getAsString("videoID");
        Log.i("videoID", videoID);

        // The receiver listens for the action "gone". It is registered here and unregistered in
        // onDestroyView.
        myreceiver = new Videoreceiver();
        IntentFilter intentFilter = new IntentFilter("gone");
        getActivity().registerReceiver(myreceiver, intentFilter);

        // initEvent comes last because its listeners use the views found above.
        initEvent();
    }

    /**
     * Reads the name column of every row in the user table and keeps the last one: rows "a" then
     * "b" give "b", and an empty table gives null.
     */
    private String getUserName() {
        String name = null;
        Cursor cursor = read.rawQuery("select name from user", null);
        while (cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex("name"));
        }
        if (cursor != null) {
            cursor.close();
        }
        return name;
    }

    private void initEvent() {

        editText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                edt.setVisibility(View.GONE);
                // The popup spans the full display width and a quarter of its height, so a display
                // 1920 px tall gives 480 px.
                PopVideoWindow popVideoWindow = new PopVideoWindow(aCache, getActivity(), getActivity().getWindowManager().getDefaultDisplay().getWidth(), getActivity().getWindowManager().getDefaultDisplay().getHeight() / 4);
                // It is anchored to the input view, centred horizontally, with a y offset of the
                // whole display height.
                popVideoWindow.showAtLocation(editText, Gravity.CENTER_HORIZONTAL, 0, getActivity().getWindowManager().getDefaultDisplay().getHeight());
            }
        });

        btn_commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // Swaps to the pressed background on down and back on up; returning false leaves the event
        // unconsumed, so the click listener still gets it.
        btn_commit.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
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
     * Posts the id as a form field and expects an array whose first object has a "mytest" array;
     * its first entry supplies the name, description and image URL. Any missing key or decode
     * error is caught and leaves the views as they were.
     */
    private void getVideoInfo(String url, final String id) {

        RequestParams params = new RequestParams(url);
        params.addBodyParameter("id", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                String name;
                final String detail;
                String img;
                try {

                    JSONArray array = new JSONArray(result);
                    JSONObject object = array.getJSONObject(0);
                    JSONArray array1 = object.getJSONArray("mytest");
                    JSONObject infoObject = array1.getJSONObject(0);
                    // Name and detail are URL-decoded as UTF-8, so "a+b%21" becomes "a b!"; img is
                    // used as given.
                    name = URLDecoder.decode(infoObject.getString("name"), "UTF-8");
                    detail = URLDecoder.decode(infoObject.getString("detail"), "UTF-8");
                    img = infoObject.getString("img");

                    Log.i("NAME", name + "--------" + detail);
                    videoName.setText(name);
                    videoDetail.setText(detail);
                    // The image loads through imageLoader, which checks the BitmapCache before
                    // going to the network.
                    videoImg.setImageUrl(img, imageLoader);

                    // detail is final so this listener can capture it; a tap shows the whole
                    // decoded text in a dialog.
                    videoDetail.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(detail);
                            builder.create().show();
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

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

    @Override
    public void onResume() {
        super.onResume();
        // Read again on every resume, so a name written to the user table while the fragment was
        // away is picked up.
        uName = getUserName();
    }

    private void CommitContent(String url, String uName, String id, String content) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("uname", uName);
        params.addBodyParameter("content", content);
        params.addBodyParameter("vid", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {
                try {

                    JSONObject object = new JSONObject(result);

                    String str = object.getString("result");
                    if (str.equals("1")) {
                        ToastUtil.ToastWithImage(getActivity(), 0, "评论成功");
                        editText.setText("");
                    } else if (str.equals("0")) {
                        ToastUtil.ToastWithImage(getActivity(), 0, "评论失败");
                    } else {
                        ToastUtil.ToastWithImage(getActivity(), 0, "服务器开小差啦");
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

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

    /**
     * Posts the video id as vid and fills the comment list. The exact body [{"mytest":[{}]}] means
     * no comments and shows the none label without parsing.
     */
    private void setListView(String url, String id) {

        RequestParams params = new RequestParams(url);
        params.addBodyParameter("vid", id);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String result) {

                Log.i("list", result.trim());
                if (!result.equals("[{\"mytest\":[{}]}]")) {
                    try {

                        List<FastNewsBean.MytestBean> list = new ArrayList<>();
                        JSONArray array = new JSONArray(result);
                        JSONObject object = array.getJSONObject(0);
                        JSONArray array1 = object.getJSONArray("mytest");
                        for (int i = 0; i < array1.length(); i++) {

                            JSONObject item = array1.getJSONObject(i);
                            FastNewsBean.MytestBean mytestBean = new FastNewsBean.MytestBean();
                            // Each comment maps name to title, the URL-decoded content to detail,
                            // "Time" (capital T) to time, and pic to pic; a missing key throws,
                            // and then no list is set.
                            mytestBean.setTitle(item.getString("name"));
                            mytestBean.setDetail(URLDecoder.decode(item.getString("content"), "UTF-8"));
                            mytestBean.setTime(item.getString("Time"));
                            mytestBean.setPic(item.getString("pic"));
                            list.add(mytestBean);
                        }

                        // An empty mytest array also shows the none label, yet an empty adapter is
                        // still set.
                        if (list.size() == 0) {
                            none.setVisibility(View.VISIBLE);
                        }

                        listView.setAdapter(new ShowNewsListAdapter(getActivity(), list));


                    } catch (Exception e) {
                        // On failure no adapter is set and the none label is left as it was.
                        e.printStackTrace();
                    }

                } else {
                    none.setVisibility(View.VISIBLE);
                }


            }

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

    /**
     * In-memory image cache for Volley's ImageLoader, bounded by total bitmap bytes rather than by
     * count.
     */
    public class BitmapCache implements ImageLoader.ImageCache {
        private LruCache<String, Bitmap> mCache;

        public BitmapCache() {
            // The limit is in bytes because sizeOf below returns bytes. A 100×100 ARGB_8888 bitmap
            // has 400 row bytes × 100 rows = 40,000, so about 262 such images fit in 10,485,760
            // before the least recently used are evicted.
            int maxSize = 10 * 1024 * 1024;
            mCache = new LruCache<String, Bitmap>(maxSize) {
                @Override
                protected int sizeOf(String key, Bitmap bitmap) {
                    return bitmap.getRowBytes() * bitmap.getHeight();
                }

            };
        }

        @Override
        public Bitmap getBitmap(String url) {
            // Returns null on a miss, which makes ImageLoader fetch the image and then call
            // putBitmap.
            return mCache.get(url);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            mCache.put(url, bitmap);
        }
    }

    /**
     * Registered for the "gone" action, it acts only when the "dismiss" extra equals "dismiss";
     * then the input row comes back and the soft keyboard is set to stay hidden.
     */
    class Videoreceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("dismiss".equals(intent.getStringExtra("dismiss"))) {
                edt.setVisibility(View.VISIBLE);
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            }
        }
    }

    /**
     * Undoes initView's setup for this view in turn: the receiver, then the Volley queue, then the
     * database helper.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getActivity().unregisterReceiver(myreceiver);
        mQueue.stop();
        helper.close();
    }

}
