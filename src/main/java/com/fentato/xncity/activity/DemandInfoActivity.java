/*
 * Lists the entries of one category in a grid. The category id and title come from the intent, and
 * setGridView requests that category's entries in a single page. Each entry becomes a
 * VideoBean.Table1Bean bound to MainShowVideoAdapter. Tapping an entry with a non-empty server
 * filename opens DemandPlayActivity and stores its id in ACache under "sort"; any other entry
 * opens ShareCompanyNewsActivity with a share URL built from its id.
 */
package com.fentato.xncity.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentato.xncity.R;
import com.fentato.xncity.adapter.MainShowVideoAdapter;
import com.fentato.xncity.bean.VideoBean;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.JsonUtils;
import com.fentato.xncity.util.PortUtils;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DemandInfoActivity extends BaseActivity {

    private TextView title;
    private ImageView back;
    private GridView gridView;
    private ProgressDialog dialog;
    private String id;
    private String name;

    /**
     * Created in initView; written only when a playable entry is opened.
     */
    private ACache aCache;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_demand_info);
        initView();
        // The progress dialog is shown before the request. It is dismissed once the grid is filled,
        // the empty result arrives or the request or its parsing fails.
        dialog = new ProgressDialog(this);
        dialog.setMessage("加载中，请稍等...");
        dialog.show();
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        name = intent.getStringExtra("name");
        title.setText(name);
        setGridView(PortUtils.ZONGYI,id);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void initView(){
        title = (TextView) findViewById(R.id.demand_info_title);
        back = (ImageView) findViewById(R.id.back);
        gridView = (GridView) findViewById(R.id.demand_info_grid);
        aCache = ACache.get(DemandInfoActivity.this);
    }
    private void setGridView(String url, final String id){
        RequestParams params = new RequestParams(url);
        params.addBodyParameter("sort", id);
        // Page 1 with a page size of 10000 fetches the whole category in one response.
        params.addBodyParameter("PageSize", "10000");
        params.addBodyParameter("page", "1");
        x.http().get(params, new Callback.CommonCallback<String>() {
            @Override
            public void onSuccess(String s) {
                // This exact text is the server's reply for an empty category and only dismisses
                // the dialog. It is compared character for character; any other spelling of an
                // empty entry goes to parsing, where the missing "name" throws and the catch
                // dismisses the dialog.
                if(!s.equals("[{\"mytest\":[{}]}]")){
                    try {
                        final List<VideoBean.Table1Bean> list = new ArrayList<>();
                    JSONArray arr = new JSONArray(s);
                    JSONObject jj = arr.getJSONObject(0);
                    JSONArray ar = jj.getJSONArray("mytest");
                    for (int j = 0; j < ar.length(); j++) {
                        JSONObject json = ar.getJSONObject(j);
                        VideoBean.Table1Bean bean = new VideoBean.Table1Bean();
                        // Only the name is URL-decoded; pic and id are stored as received.
                        bean.setName(URLDecoder.decode(json.getString("name"),"UTF-8"));
                        bean.setPic(json.getString("pic"));
                        bean.setId(json.getString("id"));
                        // filename becomes the server field, which later decides whether a tap
                        // plays a video or opens a news page.
                        bean.setServer(JsonUtils.getStringFromCode(json, "filename"));
                        list.add(bean);
                    }
                    gridView.setAdapter(new MainShowVideoAdapter(DemandInfoActivity.this,list));
                    dialog.dismiss();
                    gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                            // A null or empty server means the entry has no playable file, so it
                            // is opened as a news page instead.
                            if(list.get(i).getServer() != null && !list.get(i).getServer().equals("")){
                                Intent intent = new Intent(DemandInfoActivity.this, DemandPlayActivity.class);
                                intent.putExtra("liveID",list.get(i).getId());
                                aCache.put("sort",list.get(i).getId());
                                startActivity(intent);
                                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            }else {
                                Intent intent = new Intent(DemandInfoActivity.this,ShareCompanyNewsActivity.class);
                                intent.putExtra("from", "DemandInfoActivity");
                                intent.putExtra("url", PortUtils.shareCompanyNews + list.get(i).getId());
                                intent.putExtra("newsID", list.get(i).getId());
                                intent.putExtra("title", list.get(i).getName());
                                // No user name is known in this screen, so an empty string is
                                // passed.
                                intent.putExtra("uName", "");
                                startActivity(intent);
                            }
                        }
                    });
                    } catch (Exception e) {
                        e.printStackTrace();
                        dialog.dismiss();
                    }
                }else {
                    dialog.dismiss();
                }
            }

            @Override
            public void onError(Throwable throwable, boolean b) {
                // Dismisses the dialog when the request fails, so it does not stay on screen.
                dialog.dismiss();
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
