/*
 * Robolectric tests of the on-demand video screens: the all tab's category grid in MainActivity,
 * DemandInfoActivity's grid of one category's videos, and DemandPlayActivity's ad countdown,
 * playback controls, full screen, share, recommendations and comment tab. Each test starts an
 * activity through AppTestBase. It then waits with waitFor for the test server's replies and
 * checks views, started intents, broadcasts and ACache values. The static helpers items, tap,
 * started and playFirstOfNews are reused by VideoCommentTest, and these tests use LiveTest's
 * helpers for the ad rows and playback checks. Some tests point a PortUtils address at BASE_PORT
 * plus noSuchMethod so that its request fails, and then check what the screen does.
 */
package com.fentato.xncity.video;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.DemandInfoActivity;
import com.fentato.xncity.activity.DemandPlayActivity;
import com.fentato.xncity.activity.MainActivity;
import com.fentato.xncity.activity.MoreActivity;
import com.fentato.xncity.activity.ShuoShuoActivity;
import com.fentato.xncity.activity.VideoRoundListActivity;
import com.fentato.xncity.util.ACache;
import com.fentato.xncity.util.PortUtils;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DemandTest extends AppTestBase {

    /** The texts of each item of an adapter view, as its adapter makes them. */
    static List<String> items(AdapterView<?> list) {
        List<String> out = new ArrayList<>();
        // Each item's view is built fresh by the adapter with no recycled view, and every text in
        // it is added in order, so one row can give several entries; a comment row, for example,
        // gives its user, its text and its time.
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            for (String t : texts(list.getAdapter().getView(i, null, list))) out.add(t.trim());
        return out;
    }

    /**
     * Clicks the item at pos on a freshly built view, passing pos as both position and id, then
     * returns whatever nextStarted gives next; a tap that only sends a broadcast leaves this
     * result unused, as in recommendedVideoSwitchesThePlayerAndItsShare.
     */
    static Intent tap(AdapterView<?> list, int pos) {
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
        return nextStarted();
    }

    /**
     * Clicks the view and gives the class name of the next started intent; if the click starts
     * nothing, getComponent is called on a null and the test fails with an exception rather than
     * an assertion.
     */
    static String started(View entry) {
        entry.performClick();
        return nextStarted().getComponent().getClassName();
    }

    /** DemandPlayActivity opened as DemandInfoActivity opens it, for the first video of category 11. */
    static DemandPlayActivity playFirstOfNews() {
        DemandInfoActivity info = start(DemandInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DemandInfoActivity.class).putExtra("id", "11").putExtra("name", "新闻回看"));
        final GridView grid = (GridView) info.findViewById(R.id.demand_info_grid);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        // The test waits for the adapter because the grid is filled only once a reply arrives; the
        // intent from the grid tap is passed on to start, so the play screen gets the same liveID
        // a user's tap would give it.
        return start(DemandPlayActivity.class, tap(grid, 0));
    }

    @Test
    public void allTabListsCategoriesAndOpensTheOtherScreens() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.all).performClick();
        settle(0);
        final GridView grid = (GridView) main.findViewById(R.id.all_grid);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        assertEquals("[新闻回看, 综艺节目, 纪录片]", items(grid).toString());
        while (nextStarted() != null) ;
        // Position 1 is the second category listed above, and its intent carries that category's
        // id and name as the extras DemandInfoActivity is started with elsewhere in these tests.
        Intent intent = tap(grid, 1);
        assertEquals(DemandInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12", intent.getStringExtra("id"));
        assertEquals("综艺节目", intent.getStringExtra("name"));
        // Each of the three buttons is checked by the class its click starts; the grid tap left no
        // intent behind, because tap already took it.
        assertEquals(MoreActivity.class.getName(), started(main.findViewById(R.id.all_more)));
        assertEquals(ShuoShuoActivity.class.getName(), started(main.findViewById(R.id.all_shuoshuo)));
        assertEquals(VideoRoundListActivity.class.getName(), started(main.findViewById(R.id.all_round)));
    }

    @Test
    public void categoryGridOpensTheVideoAndKeepsItAsSort() {
        DemandInfoActivity a = start(DemandInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DemandInfoActivity.class).putExtra("id", "12").putExtra("name", "综艺节目"));
        // The title comes from the name extra of the starting intent.
        assertEquals("综艺节目", ((TextView) a.findViewById(R.id.demand_info_title)).getText().toString());
        final GridView grid = (GridView) a.findViewById(R.id.demand_info_grid);
        assertTrue(waitFor(() -> grid.getAdapter() != null));
        assertEquals("[周末大舞台, 美食来了]", items(grid).toString());
        // The tapped video's id, 105, is both sent as liveID and stored in ACache under the key
        // sort.
        Intent intent = tap(grid, 1);
        assertEquals(DemandPlayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("105", intent.getStringExtra("liveID"));
        assertEquals("105", ACache.get(a).getAsString("sort"));
    }

    @Test
    public void categoryLoadFailureClosesTheDialog() {
        // Only ZONGYI is redirected, and the test passes once the latest dialog stops showing, so
        // a failed category load must dismiss its dialog rather than leave it up.
        PortUtils.ZONGYI = PortUtils.BASE_PORT + "noSuchMethod";
        start(DemandInfoActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                DemandInfoActivity.class).putExtra("id", "11").putExtra("name", "新闻回看"));
        assertTrue(waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }

    static Intent video(String id) {
        // The video id travels under liveID, the same key the category grid puts into its intent.
        return new Intent(RuntimeEnvironment.getApplication(), DemandPlayActivity.class).putExtra("liveID", id);
    }

    @Test
    public void withoutAnAdTheVideoPlaysAtOnceAndOnlyItsOwnUrl() {
        // an empty ad reply, then a failed ad request: the video still plays, with no countdown
        List<Map<String, String>> ads = LiveTest.takeAds();
        // takeAds makes the ad reply empty; the finally puts the rows back even when playing
        // fails, so the ad is there again for the later steps and for other tests.
        try {
            LiveTest.playing(start(DemandPlayActivity.class, video("101")), "http://media.tvstation.example/vod/news0501.mp4");
        } finally {
            LiveTest.putBack(ads);
        }
        // From here the ad request itself fails, and video 104 must still play its own address.
        PortUtils.NEWS_READ_ADD = PortUtils.BASE_PORT + "noSuchMethod";
        DemandPlayActivity a = start(DemandPlayActivity.class, video("104"));
        VideoView video = LiveTest.playing(a, "http://media.tvstation.example/vod/show01.mp4");

        // switched to a video whose info fails: the previous video's address does not play again
        PortUtils.setPort();
        // tuijian is the broadcast a recommendation tap sends; after setPort the ad shows and then
        // hides again, so the failed ad address set above no longer applies, and the check after
        // settle(100) is that video 104 is not played a second time.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("tuijian").putExtra("videoID", "999"));
        final View ad = a.findViewById(R.id.video_add);
        assertTrue(waitFor(() -> ad.getVisibility() == View.VISIBLE));
        assertTrue(waitFor(() -> ad.getVisibility() == View.GONE));
        settle(100);
        assertFalse(video.isPlaying());
    }

    @Test
    public void progressKeepsUpdatingAfterPauseAndResume() {
        // buildActivity with setup gives a controller, which this test needs to pause and resume
        // the activity.
        ActivityController<DemandPlayActivity> c = Robolectric.buildActivity(DemandPlayActivity.class, video("101")).setup();
        DemandPlayActivity a = c.get();
        // The duration is set before playing so that the seek has a length to scale: 40 of 200000
        // ms is 80000 ms, shown as 1:20.
        shadowOf((VideoView) a.findViewById(R.id.videoView)).setDuration(200000);
        LiveTest.playing(a, "http://media.tvstation.example/vod/news0501.mp4");
        c.pause();
        // Time passes while the activity is paused; the check after resume is that the time label
        // still follows the player.
        settle(600);
        c.resume();
        SeekBar seek = (SeekBar) a.findViewById(R.id.seekBar);
        seek.setProgress(40);
        // The seek goes through the listener's onStopTrackingTouch, called by hand as a finger
        // lifting off the bar would.
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        final TextView current = (TextView) a.findViewById(R.id.currentTime);
        assertTrue(waitFor(() -> "1:20".equals(current.getText().toString())));
    }

    @Test
    public void demandPlayCountsDownThenPlaysWithSeekPauseFullScreenShareAndTabs() {
        DemandPlayActivity a = playFirstOfNews();
        final TextView name = (TextView) a.findViewById(R.id.tv_name);
        final VideoView video = (VideoView) a.findViewById(R.id.videoView);
        final ShadowVideoView player = shadowOf(video);
        // 200000 ms makes the duration label 3:20, that is 200 s, and gives a 40% seek a target of
        // 80000 ms.
        player.setDuration(200000);
        assertTrue(waitFor(() -> "晚间新闻 5月1日".equals(name.getText().toString())));
        // The name is shown while the ad counts down, but the video does not play yet.
        assertFalse(video.isPlaying());

        // 热门推荐 (shown first): the other videos of the category
        final GridView tuijian = (GridView) a.findViewById(R.id.tuijian_grid);
        assertTrue(waitFor(() -> tuijian.getAdapter() != null));
        assertEquals("[晚间新闻 5月2日, 新闻专题：城市新貌]", items(tuijian).toString());

        // the ad's picture and countdown, then the countdown's end plays the video's vIosurl
        final ImageView ad = (ImageView) a.findViewById(R.id.video_add);
        final TextView count = (TextView) a.findViewById(R.id.add_count);
        // The ad picture must have loaded as a bitmap and the count must show a single digit from
        // 0 to 3, both before playback starts.
        assertTrue(waitFor(() -> ad.getDrawable() instanceof BitmapDrawable
                && count.getVisibility() == View.VISIBLE && count.getText().toString().matches("[0-3]")));
        assertTrue(waitFor(() -> video.isPlaying()));
        assertEquals(View.GONE, ad.getVisibility());
        assertEquals("http://media.tvstation.example/vod/news0501.mp4", player.getVideoURIString());

        // seek bar: 40% of 200 s goes to 80 s, which the time label then shows
        SeekBar seek = (SeekBar) a.findViewById(R.id.seekBar);
        seek.setProgress(40);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        assertEquals(80000, video.getCurrentPosition());
        final TextView current = (TextView) a.findViewById(R.id.currentTime);
        assertTrue(waitFor(() -> "1:20".equals(current.getText().toString())));
        assertEquals("3:20", ((TextView) a.findViewById(R.id.DurationTime)).getText().toString());

        // control_play toggles: the first click pauses and shows the bofang icon, the second
        // resumes.
        ImageView play = (ImageView) a.findViewById(R.id.control_play);
        play.performClick();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        assertEquals(R.mipmap.bofang, LiveTest.resId(play));
        play.performClick();
        assertTrue(video.isPlaying());

        ImageView full = (ImageView) a.findViewById(R.id.control_full);
        // Full screen turns the activity landscape and hides l3 and fragment_demand; a second
        // click returns it to portrait and shows l3 again.
        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        assertEquals(View.GONE, a.findViewById(R.id.l3).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.fragment_demand).getVisibility());
        full.performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, a.getRequestedOrientation());
        assertEquals(View.VISIBLE, a.findViewById(R.id.l3).getVisibility());

        // to_Main is the share button here; the shared text is shareDemandVideo plus the playing
        // video's id, 101, the title is its name, and the toast is checked after settle(0).
        a.findViewById(R.id.to_Main).performClick();
        settle(0);
        assertEquals(PortUtils.shareDemandVideo + "101", ShareAction.last.getText());
        assertEquals("晚间新闻 5月1日", ShareAction.last.getMedia().getTitle());
        assertEquals("QQ 分享成功", ShadowToast.getTextOfLatestToast());

        // 互动: the video's comments; 热门推荐 again
        a.findViewById(R.id.hudong).performClick();
        settle(0);
        final ListView comments = (ListView) a.findViewById(R.id.hudong_listView);
        assertTrue(waitFor(() -> comments.getAdapter() != null));
        // The single comment row gives three entries, its user, text and time, because items
        // collects every text of a row.
        assertEquals("[测试用户, 新闻很及时, 2024-05-01 21:00:00]", items(comments).toString());
        a.findViewById(R.id.remen).performClick();
        settle(0);
        assertTrue(waitFor(() -> a.findViewById(R.id.tuijian_grid) != null));
    }

    @Test
    public void recommendedVideoSwitchesThePlayerAndItsShare() {
        DemandPlayActivity a = playFirstOfNews();
        final TextView name = (TextView) a.findViewById(R.id.tv_name);
        final VideoView video = (VideoView) a.findViewById(R.id.videoView);
        final GridView tuijian = (GridView) a.findViewById(R.id.tuijian_grid);
        assertTrue(waitFor(() -> tuijian.getAdapter() != null && "晚间新闻 5月1日".equals(name.getText().toString())));

        tap(tuijian, 0);
        // The grid tap starts no activity; the loop looks through every broadcast the application
        // recorded and keeps the last tuijian one, so earlier broadcasts do not matter.
        Intent sent = null;
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            if ("tuijian".equals(i.getAction())) sent = i;
        assertEquals("102", sent.getStringExtra("videoID"));
        assertTrue(waitFor(() -> "晚间新闻 5月2日".equals(name.getText().toString())));
        // The player takes over the new id: the name changes, and ACache's videoID becomes 102.
        assertEquals("102", ACache.get(a).getAsString("videoID"));

        // share sends the new video's page, not the first one's
        a.findViewById(R.id.to_Main).performClick();
        assertEquals(PortUtils.shareDemandVideo + "102", ShareAction.last.getText());
        assertEquals("晚间新闻 5月2日", ShareAction.last.getMedia().getTitle());

        // after the new ad countdown the new video plays
        assertTrue(waitFor(() -> video.isPlaying()
                && "http://media.tvstation.example/vod/news0502.mp4".equals(shadowOf(video).getVideoURIString())));
    }
}
