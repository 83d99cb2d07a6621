/*
 * Drives LoginActivity through its fields and buttons and checks each result in two places: the
 * latest toast and the one row of the local user table, read back through UserHelper. Sign-ins go
 * over HTTP to the StationServer that AppTestBase starts, so their results are awaited with
 * waitFor, which idles the main looper where the callbacks run. The QQ case also looks up the
 * server's user table, to match the account the server created against the local row.
 */
package com.fentato.xncity.account;

import android.database.Cursor;
import android.widget.EditText;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.LoginActivity;
import com.fentato.xncity.activity.ShuoShuoActivity;
import com.fentato.xncity.db.UserHelper;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginTest extends AppTestBase {

    /** The local user row (name, psd, isshow), or null when signed out. */
    static List<String> userRow() {
        // Opens a helper with the same name and version that signIn writes through. Cursor and
        // helper are closed in finally, so a failed read leaves no open database for the next
        // test.
        UserHelper helper = new UserHelper(RuntimeEnvironment.getApplication(), "user", null, 1);
        Cursor c = helper.getReadableDatabase().rawQuery("select name, psd, isshow from user", null);
        try {
            // Only the first row is read. signIn replaces the row with _id 1, so it never adds a
            // second row.
            return c.moveToNext() ? Arrays.asList(c.getString(0), c.getString(1), c.getString(2)) : null;
        } finally {
            c.close();
            helper.close();
        }
    }

    static void login(LoginActivity a, String name, String psd) {
        ((EditText) a.findViewById(R.id.login_Name)).setText(name);
        ((EditText) a.findViewById(R.id.login_Psd)).setText(psd);
        // The handler reads both fields when clicked, so they are set first. Checks that need the
        // server finish later, which is why callers wait for a toast or for the activity to
        // finish.
        a.findViewById(R.id.btn_login).performClick();
    }

    @Test
    public void phoneAndPasswordSignInKeepsTheUserAndFinishes() {
        LoginActivity a = start(LoginActivity.class);
        login(a, "13800000000", "123456");
        // waitFor gives up after 10 s and returns false, so a sign-in that never finishes fails
        // the assertion instead of hanging the test.
        assertTrue(waitFor(a::isFinishing));
        assertEquals(Arrays.asList("13800000000", "123456", "true"), userRow());
        // a second sign-in screen (a gate tapped twice) signs in over the kept row
        LoginActivity again = start(LoginActivity.class);
        login(again, "13800000000", "123456");
        assertTrue(waitFor(again::isFinishing));
    }

    @Test
    public void fieldChecksAndWrongPassword() {
        LoginActivity a = start(LoginActivity.class);
        // These first three cases are refused before any request, so their toasts are read at
        // once. An empty name and a blank password give the same toast, and a number starting with
        // 12 fails the phone check.
        login(a, "", "123456");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        login(a, "13800000000", " ");
        assertEquals("请输入账号和密码", ShadowToast.getTextOfLatestToast());
        login(a, "12800000000", "123456");
        assertEquals("账号为手机号", ShadowToast.getTextOfLatestToast());
        // Only the wrong password reaches the server, so its failure toast is awaited. Afterwards
        // the activity must still be open and no user row may exist.
        login(a, "13800000000", "654321");
        assertTrue(waitFor(() -> "登录失败".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(a.isFinishing());
        assertNull(userRow());
    }

    @Test
    public void signInGateOpensLogin() {
        ShuoShuoActivity posts = start(ShuoShuoActivity.class);
        posts.findViewById(R.id.btn_to_edt).performClick();
        // Robolectric only records the intent and launches nothing, so the check reads the next
        // started intent.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void qqSignInRegistersTheStandInAccount() {
        LoginActivity a = start(LoginActivity.class);
        a.findViewById(R.id.qq_login).performClick();
        assertTrue(waitFor(a::isFinishing));
        // The server should name the new account "zgys" plus the openid's last four characters, so
        // an openid ending in ABCD gives zgysABCD. The local row keeps the openid as its name, the
        // server's generated password (not 123456) and isshow "false".
        String openid = Tencent.STANDIN_OPENID;
        Map<String, String> u = server.find("user", "openid", openid);
        assertNotNull(u);
        assertEquals("zgys" + openid.substring(openid.length() - 4), u.get("name"));
        String psd = userRow().get(1);
        assertNotEquals("123456", psd);
        assertEquals(u.get("pwd"), psd);
        assertEquals(Arrays.asList(openid, psd, "false"), userRow());
    }

    @Test
    public void weChatSignInSaysWeChatIsMissing() {
        LoginActivity a = start(LoginActivity.class);
        // No WeChat app is installed on the Robolectric device, so the click only toasts.
        a.findViewById(R.id.weixin_login).performClick();
        assertEquals("没有安装微信,请先安装微信!", ShadowToast.getTextOfLatestToast());
    }
}
