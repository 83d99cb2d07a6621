/*
 * Tests MainActivity's bottom tabs and the screens reached from its home page. Five parallel
 * arrays give, for each tab index, its clickable view, its label, its icon view, its pressed icon
 * and the fragment class that must fill main_fragment. assertSelected checks all five tabs against
 * one index. Tabs switch by clicks, by the MainActivity_1 broadcast with a cast extra, and by the
 * home menu grid, which sends that broadcast; the main looper must be idled before checking a
 * broadcast's effect. The update tests change server version rows under the server lock, and one
 * restores them in finally.
 */
package com.fentato.xncity.home;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.AboutUsActivity;
import com.fentato.xncity.activity.MainActivity;
import com.fentato.xncity.activity.MoreActivity;
import com.fentato.xncity.activity.WebViewActivity;
import com.fentato.xncity.application.AppConstant;
import com.fentato.xncity.fragment.AllFragment;
import com.fentato.xncity.fragment.LiveFragment;
import com.fentato.xncity.fragment.MainFragment;
import com.fentato.xncity.fragment.MineFragment;
import com.fentato.xncity.fragment.ShineonNewsFragment;
import com.fentato.xncity.util.SysTermUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MainActivity's tabs, casts, network toast and update check; the home menu, About and More screens. */
public class MainTabsTest extends AppTestBase {
    /**
     * Index i of every array describes the same tab in bottom-bar order, so the arrays must keep
     * the same length and order.
     */
    private static final int[] TABS = {R.id.main, R.id.live, R.id.all, R.id.news, R.id.mine};
    private static final int[] TEXTS = {R.id.main_text, R.id.live_text, R.id.all_text, R.id.news_text, R.id.mine_text};
    private static final int[] IMGS = {R.id.main_img, R.id.live_img, R.id.all_img, R.id.news_img, R.id.mine_img};
    private static final int[] PRESSED = {R.mipmap.shouye_press, R.mipmap.zhibo_press, R.mipmap.zonghe_press,
            R.mipmap.xinwen_press, R.mipmap.wode_press};
    private static final Class<?>[] FRAGMENTS = {MainFragment.class, LiveFragment.class, AllFragment.class,
            ShineonNewsFragment.class, MineFragment.class};

