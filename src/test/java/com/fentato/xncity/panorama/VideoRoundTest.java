/*
 * Robolectric tests of the panoramic video screens. Each test opens the list, taps an entry and
 * starts the player with the intent that tap sent. It then reads the PanoPlayer behind the surface
 * view to check the chosen address, the field of view and the gyro. It also checks that the play
 * button toggles the icon and the plugin status, that a seek-bar drag seeks only on release, and
 * that each option in the mode dialog sets its view mode and look-at angles. The small static
 * helpers pull the player, label text and icon resource out of the activity for these checks.
 */
package com.fentato.xncity.panorama;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.VideoRoundListActivity;
import com.fentato.xncity.activity.VideoRoundPlayActivity;
import com.player.panoplayer.PanoPlayer;
import com.player.panoplayer.PanoPlayer.PanoVideoPluginStatus;
import com.player.panoplayer.ViewMode;
import com.player.panoplayer.plugin.VideoPlugin;
import com.player.renderer.PanoPlayerSurfaceView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoRoundTest extends AppTestBase {

    /** Starts the list as AllFragment's 全景视频 entry does, taps the entry and starts the player with the sent intent. */
    private VideoRoundPlayActivity openFromList(int entry) {
        VideoRoundListActivity list = start(VideoRoundListActivity.class);
        list.findViewById(entry).performClick();
        // The click is not carried through by Robolectric, so the sent intent is taken and reused;
        // its "url" extra is what decides the video.
        Intent sent = nextStarted();
        assertEquals(VideoRoundPlayActivity.class.getName(), sent.getComponent().getClassName());
        final VideoRoundPlayActivity play = start(VideoRoundPlayActivity.class, sent);
        // Setup is asynchronous, so callers only get the player once videolay has turned visible.
        assertTrue(waitFor(() -> play.findViewById(R.id.videolay).getVisibility() == View.VISIBLE));
        return play;
    }

    private static PanoPlayer player(VideoRoundPlayActivity play) {
        // The renderer of glview is the PanoPlayer whose state every assertion reads.
        return ((PanoPlayerSurfaceView) play.findViewById(R.id.glview)).getRender();
    }

    private static String text(VideoRoundPlayActivity play, int id) {
        return ((TextView) play.findViewById(id)).getText().toString();
    }

    private static int icon(ImageView view) {
        // The shadow records which resource a drawable was made from, so icon swaps can be
        // compared as resource ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listOpensThePlayerWhichPlaysTheChosenVideoAndHidesItsMenuOnTap() {
        VideoRoundPlayActivity play = openFromList(R.id.video_2);
        String url = play.getIntent().getStringExtra("url");
        // The URL is passed as the message, so a failure shows the address actually sent for
        // video_2.
        assertTrue(url, url.endsWith("5816ac758c0d3-2048x1024.m3u8"));
        PanoPlayer player = player(play);
        assertEquals("video", player.getImageType());
        assertEquals(url, player.getImageUrl());
        // The XML bounds are checked on their own; the live fov in the default view still reads
        // 65.
        assertTrue(player.getPanoPlayerUrl().getXmlContent().contains("fovmin='110' fovmax='130'"));
        assertEquals(110f, player.getFovMin(), 0);
        assertEquals(ViewMode.VIEWMODE_DEF, player.getViewMode());
        assertEquals(65f, player.getFov(), 0);
        assertTrue(player.isGyroEnable());

        View menu = play.findViewById(R.id.menu_layer);
        View glview = play.findViewById(R.id.glview);
        // Taps on glview toggle menu_layer between INVISIBLE and VISIBLE, not GONE.
        glview.performClick();
        assertEquals(View.INVISIBLE, menu.getVisibility());
        glview.performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());

        // A second trip through a fresh list with video_1 shows that each entry sends its own
        // address.
        assertTrue(openFromList(R.id.video_1).getIntent().getStringExtra("url").endsWith("L2_1920_3_25.m3u8"));
    }

    @Test
    public void typedPictureAddressPlaysAsASphere() {
        VideoRoundPlayActivity play = openFromList(R.id.video_1);
        ((EditText) play.findViewById(R.id.inputUrl)).setText("file:///sdcard/pano/lake.jpg");
        // playPhoto reloads the player with the typed address as a sphere image; the match depends
        // on the exact spacing of the generated XML.
        play.findViewById(R.id.playPhoto).performClick();
        assertTrue(player(play).getPanoPlayerUrl().getXmlContent()
                .contains("<image type = \"sphere\" url =\"file:///sdcard/pano/lake.jpg\""));
    }

    @Test
    public void playButtonStartsAndPausesAndTheSeekBarSeeks() {
        final VideoRoundPlayActivity play = openFromList(R.id.video_1);
        // The same plugin object is kept and checked after each tap, so status and position are
        // followed across the whole sequence.
        final VideoPlugin plugin = (VideoPlugin) player(play).getCurPlugin();
        final ImageView button = (ImageView) play.findViewById(R.id.btn_play);
        assertEquals(R.mipmap.bofang, icon(button));

        button.performClick();
        // The icon changes asynchronously after the tap, hence the wait.
        assertTrue(waitFor(() -> icon(button) == R.mipmap.zanting));
        assertEquals(PanoVideoPluginStatus.VIDEO_STATUS_PLAYING, plugin.getStatus());
        // lable2 holds the total length and lable1 the current position, both in the "hh : mm :
        // ss" layout.
        assertEquals("00 : 02 : 00", text(play, R.id.lable2));
        assertEquals("00 : 00 : 00", text(play, R.id.lable1));

        button.performClick();
        assertTrue(waitFor(() -> icon(button) == R.mipmap.bofang));
        assertEquals(PanoVideoPluginStatus.VIDEO_STATUS_PAUSE, plugin.getStatus());

        // A drag: the bar follows the finger and the seek is made on release.
        SeekBar bar = (SeekBar) play.findViewById(R.id.sb_progress);
        // The listener is called by hand in drag order: start, move and release. Only the release
        // is expected to seek.
        SeekBar.OnSeekBarChangeListener listener = shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(75000);
        listener.onStopTrackingTouch(bar);
        // A progress of 75000 ms is 75 s, which shows as "00 : 01 : 15".
        assertTrue(waitFor(() -> "00 : 01 : 15".equals(text(play, R.id.lable1))));
        assertEquals(75000, plugin.getPosition());
        assertEquals(75000, bar.getProgress());

        // Playing again goes on from the seeked position.
        button.performClick();
        assertTrue(waitFor(() -> icon(button) == R.mipmap.zanting));
        // Checked right after the icon flips back, so the plugin restarts from the seek point and
        // not from zero.
        assertEquals(75000, plugin.getPosition());
    }

    /**
     * A landscape phone layout is used so that choose can prove every dialog option fits inside
     * the window.
     */
    @Test
    @Config(qualifiers = "w640dp-h360dp-land") // a phone turned to landscape, as the player turns it
    public void modeDialogSetsTheViewAndBackFinishes() {
        VideoRoundPlayActivity play = openFromList(R.id.video_1);
        PanoPlayer player = player(play);

        choose(play, R.id.yuyan);
        assertView(player, ViewMode.VIEWMODE_FISHEYE, 53f, 0f, 0f, false);
        // Fisheye also narrows the allowed fov range to 35–66.
        assertEquals(35f, player.getFovMin(), 0);
        assertEquals(66f, player.getFovMax(), 0);

        choose(play, R.id.xiaoxingxing);
        assertView(player, ViewMode.VIEWMODE_LITTLEPLANET, 120f, -90f, 0f, false);

        choose(play, R.id.banqiu);
        assertView(player, ViewMode.VIEWMODEL_SPHERE, 113f, 26f, 0f, false);

        choose(play, R.id.quanjing);
        assertView(player, ViewMode.VIEWMODE_DEF, 65f, 0f, 0f, true);

        // The vertical look-at is moved beforehand, so the VR assertion proves that choosing VR
        // resets it to 0.
        player.setVLookAt(30);
        choose(play, R.id.VR);
        assertView(player, ViewMode.VIEWMODE_VR, 65f, 0f, 0f, true);

        play.findViewById(R.id.back).performClick();
        assertTrue(play.isFinishing());
    }

    private static void choose(VideoRoundPlayActivity play, int option) {
        // btMenu opens the mode dialog, and ShadowDialog hands back the one just shown.
        play.findViewById(R.id.btMenu).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The looper is run once so the dialog is laid out before its option is measured.
        settle(0);
        View shown = dialog.findViewById(option);
        Rect seen = new Rect();
        // The visible rect must match the view's full size, so an option clipped by the window
        // fails here.
        assertTrue("the whole option shows in the window", shown.getGlobalVisibleRect(seen)
                && seen.width() == shown.getWidth() && seen.height() == shown.getHeight());
        shown.performClick();
        // Choosing an option must dismiss the dialog.
        assertFalse(dialog.isShowing());
    }

    /**
     * All angles are compared with zero tolerance.
     */
    private static void assertView(PanoPlayer player, ViewMode mode, float fov, float vLookAt, float hLookAt, boolean gyro) {
        assertEquals(mode, player.getViewMode());
        assertEquals(fov, player.getFov(), 0);
        assertEquals(vLookAt, player.getVLookAt(), 0);
        assertEquals(hLookAt, player.getHLookAt(), 0);
        assertEquals(gyro, player.isGyroEnable());
    }
}
