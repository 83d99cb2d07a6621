/*
 * Drives RegisterActivity through code requests, field checks and registration against the
 * StationServer. Each code is read from server.smsCodes and typed in as the user would. Results
 * are checked by toast and by the server's user table. The helpers here, toasted above all, are
 * also used by the other account tests.
 */
package com.fentato.xncity.account;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.fentato.xncity.AppTestBase;
import com.fentato.xncity.R;
import com.fentato.xncity.activity.LoginActivity;
import com.fentato.xncity.activity.RegisterActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterTest extends AppTestBase {

    static void fill(RegisterActivity a, String phone, String name, String psd, String rePsd) {
        ((EditText) a.findViewById(R.id.reg_phone)).setText(phone);
        ((EditText) a.findViewById(R.id.reg_userName)).setText(name);
        ((EditText) a.findViewById(R.id.reg_Psd)).setText(psd);
        ((EditText) a.findViewById(R.id.reg_rPsd)).setText(rePsd);
    }

    static void register(RegisterActivity a, String phone, String name, String psd, String rePsd) {
        fill(a, phone, name, psd, rePsd);
        // Resets the toast before the click, so toasted only accepts the toast this click
        // produces.
        ShadowToast.reset();
        a.findViewById(R.id.btn_register).performClick();
    }

    /** Asks for a code as the user does and enters the one the server sent. */
    static void enterCode(RegisterActivity a, String phone, String name) {
        // The password fields are left empty: a code request needs only a phone and a name, as
        // fieldChecks shows.
        fill(a, phone, name, "", "");
        ShadowToast.reset();
        a.findViewById(R.id.get_code).performClick();
        assertTrue(toasted("验证码发送成功"));
        ((EditText) a.findViewById(R.id.edit_code)).setText(server.smsCodes.get(phone));
    }

    static boolean toasted(String text) {
        // Polls the latest toast for up to 10 s. Returns false if the toast never shows the text.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void sendsTheCodeShowsRegisterAndCountsDown() {
        RegisterActivity a = start(RegisterActivity.class);
        fill(a, "13912345678", "新用户", "", "");
        TextView getCode = a.findViewById(R.id.get_code);
        getCode.performClick();
        assertTrue(toasted("验证码发送成功"));
        assertNotNull(server.smsCodes.get("13912345678"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.btn_register).getVisibility());
        // After a code is sent, the button counts down and is not clickable. The wait only needs
        // the countdown to show 30s at some moment.
        assertTrue(waitFor(() -> getCode.getText().toString().equals("重新发送(30s)")));
        assertFalse(getCode.isClickable());
    }

    @Test
    public void registersANewAccount() {
        RegisterActivity a = start(RegisterActivity.class);
        enterCode(a, "13912340000", "新用户一");
        register(a, "13912340000", "新用户一", "abc123", "abc123");
        assertTrue(toasted("注册成功"));
        assertTrue(a.isFinishing());
        assertEquals("新用户一", server.find("user", "phone", "13912340000").get("name"));
        assertEquals("abc123", server.find("user", "phone", "13912340000").get("pwd"));
    }

    @Test
    public void missingOrWrongCodeIsRefused() {
        RegisterActivity a = start(RegisterActivity.class);
        // With no code entered, the server refuses the account. Next, the right code with "1"
        // appended is also refused, and no user with that phone may exist afterwards.
        register(a, "13912341111", "新用户二", "abc123", "abc123");
        assertTrue(toasted("注册失败"));
        enterCode(a, "13912341111", "新用户二");
        ((EditText) a.findViewById(R.id.edit_code)).append("1");
        register(a, "13912341111", "新用户二", "abc123", "abc123");
        assertTrue(toasted("注册失败"));
        assertFalse(a.isFinishing());
        assertNull(server.find("user", "phone", "13912341111"));
    }

    /** Numbers of the newer prefixes (14x, 16x, 19x) get a code, register and sign in. */
    @Test
    public void newerPrefixesRegisterAndSignIn() {
        RegisterActivity a = start(RegisterActivity.class);
        // A 199 number checks the newer prefixes; signing in with the new account afterwards shows
        // it was stored.
        enterCode(a, "19912340000", "新用户三");
        register(a, "19912340000", "新用户三", "abc123", "abc123");
        assertTrue(toasted("注册成功"));
        LoginActivity login = start(LoginActivity.class);
        LoginTest.login(login, "19912340000", "abc123");
        assertTrue(waitFor(login::isFinishing));
    }

    /** The server's other answers: -1 phone taken, -2 name taken. (It answers 0 for an empty name or password, which the checks below stop, or a missing or wrong code.) */
    @Test
    public void takenPhoneAndTakenName() {
        RegisterActivity a = start(RegisterActivity.class);
        // 13800000000 is the seeded user the other tests sign in with, and 测试用户 is its name. So
        // the first attempt reuses its phone and the second reuses its name.
        enterCode(a, "13800000000", "别的名字");
        register(a, "13800000000", "别的名字", "abc123", "abc123");
        assertTrue(toasted("该手机号已经被注册"));
        enterCode(a, "13912349999", "测试用户");
        register(a, "13912349999", "测试用户", "abc123", "abc123");
        assertTrue(toasted("该用户名已被注册"));
        assertFalse(a.isFinishing());
        assertEquals(null, server.find("user", "phone", "13912349999"));
    }

    @Test
    public void fieldChecks() {
        RegisterActivity a = start(RegisterActivity.class);
        // Each row is phone, name, password, confirmation and the expected toast. Every case is
        // refused before any request. A name that is only a space counts as empty.
        String[][] cases = {
                {"", "名字", "a", "a", "请正确填写手机号"},
                {"13912345678", " ", "a", "a", "用户名不能为空"},
                {"13912345678", "名字", "", "a", "密码不能为空"},
                {"13912345678", "名字", "a", "", "请再次输入密码"},
                {"13912345678", "名字", "a", "b", "两次密码不一致"},
        };
        for (String[] c : cases) {
            register(a, c[0], c[1], c[2], c[3]);
            assertEquals(c[4], ShadowToast.getTextOfLatestToast());
        }
        // Code requests have their own checks: an empty name, then a number starting with 129.
        fill(a, "13912345678", "", "", "");
        a.findViewById(R.id.get_code).performClick();
        assertEquals("手机号和用户名不能为空", ShadowToast.getTextOfLatestToast());
        fill(a, "12912345678", "名字", "", "");
        a.findViewById(R.id.get_code).performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        // Gives any request these clicks might have started time to reach the server. Then it
        // checks that no code went to the bad number and that no user named 名字 was created.
        settle(300);
        assertFalse(server.smsCodes.containsKey("12912345678"));
        assertEquals(null, server.find("user", "name", "名字"));
    }
}
