/*
 * Runs one of two nested Robolectric classes through JUnitCore from a plain JUnit test. The class
 * annotated for native graphics is chosen only on Linux, and only when the native runtime library
 * for this machine's architecture is on the class path. The chosen class's rule starts the server
 * before launch and shuts everything down afterwards. Failures of that inner run are printed and
 * then fail the outer test.
 */
package com.evdanix.ssx.app_ssx;

import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdanix.ssx.app_ssx.ui.main.SSXMainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import appconfig.AppConfig;
import remoteconfig.RemoteConfigManager;

/**
 * The README's start command: starts the app server's stand-in on this machine, points the app at
 * it, opens the launcher under Robolectric and writes the shown views to target/app-start.txt,
 * and, where this machine's native graphics load, a screenshot to target/app-start.png.
 */
public class AppStart {

    @Test
    public void start() {
        // The resource folders are named x86_64 where Java reports amd64; other architecture names
        // are used as reported.
        String arch = System.getProperty("os.arch").replace("amd64", "x86_64");
        boolean nativeGraphics = System.getProperty("os.name").startsWith("Linux")
                && AppStart.class.getResource("/native/linux/" + arch + "/librobolectric-nativeruntime.so") != null;
        // Running the nested class through JUnitCore lets its own runner, screen qualifiers and
        // graphics mode take effect.
        Result result = JUnitCore.runClasses(nativeGraphics ? NativeLauncher.class : Launcher.class);
        // JUnitCore collects failures instead of throwing them, so their traces are printed here
        // before the assertion fails the outer test.
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        assertTrue(result.wasSuccessful());
    }

    @RunWith(RobolectricTestRunner.class)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Launcher {
        @Rule public final SsxTesting ssx = new SsxTesting();

        @Test
        public void launch() throws Exception {
            SSXMainActivity activity = ssx.launch();
            RemoteConfigManager config = RemoteConfigManager.getInstance();
            // Waits, for at most the helper's 6 s, until tmall_name is non-empty, so the header
            // line shows a loaded value.
            SsxTesting.await("remote config", () -> !config.getConfig(activity, "tmall_name").isEmpty());
            StringBuilder dump = new StringBuilder("app server " + AppConfig.getInstance().getServerUrl()
                    + ", remote config tmall_name=" + config.getConfig(activity, "tmall_name") + "\n");
            View root = activity.getWindow().getDecorView();
            dump(root, "", dump);
            Files.write(new File("target/app-start.txt").toPath(), dump.toString().getBytes(StandardCharsets.UTF_8));
            System.out.print(dump);
            // getClass() is NativeLauncher only when that subclass is run, and only that subclass
            // carries the annotation, so the plain launcher never draws.
            if (getClass().isAnnotationPresent(GraphicsMode.class)) {
                // The bitmap takes the decor view's laid-out size, so the screenshot covers the
                // whole window.
                Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(shot));
                try (OutputStream out = new FileOutputStream("target/app-start.png")) {
                    // PNG is lossless, so the quality argument does not change the image.
                    shot.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("screenshot target/app-start.png");
            }
        }

        /**
         * Writes one line per view in pre-order, indenting two more spaces per level: the simple
         * class name, then the id, text and state markers.
         */
        private static void dump(View view, String indent, StringBuilder out) {
            out.append(indent).append(view.getClass().getSimpleName());
            if (view.getId() != View.NO_ID) {
                try {
                    out.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
                } catch (android.content.res.Resources.NotFoundException e) {
                    // Falls back to the numeric id when no resource entry name exists for it.
                    out.append(" #").append(view.getId());
                }
            }
            if (view instanceof TextView) {
                out.append(" \"").append(((TextView) view).getText()).append('"');
            }
            // Visible views get no marker, so only hidden ones stand out.
            out.append(view.getVisibility() == View.VISIBLE ? "" : view.getVisibility() == View.GONE ? " gone" : " invisible")
                    .append(view.isSelected() ? " selected" : "").append('\n');
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    dump(((ViewGroup) view).getChildAt(i), indent + "  ", out);
                }
            }
        }
    }

    /**
     * Exists only to add native graphics mode; the test method and the rule come from Launcher.
     */
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class NativeLauncher extends Launcher {
    }
}
