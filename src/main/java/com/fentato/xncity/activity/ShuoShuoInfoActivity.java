/*
 * Shows one post passed in through the intent, with its author, text, images and like count, and
 * lists its comments fetched from the server. init reads the post and the local user table, fills
 * the header views, then starts a GET for the comments whose callback builds a list adapter.
 * Sending a comment needs a user name from the local table, which onResume reads again so that a
 * login done on another screen is picked up. A successful post reloads the whole comment list. The
 * readable database is opened in init and closed in onDestroy, and getUserName reads through it.
 */
package com.fentato.xncity.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fentato.xncity.R;
import com.fentato.xncity.adapter.ShowNewsListAdapter;
import com.fentato.xncity.application.AppConstant;
import com.fentato.xncity.bean.FastNewsBean;
import com.fentato.xncity.bean.ShuoShuoBean;
import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.myview.CircleImageView;
import com.fentato.xncity.myview.ExpandTextView;
import com.fentato.xncity.myview.MyListView;
import com.fentato.xncity.myview.NineGridTestLayout;
import com.fentato.xncity.myview.SquareCenterImageView;
import com.fentato.xncity.util.AndroidUtil;
import com.fentato.xncity.util.AppSystemUtil;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.widgets.CommentListView;
import com.fentato.xncity.widgets.PraiseListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class ShuoShuoInfoActivity extends BaseActivity {


    @Bind(R.id.back)
    ImageView back;
    @Bind(R.id.shuo_user_head)
    CircleImageView shuoUserHead;
    @Bind(R.id.tv_shuo_name)
    TextView tvShuoName;
    @Bind(R.id.tv_shuo_type)
    TextView tvShuoType;
    @Bind(R.id.shuoshuo_content)
    ExpandTextView shuoshuoContent;
    @Bind(R.id.layout_nine_grid)
    NineGridTestLayout layoutNineGrid;
    @Bind(R.id.tv_shuo_time)
    TextView tvShuoTime;
    @Bind(R.id.zan)
    ImageView zan;
    @Bind(R.id.praiseListView)
    PraiseListView praiseListView;
    @Bind(R.id.lin_dig)
    View linDig;
    @Bind(R.id.commentList)
    CommentListView commentList;
    @Bind(R.id.digCommentBody)
    LinearLayout digCommentBody;
    @Bind(R.id.commentInfoList)
    MyListView commentInfoList;
    @Bind(R.id.btnZan)
    SquareCenterImageView btnZan;
    @Bind(R.id.tvZanCounts)
    TextView tvZanCounts;
    @Bind(R.id.editCommit)
    EditText editCommit;
    @Bind(R.id.btnSendCommit)
    ImageView btnSendCommit;
    @Bind(R.id.noCommits)
    ImageView noCommits;
    @Bind(R.id.commitsCounts)
    TextView commitsCounts;
    private ShowNewsListAdapter adapter;
    /**
     * The post shown on this screen, read from the "bean" intent extra in init. Its id keys both
     * the comment-list request and the posted comment.
     */
    ShuoShuoBean.MytestBean bean;
    private UserHelper helper;
    /**
     * Readable handle on the local "user" database. getUserName queries it, so it has to be opened
     * before the first lookup.
     */
    private SQLiteDatabase read;
    /**
     * Name of the signed-in user, or null when the user table has no rows. When it is null, a tap
     * on send goes to the login screen instead.
     */
    private String uName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shuo_shuo_info);
        // Binding must come after setContentView, because the binder finds views in the inflated
        // layout. It must also come before init, which writes into those fields.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // The extra has to be present and of this type, because init dereferences it straight
        // away.
        bean = (ShuoShuoBean.MytestBean) getIntent().getSerializableExtra("bean");
        helper = new UserHelper(this,"user",null,1);
        read = helper.getReadableDatabase();
        uName = getUserName();
        // A head-image value that contains "http" is used as a full address. Any other value is
        // treated as a path and appended to the image base address.
        if (AndroidUtil.containsAny(bean.getHeadimg(), "http")) {
            x.image().bind(shuoUserHead, bean.getHeadimg(), AppConstant.options);
        } else {
            x.image().bind(shuoUserHead, PortUtils.BASE_IMG + bean.getHeadimg(), AppConstant.options);
        }
        tvShuoName.setText(bean.getUsername());
        tvShuoType.setText(bean.getTypename());
        shuoshuoContent.setText(bean.getContent());
        tvShuoTime.setText(bean.getAddTime());
        tvZanCounts.setText(bean.getLikes());
        layoutNineGrid.setIsShowAll(false); //当传入的图片张数大于9张时，是否全部显示，这里选择否
        layoutNineGrid.setSpacing(10); //图片之间的间距
        layoutNineGrid.setUrlList(bean.getList());
        // Only the exact string "True" switches to the pressed like icon; any other value keeps
        // the default image.
        if (bean.getIsZan().equals("True")) {
            btnZan.setImageResource(R.mipmap.icon_zan_press);
        }
        getPingList(PortUtils.getPingShuoList, bean.getId(),"");
    }

    /**
     * Fetches the comments of post sid and rebuilds the list on each call. Calling it again after
     * a post therefore replaces the list instead of appending to it. The empty marker, the count
     * label and the adapter are all set from the callback.
     */
    private void getPingList(String url, String sid,String uname) {
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("ssid", sid);
        params.addBodyParameter("uname", uname);
        params.addBodyParameter("wx", "");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // A reply that is exactly this text, after trimming, means there are no comments.
                // It is caught before parsing because its single empty object has no "username"
                // key and would make getString throw.
                if (s.trim().equals("[{\"mytest\":[{}]}]")) {
                    commitsCounts.setText("评论列表:(\t" + 0 + "\t)");
                    noCommits.setVisibility(View.VISIBLE);
                } else {
                    // Comments are carried in the news item bean. Its title, detail, time and
                    // picture fields hold the author, reply text, time and head image, so
                    // ShowNewsListAdapter can render them.
                    List<FastNewsBean.MytestBean> list = new ArrayList<FastNewsBean.MytestBean>();
                    try {
                        JSONArray array = new JSONArray(s);
                        JSONObject jsonObject1 = array.getJSONObject(0);
                        JSONArray array1 = jsonObject1.getJSONArray("mytest");
                        // Only the first element of the outer array is read. A missing key in any
                        // entry throws and sends the whole parse into the catch below.
                        for (int i = 0; i < array1.length(); i++) {
                            JSONObject jsonObject = array1.getJSONObject(i);
                            FastNewsBean.MytestBean bean = new FastNewsBean.MytestBean();
                            bean.setTitle(jsonObject.getString("username"));
                            bean.setDetail(jsonObject.getString("hfcontent"));
                            bean.setTime(jsonObject.getString("addTime"));
                            bean.setPic(jsonObject.getString("headimg"));
                            list.add(bean);
                        }
                        // An empty "mytest" array ends up here and shows a count of zero.
                        if (list.size() <= 0) {
                            commitsCounts.setText("评论列表:(\t" + 0 + "\t)");
                            noCommits.setVisibility(View.VISIBLE);
                        } else {
                            noCommits.setVisibility(View.GONE);
                            commitsCounts.setText("评论列表:(\t" + list.size() + "\t)");
                            adapter = new ShowNewsListAdapter(ShuoShuoInfoActivity.this, list);
                            commentInfoList.setAdapter(adapter);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(ShuoShuoInfoActivity.this, "服务器开小差啦", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            // A failed or cancelled load changes nothing on screen.
            @Override
            public void onError(Throwable throwable, boolean b) {

            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    @OnClick({R.id.back, R.id.btnSendCommit,R.id.btnZan})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.btnSendCommit:
                // uName holds the result of the last read of the user table, made in init or
                // onResume.
                if(uName==null){
                    AppSystemUtil.toLogin(this);
                    return;
                }
                // Whitespace-only input counts as empty, and the text that is sent is trimmed the
                // same way.
                if(editCommit.getText().toString().trim().equals("")){
                    Toast.makeText(this,"内容不能为空",Toast.LENGTH_SHORT).show();
                    return;
                }
                sendPing(PortUtils.pingLunShuo,uName,bean.getId(),editCommit.getText().toString().trim());
                break;
        }
    }

    /**
     * btnSendCommit is disabled for the length of the request and enabled again in onFinished,
     * which runs after success, error or cancel.
     */
    private void sendPing(String url ,String uname,String ssid,String content){
        btnSendCommit.setClickable(false);
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("ssid", ssid);
        params.addBodyParameter("wx", "");
        params.addBodyParameter("uname", uname);
        params.addBodyParameter("content", content);
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                try {
                    JSONObject jsonObject = new JSONObject(s);
                    String code = jsonObject.getString("code");
                    // The reply code is compared as text and only "1" counts as success. On
                    // success the list is reloaded and the input box is cleared.
                    if(code.equals("1")){
                        getPingList(PortUtils.getPingShuoList,bean.getId(),"");
                        editCommit.setText("");
                    }else{
                        Toast.makeText(ShuoShuoInfoActivity.this,"评论失败", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(ShuoShuoInfoActivity.this,"评论失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                Toast.makeText(ShuoShuoInfoActivity.this,"评论失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancelled(Callback.CancelledException e) {

            }

            @Override
            public void onFinished() {
                btnSendCommit.setClickable(true);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the user database opened in init.
        read.close();
        helper.close();
    }


    @Override
    protected void onResume() {
        // onResume also runs right after onCreate, so the first visit queries the user table
        // twice. The second lookup is what picks up a login made on another screen.
        super.onResume();
        uName = getUserName();
    }

    /**
     * Returns the name from the last row the cursor visits, because each row overwrites the value
     * before it; an empty table yields null. It must run only after read has been opened.
     */
    private String getUserName(){
        String uName = null;
        Cursor cursor = read.rawQuery("select name from user",null);
        while(cursor.moveToNext()){
            uName = cursor.getString(cursor.getColumnIndex("name"));
        }
        if(cursor!=null){
            cursor.close();
        }
        return uName;
    }
}
