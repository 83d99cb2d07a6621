package com.fentato.xncity;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fentato.xncity.db.UserHelper;
import com.fentato.xncity.util.PortUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.xutils.common.task.PriorityExecutor;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import station.StationServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the station server replacement for a test class and points the app at it through the JVM proxy. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static StationServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = StationServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setPorts() {
        PortUtils.setPort();
    }

    /**
     * Lets the requests a test leaves running deliver to it, so that their callbacks do not run in the
     * next test's setup.
     */
    @After
    public void finishRequests() {
        waitFor(() -> {
            boolean done = xUtilsIdle();
            shadowOf(Looper.getMainLooper()).idle();
            return done && xUtilsIdle();
        });
    }

    private static boolean xUtilsIdle() throws Exception {
        String[][] executors = {{"org.xutils.http.HttpTask", "HTTP_EXECUTOR"}, {"org.xutils.http.HttpTask", "CACHE_EXECUTOR"},
                {"org.xutils.image.ImageLoader", "EXECUTOR"}, {"org.xutils.common.task.TaskProxy", "sDefaultExecutor"}};
        for (String[] e : executors) {
            Field field = Class.forName(e[0]).getDeclaredField(e[1]);
            field.setAccessible(true);
            ThreadPoolExecutor pool = ((PriorityExecutor) field.get(null)).getThreadPoolExecutor();
            if (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) return false;
        }
        return true;
    }

    /** Idles the main looper until the condition holds (xUtils delivers its callbacks there); false after 10 s. */
    public static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                if (Boolean.TRUE.equals(condition.call())) return true;
                Thread.sleep(20);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return false;
    }

    /** Lets pending requests finish for a moment when there is nothing to wait for. */
    public static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    public static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** The next activity the app asked to start, or null. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Signs in as the app does after a login: one row in the local user table. */
    public static void signIn(String name, String psd) {
        SQLiteDatabase db = new UserHelper(RuntimeEnvironment.getApplication(), "user", null, 1).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("_id", 1);
        row.put("name", name);
        row.put("psd", psd);
        row.put("isshow", "true");
        db.replace("user", null, row);
    }

    /** Every shown text under the view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }
}
