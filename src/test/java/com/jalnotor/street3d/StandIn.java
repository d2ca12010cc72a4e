package com.jalnotor.street3d;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.jalnotor.street3d.ui.dialog.LoadingDialog;
import com.jalnotor.street3d.util.AppUtils;
import com.jalnotor.street3d.util.SpUtil;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URI;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInServer;

/**
 * The stand-in server (stubs/server) for tests, as a rule:
 * {@code @Rule public final StandIn standIn = new StandIn();}
 * <p>
 * Before each test it starts the server once per JVM on the port of AppConfig.serverUrl with
 * stubs/server/standin-data.json (again only when another Robolectric sandbox had started its own),
 * resets the server to that file, puts AppConfig's settings back as they were at first use, and
 * forgets the app's shared loading dialog and last tap.
 * <ul>
 * <li>{@code standIn.server.failNext(path)}: the next request to that path, e.g.
 * "/app/config/init" or "/api/member/info", gets the failed answer {code:500}.</li>
 * <li>{@code standIn.server.data}: the data file plus what the server stored (members, tokens,
 * smsCodes, feedback, orders); a test may read or change it.</li>
 * <li>{@code standIn.logIn(phone)}: logs that number in on the server and stores the token and
 * member info as the app does after a login; returns the token.</li>
 * <li>{@code StandIn.waitFor(condition)}: runs the main looper, its clock moving with the real
 * one, until the condition holds (10 s at most): for answers that arrive from the network threads
 * and for what the screens post with a delay.</li>
 * </ul>
 */
public class StandIn extends ExternalResource {
    private static final String RUNNING = "street3d.standin";
    private static StandInServer running;
    private static Map<Field, Object> settings;

    public StandInServer server;

    @Override
    protected void before() throws Exception {
        if (settings == null) {
            settings = new HashMap<>();
            for (Field field : AppConfig.class.getFields()) {
                if (!Modifier.isFinal(field.getModifiers())) {
                    settings.put(field, field.get(null));
                }
            }
        }
        for (Map.Entry<Field, Object> setting : settings.entrySet()) {
            setting.getKey().set(null, setting.getValue());
        }
        Object current = System.getProperties().get(RUNNING);
        if (running == null || current != running) {
            if (current != null) {
                current.getClass().getMethod("stop").invoke(current);
            }
            running = new StandInServer(URI.create(AppConfig.serverUrl).getPort(), new File("stubs/server/standin-data.json"));
            System.getProperties().put(RUNNING, running);
        }
        running.reset();
        server = running;
        // what a new app process starts without: the shared loading dialog and the last tap of the
        // double-tap guard (a screen's first tap on a view must not count as a second one)
        LoadingDialog.setInstance(null);
        AppUtils.isDoubleClick(View.NO_ID);
    }

    public String logIn(String phone) {
        Context app = RuntimeEnvironment.getApplication();
        String token = server.account.logIn("phonenumber", phone);
        SpUtil.putString(app, "KEY_MEMBER_TOKEN", token);
        SpUtil.putString(app, "KEY_MEMBER_INFO", server.account.member(token).toString());
        return token;
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
