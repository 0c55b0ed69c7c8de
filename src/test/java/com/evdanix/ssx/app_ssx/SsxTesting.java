package com.evdanix.ssx.app_ssx;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.evdanix.ssx.app_ssx.ui.main.SSXMainActivity;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import appconfig.AppConfig;
import appserver.AppServer;

/** Test helper (a rule): the app pointed at the app server's stand-in on its data files, and the launcher, ended after each test. */
public class SsxTesting extends ExternalResource {
    public final AppServer server = new AppServer(new File("stubs/appserver/data"));
    public String serverUrl;
    public ActivityController<SSXMainActivity> controller;

    @Override
    protected void before() throws IOException {
        AppConfig.getInstance().setServerUrl(serverUrl = server.start());
    }

    @Override
    protected void after() {
        if (controller != null) controller.pause().stop().destroy();
        server.stop();
    }

    public SSXMainActivity launch() {
        controller = Robolectric.buildActivity(SSXMainActivity.class).setup();
        return controller.get();
    }

    /** A finger pulls the view (a refresh layout) down and lets go. */
    public static void pull(View view) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
        for (int y = 40; y <= 900; y += 20) view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 900, 0));
    }

    /** Runs the main looper until {@code done} (asked once a round), for up to 6 s. */
    public static void await(String what, BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 300 && !met; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            met = done.getAsBoolean();
        }
        assertTrue(what, met);
    }

    /** WeChat's side of its open SDK: records the mini programs it is asked to launch. */
    public static class WeChat extends ContentProvider {
        public static final List<String> launches = new ArrayList<>();
        public boolean onCreate() { return true; }
        public Cursor query(Uri uri, String[] p, String s, String[] args, String o) {
            launches.add(uri.getLastPathSegment() + Arrays.toString(args));
            return null;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    /** Installs WeChat, signed as its open SDK checks, with no launches recorded yet. */
    public static void installWeChat() throws Exception {
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        Robolectric.setupContentProvider(WeChat.class, "com.tencent.mm.sdk.comm.provider");
        WeChat.launches.clear();
    }
}
