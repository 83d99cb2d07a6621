/*
 * Robolectric tests of live TV and radio: the live tab's two lists in MainActivity, and
 * VideoPlayActivity's info fragment, ad countdown, controls, full screen and share. The helpers
 * here build the player's intent, take the player ad off the test server and put it back, and
 * check that a VideoView plays a given address; DemandTest and VideoCommentTest reuse them. The
 * server's rows are read and changed only while holding its lock. Each takeAds must be followed by
 * putBack in a finally, so later tests still get the ad.
 */
package com.fentato.xncity.video;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.android.volley.toolbox.NetworkImageView;
import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.MainActivity;
import com.fentato.xncity.activity.VideoPlayActivity;
import com.fentato.xncity.activity.WebViewActivity;
import com.fentato.xncity.util.PortUtils;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LiveTest extends AppTestBase {

    /**
     * top tells the player which list a channel came from: the TV list sends 1 and the radio list
     * sends 2, as liveTabListsTvAndRadioAndOpensThePlayer checks.
     */
    static Intent live(String id, String top) {
        return new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("liveID", id).putExtra("top", top);
    }

    static Intent tapRow(ListView list, int pos) {
        // Like DemandTest.tap for list rows: it clicks a freshly built row, with pos as both
        // position and id, and gives the next started intent.
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return nextStarted();
    }

    /** Takes the players' ad (phoneAd11) off the server, so that its reply is the empty list; give it back with putBack. */
    static List<Map<String, String>> takeAds() {
        List<Map<String, String>> ads = new ArrayList<>();
        synchronized (server) {
            // Only rows whose adname is phoneAd11 are collected, and other ads stay; they are
            // removed afterwards with one removeAll, because removing inside the for-each would
            // throw ConcurrentModificationException on the usual list types.
            for (Map<String, String> a : server.rows("ad")) if (a.get("adname").equals("phoneAd11")) ads.add(a);
            server.rows("ad").removeAll(ads);
        }
        return ads;
    }

    static void putBack(List<Map<String, String>> ads) {
        synchronized (server) {
            // The rows go back at the end of the ad table, not at their old positions.
            server.rows("ad").addAll(ads);
        }
    }

    static VideoView playing(Activity a, String url) {
        final VideoView video = (VideoView) a.findViewById(R.id.videoView);
        // Playback is awaited first, so the address is compared only once the player has started.
        assertTrue(waitFor(() -> video.isPlaying()));
        assertEquals(url, shadowOf(video).getVideoURIString());
        return video;
    }

    static int resId(ImageView v) {
        // Gives the resource id the drawable was created from, which tells icons apart, such as
        // zanting while playing and bofang when paused.
        return shadowOf(v.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void liveTabListsTvAndRadioAndOpensThePlayer() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.live).performClick();
        settle(0);
        final ListView tv = (ListView) main.findViewById(R.id.live_tv_list);
        final ListView cast = (ListView) main.findViewById(R.id.live_cast_list);
        assertTrue(waitFor(() -> tv.getAdapter() != null && cast.getAdapter() != null));
        assertEquals("[新闻综合频道, 公共频道, 影视频道]", String.valueOf(texts(tv)));
        assertEquals("[交通广播, 音乐广播]", String.valueOf(texts(cast)));
        while (nextStarted() != null) ;

        // Row 1 of the TV list is channel 2 with top 1; row 0 of the radio list is channel 4 with
        // top 2.
        Intent intent = tapRow(tv, 1);
        assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("liveID"));
        assertEquals("1", intent.getStringExtra("top"));

        intent = tapRow(cast, 0);
        assertEquals("4", intent.getStringExtra("liveID"));
        assertEquals("2", intent.getStringExtra("top"));
        // radio: the player shows its radio background and the channel's name
        VideoPlayActivity radio = start(VideoPlayActivity.class, intent);
        VideoView video = (VideoView) radio.findViewById(R.id.videoView);
        // A radio channel's VideoView carries the video_back picture as its background, which a TV
        // channel does not have.
        assertEquals(R.mipmap.video_back, shadowOf(video.getBackground()).getCreatedFromResId());
        final TextView name = (TextView) radio.findViewById(R.id.tv_name);
        assertTrue(waitFor(() -> "交通广播".equals(name.getText().toString())));
    }

    @Test
    public void livePlayShowsInfoCountsDownTheAdThenPlaysWithControlsAndShare() {
        VideoPlayActivity a = start(VideoPlayActivity.class, live("1", "1"));
        final TextView name = (TextView) a.findViewById(R.id.tv_name);
        final TextView count = (TextView) a.findViewById(R.id.add_count);
        final ImageView ad = (ImageView) a.findViewById(R.id.video_add);
        final VideoView video = (VideoView) a.findViewById(R.id.videoView);
        final ShadowVideoView player = shadowOf(video);
        // Both the name and the visible ad are awaited, so the check that nothing plays is made
        // during the countdown.
        assertTrue(waitFor(() -> "新闻综合频道".equals(name.getText().toString()) && ad.getVisibility() == View.VISIBLE));
        assertFalse(video.isPlaying());
        // no default background on a TV channel
        assertEquals(null, video.getBackground());

        // VideoInfoFragment: name, detail, picture; live 1 has no comments
        final View info = a.findViewById(R.id.fragment_video);
        // the name and the comments come from two requests: wait for both
        assertTrue(waitFor(() -> info.findViewById(R.id.none_list).getVisibility() == View.VISIBLE
                && "新闻综合频道".equals(((TextView) info.findViewById(R.id.videoName)).getText().toString())));
        assertEquals("全天播出本地新闻、天气和专题节目。", ((TextView) info.findViewById(R.id.videoDetail)).getText().toString());
        assertEquals("http://img.tvstation.example/img/live_tv1.png",
                ((NetworkImageView) info.findViewById(R.id.videoImg)).getImageURL());

        // the ad: tapping it opens its page; nothing plays during the countdown
        while (nextStarted() != null) ;
        // Started intents are drained first, so the intent read next is the one this tap started:
        // WebViewActivity with the ad's page in the url extra.
        ad.performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.tvstation.example/ad/video.html", web.getStringExtra("url"));
        assertTrue(waitFor(() -> count.getVisibility() == View.VISIBLE && count.getText().toString().matches("[0-3]")
                && ad.getDrawable() instanceof BitmapDrawable));

        // the end of the countdown hides the ad and plays the channel's address
        assertTrue(waitFor(() -> video.isPlaying()));
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals(View.GONE, count.getVisibility());
        // The address played is the channel's own stream, set only after the countdown ends.
        assertEquals("http://live.tvstation.example/tv1/index.m3u8", player.getVideoURIString());

        ImageView play = (ImageView) a.findViewById(R.id.control_play);
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(R.mipmap.bofang, resId(play));
        play.performClick();
        assertTrue(video.isPlaying());
        assertEquals(R.mipmap.zanting, resId(play));

        // full screen, then back from it with Back pressed twice
        ImageView full = (ImageView) a.findViewById(R.id.control_full);
        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.title2).getVisibility());
        assertEquals(View.GONE, info.getVisibility());
        assertEquals(R.mipmap.banping, resId(full));
        // In landscape, Back is handled in two presses: the first only shows the toast and stays
        // landscape, and the second returns to portrait, shows title2 and the info fragment again,
        // and restores the quanping icon, without finishing the activity.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出横屏", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.title2).getVisibility());
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(R.mipmap.quanping, resId(full));
        assertFalse(a.isFinishing());

        // share: the channel's page through the share service, and its toast
        a.findViewById(R.id.to_Main).performClick();
        settle(0);
        // The live share text is shareLiveVideo plus the channel id, and its toast text differs
        // from the one the demand player shows.
        assertEquals(PortUtils.shareLiveVideo + "1", ShareAction.last.getText());
        assertEquals("新闻综合频道", ShareAction.last.getMedia().getTitle());
        assertEquals("QQ 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAnAdTheStreamPlaysAtOnceAndOnlyItsOwnUrl() {
        // an empty ad reply, then a failed ad request: the stream still plays, with no countdown
        List<Map<String, String>> ads = takeAds();
        try {
            // With the ad rows taken, the ad reply is empty, and the stream must play at once;
            // putBack runs even when this check fails.
            playing(start(VideoPlayActivity.class, live("1", "1")), "http://live.tvstation.example/tv1/index.m3u8");
        } finally {
            putBack(ads);
        }
        // From here the ad request fails, and channel 2 must still play its own stream.
        PortUtils.NEWS_READ_ADD = PortUtils.BASE_PORT + "noSuchMethod";
        playing(start(VideoPlayActivity.class, live("2", "1")), "http://live.tvstation.example/tv2/index.m3u8");

        // the channel's info fails: the countdown's end plays nothing, not the last channel's stream
        PortUtils.setPort();
        // setPort comes first, then only LIVE_INFO is redirected for channel 3.
        PortUtils.LIVE_INFO = PortUtils.BASE_PORT + "noSuchMethod";
        VideoPlayActivity a = start(VideoPlayActivity.class, live("3", "1"));
        final TextView count = (TextView) a.findViewById(R.id.add_count);
        assertTrue(waitFor(() -> count.getVisibility() == View.GONE));
        settle(100);
        VideoView video = (VideoView) a.findViewById(R.id.videoView);
        assertFalse(video.isPlaying());
        // After the count turns GONE and settle(100), the player has no URI at all, so channel 2's
        // stream did not carry over.
        assertNull(shadowOf(video).getVideoURIString());
    }
}
