/*
 * Checks the 我的 tab of MainActivity: the signed-in and signed-out views, log-out and the gated
 * buttons, cache clearing, the navigation buttons, the version check, failure dialogs and the back
 * broadcast. Each test starts with the server's version row 17 at VersionCode "0" and ends with it
 * at "2". Tests that change the proxy port or the download path put them back in finally.
 * Robolectric records started activities without running them, so navigation is checked by taking
 * intents one at a time from nextStarted.
 */
package com.fentato.xncity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.AboutUsActivity;
import com.fentato.xncity.activity.LoginActivity;
import com.fentato.xncity.activity.MainActivity;
import com.fentato.xncity.activity.MyAllComActivity;
import com.fentato.xncity.activity.RePsdActivity;
import com.fentato.xncity.activity.ReplaceInfoActivity;
import com.fentato.xncity.activity.SetLocActivity;
import com.fentato.xncity.fragment.MainFragment;
import com.fentato.xncity.fragment.MineFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;

import static com.fentato.xncity.account.LoginTest.userRow;
import static com.fentato.xncity.account.RegisterTest.toasted;
import static com.fentato.xncity.account.ReplaceInfoTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MineTest extends AppTestBase {

    /** The installed app is current unless a test says otherwise, so MainActivity offers no update at start. */
    @Before
    public void currentVersion() {
        // The update test shows that "0" gets the already-latest toast and "2" gets an offer. With
        // "0", the version request MainActivity makes at start offers nothing.
        version("0");
    }

    @After
    public void seededVersion() {
        // Puts the row back to "2" after each test, so it does not stay at "0" when a test fails.
        version("2");
    }

    static void version(String code) {
        // Every edit of a server row in this file holds the server object's lock, because requests
        // reach the server while the test runs.
        synchronized (server) {
            // find returns the row's own map, so put changes what the server sends next. If there
            // is no row 17, this line throws a NullPointerException.
            server.find("version", "id", "17").put("VersionCode", code);
        }
    }

    /** MainActivity with the 我的 tab open. */
    static MainActivity openMine() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.mine).performClick();
        // The result of waitFor is not asserted here. If the tab switch is slow, the caller's
        // checks fail instead.
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof MineFragment);
        nextStarted(); // MainActivity's permission request
        return main;
    }

    /**
     * Takes the next recorded intent off the queue, so each call moves on by one. Returns null
     * when the click started nothing.
     */
    static String startedClass() {
        Intent next = nextStarted();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void showsTheSignedInUser() {
        signIn("13800000000", "123456");
        MainActivity main = openMine();
        TextView name = main.findViewById(R.id.userName);
        ImageView head = main.findViewById(R.id.user_Head);
        // The name comes from the server's profile, so it is awaited. The phone is then read
        // without waiting. A head picture that is wider than tall is the server's landscape
        // picture and not a square placeholder.
        assertTrue(waitFor(() -> name.getText().toString().equals("测试用户")));
        assertEquals("13800000000", ((TextView) main.findViewById(R.id.userPhone)).getText().toString());
        assertTrue(waitFor(() -> shown(head) != null && shown(head).getWidth() > shown(head).getHeight()));
        assertEquals(View.VISIBLE, main.findViewById(R.id.userInfo).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.btn_to_login).getVisibility());
    }

    @Test
    public void signedOutShowsTheSignInButton() {
        MainActivity main = openMine();
        View toLogin = main.findViewById(R.id.btn_to_login);
        assertEquals(View.VISIBLE, toLogin.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.userInfo).getVisibility());
        toLogin.performClick();
        assertEquals(LoginActivity.class.getName(), startedClass());
    }

    @Test
    public void logOutClearsTheUserAndGatesTheButtons() {
        signIn("13800000000", "123456");
        MainActivity main = openMine();
        main.findViewById(R.id.btn_replace_psd).performClick();
        assertEquals(RePsdActivity.class.getName(), startedClass());
        main.findViewById(R.id.btn_replace_info).performClick();
        // ReplaceInfoActivity receives the local user name as the extra "name", here the phone
        // number used to sign in.
        Intent info = nextStarted();
        assertEquals(ReplaceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("13800000000", info.getStringExtra("name"));
        main.findViewById(R.id.btnMyCom).performClick();
        assertEquals(MyAllComActivity.class.getName(), startedClass());

        main.findViewById(R.id.btn_exit).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定退出？", shadowOf(dialog).getTitle().toString());
        // In this dialog the negative button is the one that logs out. The looper is idled so the
        // row delete and the view switch run before the checks.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(userRow());
        assertEquals(View.VISIBLE, main.findViewById(R.id.btn_to_login).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.userInfo).getVisibility());

        // After log-out, each of the four buttons only toasts 尚未登录 and starts nothing. The toast
        // is reset each round, so a toast left from the previous button cannot pass.
        for (int id : new int[]{R.id.btn_replace_psd, R.id.btn_replace_info, R.id.btnMyCom, R.id.btn_exit}) {
            ShadowToast.reset();
            main.findViewById(id).performClick();
            assertEquals("尚未登录", ShadowToast.getTextOfLatestToast());
            assertNull(nextStarted());
        }
    }

    @Test
    public void clearCacheEmptiesTheExternalCache() throws Exception {
        // External storage is marked mounted before MainActivity starts, so getExternalCacheDir
        // returns a directory for the clear button to empty.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity main = openMine();
        File cached = new File(main.getExternalCacheDir(), "old.tmp");
        assertTrue(cached.createNewFile());
        main.findViewById(R.id.clear).performClick();
        assertTrue(toasted("缓存清除完成"));
        assertFalse(cached.exists());
    }

    @Test
    public void aboutAndServerButtonsOpenTheirScreens() {
        MainActivity main = openMine();
        main.findViewById(R.id.about).performClick();
        assertEquals(AboutUsActivity.class.getName(), startedClass());
        main.findViewById(R.id.btnSetLoc).performClick();
        assertEquals(SetLocActivity.class.getName(), startedClass());
    }

    @Test
    public void updateSaysCurrentOrOffersTheNewVersion() {
        MainActivity main = openMine();
        main.findViewById(R.id.update).performClick();
        // At "0" the check ends in the already-latest toast. After the row is set to "2", the same
        // click must show a dialog with the new-version message, and that dialog is awaited
        // because it comes from a request.
        assertTrue(toasted("已经是最新版本啦"));
        version("2");
        main.findViewById(R.id.update).performClick();
        assertTrue(waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
        assertEquals("检测到新版本", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** A profile request that fails on the network, or a download that fails, closes its dialog. */
    @Test
    public void failuresCloseTheirDialogs() throws Exception {
        signIn("13800000000", "123456");
        MainActivity main = start(MainActivity.class);
        settle(300);
        int closed;
        // Binds a free port and closes it right away, so the port most likely has nothing
        // listening. Pointing the proxy there makes requests fail on connect.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        System.setProperty("http.proxyPort", String.valueOf(closed));
        try {
            main.findViewById(R.id.mine).performClick();
            // Opening the tab starts a profile request behind a ProgressDialog. The test waits for
            // that dialog to appear, then for it to close after the connection fails.
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog));
            Dialog loading = ShadowDialog.getLatestDialog();
            assertTrue(waitFor(() -> !loading.isShowing()));
        } finally {
            System.setProperty("http.proxyPort", String.valueOf(server.port()));
        }

        version("2");
        Map<String, String> v = server.find("version", "id", "17");
        String path = v.get("AppPath");
        synchronized (server) {
            // Rewrites the path so the offer asks for a different file; for example a.apk becomes
            // a-gone.apk. The finally below restores it.
            v.put("AppPath", path.replace(".apk", "-gone.apk"));
        }
        try {
            main.findViewById(R.id.update).performClick();
            // ProgressDialog is a subclass of AlertDialog, so the wait skips past the version
            // check's progress dialog to the offer.
            assertTrue(waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)));
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            // In the offer, the neutral button is the one that starts the download. The test waits
            // for a new dialog and then for that dialog to close after the download fails.
            offer.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != offer));
            Dialog download = ShadowDialog.getLatestDialog();
            assertTrue(waitFor(() -> !download.isShowing()));
        } finally {
            synchronized (server) {
                v.put("AppPath", path);
            }
        }
    }

    @Test
    public void backSendsTheHomeCast() {
        MainActivity main = openMine();
        main.findViewById(R.id.back).performClick();
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Takes the last broadcast recorded, which is the one the back click sent.
        Intent cast = sent.get(sent.size() - 1);
        assertEquals(main.getString(R.string.MainActivity_1), cast.getAction());
        assertEquals("返回", cast.getStringExtra("cast"));
        assertTrue(waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof MainFragment));
    }
}