    private static Fragment shown(MainActivity main) {
        // Runs pending fragment transactions, so a fragment just swapped in by a click is what
        // findFragmentById returns.
        main.getSupportFragmentManager().executePendingTransactions();
        return main.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** Only tab i is selected: its fragment shows, its text is yellow and its icon the _press one; the rest are black. */
    private static void assertSelected(MainActivity main, int i) {
        assertEquals(FRAGMENTS[i], shown(main).getClass());
        for (int t = 0; t < TABS.length; t++) {
            // Every tab is checked, not only i, so a tab left highlighted from an earlier
            // selection fails. Icons are compared by the resource they were made from.
            int colour = main.getResources().getColor(t == i ? R.color.yellow : R.color.black);
            assertEquals("tab " + t, colour, ((TextView) main.findViewById(TEXTS[t])).getCurrentTextColor());
            int icon = shadowOf(((ImageView) main.findViewById(IMGS[t])).getDrawable()).getCreatedFromResId();
            assertEquals("tab " + t, t == i, icon == PRESSED[t]);
        }
    }

    @Test
    public void tabsShowTheirFragments() {
        MainActivity main = start(MainActivity.class);
        assertSelected(main, 0);
        // Visits each other tab and ends back on home, so leaving every tab is covered too.
        for (int i : new int[]{1, 2, 3, 4, 0}) {
            main.findViewById(TABS[i]).performClick();
            assertSelected(main, i);
        }
        // The selected tab, clicked again, keeps its fragment.
        Fragment home = shown(main);
        main.findViewById(R.id.main).performClick();
        assertSame(home, shown(main));
    }

    /** Each "cast" name of the MainActivity_1 broadcast selects its tab; another name changes nothing. */
    @Test
    public void castNamesSwitchTabs() {
        MainActivity main = start(MainActivity.class);
        // LinkedHashMap keeps insertion order, so each cast starts from the tab the previous one
        // selected. 返回 returns to home, and several names share tab 3.
        Map<String, Integer> casts = new LinkedHashMap<>();
        casts.put("直播", 1);
        casts.put("返回", 0);
        casts.put("广播", 1);
        casts.put("更多", 2);
        casts.put("商家会展", 3);
        casts.put("阳光政务", 3);
        casts.put("图说", 3);
        for (Map.Entry<String, Integer> cast : casts.entrySet()) {
            main.sendBroadcast(new Intent(main.getString(R.string.MainActivity_1)).putExtra("cast", cast.getKey()));
            // Broadcasts are delivered on the main looper, so it is idled before the check.
            shadowOf(main.getMainLooper()).idle();
            assertSelected(main, cast.getValue());
        }
        // A name with no tab, such as 首页, leaves both the news fragment instance and tab 3 in
        // place.
        Fragment news = shown(main);
        main.sendBroadcast(new Intent(main.getString(R.string.MainActivity_1)).putExtra("cast", "首页"));
        shadowOf(main.getMainLooper()).idle();
        assertSame(news, shown(main));
        assertSelected(main, 3);
    }

    /** The home menu (phoneMenu): a tab's name sends the cast broadcast that MainActivity follows; an http Url opens WebViewActivity. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures decoded as on a device
    public void homeMenuCastsOrOpensPage() {
        MainActivity main = start(MainActivity.class);
        AdapterView<?> menu = waitForMenu(main);
        // The menu labels come from the server in this order; position 6 is the web link and
        // position 3 a tab name.
        assertEquals(Arrays.asList("直播", "广播", "商家会展", "阳光政务", "图说", "更多", "电视台官网"), texts(menu));
        ImageView live = menu.getChildAt(0).findViewById(R.id.grid_pic);
        // Each channel's low three bits are masked before comparing, e.g. 0xC0392B & 0xF8F8F8 =
        // 0xC03828, because RGB 565 keeps only the top 5 or 6 bits of each channel.
        assertTrue("its picture shows in its colour (as RGB 565)", waitFor(() -> live.getDrawable() instanceof BitmapDrawable
                && (((BitmapDrawable) live.getDrawable()).getBitmap().getPixel(2, 2) & 0xF8F8F8) == (0xC0392B & 0xF8F8F8)));
        while (nextStarted() != null) ; // MainActivity's permission request

        // An item whose Url starts with http opens WebViewActivity with that Url instead of
        // sending a broadcast.
        click(menu, 6);
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.tvstation.example/", web.getStringExtra("url"));

        // An item named after a tab sends the MainActivity_1 broadcast; the last one sent is read
        // from the application's record of broadcasts.
        click(menu, 3);
        List<Intent> sent = shadowOf((Application) RuntimeEnvironment.getApplication()).getBroadcastIntents();
        Intent cast = sent.get(sent.size() - 1);
        assertEquals(main.getString(R.string.MainActivity_1), cast.getAction());
        assertEquals("阳光政务", cast.getStringExtra("cast"));
        shadowOf(main.getMainLooper()).idle();
        assertSelected(main, 3);
    }

    private static AdapterView<?> waitForMenu(MainActivity main) {
        final AdapterView<?> menu = main.findViewById(R.id.main_menu);
        // Waits until every adapter item has a child view, because click() takes the view from
        // getChildAt(pos).
        assertTrue(waitFor(() -> menu.getAdapter() != null && menu.getChildCount() == menu.getAdapter().getCount()));
        return menu;
    }

    private static void click(AdapterView<?> grid, int pos) {
        // Passes the child view and the adapter's own item id, as a real tap would.
        grid.performItemClick(grid.getChildAt(pos), pos, grid.getAdapter().getItemId(pos));
    }

    /** Mobile data gives the traffic toast, no network the "not connected" one, Wi-Fi none. */
    @Test
    public void networkToast() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The active network is mobile and the Wi-Fi entry is cleared, so the activity's check
        // finds only mobile data.
        shadowOf(cm).setActiveNetworkInfo(mobile);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        start(MainActivity.class);
        assertEquals("当前为移动网络，请注意流量消耗", ShadowToast.getTextOfLatestToast());

        // The toast state is reset between starts, so a null result means that start showed no
        // toast.
        ShadowToast.reset();
        shadowOf(cm).setActiveNetworkInfo(null);
        start(MainActivity.class);
        assertEquals("网络未连接", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        start(MainActivity.class);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Version 17 on the server is newer than the app: the dialog offers it, "更新" downloads AppPath to
     * APK_PATH under the progress dialog, which closes when it ends, and as the download is not signed like the app no
     * installer starts.
     */
    @Test
    public void newerVersionDownloadsWithoutInstallingUnsignedApk() throws Exception {
        // Precondition: the seeded version 17 must be newer than the app's version code, or no
        // dialog would appear.
        Map<String, String> version = server.find("version", "id", "17");
        assertTrue(Integer.parseInt(version.get("VersionCode")) > Integer.parseInt(SysTermUtil.getVersionCode(RuntimeEnvironment.getApplication())));
        final File apk = new File(AppConstant.APK_PATH);
        // Deletes the target file first, so only this download can meet the length wait below.
        apk.delete();
        start(MainActivity.class);
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("检测到新版本", shadowOf(offer).getMessage().toString());
        assertEquals("更新", offer.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        while (nextStarted() != null) ;

        offer.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The bytes the server holds for AppPath, keyed by the URL's path without its leading
        // slash, are the expected file content.
        final byte[] served = server.files.get(URI.create(version.get("AppPath")).getPath().substring(1));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("下载中...", shadowOf(progress).getTitle().toString());
        // The wait ends when the lengths match. settle then lets the progress dialog reach 100 and
        // close before the bytes and the dialog state are checked.
        assertTrue(waitFor(() -> apk.length() == served.length));
        settle(300);
        assertArrayEquals(served, Files.readAllBytes(apk.toPath()));
        assertEquals(100, progress.getProgress());
        assertFalse(progress.isShowing());
        // Every intent started during the download is checked; none may be ACTION_VIEW.
        for (Intent started; (started = nextStarted()) != null; ) {
            assertTrue(started.toString(), !Intent.ACTION_VIEW.equals(started.getAction()));
        }
    }

    /** A server version equal to the app's, or no version record, gives no dialog. */
    @Test
    public void sameOrNoVersionOffersNothing() {
        Map<String, String> version = server.find("version", "id", "17");
        // Keeps the served code so finally can put the row back whatever the assertions do.
        String served = version.get("VersionCode");
        try {
            synchronized (server) {
                // Made equal to the app's code under the lock the server holds while answering.
                version.put("VersionCode", SysTermUtil.getVersionCode(RuntimeEnvironment.getApplication()));
            }
            // waitForMenu makes sure the home page has loaded its server data before the settle
            // and the no-dialog check.
            waitForMenu(start(MainActivity.class));
            settle(300);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());

            synchronized (server) {
                // Removing the row leaves the version lookup with no record.
                server.rows("version").remove(version);
            }
            waitForMenu(start(MainActivity.class));
            settle(300);
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            synchronized (server) {
                version.put("VersionCode", served);
                // Re-adds the row only if it is missing, so a failure before the removal does not
                // duplicate it.
                if (!server.rows("version").contains(version)) server.rows("version").add(version);
            }
        }
    }

    /** MineFragment's "about" opens AboutUsActivity: the app's name and version; back closes it. */
    @Test
    public void aboutShowsNameAndVersion() {
        AboutUsActivity about = start(AboutUsActivity.class);
        assertEquals(about.getString(R.string.app_name), ((TextView) about.findViewById(R.id.about_name)).getText().toString());
        // The version label must read 1.0.
        assertEquals("版本号：1.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
        about.findViewById(R.id.back).performClick();
        assertTrue(about.isFinishing());
    }

    /** Life services (phoneAd8): each known title opens its page in WebViewActivity, 二手交易 only toasts. */
    @Test
    public void moreGridOpensPagesOrToasts() {
        MoreActivity more = start(MoreActivity.class);
        final AdapterView<?> grid = more.findViewById(R.id.shenghuo);
        // Waits for six child views, one per service, because click() uses getChildAt.
        assertTrue(waitFor(() -> grid.getAdapter() != null && grid.getChildCount() == 6));
        assertEquals(Arrays.asList("常用电话", "天气查询", "二手交易", "铁路航班", "快递查询", "违章查询"), texts(grid));
        // The expected Url for each position in label order; null marks the item that must start
        // nothing and toast instead.
        String[] urls = {"http://www.00cha.com/tel.htm", "http://e.weather.com.cn/d/index/101180703.shtml", null,
                "http://www.114piaowu.com/", "https://m.kuaidi100.com/index_all.html", "http://m.weizhangwang.com/"};
        for (int i = 0; i < urls.length; i++) {
            click(grid, i);
            Intent next = nextStarted();
            // nextStarted gives null when nothing has been started since the last drain.
            if (urls[i] == null) {
                assertNull(next);
                assertEquals("尚未开通，敬请期待", ShadowToast.getTextOfLatestToast());
            } else {
                assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
                assertEquals(urls[i], next.getStringExtra("url"));
            }
        }
    }
}
