/*
 * Robolectric tests that drive the app's saved-works screens: the share screen, the works grid of
 * nine slots per page, and the full-size viewer. works(n) writes n solid-colour pictures into the
 * app's output directory, with modification times a minute apart, so the newest-first order is
 * known and each picture can be told apart by its colour. install registers fake share targets
 * with the shadow package manager, so the matching share buttons should appear. Each test then
 * clicks views through click, which idles the main looper, and checks the started intents,
 * dialogs, toasts, page label and slot tags that result.
 */
package com.dallatro.filters.forselfies;

import static com.dallatro.filters.forselfies.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatro.filters.forselfies.Activity.ImageViewsActivity;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.progressview.ProgressView;
import com.dallatro.filters.forselfies.Activity.MyWorksActivity;
import com.dallatro.filters.forselfies.Activity.SharePhoto;
import com.dallatro.filters.forselfies.Activity.SplashActivity;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.model.FrameImageInfo;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class WorksShareJobsTest {

    /**
     * Five distinct colours, so a work is recognised by its pixel; from the sixth work on they
     * repeat (work 5 is red again), which is why the paging tests compare paths instead.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW, Color.CYAN};
    /**
     * Same order as TARGET_IDS, so index i pairs a share button with the package its intent must
     * name.
     */
    private static final String[] TARGETS = {"com.facebook.katana", "com.whatsapp", "com.instagram.android",
            "com.google.android.apps.plus", "com.twitter.android"};
    /**
     * The nine grid ImageViews of one page, in page order; work k on a page sits in SLOTS[k].
     */
    private static final int[] SLOTS = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05,
            R.id.image06, R.id.image07, R.id.image08, R.id.image09};
    private static final int[] TARGET_IDS = {R.id.share_facebook, R.id.share_whatup, R.id.share_instagram,
            R.id.share_gplus, R.id.share_twitter};

    /** n works saved by the app, newest first; work i has colour COLORS[i % 5]. */
    private static List<File> works(int n) throws Exception {
        // The same directory the app lists its works from, so the files written here are what the
        // screens show.
        File dir = new File(AppUtils.getOutputDirectory(app(), true));
        // Whole seconds, so a file system that keeps only seconds stores these times unchanged;
        // each older work is a minute earlier, e.g. work 2 at newest - 120000 ms.
        long newest = System.currentTimeMillis() / 1000 * 1000;
        List<File> files = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            File f = photo(new File(dir, "work" + i + ".png"), COLORS[i % COLORS.length]);
            // setLastModified reports failure by returning false, and every ordering check rests
            // on these times.
            assertTrue(f.setLastModified(newest - i * 60000L));
            files.add(f);
        }
        return files;
    }

    /** A share target app that takes images. */
    private static void install(String pkg) throws Exception {
        ComponentName c = new ComponentName(pkg, pkg + ".Share");
        ShadowPackageManager pm = shadowOf(app().getPackageManager());
        // Registers the activity first, so the intent filter below has a component to attach to.
        pm.addActivityIfNotPresent(c);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        pm.addIntentFilterForActivity(c, filter);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Runs whatever the click posted to the main looper before the caller asserts.
        ShadowLooper.idleMainLooper();
    }

    private static MyWorksActivity myWorks() {
        grantStorage();
        SplashActivity home = launch();
        // Drops anything the splash started while launching, so the next started activity is the
        // one the saved-photo click starts.
        shadowOf(home).clearNextStartedActivities();
        click(home, R.id.imgSavedPhoto);
        MyWorksActivity works = follow(home, MyWorksActivity.class).get();
        // Lets work the new screen posted while starting run before its page or slots are read.
        ShadowLooper.idleMainLooper();
        return works;
    }

    private static String page(Activity a) {
        return ((TextView) a.findViewById(R.id.txt_page)).getText().toString();
    }

    private static String slot(Activity a, int id) {
        // The slot's tag is its FrameImageInfo; an empty slot has no tag and gives null.
        FrameImageInfo info = (FrameImageInfo) a.findViewById(id).getTag();
        return info == null ? null : info.a;
    }

    /** The colour in the middle of the picture an ImageView shows (0 while it shows none). */
    private static int colorOf(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        // 0 is transparent black and none of COLORS, so a wait for a colour never passes on an
        // empty view.
        if (d == null || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) {
            return 0;
        }
        // Draws a copy, because setBounds on the drawable the view shows would change how the view
        // lays it out.
        d = d.getConstantState().newDrawable();
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    private static void shows(Activity viewer, int color) {
        ImageView full = viewer.findViewById(R.id.imgFullPhoto);
        // Polls, as the viewer may load its picture after the click returns.
        waitFor(() -> colorOf(full) == color);
    }

    /** The image an ACTION_SEND carries, as its colour. */
    private static int sent(Intent send, String pkg) throws Exception {
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The direct share buttons name their app's package; the intent inside a chooser names
        // none, so callers pass null there.
        assertEquals(pkg, send.getPackage());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // Reads the picture back through the content resolver from the stream Uri, so the check
        // covers what a receiving app could actually open.
        try (InputStream in = app().getContentResolver().openInputStream(stream)) {
            return BitmapFactory.decodeStream(in).getPixel(0, 0);
        }
    }

    private static Intent chosen(Intent chooser, String action) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // A chooser carries the real request in EXTRA_INTENT; its action is checked before it is
        // returned.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        return inner;
    }

    @Test
    public void shareScreenShowsTheSavedImageAndSendsItToInstalledApps() throws Exception {
        // One red work; only the first four targets are installed, so the Twitter button is
        // expected to stay hidden.
        File work = works(1).get(0);
        for (int i = 0; i < 4; i++) {
            install(TARGETS[i]);
        }
        // image_uri holds a plain file path, not a Uri.
        Intent open = new Intent(app(), SharePhoto.class).putExtra("image_uri", work.getAbsolutePath());
        SharePhoto share = Robolectric.buildActivity(SharePhoto.class, open).setup().get();
        waitFor(() -> colorOf(share.findViewById(R.id.img_share)) == Color.RED);
        // The second banner is there while ads are on, and its unfilled load is no news to the user.
        assertEquals(1, ((ViewGroup) share.findViewById(R.id.banner_container)).getChildCount());
        // No toast: the picture was found and nothing failed loudly.
        assertEquals(0, ShadowToast.shownToastCount());

        assertEquals(View.GONE, share.findViewById(R.id.share_twitter).getVisibility());
        for (int i = 0; i < 4; i++) {
            assertEquals(View.VISIBLE, share.findViewById(TARGET_IDS[i]).getVisibility());
            click(share, TARGET_IDS[i]);
            // getNextStartedActivity consumes each intent, so every pass of the loop reads the one
            // its own click started.
            assertEquals(Color.RED, sent(shadowOf(share).getNextStartedActivity(), TARGETS[i]));
        }
        click(share, R.id.share_other);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Color.RED, sent(chosen(chooser, Intent.ACTION_SEND), null));
        // Sharing to "other" also shows a progress dialog, expected to close once the chooser's
        // result arrives.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        shadowOf(share).receiveResult(chooser, Activity.RESULT_OK, null);
        assertFalse(progress.isShowing());
        // The file is removed before sharing again, so the second attempt must report the missing
        // picture instead of sending.
        assertTrue(work.delete());
        click(share, R.id.share_other);
        assertGoneAndNoProgress(share, progress);

        click(share, R.id.imgHome);
        Intent home = started(share, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK so returning home leaves no earlier screens behind;
        // the share screen finishes too.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(share.isFinishing());

        // With ads turned off in preferences, a new share screen adds no banner.
        AppUtils.putPreference(app(), AppConstants.KEY_AD_ENABLED, false);
        SharePhoto again = Robolectric.buildActivity(SharePhoto.class, open).setup().get();
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.banner_container)).getChildCount());
        click(again, R.id.imgBack);
        assertTrue(again.isFinishing());
    }

    @Test
    public void myWorksOpensTheViewerAndStepsBackWhenItsPageEmptied() throws Exception {
        // Ten works: page 1 holds works 0 to 8, page 2 only work 9.
        List<File> files = works(10);
        MyWorksActivity works = myWorks();
        assertEquals("1", page(works));
        assertEquals(files.get(0).getAbsolutePath(), slot(works, R.id.image01));
        click(works, R.id.frm_next);
        assertEquals("2", page(works));
        assertEquals(files.get(9).getAbsolutePath(), slot(works, R.id.image01));

        click(works, R.id.image01);
        ShadowActivity.IntentForResult open = shadowOf(works).getNextStartedActivityForResult();
        // start is the zero-based index of the work in the whole list (9) and total is the list
        // size (10), both sent as strings.
        assertEquals(555, open.requestCode);
        assertEquals(ImageViewsActivity.class.getName(), open.intent.getComponent().getClassName());
        assertEquals("9", open.intent.getStringExtra("start"));
        assertEquals("10", open.intent.getStringExtra("total"));
        assertEquals(files.get(9).getAbsolutePath(),
                new Gson().fromJson(open.intent.getStringExtra("FrameCategory"), FrameImageInfo.class).a);

        ImageViewsActivity viewer = Robolectric.buildActivity(ImageViewsActivity.class, open.intent).setup().get();
        // Work 9 has COLORS[9 % 5] = COLORS[4], cyan.
        shows(viewer, COLORS[4]);
        // The download button deletes the shown work; the viewer then shows work 8, COLORS[8 % 5]
        // = COLORS[3], yellow.
        click(viewer, R.id.frmDownload);
        assertFalse(files.get(9).exists());
        shows(viewer, COLORS[3]);

        // After the viewer's OK result the grid reloads; page 2 is now empty, so it steps back to
        // page 1.
        shadowOf(works).receiveResult(open.intent, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();
        assertEquals("1", page(works));
        assertEquals(files.get(0).getAbsolutePath(), slot(works, R.id.image01));
    }

    @Test
    public void viewerMovesSetsWallpaperAndShares() throws Exception {
        // Three works: red, green, blue; slot 2 is work 1, green, so next gives blue and previous
        // returns to green.
        List<File> files = works(3);
        install("com.whatsapp");
        MyWorksActivity works = myWorks();
        click(works, R.id.image02);
        ImageViewsActivity viewer = follow(works, ImageViewsActivity.class).get();
        shows(viewer, Color.GREEN);
        click(viewer, R.id.frm_next);
        shows(viewer, Color.BLUE);
        click(viewer, R.id.frm_previous);
        shows(viewer, Color.GREEN);

        click(viewer, R.id.frmSetAsWallpaper);
        // Setting a wallpaper opens a chooser around ATTACH_DATA whose data is the shown work's
        // file Uri.
        Intent attach = chosen(shadowOf(viewer).getNextStartedActivity(), Intent.ACTION_ATTACH_DATA);
        assertEquals(Uri.fromFile(files.get(1)), attach.getData());

        click(viewer, R.id.frmShare);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The share dialog previews the shown work, and hides Facebook because only WhatsApp is
        // installed.
        assertEquals(Color.GREEN, colorOf(dialog.findViewById(R.id.crop_photo)));
        assertEquals(View.GONE, dialog.findViewById(R.id.share_facebook).getVisibility());
        // Clicking inside the dialog closes it and sends straight to WhatsApp.
        dialog.findViewById(R.id.share_whatup).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Color.GREEN, sent(shadowOf(viewer).getNextStartedActivity(), "com.whatsapp"));
        click(viewer, R.id.frmShare);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_other).performClick();
        assertEquals(Color.GREEN, sent(chosen(shadowOf(viewer).getNextStartedActivity(), Intent.ACTION_SEND), null));
        // The share dialog is shown too, so the last ProgressView among the shown dialogs is
        // picked rather than the latest dialog.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressView).reduce((a, b) -> b).get();
        assertTrue(progress.isShowing());
        // The shown work is deleted before sharing again, to check the missing-picture path from
        // the viewer.
        assertTrue(files.get(1).delete());
        click(viewer, R.id.frmShare);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_whatup).performClick();
        assertGoneAndNoProgress(viewer, progress);
    }

    /** A share of a removed picture says so, starts nothing and leaves no progress view up. */
    private static void assertGoneAndNoProgress(Activity screen, Dialog progress) {
        assertEquals("Picture not found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(progress.isShowing());
    }

    @Test
    public void pageArithmeticOnNineEighteenAndTwentyWorks() throws Exception {
        grantStorage();
        // Each pair is a work count and its last page, ceil(count / 9): 9 gives 1, 18 gives 2, 20
        // gives 3.
        for (int[] c : new int[][]{{9, 1}, {18, 2}, {20, 3}}) {
            // Empties the directory so works from the previous round don't add to this count.
            for (File f : new File(AppUtils.getOutputDirectory(app(), true)).listFiles()) {
                assertTrue(f.delete());
            }
            List<File> files = works(c[0]);
            MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
            ShadowLooper.idleMainLooper();
            // Previous on page 1 must stay on page 1.
            click(works, R.id.frm_previous);
            assertEquals("1", page(works));
            // Clicks next as many times as there are pages, one more than needed, so the last
            // click checks that next stays on the last page.
            for (int i = 0; i < c[1]; i++) {
                click(works, R.id.frm_next);
            }
            assertEquals(c[0] + " works", String.valueOf(c[1]), page(works));
            // Index of the first work on the last page and slot of the final work; for 20 works
            // first = 18 and last = 20 - 1 - 18 = 1.
            int first = (c[1] - 1) * 9;
            int last = c[0] - 1 - first;
            assertEquals(files.get(first).getAbsolutePath(), slot(works, SLOTS[0]));
            assertEquals(files.get(c[0] - 1).getAbsolutePath(), slot(works, SLOTS[last]));
            // A full last page (9 or 18 works, last = 8) has no slot after it to check.
            if (last < 8) {
                assertNull(slot(works, SLOTS[last + 1]));
            }
            click(works, SLOTS[last]);
            Intent open = started(works, ImageViewsActivity.class);
            // Opening the final work sends start = count - 1 and total = count.
            assertEquals(String.valueOf(c[0] - 1), open.getStringExtra("start"));
            assertEquals(String.valueOf(c[0]), open.getStringExtra("total"));
            click(works, R.id.frm_previous);
            // Previous steps back one page, never below page 1.
            assertEquals(String.valueOf(Math.max(1, c[1] - 1)), page(works));
        }
    }

    @Test
    public void deletingInTheViewerMovesOrClosesByTheEndOfListRules() throws Exception {
        // Four works: red, green, blue, yellow; slot 2 opens work 1, green.
        List<File> files = works(4);
        grantStorage();
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        click(works, R.id.image02);
        ImageViewsActivity viewer = follow(works, ImageViewsActivity.class).get();
        shows(viewer, Color.GREEN);
        click(viewer, R.id.frmDownload);
        assertFalse(files.get(1).exists());
        // With green deleted the viewer shows red, then deleting red shows yellow, and previous
        // from there gives blue.
        shows(viewer, Color.RED);
        click(viewer, R.id.frmDownload);
        shows(viewer, Color.YELLOW);
        click(viewer, R.id.frm_previous);
        shows(viewer, Color.BLUE);
        click(viewer, R.id.frmDownload);
        // Deleting blue leaves only yellow, still shown; deleting that last work closes the
        // viewer.
        shows(viewer, Color.YELLOW);
        assertFalse(viewer.isFinishing());
        click(viewer, R.id.frmDownload);
        assertFalse(files.get(3).exists());
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void savedWorksListingSkipsScratchCameraAndOtherFiles() throws Exception {
        File dir = new File(AppUtils.getOutputDirectory(app(), true));
        // A scratch file, a file in a Camera folder and a non-image file: none of these should
        // count as works.
        photo(new File(dir, "temp.png"), Color.BLACK);
        photo(new File(dir, "Camera/IMG_1.jpg"), Color.BLACK);
        photo(new File(dir, "notes.txt"), Color.BLACK);
        grantStorage();
        MyWorksActivity empty = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        TextView none = empty.findViewById(R.id.imgNoMedia);
        assertEquals(View.VISIBLE, none.getVisibility());
        // With only those files present the screen shows the no-downloads text and fills no slot.
        assertEquals(app().getString(R.string.no_download), none.getText().toString());
        assertNull(slot(empty, R.id.image01));

        List<File> files = works(2);
        MyWorksActivity works = Robolectric.buildActivity(MyWorksActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, works.findViewById(R.id.imgNoMedia).getVisibility());
        assertEquals(files.get(0).getAbsolutePath(), slot(works, R.id.image01));
        // The two works fill the first two slots newest first, and the third slot stays empty.
        assertEquals(files.get(1).getAbsolutePath(), slot(works, R.id.image02));
        assertNull(slot(works, R.id.image03));
    }
}
