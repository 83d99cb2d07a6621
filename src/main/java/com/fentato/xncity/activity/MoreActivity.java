/*
 * Shows a back button and a grid of service entries loaded from the server. setShenghuo posts to
 * PortUtils.SHENGHUO and turns the mytest array of the reply into MenuBean.MytestBean items. It
 * binds them with BaseGridAdapter and installs a click handler that dispatches on each item's
 * title. Most titles open WebViewActivity with a fixed address passed as the url extra; one shows
 * a toast instead.
 */
package com.fentato.xncity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.fentato.xncity.R;
import com.fentato.xncity.adapter.BaseGridAdapter;
import com.fentato.xncity.bean.MenuBean;
import com.fentato.xncity.myview.MyGridView;
import com.fentato.xncity.util.PortUtils;
import com.fentato.xncity.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class MoreActivity extends BaseActivity {

    private MyGridView shenghuo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_more);
        shenghuo = (MyGridView) findViewById(R.id.shenghuo);
        // The back button only finishes this activity, returning to whichever screen started it.
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MoreActivity.this.finish();
            }
        });

        setShenghuo(PortUtils.SHENGHUO);
    }

    /*
    * 生活*/
    private void setShenghuo(String shenghuo_) {
        // Sends adname=phoneAd8 and top=15 as POST body fields. The grid stays empty until the
        // reply arrives in the callback.
        RequestParams params = new RequestParams(shenghuo_);
        params.addBodyParameter("adname", "phoneAd8");
        params.addBodyParameter("top", "15");
        x.http().post(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // The list is final because the click listener below reads it. It is the same list
                // given to the adapter, so a tapped position i maps straight to list.get(i).
                final List<MenuBean.MytestBean> list = new ArrayList<>();
                try {
                    // Each entry needs Title, pic and id. A missing key throws JSONException
                    // before setAdapter runs, which leaves the grid empty.
                    JSONArray jsonArray = new JSONArray(s).getJSONObject(0).getJSONArray("mytest");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        MenuBean.MytestBean mytestBean = new MenuBean.MytestBean();
                        mytestBean.setTitle(jsonObject.getString("Title"));
                        mytestBean.setPic(jsonObject.getString("pic"));
                        mytestBean.setId(jsonObject.getString("id"));
                        list.add(mytestBean);
                    }
                    shenghuo.setAdapter(new BaseGridAdapter(MoreActivity.this, list, null));
                    //点击事件
                    shenghuo.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // Dispatch uses the exact title text, so tapping any title from the
                            // server that is not listed here does nothing.
                            switch (list.get(i).getTitle()) {
                                case "常用电话":
                                    Intent intent = new Intent(MoreActivity.this, WebViewActivity.class);
                                    intent.putExtra("url", "http://www.00cha.com/tel.htm");
                                    startActivity(intent);
                                    // Each web entry uses the same transition pair, sliding the
                                    // new screen in from the right.
                                    MoreActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    break;
                                case "天气查询":
                                    Intent intent1 = new Intent(MoreActivity.this, WebViewActivity.class);
                                    intent1.putExtra("url", "http://e.weather.com.cn/d/index/101180703.shtml");
                                    startActivity(intent1);
                                    MoreActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    break;
                                case "二手交易":
                                    // This entry opens no screen and only shows a toast.
                                    ToastUtil.ToastWithImage(MoreActivity.this, 0, "尚未开通，敬请期待");
                                    break;
                                case "铁路航班":
                                    Intent intent3 = new Intent(MoreActivity.this, WebViewActivity.class);
                                    intent3.putExtra("url", "http://www.114piaowu.com/");
                                    startActivity(intent3);
                                    MoreActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    break;
                                case "快递查询":
                                    Intent intent4 = new Intent(MoreActivity.this, WebViewActivity.class);
                                    intent4.putExtra("url", "https://m.kuaidi100.com/index_all.html");
                                    startActivity(intent4);
                                    MoreActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                                    break;
                                case "违章查询":
                                    Intent intent5 = new Intent(MoreActivity.this, WebViewActivity.class);
                                    intent5.putExtra("url", "http://m.weizhangwang.com/");
                                    startActivity(intent5);
                                    MoreActivity.this.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                                    break;
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Errors and cancellation are ignored, so a failed request leaves the grid empty with
            // no message.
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
}
