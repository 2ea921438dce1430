/*
 * Plays user and device for the tests. launch resets Glide and starts the app the way the launcher
 * would. waitFor and settle drive the main looper while background threads run in real time.
 * started and follow take the next started intent and open its target, so a chain of screens is
 * walked one step at a time. find and photo supply views and input files.
 */
package com.dallatro.filters.forselfies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.dallatro.filters.forselfies.Activity.SplashActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** What the tests do as the user and the device: start the app, grant, wait, follow started screens. */
final class AppFlow {

    private AppFlow() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The app's start: the launcher intent, through MyApplication. */
    static SplashActivity launch() {
        newGlide();
        // The launcher intent is resolved through the package manager, so the started activity
        // carries the component, action and category that the manifest's launcher entry gives.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app().getPackageName());
        android.content.pm.ActivityInfo info = app().getPackageManager().resolveActivity(launcher, 0).activityInfo;
        launcher.setClassName(info.packageName, info.name);
        return Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
    }

    /**
     * Robolectric drops the main looper's queue between tests, so a Glide load that a previous test left
     * in flight never completes and holds back later loads of the same image: start with a new Glide, as a
     * new process would.
     */
    private static void newGlide() {
        try {
            // Reached through reflection; any reflective failure fails the test instead of keeping
            // the old instance.
            java.lang.reflect.Method tearDown = com.bumptech.glide.Glide.class.getDeclaredMethod("tearDown");
            tearDown.setAccessible(true);
            tearDown.invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static void grantStorage() {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** Runs the main looper until the condition holds, letting background work go on (at most ten seconds). */
    static void waitFor(BooleanSupplier condition) {
        // The deadline is wall-clock time so background threads get real time to finish, and a
        // condition that already holds returns after one looper pass.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            ShadowLooper.idleMainLooper();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            try {
                // The short sleep leaves the processor to background threads between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets delayed posts and background work run for the given time. */
    static void settle(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            // Each pass also moves the looper clock by 100 ms, and each pass takes at least 20 ms,
            // so settle(1000) runs at most about 50 passes and at most about 5 s of delayed posts.
            ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The intent the activity started last, which must target the given screen. */
    static Intent started(Activity from, Class<? extends Activity> screen) {
        // The intent returned is removed, so a later call does not see the same start again, and a
        // screen that started nothing fails here rather than with a null pointer below.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that the activity started, with the intent it gave. */
    static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> screen) {
        // setup runs create through resume, so the returned screen is already showing.
        return Robolectric.buildActivity(screen, started(from, screen)).setup();
    }

    /** The views under root (itself included) of the given type and id (0: any id), in drawing order. */
    static <T extends View> ArrayList<T> find(View root, Class<T> type, int id) {
        ArrayList<T> found = new ArrayList<>();
        // Pre-order walk: the root first, then each child's subtree in index order.
        if (type.isInstance(root) && (id == 0 || root.getId() == id)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(find(((ViewGroup) root).getChildAt(i), type, id));
        }
        return found;
    }

    /** A photo file as a camera or gallery would leave it: a solid picture of the given colour. */
    static File photo(File file, int color) throws Exception {
        // Fixed 120×160 size; PNG ignores the quality argument, so the file is lossless.
        Bitmap bitmap = Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888);
        new Canvas(bitmap).drawColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Kept in the app's external files folder in one fixed colour, so every photo made this way
     * has identical pixels.
     */
    static File photo(String name) throws Exception {
        return photo(new File(app().getExternalFilesDir(null), name), Color.rgb(200, 120, 60));
    }
}
