/*
 * Drives the article screen the way the news list does, by starting it with an intent whose "url"
 * extra holds a news id, and checks what it shows and what it starts. The open helpers start the
 * activity through the shared test base and block until both the title and the comment count have
 * text, so every test begins with the article and its comments loaded. Tests read views by id
 * through text, click buttons, read the next started intent and compare against rows kept by
 * server, while drag feeds a touch gesture to scroll the article.
 */
package com.fentato.xncity.news;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.MainActivity;
import com.fentato.xncity.activity.ShowNewsContentActivity;
import com.fentato.xncity.activity.SpeechNewsActivity;
import com.fentato.xncity.activity.WebViewActivity;
import com.fentato.xncity.util.PortUtils;

import org.junit.Test;
import org.xutils.image.ImageOptions;
import org.robolectric.RuntimeEnvironment;

import java.util.Map;

import static org.junit.Assert.*;

/** ShowNewsContentActivity as ShineonNewsFragment opens it: "url" = the news id. */
public class ArticleTest extends AppTestBase {

    static ShowNewsContentActivity open(String id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShowNewsContentActivity.class);
        intent.putExtra("url", id);
        return open(intent);
    }

    /**
     * Fails the test instead of returning a half-filled screen if the title or the comment count
     * is still empty when waitFor gives up.
     */
    static ShowNewsContentActivity open(Intent intent) {
        final ShowNewsContentActivity a = start(ShowNewsContentActivity.class, intent);
        assertTrue("article and comments shown", waitFor(() -> text(a, R.id.newsName).length() > 0
                && text(a, R.id.news_counts).length() > 0));
        return a;
    }

    /**
     * The cast is unchecked, so the id must name a TextView or a subclass such as a Button in that
     * activity's layout.
     */
    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void showsArticleWithImageAdAndComments() throws Exception {
        // The same map is read again after the screen opens, so the server's counter is compared
        // with its own value from before the visit.
        Map<String, String> news = server.find("news", "id", "201");
        int clicks = Integer.parseInt(news.get("click"));
        // opened from the news tab once its thumbnails show, as on a fresh start: xUtils sizes its shared
        // default options at their first use
        for (String size : new String[]{"width", "height", "maxWidth", "maxHeight"}) {
            // getDeclaredField with setAccessible reaches fields that are not public, and writing
            // 0 into all four on the static DEFAULT undoes sizing left by an earlier image load in
            // the same JVM.
            java.lang.reflect.Field field = ImageOptions.class.getDeclaredField(size);
            field.setAccessible(true);
            field.setInt(ImageOptions.DEFAULT, 0);
        }
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.news).performClick();
        settle(0);
        final ListView list = main.findViewById(R.id.listView);
        // Waits for a decoded bitmap in the first row's picture view, not just any drawable, so
        // the tap below comes after the thumbnails have loaded.
        assertTrue(waitFor(() -> list.getChildCount() > 0
                && ((ImageView) list.getChildAt(0).findViewById(R.id.news_pic)).getDrawable() instanceof BitmapDrawable));
        list.performItemClick(list.getChildAt(0), 0, 0);
        // Passing on the intent the list fired starts the real screen with exactly the extras the
        // fragment set.
        final ShowNewsContentActivity a = open(nextStarted());
        assertEquals("城区新建三座公园开放", text(a, R.id.newsName));
        assertEquals("作者：记者 李明", text(a, R.id.tv_Author));
        assertEquals("2024-05-01 09:00:00", text(a, R.id.tv_AddTime));
        // Opening counts one read, shown and stored: for example 57 stored before gives a label
        // ending in 58 and a row now holding 58.
        assertEquals("阅读数：" + (clicks + 1), text(a, R.id.dianji));
        assertEquals(String.valueOf(clicks + 1), news.get("click"));

        TextView body = a.findViewById(R.id.textView);
        assertTrue(body.getText().toString().contains("城区新建的三座公园今天正式开放。"));
        assertTrue(body.getText().toString().contains("公园免费开放，早六点至晚十点。"));
        // The body carries its one picture inline as an ImageSpan rather than as a separate view.
        final ImageSpan[] images = ((Spanned) body.getText()).getSpans(0, body.length(), ImageSpan.class);
        assertEquals(1, images.length);
        // The span's bounds stay 0 wide until the picture arrives, so a width above 0 marks the
        // load.
        assertTrue("picture loaded into the text", waitFor(() -> images[0].getDrawable().getBounds().width() > 0));
        // a 600x360 picture at its size, narrowed to the text's width
        int width = Math.min(600, body.getWidth() - body.getPaddingLeft() - body.getPaddingRight());
        assertEquals(width, images[0].getDrawable().getBounds().width());
        // Height keeps the 600:360 ratio with integer division, for example a 480-pixel text width
        // gives 480 * 360 / 600 = 288.
        assertEquals(width * 360 / 600, images[0].getDrawable().getBounds().height());

        // The count is shown with tabs around it, here one comment.
        assertEquals("(\t1\t)", text(a, R.id.news_counts));
        assertEquals(View.GONE, a.findViewById(R.id.no_commit).getVisibility());
        ListView comments = a.findViewById(R.id.listView_Show);
        assertEquals(1, comments.getAdapter().getCount());
        assertTrue(texts(comments.getAdapter().getView(0, null, comments)).contains("测试用户"));

        final View ad = a.findViewById(R.id.show_add_1);
        // The ad fills in later; both visibility and a listener are awaited, since a click before
        // the listener is set would start nothing.
        assertTrue("phoneAd9 shown", waitFor(() -> ad.getVisibility() == View.VISIBLE && ad.hasOnClickListeners()));
        ad.performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.tvstation.example/ad/news.html", web.getStringExtra("url"));
    }

    @Test
    public void sharesAndReadsAloud() {
        ShowNewsContentActivity a = open("202");
        a.findViewById(R.id.btn_more).performClick();
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The shared text holds the body and ends with the share-link base followed by the bare
        // id.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(PortUtils.shareNews + "202"));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("假期高速公路免费通行。"));

        a.findViewById(R.id.btn_read).performClick();
        Intent read = nextStarted();
        assertEquals(SpeechNewsActivity.class.getName(), read.getComponent().getClassName());
        // The reader screen gets the whole body text, trimmed, under "txt".
        assertEquals(text(a, R.id.textView).trim(), read.getStringExtra("txt"));
        assertTrue(read.getStringExtra("txt").startsWith("假期高速公路免费通行。"));
    }

    @Test
    public void listButtonGoesToCommentsAndBackToTheReadersPlace() {
        ShowNewsContentActivity a = open("201");
        ScrollView scroll = a.findViewById(R.id.scrollView);
        View header = a.findViewById(R.id.liebiao);
        settle(300);
        // At first the comment header lies below the visible part of the article.
        assertFalse(header.getGlobalVisibleRect(new android.graphics.Rect()));
        drag(scroll, 100);
        int place = scroll.getScrollY();
        assertTrue(place > 0);

        // The first press jumps down so the comment header is on screen; the second must return to
        // the exact scrollY saved before the jump.
        a.findViewById(R.id.btn_ping_List).performClick();
        assertTrue(scroll.getScrollY() > place);
        assertTrue("comment header in view", header.getGlobalVisibleRect(new android.graphics.Rect()));
        a.findViewById(R.id.btn_ping_List).performClick();
        assertEquals(place, scroll.getScrollY());
    }

    @Test
    public void articleWithoutComments() {
        ShowNewsContentActivity a = open("204");
        assertEquals("停水通知", text(a, R.id.newsName));
        assertEquals("(\t0\t)", text(a, R.id.news_counts));
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_commit).getVisibility());
        // With no comments the list gets no adapter at all, not an empty one.
        assertNull(((ListView) a.findViewById(R.id.listView_Show)).getAdapter());
    }

    /** The reader drags the article up by dy pixels and lets go without a fling. */
    static void drag(View v, int dy) {
        // Every event shares downTime t; for example dy = 100 on an 800-pixel view starts at y =
        // 450 and moves in ten 10 ms steps to 350.
        long t = SystemClock.uptimeMillis();
        int x = v.getWidth() / 2, y = v.getHeight() / 2 + dy / 2;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++)
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - dy * i / 10, 0));
        // The UP lands where the last move did but a full second after the start, so the speed at
        // release is about zero and no fling follows.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, x, y - dy, 0));
    }
}
