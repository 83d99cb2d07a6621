/*
 * Covers the forgotten-password reset by SMS code and the password change for a signed-in user. It
 * checks the server's user row and the local user row, and confirms a reset by signing in again.
 * Codes are read from server.smsCodes, keyed by phone, as the app's user would receive them.
 */
package com.fentato.xncity.account;

import android.widget.EditText;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.ForgetPsdActivity;
import com.fentato.xncity.activity.LoginActivity;
import com.fentato.xncity.activity.RePsdActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.fentato.xncity.account.LoginTest.login;
import static com.fentato.xncity.account.LoginTest.userRow;
import static com.fentato.xncity.account.RegisterTest.toasted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class PasswordTest extends AppTestBase {

    /**
     * One setter for both screens, since they use different field ids.
     */
    static void set(android.app.Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void forgottenPasswordIsResetAndSignInWorksWithIt() {
        ForgetPsdActivity a = start(ForgetPsdActivity.class);
        set(a, R.id.edit_phone, "13800000000");
        a.findViewById(R.id.get_code).performClick();
        assertTrue(toasted("验证码发送成功"));
        assertNotNull(server.smsCodes.get("13800000000"));
        set(a, R.id.edit_pwd, "newpass1");
        set(a, R.id.edit_re_pwd, "newpass1");
        // An empty code and the right code with "1" appended get the same refusal. The toast is
        // reset each round, so the earlier refusal cannot satisfy the next wait.
        for (String wrong : new String[]{"", server.smsCodes.get("13800000000") + "1"}) {
            set(a, R.id.edit_code, wrong);
            ShadowToast.reset();
            a.findViewById(R.id.btn_replace).performClick();
            assertTrue(toasted("修改失败"));
        }
        // The refused attempts must leave the server's password at its seeded 123456.
        assertEquals("123456", server.find("user", "phone", "13800000000").get("pwd"));
        set(a, R.id.edit_code, server.smsCodes.get("13800000000"));
        a.findViewById(R.id.btn_replace).performClick();
        assertTrue(toasted("修改成功"));
        assertTrue(a.isFinishing());

        // Signing in with the new password shows that the reset reached the server. The local row
        // then stores the new password.
        LoginActivity login = start(LoginActivity.class);
        login(login, "13800000000", "newpass1");
        assertTrue(waitFor(login::isFinishing));
        assertEquals(Arrays.asList("13800000000", "newpass1", "true"), userRow());
    }

    @Test
    public void changePasswordChecksThenChangesItAndSignsOut() {
        signIn("13800000000", "123456");
        RePsdActivity a = start(RePsdActivity.class);
        // Each case is a new password, a confirmation and the expected toast. These checks run
        // before any request, so each toast is read at once.
        String[][] cases = {{"", "x", "新密码不能为空"}, {"x", "", "请再次确认密码"}, {"x", "y", "两次输入内容不一致"}};
        for (String[] c : cases) {
            set(a, R.id.psd, c[0]);
            set(a, R.id.re_psd, c[1]);
            a.findViewById(R.id.btn_tijiao).performClick();
            assertEquals(c[2], ShadowToast.getTextOfLatestToast());
        }
        set(a, R.id.psd, "changed9");
        set(a, R.id.re_psd, "changed9");
        a.findViewById(R.id.btn_tijiao).performClick();
        assertTrue(toasted("修改成功"));
        assertTrue(a.isFinishing());
        assertEquals("changed9", server.find("user", "phone", "13800000000").get("pwd"));
        // A successful change also deletes the local row, which signs the user out.
        assertNull(userRow());
    }
}
