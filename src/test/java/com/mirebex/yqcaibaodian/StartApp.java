/*
 * A single Robolectric run used as a manual tool. It starts a StubServer over a data folder and
 * points the JVM's HTTP proxy at it. It then builds one activity, lets it run for about two
 * seconds, prints the visible view tree and draws it into a PNG. activityClass and intent choose
 * the screen from system properties. If screen is set, the choice is FragmentContainerActivity
 * with that class name as an extra; otherwise it is the launcher activity whose name ends with the
 * launcher value. The finally block stops the server and clears the proxy settings even when a
 * step throws.
 */
package com.mirebex.yqcaibaodian;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.mirebex.yqcaibaodian.ui.common.FragmentContainerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import stubserver.StubServer;

/**
 * Starts the app as the launcher does, with the stand-in server of stubs/ answering its
 * requests, then prints what the screen shows and saves a PNG of it. Not part of the test suite:
 * run it by name (see README). Options: -Dlauncher=SimpleNameOfALauncherActivity (Main2Activity),
 * -Dscreen=fully.qualified.FragmentClass (opened in FragmentContainerActivity), -Dpng=file.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start(new File(System.getProperty("data", "stubs/data")));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        try {
            Activity activity = Robolectric.buildActivity(activityClass(), intent()).setup().get();
            // 100 rounds of a 20 ms sleep followed by idling the main looper give background
            // requests about two seconds to answer and have their results delivered.
            for (int i = 0; i < 100; i++) {
                Thread.sleep(20);
                ShadowLooper.idleMainLooper();
            }
            View root = activity.getWindow().getDecorView();
            System.out.println("== screen: " + activity.getClass().getName());
            System.out.println("title: " + activity.getTitle());
            print(root, "");
            // Without -Dpng the image goes to target/screen.png, relative to the working
            // directory.
            savePng(root, new File(System.getProperty("png", "target/screen.png")));
        } finally {
            server.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
    }

    private Intent intent() {
        // The empty default means no screen was asked for, and the intent then carries only
        // ACTION_MAIN.
        String screen = System.getProperty("screen", "");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        if (!screen.isEmpty()) {
            intent.putExtra(FragmentContainerActivity.CLASSNAME, screen);
        }
        return intent;
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Activity> activityClass() throws ClassNotFoundException {
        if (!System.getProperty("screen", "").isEmpty()) {
            return FragmentContainerActivity.class;
        }
        String wanted = System.getProperty("launcher", "Main2Activity");
        // Limiting the query to the app's own package lists only its launcher activities.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> launchers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0);
        for (ResolveInfo info : launchers) {
            String name = info.activityInfo.name;
            // Each launcher found is printed, so a failed match still shows the names that
            // -Dlauncher accepts.
            System.out.println("launcher: " + name);
            // Matching the dot plus the simple name keeps, for example, XMain2Activity from
            // matching Main2Activity.
            if (name.endsWith("." + wanted)) {
                return (Class<? extends Activity>) Class.forName(name);
            }
        }
        // Reached only when no launcher activity of the app ends with the wanted name.
        throw new IllegalArgumentException("no launcher activity " + wanted);
    }

    /** Prints the texts, list rows and WebView pages of the view tree that are on the screen. */
    private void print(View view, String indent) {
        // Robolectric gives a WebView no size, so its parent tells whether it is on the screen.
        View measured = view instanceof WebView ? (View) view.getParent() : view;
        // A hidden view, or one with no visible area on screen, is skipped together with its whole
        // subtree.
        if (!view.isShown() || !measured.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println(indent + "[web] " + Shadows.shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof RecyclerView) {
            // A list prints its adapter's row count, or 0 with no adapter, and its children are
            // printed one level deeper.
            System.out.println(indent + "[list] " + (((RecyclerView) view).getAdapter() == null ? 0 : ((RecyclerView) view).getAdapter().getItemCount()) + " rows");
            indent = indent + "  ";
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private void savePng(View root, File file) throws Exception {
        // Bitmap.createBitmap rejects a zero width or height, which a root that was never laid out
        // would have, so each size is at least 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A white background keeps transparent areas from coming out empty in the PNG.
        canvas.drawColor(Color.WHITE);
        root.draw(canvas);
        // getAbsoluteFile gives a bare file name a parent folder that can be created.
        file.getAbsoluteFile().getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("png: " + file.getAbsolutePath());
    }
}
