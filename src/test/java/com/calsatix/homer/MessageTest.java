package com.calsatix.homer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.calsatix.homer.activity.ImgDetailActivity;
import com.calsatix.homer.activity.LoginActivity;
import com.calsatix.homer.activity.MessageAboutActivity;
import com.calsatix.homer.activity.MessageDetailActivity;
import com.calsatix.homer.activity.MessageFeedActivity;
import com.calsatix.homer.activity.MessageRePassActivity;
import com.calsatix.homer.activity.MessageSetActivity;
import com.calsatix.homer.activity.MessageUpdateActivity;
import com.calsatix.homer.activity.StartActivity;
import com.calsatix.homer.gateway.Gateway;
import com.calsatix.homer.service.CheckVesionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

/** 我的: details, name, ID card; settings: about, feedback, dial, upgrade, logout. */
public class MessageTest extends ScreenTest {

    private static Activity myTab(Activity main) {
        click(main, R.id.radio_my_mess);
        waitUntil(() -> main.findViewById(R.id.view_set) != null);
        return main;
    }

    @Test
    public void detailsChangeTheNameAndResetThePassword() {
        Activity main = myTab(loginDemo());
        click(main, R.id.view_portrait);
        MessageDetailActivity detail = follow(MessageDetailActivity.class);
        assertEquals("张三", text(detail, R.id.view_name));
        assertEquals(Gateway.DEMO_MOBILE, text(detail, R.id.txt_mobile));

        click(detail, R.id.view_name);
        MessageUpdateActivity update = follow(MessageUpdateActivity.class);
        assertEquals("张三", text(update, R.id.edit_name));
        type(update, R.id.edit_name, "张小三");
        click(update, R.id.btn_submit);
        waitForToast("修改成功");
        comeBackTo(detail);
        assertEquals("张小三", text(detail, R.id.view_name));

        click(detail, R.id.view_reset);
        MessageRePassActivity reset = follow(MessageRePassActivity.class);
        assertEquals(Gateway.DEMO_MOBILE, text(reset, R.id.edit_mobile));
        Activity again = loginDemo();
        click(myTab(again), R.id.view_portrait);
        assertEquals("张小三", text(follow(MessageDetailActivity.class), R.id.view_name));
    }

    @Test
    public void idCardPictureComesFromTheServer() {
        Activity main = myTab(loginDemo());
        assertEquals("已上传", text(main, R.id.view_noma));
        click(main, R.id.view_noma);
        ImgDetailActivity picture = follow(ImgDetailActivity.class);
        ImageView image = picture.findViewById(R.id.view_img);
        waitUntil(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 120);
        click(picture, R.id.view_back);
        assertTrue(picture.isFinishing());
    }

    private static MessageSetActivity settings(Activity main) {
        click(myTab(main), R.id.view_set);
        return follow(MessageSetActivity.class);
    }

    @Test
    public void settingsAboutFeedbackDialAndLogout() {
        MessageSetActivity unchecked = open(MessageSetActivity.class);
        click(unchecked, R.id.txt_vesion);
        assertNull(ShadowDialog.getLatestDialog());

        Activity main = loginDemo();
        MessageSetActivity set = settings(main);
        click(set, R.id.view_about);
        follow(MessageAboutActivity.class);

        click(set, R.id.view_feed);
        MessageFeedActivity feed = follow(MessageFeedActivity.class);
        click(feed, R.id.btn_submit);
        waitForToast("反馈内容不能为空");
        type(feed, R.id.edit_feedback, "希望增加电子合同");
        click(feed, R.id.btn_submit);
        waitForToast("反馈已提交");
        assertTrue(console.toString().contains("希望增加电子合同"));

        click(set, R.id.view_mobile);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4008001234", dial.getDataString());

        assertEquals("1.0", text(set, R.id.txt_vesion));
        Dialog dialPrompt = ShadowDialog.getLatestDialog();
        click(set, R.id.txt_vesion);
        assertSame(dialPrompt, ShadowDialog.getLatestDialog());

        click(set, R.id.view_cancl);
        follow(LoginActivity.class);
        assertTrue(main.isFinishing());
        open(StartActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        follow(LoginActivity.class);
    }

    @Test
    public void aNewerVersionIsOfferedAndDownloaded() throws Exception {
        gateway.stop();
        startGateway(2);
        MessageSetActivity set = settings(loginDemo());
        click(set, R.id.txt_vesion);
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("2.0", start.getStringExtra("newvesion"));
        Robolectric.buildService(CheckVesionService.class, start).create().startCommand(0, 1);

        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(new File(install.getData().getPath()).length() > 0);
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).size());
    }
}
