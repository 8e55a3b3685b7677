package com.calsatix.homer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.calsatix.homer.activity.LoginActivity;
import com.calsatix.homer.gateway.Gateway;
import com.calsatix.homer.util.CommonUtils;
import com.calsatix.homer.util.HttpUtils;
import com.calsatix.homer.util.UrlAddress;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Runs the app's screens against a fresh gateway stand-in on 127.0.0.1 for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {
    static {
        if (System.getProperty("homer.server") == null) {
            try (ServerSocket socket = new ServerSocket(0)) {
                System.setProperty("homer.server", "http://127.0.0.1:" + socket.getLocalPort());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    protected Gateway gateway;
    protected final ByteArrayOutputStream console = new ByteArrayOutputStream();

    @Before
    public void startGateway() throws Exception {
        startGateway(1);
    }

    /** Starts a fresh stand-in that offers the given version of the app as the latest. */
    protected void startGateway(int latestVersion) throws Exception {
        int port = Integer.parseInt(System.getProperty("homer.server").replaceAll(".*:", ""));
        gateway = new Gateway(port, latestVersion, new PrintStream(console, true, "UTF-8")).start();
    }

    @After
    public void stopGateway() {
        gateway.stop();
    }

    protected static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Builds the activity that the app last asked to start, as the host would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Class<T> expected) {
        waitUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return open(expected, intent);
    }

    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out; last toast: " + ShadowToast.getTextOfLatestToast());
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Lets the requests that a screen sends on its own (e.g. on spinners' first selection) come back. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 500;
        waitUntil(() -> System.currentTimeMillis() > end);
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The user comes back to the activity from a screen above it. */
    protected static void comeBackTo(Activity activity) {
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnPause(activity);
        instrumentation.callActivityOnStop(activity);
        instrumentation.callActivityOnRestart(activity);
        instrumentation.callActivityOnStart(activity);
        instrumentation.callActivityOnResume(activity);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Puts a finger down on the view, as a press that its touch listener answers. */
    protected static void touch(Activity activity, int id) {
        long t = SystemClock.uptimeMillis();
        activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The last SMS code that the stand-in printed for the mobile. */
    protected String smsCode(String mobile) {
        Matcher m = Pattern.compile("\\[SMS] to " + mobile + ": 验证码 (\\d{6})").matcher(console.toString());
        String code = null;
        while (m.find()) {
            code = m.group(1);
        }
        assertNotNull(code);
        return code;
    }

    /** Logs in through the login page and returns the main screen it opens. */
    protected static Activity login(String mobile, String password) {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.edit_login, mobile);
        type(login, R.id.edit_password, password);
        click(login, R.id.btn_login);
        return follow(com.calsatix.homer.activity.MainActivity.class);
    }

    /** Calls the stand-in directly through the app's HttpUtils, to set up data; returns its data. */
    @SuppressWarnings("unchecked")
    protected static Map<String, Object> call(String url, String... keyValues) {
        Map<String, Object> params = new HashMap<>();
        for (int i = 0; i < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        Map<String, Object> reply = CommonUtils.gsonToMap(new HttpUtils().getResponse(null, url, params, "POST"));
        assertEquals(String.valueOf(reply.get("error_desc")), "1", reply.get("status"));
        return (Map<String, Object>) reply.get("data");
    }

    /** Adds a whole house to the demo owner and returns its id. */
    protected static String addHouse(String community, String account) {
        return (String) call(UrlAddress.REQ_HOUSE_ADD, "user_id", "1", "house_type", "2", "community", community,
                "address", community + "路1号", "acreage", "80", "houseNum", "3", "floor", "5", "houseInfo", "502",
                "account", account, "household", "3", "orientation", "南", "payType", "1", "houseType", "",
                "remark", "").get("house_id");
    }

    /** Lets the house to a tenant from today for a year, with the given rates and start readings. */
    protected static String addContract(String houseId, String tenantMobile) {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        String end = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 365L * 86400000));
        return (String) call(UrlAddress.REQ_CONTACT_ADD, "owner_id", "1", "house_id", houseId, "cus_name", "李四",
                "cus_mobile", tenantMobile, "con_begin_time", today, "con_end_time", end, "tariff_rate", "1.5",
                "water_rate", "5", "org_tariff", "100", "org_water", "10", "manage_fee", "50").get("con_id");
    }

    protected static Activity loginDemo() {
        return login(Gateway.DEMO_MOBILE, Gateway.DEMO_PASSWORD);
    }
}
