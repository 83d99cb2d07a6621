/*
 * Covers app start-up. WelComeActivity is started and its enter button, three-second timer and ad
 * picture are exercised. Intents it fires are drained with nextStarted, and some are then started
 * to check the next screen. The welcome screen also writes IsMustLogin.txt in a folder named after
 * the app under the files directory. EntryFragment is hosted alone to check that both its views
 * open MainActivity and set isLogin in ACache.
 */
package com.fentato.xncity.home;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.MainActivity;
import com.fentato.xncity.activity.WebViewActivity;
import com.fentato.xncity.activity.WelComeActivity;
import com.fentato.xncity.fragment.EntryFragment;
import com.fentato.xncity.fragment.MainFragment;
import com.fentato.xncity.util.ACache;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launch: WelComeActivity's ad, enter button and timer, IsMustLogin.txt, and EntryFragment. */
public class LaunchTest extends AppTestBase {

    /** The enter button opens MainActivity with the home tab selected. */
    @Test
    public void enterOpensMainWithHomeTabSelected() {
        WelComeActivity welcome = start(WelComeActivity.class);
        welcome.findViewById(R.id.btn_enter).performClick();
        Intent next = nextStarted();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // The enter click also finishes the welcome screen.
        assertTrue(welcome.isFinishing());

        // Started with that intent, MainActivity selects home: a yellow label, the pressed icon
        // and MainFragment in main_fragment.
        MainActivity main = start(MainActivity.class, next);
        assertEquals(main.getResources().getColor(R.color.yellow), ((TextView) main.findViewById(R.id.main_text)).getCurrentTextColor());
        assertEquals(R.mipmap.shouye_press, shadowOf(((ImageView) main.findViewById(R.id.main_img)).getDrawable()).getCreatedFromResId());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof MainFragment);

        // The 3 s timer sees the button's flag and does not open MainActivity a second time.
        settle(3300);
        // Drains every intent started since; an intent with no component is compared as null.
        for (Intent later; (later = nextStarted()) != null; ) {
            assertNotEquals(MainActivity.class.getName(), later.getComponent() == null ? null : later.getComponent().getClassName());
        }
    }

    @Test
    public void timerOpensMainAfterThreeSeconds() {
        // Wall-clock time is taken before the start, so the first started intent must come at
        // least 3000 ms later and the timer cannot have fired early.
        long begun = System.currentTimeMillis();
        WelComeActivity welcome = start(WelComeActivity.class);
        final Intent[] next = new Intent[1];
        assertTrue(waitFor(() -> (next[0] = nextStarted()) != null));
        assertTrue(System.currentTimeMillis() - begun >= 3000);
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Finishing may come after the intent fires, so it is waited for as well.
        assertTrue(waitFor(welcome::isFinishing));
    }

    /** The loadingAPP ad shows, and a tap opens its Url in WebViewActivity, which loads it; back closes it. */
    @Test
    public void adPictureOpensItsUrl() {
        WelComeActivity welcome = start(WelComeActivity.class);
        final ImageView img = welcome.findViewById(R.id.loading_img);
        // The ad is ready once a click listener is set and the drawable is a loaded bitmap rather
        // than the logo resource.
        assertTrue(waitFor(() -> img.hasOnClickListeners() && img.getDrawable() instanceof BitmapDrawable
                && shadowOf(img.getDrawable()).getCreatedFromResId() != R.mipmap.logo));
        img.performClick();
        Intent web = nextStarted();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The expected Url is read from the server's ad row named loadingAPP, so the check follows
        // the seeded data.
        String url = server.find("ad", "adname", "loadingAPP").get("Url");
        assertEquals(url, web.getStringExtra("url"));

        WebViewActivity page = start(WebViewActivity.class, web);
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
        page.findViewById(R.id.back).performClick();
        assertTrue(page.isFinishing());
    }

    /** IsMustLogin.txt is written "true" when missing, and an existing value is kept. */
    @Test
    public void isMustLoginWrittenOnlyWhenMissing() throws Exception {
        // The file sits in a folder named by app_name under getFilesDir. Deleting it first makes
        // the first start the missing-file case.
        String folder = RuntimeEnvironment.getApplication().getString(R.string.app_name);
        File file = new File(new File(RuntimeEnvironment.getApplication().getFilesDir(), folder), "IsMustLogin.txt");
        file.delete();
        start(WelComeActivity.class);
        assertEquals("true", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));

        // Writes false; a second start must keep it, so the file is written only when it is
        // absent.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("false".getBytes(StandardCharsets.UTF_8));
        }
        start(WelComeActivity.class);
        assertEquals("false", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    /** EntryFragment, hosted in a plain FragmentActivity: its picture and its button each open MainActivity. */
    @Test
    public void entryFragmentOpensMain() {
        // Runs once for each clickable view with a fresh host and fragment, because each click
        // finishes its host.
        for (int id : new int[]{R.id.img, R.id.btn_entry}) {
            FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
            EntryFragment entry = new EntryFragment();
            // commitNow attaches the fragment synchronously, so getView is ready on the next
            // lines.
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, entry).commitNow();
            // isLogin is set to no before the click, so yes afterwards can only come from the
            // click.
            ACache.get(host).put("isLogin", "no");
            View view = entry.getView().findViewById(id);
            view.performClick();
            Intent next = nextStarted();
            assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(host.isFinishing());
            assertEquals("yes", ACache.get(host).getAsString("isLogin"));
        }
    }
}
