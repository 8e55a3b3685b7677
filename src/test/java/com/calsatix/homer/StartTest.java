package com.calsatix.homer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;

import com.calsatix.homer.activity.LoginActivity;
import com.calsatix.homer.activity.MainActivity;
import com.calsatix.homer.activity.MessageRePassActivity;
import com.calsatix.homer.activity.NoticeListActivity;
import com.calsatix.homer.activity.RegeisterActivity;
import com.calsatix.homer.activity.StartActivity;
import com.calsatix.homer.gateway.Gateway;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Splash, login, register, password reset and the main tabs. */
public class StartTest extends ScreenTest {

    @Test
    public void splashOpensLoginOnAFreshInstallAndMainOnceLoggedIn() {
        open(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        follow(LoginActivity.class);

        loginDemo();
        open(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        follow(MainActivity.class);

        // Back during the splash: nothing opens after it.
        ActivityController<StartActivity> left = Robolectric.buildActivity(StartActivity.class).setup();
        left.get().onBackPressed();
        left.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServersError() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.btn_login);
        assertEquals("登录名不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_login, "23800000000");
        click(login, R.id.btn_login);
        assertEquals("请用正确手机号登录", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_login, Gateway.DEMO_MOBILE);
        click(login, R.id.btn_login);
        assertEquals("登录密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.edit_password, "wrong");
        click(login, R.id.btn_login);
        waitForToast("手机号或密码错误");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
    }

    @Test
    public void registerWithTheSmsCodeThenLogIn() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.view_toregister);
        RegeisterActivity register = follow(RegeisterActivity.class);
        type(register, R.id.edit_mobile, "13912345678");
        click(register, R.id.captcha_get);
        waitForToast("验证码已发送");
        assertEquals("60秒后重新获取", text(register, R.id.captcha_get));
        assertFalse(register.findViewById(R.id.captcha_get).isEnabled());

        type(register, R.id.edit_validation, smsCode("13912345678"));
        type(register, R.id.edit_password_r, "pass1");
        type(register, R.id.edit_password_again, "pass2");
        ((CheckBox) register.findViewById(R.id.view_checkbox)).setChecked(true);
        click(register, R.id.btn_regeister);
        assertEquals("两次密码不一致", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edit_password_again, "pass1");
        click(register, R.id.btn_regeister);
        waitForToast("注册成功");
        waitUntil(register::isFinishing);

        assertNotNull(login("13912345678", "pass1"));
    }

    @Test
    public void resetThePasswordFromTheLoginPage() {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.view_torepass);
        MessageRePassActivity reset = follow(MessageRePassActivity.class);
        type(reset, R.id.edit_mobile, Gateway.DEMO_MOBILE);
        click(reset, R.id.captcha_get);
        waitForToast("验证码已发送");
        type(reset, R.id.edit_validation, smsCode(Gateway.DEMO_MOBILE));
        type(reset, R.id.edit_password_r, "newpass");
        type(reset, R.id.edit_password_again, "newpass");
        click(reset, R.id.btn_regeister);
        waitForToast("密码重设成功!");

        assertNotNull(login(Gateway.DEMO_MOBILE, "newpass"));
    }

    @Test
    public void mainTabsSwitchAndTilesAnswer() {
        Activity main = loginDemo();
        assertNotNull(main.findViewById(R.id.btn_man_house));
        click(main, R.id.radio_my_mess);
        waitUntil(() -> main.findViewById(R.id.view_set) != null);
        assertNull(main.findViewById(R.id.btn_man_house));
        click(main, R.id.radio_index);
        waitUntil(() -> main.findViewById(R.id.btn_man_house) != null);

        click(main, R.id.btn_look_house);
        assertEquals("此功能暂不开放，敬请期待！", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        click(main, R.id.btn_write_contact);
        assertEquals("此功能暂不开放，敬请期待！", ShadowToast.getTextOfLatestToast());
        click(main, R.id.btn_notice);
        follow(NoticeListActivity.class);
    }
}
