/*
 * Reads a news text aloud sentence by sentence with the platform text-to-speech engine, and shows
 * the sentences in a list with the one being spoken highlighted. The text comes from the "txt"
 * intent extra and is split on the Chinese full stop. Playback runs through a main-thread handler.
 * One thread posts a start message after a second, onInit posts it again once the engine is ready,
 * and a polling thread posts an advance message every second that moves to the next sentence while
 * the engine is idle. Tapping a row jumps to that sentence, and onDestroy stops the engine and
 * lets the polling loop end.
 */
package com.fentato.xncity.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.speech.tts.TextToSpeech;
import android.text.TextPaint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fentato.xncity.R;
import com.fentato.xncity.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SpeechNewsActivity extends BaseActivity implements TextToSpeech.OnInitListener {
	/**
	 * 语音合成对象
	 */
	private TextToSpeech tts;
	private ImageView back;
	private ListView listView;
	private List<String> list;
	private String newsContent;
	/**
	 * IS_HANDLER keeps the polling thread alive. IS_NEXT allows automatic advance once the first
	 * sentence has started, that is once the engine has taken it.
	 */
	private boolean IS_HANDLER;
	private ListViewAdapter adapter;
	private boolean IS_NEXT;
	private String TAG = "SpeechNewsActivity";
	/**
	 * Index of the sentence being spoken and highlighted. The handler, the item click and the
	 * adapter all share it.
	 */
	private int currentIndex = 0;
	/**
	 * One less than the number of visible rows, halved, and recomputed before each scroll.
	 */
	private int centerIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_speeth_news);
		init();

	}

	/**
	 * 初始化控件
	 */
	private void init() {
		back = (ImageView) findViewById(R.id.back);
		listView = (ListView) findViewById(R.id.speeth_listView);
		newsContent = getIntent().getStringExtra("txt");
		// list has to be built before the adapter and the threads, because they all read it.
		list = getContentList(newsContent);
		tts = new TextToSpeech(this, this);
		adapter = new ListViewAdapter();
		listView.setAdapter(adapter);
		IS_NEXT = false;
		IS_HANDLER = true;
		// Waits one second before the first sentence (message 278), since the engine reports
		// readiness to onInit asynchronously. onInit sends 278 as well, for an engine that takes
		// longer.
		new Thread() {
			@Override
			public void run() {
				try {
					sleep(1000);
					handler.sendEmptyMessage(278);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
		new Thread() {
			@Override
			public void run() {
				try {
					while (IS_HANDLER) {
						sleep(1000);
						handler.sendEmptyMessage(276);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();

		initEvent();
	}

	/**
	 * 自动朗读下一条
	 */
	private void nextVoice() {
		// At the last sentence, advance is switched off. The polling thread keeps running, but its
		// advance message then does nothing. With a single sentence this branch is reached right
		// after that sentence is spoken.
		if (currentIndex == list.size() - 1) {
			ToastUtil.ToastWithImage(this, 0, "没有更多了");
			IS_NEXT = false;
		} else {
			int lastIndex = listView.getLastVisiblePosition();
			int firsIndex = listView.getFirstVisiblePosition();
			// Example: with rows 0 to 6 visible, (6 - 0 - 1) / 2 = 2. With 10 sentences and
			// currentIndex 3, the check 3 <= 10 - 3 holds, so the list scrolls row 7 into view, a
			// few rows past the next sentence.
			centerIndex = (lastIndex - firsIndex - 1) / 2;
			if (currentIndex <= (list.size() - (centerIndex + 1))) {
				listView.smoothScrollToPosition(currentIndex + centerIndex + 2);
			}

			// The scroll above uses the index from before this increment.
			currentIndex++;
			// QUEUE_FLUSH drops anything still queued, so only this sentence plays.
			tts.speak(list.get(currentIndex), TextToSpeech.QUEUE_FLUSH, null);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 点击条目，从该句开始朗读
	 */
	private void initEvent() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

				currentIndex = i;
				// A tap leaves IS_NEXT unchanged, so auto-advance after the tapped sentence
				// happens only if it was already on.
				tts.speak(list.get(currentIndex), TextToSpeech.QUEUE_FLUSH, null);
				adapter.notifyDataSetChanged();
				int lastIndex = listView.getLastVisiblePosition();
				int firsIndex = listView.getFirstVisiblePosition();
				centerIndex = (lastIndex - firsIndex - 1) / 2;
				if (currentIndex <= (list.size() - (centerIndex + 1))) {
					listView.smoothScrollToPosition(currentIndex + centerIndex + 2);
				}
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	private List<String> getContentList(String content) {
		List<String> list = new ArrayList<>();
		// String.split drops trailing empty pieces, so "A。B。" gives two sentences, and text with
		// no full stop gives one.
		String[] contents = content.split("。");
		for (int i = 0; i < contents.length; i++) {
			list.add(contents[i]);
		}
		return list;
	}

	@Override
	public void onInit(int status) {
		if (status == TextToSpeech.SUCCESS) {
			// Chinese is requested. If its data is missing or unsupported, a toast is shown, but
			// the start message is still sent.
			int result = tts.setLanguage(Locale.CHINESE);
			//检测数据是否支持或丢失
			if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
				Toast.makeText(this, "数据丢失或不支持", Toast.LENGTH_SHORT).show();
			}
			handler.sendEmptyMessage(278);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stopping first ends any sentence in progress. Clearing IS_HANDLER lets the polling
		// thread leave its loop after its current sleep.
		tts.stop();
		tts.shutdown();
		IS_NEXT = false;
		IS_HANDLER = false;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 278:

					// Skipped while the engine is already speaking (so a tap made during the first
					// second is not overridden), once the first sentence has started, and after
					// onDestroy.
					if (tts != null && !tts.isSpeaking() && !IS_NEXT && IS_HANDLER) {
						//设定音调，默认1.0为正常音调
						tts.setPitch(1.0f);
						// 设定语速 ，默认1.0正常语速
						tts.setSpeechRate(1.0f);
						// A speak the engine refuses (not ready yet) leaves advance off.
						IS_NEXT = tts.speak(list.get(currentIndex), TextToSpeech.QUEUE_FLUSH, null) == TextToSpeech.SUCCESS;
					}

					break;
				case 276:

					// Advances only while IS_NEXT is on and the engine is idle, so the next
					// sentence starts within about a second of the previous one ending.
					if (!tts.isSpeaking() && IS_NEXT) {
						nextVoice();
					}
					break;
			}
		}
	};

	class ListViewAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int i) {
			// Returns the position itself, not the sentence.
			return i;
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			// A new row is inflated on every call, and both branches set all of the styling. Each
			// row therefore reflects currentIndex after notifyDataSetChanged.
			View itemView = LayoutInflater.from(SpeechNewsActivity.this).inflate(R.layout.item_list_speeth, null);
			TextView tv = (TextView) itemView.findViewById(R.id.item_text);
			View view_top = itemView.findViewById(R.id.view_top);
			View view_bottom = itemView.findViewById(R.id.view_bottom);
			tv.setText(list.get(i));
			if (currentIndex == i) {
				TextPaint tp = tv.getPaint();
				tp.setFakeBoldText(true);
				view_top.setVisibility(View.VISIBLE);
				view_bottom.setVisibility(View.VISIBLE);
				tv.setBackgroundColor(getResources().getColor(R.color.transparent_8));
				tv.setTextColor(getResources().getColor(R.color.red));

			} else {
				TextPaint tp = tv.getPaint();
				tp.setFakeBoldText(false);
				view_top.setVisibility(View.GONE);
				view_bottom.setVisibility(View.GONE);
				tv.setBackgroundColor(getResources().getColor(R.color.white));
				tv.setTextColor(getResources().getColor(R.color.txt_color));
			}

			return itemView;
		}
	}


}
