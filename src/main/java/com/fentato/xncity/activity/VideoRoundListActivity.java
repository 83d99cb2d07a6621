/*
 * Shows a screen with two stream rows and a back button. Tapping the first or second row starts
 * VideoRoundPlayActivity with path1 or path2 as its "url" extra, and back closes this screen. The
 * URLs are fixed fields rather than fetched values, so changing where a row leads means editing
 * its field.
 */
package com.fentato.xncity.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.fentato.xncity.R;
import com.fentato.xncity.bean.VideoBean;

import java.util.ArrayList;
import java.util.List;

public class VideoRoundListActivity extends BaseActivity {

    private ImageView back;
    private List<VideoBean.Table1Bean> list;
    private LinearLayout video_1, video_2, video_3, video_4;
    /**
     * The first row's click listener opens this stream; path2 serves the second row the same way.
     */
    private String path1 = "http://cache.utovr.com/s1oc3vlhxbt9mugwjz/L2_1920_3_25.m3u8";
    private String path2 = "http://media.qicdn.detu.com/@/13787909-2357-5D07-5032-3170F03841920/2016-10-31/5816ac758c0d3-2048x1024.m3u8";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_round_list);
        init();
    }

    /**
     * Views are bound before initEvent runs, because initEvent attaches listeners to back, video_1
     * and video_2 and would hit null views if it ran first.
     */
    private void init() {
        list=new ArrayList<>();
        back = (ImageView) findViewById(R.id.back);
        video_1 = (LinearLayout) findViewById(R.id.video_1);
        video_2 = (LinearLayout) findViewById(R.id.video_2);
        initEvent();
    }

    /**
     * Pairs a display name with path1 and path2 and appends both entries to list in that order;
     * each call appends them again.
     */
    private void setList() {
        VideoBean.Table1Bean table1Bean_1=new VideoBean.Table1Bean();
        table1Bean_1.setName("演示视频1");
        table1Bean_1.setPath(path1);
        VideoBean.Table1Bean table1Bean_2=new VideoBean.Table1Bean();
        table1Bean_2.setName("演示视频2");
        table1Bean_2.setPath(path2);
        list.add(table1Bean_1);
        list.add(table1Bean_2);
    }

    private void initEvent() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Each row sends only its URL under the "url" key, with no name or other data.
        video_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoRoundListActivity.this, VideoRoundPlayActivity.class);
                intent.putExtra("url", path1);
                startActivity(intent);
            }
        });
        video_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(VideoRoundListActivity.this, VideoRoundPlayActivity.class);
                intent.putExtra("url", path2);
                startActivity(intent);
            }
        });
    }
}
