/*
 * Reads a news text aloud with Android's TextToSpeech, one segment at a time, and shows the
 * segment being spoken. The "txt" extra is cut into segments at each 。. Message 873 starts the
 * first segment; it is sent one second after creation and again once the engine is ready. A
 * polling thread sends 871 every second, so the handler speaks the next segment whenever the
 * engine is idle and IS_CONT is set. The buttons pause, resume, step or rewind, sharing
 * currentIndex and IS_CONT with the handler, and onDestroy shuts the engine down and ends polling.
 */
package com.fentato.xncity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentato.xncity.R;
import com.fentato.xncity.myview.SquareCenterImageView;
import com.fentato.xncity.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VoicePlayActivity extends BaseActivity implements View.OnClickListener, TextToSpeech.OnInitListener{

    //返回
    private ImageView back;
    private String TAG = "VoicePlayActivity";

    private TextView voice_txt;//播放内容
    private SquareCenterImageView voice_pic;//播放图片
    private ImageView begin_pause;//开始停止
    private ImageView previous;//上一个
    private ImageView next;//下一个
    private ImageView stop;//停止
    private boolean IS_CONT;//标记是否在播放
    /**
     * Keeps the polling thread alive; onDestroy clears it.
     */
    private boolean IS_HANDLER = true;
    private String newsContent;//新闻内容


    private TextToSpeech tts;
    /**
     * Stays within 0..contentList.size()-1; only nextVoice, previousVoice and the stop button
     * change it.
     */
    private int currentIndex = 0;///语音播放的索引下标
    /**
     * For text like "A。B" this holds the segment, an empty entry, then the next segment, a spacing
     * that previousVoice relies on.
     */
    private List<String> contentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_play);
        init();

        //开始读数据
        new Thread(){
            @Override
            public void run() {
                try {
                    // If the engine is not ready yet, this start attempt fails and the 873 sent
                    // from onInit tries again.
                    sleep(1000);
                    handler.sendEmptyMessage(873);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();

        // Polls once a second for auto-advance, until onDestroy clears IS_HANDLER.
        new Thread(){
            @Override
            public void run() {
                try {
                    // Each pass only posts 871 to the main-thread handler, where the auto-advance
                    // check runs, so this thread never touches views or the engine.
                    while (IS_HANDLER){
                        sleep(1000);
                        handler.sendEmptyMessage(871);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    private void init() {
        back = (ImageView) findViewById(R.id.back);

        voice_txt = (TextView) findViewById(R.id.voice_txt);
        voice_pic = (SquareCenterImageView) findViewById(R.id.voice_pic);
        begin_pause = (ImageView) findViewById(R.id.begin_pause);
        previous = (ImageView) findViewById(R.id.previous);
        next = (ImageView) findViewById(R.id.next);
        stop = (ImageView) findViewById(R.id.stop);

        // Passing this as listener makes the engine call onInit later, once it has bound; speak
        // calls made before that can fail.
        tts = new TextToSpeech(this,this);
        newsContent = getIntent().getStringExtra("txt");
        contentList = getContentList(newsContent);

        IS_CONT = false;
        initEvent();
    }

    private void initEvent() {
        back.setOnClickListener(this);
        voice_txt.setOnClickListener(this);
        begin_pause.setOnClickListener(this);
        previous.setOnClickListener(this);
        next.setOnClickListener(this);
        stop.setOnClickListener(this);
    }

    /**
     * Doubling each 。 before splitting leaves an empty entry between segments: "A。B。C" becomes
     * "A。。B。。C" and splits into A, "", B, "", C. Trailing empty strings are dropped by split, so
     * "A。B。" gives A, "", B. Text with no 。 gives a single entry, and empty text gives one empty
     * entry.
     */
    private List<String> getContentList(String newsContent) {
        List<String> contentList=new ArrayList<>();
        String content = newsContent.replace("。","。。");
        String[] s = content.split("。");
        for (int i=0;i<s.length;i++){
            contentList.add(s[i]);
        }
        return contentList;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.back: //返回
                finish();
                break;
            case R.id.previous: //上一个
                previousVoice();
                break;
            case R.id.begin_pause: //播放停止
                if (tts!=null){
                    // When idle, speaks the segment at currentIndex again from its start and turns
                    // auto-advance on; while speaking, it stops and turns auto-advance off so
                    // polling does not move on.
                    if (!tts.isSpeaking()){
                        voice_txt.setText(contentList.get(currentIndex));
                        tts.speak(contentList.get(currentIndex),TextToSpeech.QUEUE_FLUSH,null);
                        IS_CONT = true;
                    }else {
                        tts.stop();////中断朗读内容
                        IS_CONT = false;
                    }
                }
                break;
            case R.id.next: //下一个
                nextVoice();
                break;
            case R.id.stop: //停止
                // Clearing IS_CONT keeps polling from advancing once the engine falls silent; the
                // index returns to the first segment, which is shown but not spoken.
                tts.stop();///中断朗读内容
                IS_CONT = false;
                currentIndex = 0;
                voice_txt.setText(contentList.get(currentIndex));
                break;
        }
    }

    /**
     * Speaks the entry after currentIndex and then moves the index. At the last entry it ends
     * auto-play instead, so polling stops advancing. Auto-play also steps through the empty
     * entries between segments.
     */
    private void nextVoice() {
        if (currentIndex == contentList.size()-1){
            ToastUtil.ToastWithImage(VoicePlayActivity.this,0,"没有更多了");
            IS_CONT = false;
            return;
        }else {
            voice_txt.setText(contentList.get(currentIndex+1));
            tts.speak(voice_txt.getText().toString(), TextToSpeech.QUEUE_FLUSH,null);
            currentIndex += 1;
            Log.i(TAG,"下一段下标"+ currentIndex);
        }
    }

    private void previousVoice() {
        Log.i(TAG,"点击上一个时的下标"+currentIndex);
        if (currentIndex == 0){
            ToastUtil.ToastWithImage(VoicePlayActivity.this,0,"已经是第一段了");
            return;
        }else {
            // 列表中每段后跟一个空串，所以回退两格；不能低于第一段
            int previousIndex = Math.max(currentIndex - 2, 0);
            voice_txt.setText(contentList.get(previousIndex));
            tts.speak(voice_txt.getText().toString(), TextToSpeech.QUEUE_FLUSH, null);
            currentIndex = previousIndex;
            Log.i(TAG,"下一段下标"+ currentIndex);
        }
    }

    //初始化语音
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.CHINESE);
            // A missing or unsupported language only shows a warning; playback is still attempted
            // through the 873 sent below.
            if (result == TextToSpeech.LANG_MISSING_DATA
                    || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Toast.makeText(this, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
            }
            handler.sendEmptyMessage(873);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops and releases the engine; clearing IS_HANDLER lets the polling loop end at its next
        // check.
        tts.stop();
        tts.shutdown();
        IS_CONT = false;
        IS_HANDLER = false;
    }

    /**
     * Created by the default constructor during construction on the main thread, so messages from
     * both background threads are handled here on the main thread, where the views and the engine
     * are used.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 873: //开始朗读第一段
                    // Sent after one second and again by onInit; IS_CONT keeps it to one start.
                    //判断是否在读了
                    if ((tts!=null)){
                        if  (!tts.isSpeaking() && !IS_CONT){
                            tts.setPitch(1.0f); /* 设置音调，值越大声音越尖（女生），值越小则变成男声,1.0是常规 */
                            tts.setSpeechRate(1.0f); /* 设置语速 */
                            // A speak the engine refuses (not ready yet) leaves auto-play off.
                            IS_CONT = tts.speak(contentList.get(0),TextToSpeech.QUEUE_FLUSH, null) == TextToSpeech.SUCCESS;
                            voice_txt.setText(contentList.get(0));

                            // Both listeners only log; moving to the next segment is driven by the
                            // 871 polling, not by these callbacks.
                            tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                                @Override
                                public void onStart(String s) {
                                    Log.i(TAG,"onStart--" + s.toString());
                                }

                                @Override
                                public void onDone(String s) {
                                    Log.i(TAG,"onDone--" + s.toString());
                                }

                                @Override
                                public void onError(String s) {
                                    Log.i(TAG,"onError--" + s.toString());
                                }
                            });

                            tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
                                @Override
                                public void onUtteranceCompleted(String s) {
                                    Log.i(TAG,"onUtteranceCompleted--" + s.toString());
                                }
                            });
                        }
                    }
                    break;
                case 871: //自动读
                    // Moves on only when the engine has gone quiet and auto-play is on; a pause, a
                    // stop or the end of the list clears IS_CONT and halts this.
                    if (!tts.isSpeaking() && IS_CONT){
                        Log.i(TAG,"当前下标"+currentIndex);
                        nextVoice();
                    }
                    break;
            }
        }
    };
}
