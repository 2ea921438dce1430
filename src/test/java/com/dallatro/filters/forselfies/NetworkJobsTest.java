/*
 * Drives the home, exit and idea screens under Robolectric and checks the parts that depend on the
 * network: the more-apps list, offline handling, the idea category dialog, the paged idea grid,
 * and the full-screen idea wall with its download, delete, set-as and share actions. Each test
 * clicks real views and reads back started intents, toasts, dialogs and saved files. Images and
 * lists arrive asynchronously, so the tests poll conditions through AppFlow.waitFor before
 * asserting. The private helpers chain together: openGrid launches home and uses openRow to reach
 * an ideaGrid, openWall taps a frame on that grid, and tap and awaitStarted return the intent a
 * click produced.
 */
package com.dallatro.filters.forselfies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.dallatro.filters.forselfies.Activity.ExitMoreApp;
import com.dallatro.filters.forselfies.Activity.SplashActivity;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.Idea.IdeaWall;
import com.dallatro.filters.forselfies.Idea.ideaGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class NetworkJobsTest {

    /**
     * Titles in the order both the home list and the exit grid must show them. Index i matches
     * PICTURES[i] and thumbnail i.
     */
    private static final List<String> NAMES = Arrays.asList("Sketch Maker", "Frame Studio", "Collage Box", "Text Art");
    /** The picture each entry shows: its image, or its logo where the image is empty (Text Art). */
    private static final String[] PICTURES = {"sketch-banner", "frame-banner", "collage-banner", "textart-logo"};
    /**
     * The entry's package id is appended to this prefix. For example, tapping the third entry must
     * open STORE + "com.example.collagebox".
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=";

    @Test
    public void homeShowsMoreAppsInOrderAndOpensStorePage() {
        SplashActivity home = AppFlow.launch();
        View list = home.findViewById(R.id.recyclerView);
        // Waits until exactly four thumbnails exist and each one has a drawable. Reading titles or
        // colours any earlier could see a partly filled list.
        AppFlow.waitFor(() -> loaded(list, R.id.thumbnail, 4));
        assertEquals(NAMES, titles(list));
        List<View> thumbs = AppFlow.find(list, View.class, R.id.thumbnail);
        for (int i = 0; i < 4; i++) {
            // Each thumbnail's centre colour must match the colour derived from its expected
            // picture name. For the fourth entry, this proves the logo was used where the image is
            // empty.
            assertColour(PICTURES[i], thumbs.get(i));
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.tvAdvertising).getVisibility());
        // Clicking index 2 (Collage Box) must start a VIEW intent for that entry's store page.
        thumbs.get(2).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(STORE + "com.example.collagebox", store.getDataString());
    }

    @Test
    public void homeOfflineToastsAndHidesLabel() {
        // Goes offline before launch, so the home screen's first connectivity check already sees
        // no active network.
        offline();
        SplashActivity home = AppFlow.launch();
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, home.findViewById(R.id.tvAdvertising).getVisibility());
    }

    @Test
    public void exitScreenShowsCatalogAndAnswersButtons() {
        SplashActivity home = AppFlow.launch();
        // Back on the home screen finishes it and starts ExitMoreApp, which AppFlow.follow then
        // builds.
        home.onBackPressed();
        assertTrue(home.isFinishing());
        ExitMoreApp exit = AppFlow.follow(home, ExitMoreApp.class).get();
        View grid = exit.findViewById(R.id.recyclerView);
        AppFlow.waitFor(() -> loaded(grid, R.id.thumbnail, 4));
        assertEquals(NAMES, titles(grid));
        // Clicks the title of entry 3 (Text Art) rather than its thumbnail, so both views of an
        // entry must open the store.
        AppFlow.find(grid, View.class, R.id.title).get(3).performClick();
        assertEquals(STORE + "com.example.textart", shadowOf(exit).getNextStartedActivity().getDataString());
        // Back does not close the exit screen. No starts the home screen again and leaves exit
        // open. Only Yes finishes it.
        exit.onBackPressed();
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.tvNo).performClick();
        AppFlow.started(exit, SplashActivity.class);
        assertFalse(exit.isFinishing());
        exit.findViewById(R.id.tvYes).performClick();
        assertTrue(exit.isFinishing());
    }

    @Test
    public void listsWithoutTheirArrayStayEmpty() throws Exception {
        File body = File.createTempFile("apps", ".json");
        // The JSON holds only an "Other" array, so the array the lists read is absent and no
        // entries should appear.
        Files.write(body.toPath(), "{\"Other\":[{\"name\":\"X\"}]}".getBytes());
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        // The file's path goes in a system property, and System.out is captured so the test can
        // see when the response has been printed.
        System.setProperty("standin.apps", body.getPath());
        System.setOut(new PrintStream(printed, true));
        try {
            SplashActivity home = AppFlow.launch();
            // Waits on the printed text instead of on views, because an empty list produces no
            // view to wait for.
            AppFlow.waitFor(() -> printed.toString().contains("Other"));
            assertTrue(AppFlow.find(home.findViewById(R.id.recyclerView), View.class, R.id.title).isEmpty());
            // Clears the capture so the next wait can only match what the exit screen prints.
            printed.reset();
            home.onBackPressed();
            ExitMoreApp exit = AppFlow.follow(home, ExitMoreApp.class).get();
            AppFlow.waitFor(() -> printed.toString().contains("Other"));
            assertTrue(AppFlow.find(exit.findViewById(R.id.recyclerView), View.class, R.id.title).isEmpty());
        } finally {
            // Restores the output stream and property, and deletes the file, even when an
            // assertion fails, so later tests load normally.
            System.setOut(out);
            System.clearProperty("standin.apps");
            body.delete();
        }
    }

    @Test
    public void ideasButtonOpensDialogWhoseRowsOpenTheirGrids() {
        SplashActivity home = AppFlow.launch();
        home.findViewById(R.id.img_ideas).performClick();
        ShadowLooper.idleMainLooper();
        // Tapping ideas first asks for storage permission. The dialog appears only after the
        // result arrives with both permissions granted (0 is PERMISSION_GRANTED).
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertNotNull("storage asked first", asked);
        AppFlow.grantStorage();
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.ll_love).performClick();
        // Each row passes its category as "url_path". For example, ll_love gives "love" and
        // ll_english gives "English".
        assertEquals("love", AppFlow.started(home, ideaGrid.class).getStringExtra("url_path"));
        assertEquals("English", openRow(home, R.id.ll_english).getStringExtra("url_path"));
        assertEquals("hug", openRow(home, R.id.ll_hug).getStringExtra("url_path"));
        Intent hindi = openRow(home, R.id.ll_hindi);
        assertEquals("Hindi", hindi.getStringExtra("url_path"));

        // Builds a fresh ideaGrid from the Hindi intent, so the grid gets the same extras a real
        // start would.
        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class, hindi).setup().get();
        AppFlow.waitFor(() -> gridLoaded(grid));
        // Frames 1 to 6 map to imgposition (page − 1) × 6 + frame. On page 1, frame 1 is 1 and
        // frame 6 is 6. On page 2, frame 1 is 7.
        assertEquals(1, tap(grid, R.id.frmImage01).getIntExtra("imgposition", -1));
        Intent sixth = tap(grid, R.id.frmImage06);
        assertEquals(6, sixth.getIntExtra("imgposition", -1));
        // imgurl_name carries the category's URL prefix, not the position. The exact string is
        // asserted as is.
        assertEquals("http://wallpapers.example/idea/Hindi/1%20(", sixth.getStringExtra("imgurl_name"));
        // Keeps the current interstitial object, so a later identity check shows whether a new ad
        // was requested.
        Object ad = grid.adInterstitial;
        grid.findViewById(R.id.frm_next).performClick();
        AppFlow.waitFor(() -> gridLoaded(grid));
        assertEquals(7, tap(grid, R.id.frmImage01).getIntExtra("imgposition", -1));
        grid.findViewById(R.id.frm_previous).performClick();
        AppFlow.waitFor(() -> gridLoaded(grid));
        assertEquals(1, tap(grid, R.id.frmImage01).getIntExtra("imgposition", -1));
        // So far there have been three loads: the first page, next and previous. The same object
        // must still be there.
        assertSame("no interstitial before the 4th load", ad, grid.adInterstitial);
        grid.findViewById(R.id.frm_next).performClick();
        // This next click is the fourth load, so adInterstitial must now be a different object.
        assertNotSame("interstitial asked on the 4th load", ad, grid.adInterstitial);
    }

    @Test
    public void hindiGridWrapsAtBothEnds() {
        ideaGrid grid = openGrid(R.id.ll_hindi);
        AppFlow.waitFor(() -> gridLoaded(grid));
        // Previous from page 1 wraps to the last page. With 60 Hindi pictures that page holds 55
        // to 60.
        grid.findViewById(R.id.frm_previous).performClick();
        AppFlow.waitFor(() -> gridLoaded(grid));
        assertEquals(55, tap(grid, R.id.frmImage01).getIntExtra("imgposition", -1));
        assertEquals(60, tap(grid, R.id.frmImage06).getIntExtra("imgposition", -1));
        // Keeps the bitmap shown for picture 60, to prove the wrap back to page 1 replaced the
        // image as well as the positions.
        Bitmap sixty = ((GlideBitmapDrawable) drawable(grid.findViewById(R.id.image06))).getBitmap();
        grid.findViewById(R.id.frm_next).performClick();
        // Waits until image06 holds a decoded bitmap again before comparing it with the old one.
        AppFlow.waitFor(() -> drawable(grid.findViewById(R.id.image06)) instanceof GlideBitmapDrawable);
        assertFalse(sixty.sameAs(((GlideBitmapDrawable) drawable(grid.findViewById(R.id.image06))).getBitmap()));
        assertEquals(6, tap(grid, R.id.frmImage06).getIntExtra("imgposition", -1));
        assertEquals(1, tap(grid, R.id.frmImage01).getIntExtra("imgposition", -1));
    }

    @Test
    public void ideaWallDownloadsNamesAndDeletes() {
        ideaGrid grid = openGrid(R.id.ll_hindi);
        // Moves to page 2 first, so frame 1 opens position 7 and the saved name ends "_07.jpg".
        grid.findViewById(R.id.frm_next).performClick();
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, tap(grid, R.id.frmImage01)).setup().get();
        AppFlow.waitFor(() -> drawable(wall.findViewById(R.id.imgFullPhoto)) != null);

        // The file tail is "_0" followed by the position: 7 gives "_07.jpg", 12 gives "_012.jpg"
        // and 61 would give "_061.jpg".
        File seventh = download(wall, "_07.jpg");
        assertEquals("Downloaded successfully", ShadowToast.getTextOfLatestToast());
        // Download hides its own button and shows delete. Delete removes the file and reverses
        // both.
        assertEquals(View.GONE, wall.findViewById(R.id.frmDownload).getVisibility());
        wall.findViewById(R.id.frmdelete).performClick();
        assertFalse(seventh.exists());
        assertEquals("Deleted successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, wall.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, wall.findViewById(R.id.frmdelete).getVisibility());

        // Starting from 7, six next clicks and one previous leave position 12 (7 + 6 − 1).
        for (int i = 0; i < 6; i++) {
            wall.findViewById(R.id.img_next).performClick();
        }
        wall.findViewById(R.id.img_previous).performClick();
        AppFlow.waitFor(() -> drawable(wall.findViewById(R.id.imgFullPhoto)) != null);
        download(wall, "_012.jpg");

        // Past the category's last picture the server has none: the download says it failed and keeps nothing.
        IdeaWall past = Robolectric.buildActivity(IdeaWall.class, new Intent(wall.getIntent()).putExtra("imgposition", 61)).setup().get();
        // Position 61 is one past Hindi's 60 pictures.
        past.findViewById(R.id.frmDownload).performClick();
        AppFlow.waitFor(() -> "Failed to load the image.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, past.findViewById(R.id.frmDownload).getVisibility());
        assertEquals(View.GONE, past.findViewById(R.id.frmdelete).getVisibility());
        // Checks by name in the listing. Arrays.toString prints "null" when the directory doesn't
        // exist, which also passes.
        assertFalse(Arrays.toString(new File(AppUtils.getOutputDirectory(past, false)).list()).contains("_061.jpg"));
    }

    @Test
    public void ideaWallSetsAsWallpaperAndShares() {
        IdeaWall wall = openWall();
        // Set-as wraps an ATTACH_DATA intent in a chooser titled "Set as:". Its data must point to
        // a file that already exists on disk.
        wall.findViewById(R.id.frmSetAsWallpaper).performClick();
        // The chooser starts only after the image is written, so the test polls for it rather than
        // reading it at once.
        Intent setAs = awaitStarted(wall);
        assertEquals("Set as:", setAs.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = setAs.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertTrue(new File(attach.getData().getPath()).isFile());

        // This view starts sharing: a chooser around a SEND intent that carries an EXTRA_STREAM.
        wall.findViewById(R.id.action_bar_icon_downloand).performClick();
        Intent share = awaitStarted(wall);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void ideaWallOfflineShowsConnectionDialogForEachAction() {
        IdeaWall wall = openWall();
        // Goes offline only after the wall has loaded its picture, so only the actions meet the
        // missing network.
        offline();
        for (int id : new int[]{R.id.frmDownload, R.id.frmSetAsWallpaper, R.id.action_bar_icon_downloand}) {
            // Resets first, so the latest alert dialog comes from this click and not from the
            // previous action.
            ShadowAlertDialog.reset();
            wall.findViewById(id).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("No internet connection. Please connect and try again.",
                    shadowOf(dialog).getMessage().toString());
        }
        // No action may have saved a file. list() is null when the directory was never created,
        // and that counts as empty.
        String[] saved = new File(AppUtils.getOutputDirectory(wall, false)).list();
        assertTrue(saved == null || saved.length == 0);
    }

    // ---- the user's and the device's part

    private static Intent openRow(SplashActivity home, int row) {
        // Clicks ideas and idles the main looper so the dialog is showing before the row is looked
        // up. Returns the intent that starts ideaGrid.
        home.findViewById(R.id.img_ideas).performClick();
        ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        return AppFlow.started(home, ideaGrid.class);
    }

    private static ideaGrid openGrid(int row) {
        // Grants storage before launch, so openRow reaches the dialog without the permission round
        // trip used in the first test.
        AppFlow.grantStorage();
        SplashActivity home = AppFlow.launch();
        return Robolectric.buildActivity(ideaGrid.class, openRow(home, row)).setup().get();
    }

    private static IdeaWall openWall() {
        ideaGrid grid = openGrid(R.id.ll_love);
        // Frame 3 on the love grid's first page, which is position 3.
        IdeaWall wall = Robolectric.buildActivity(IdeaWall.class, tap(grid, R.id.frmImage03)).setup().get();
        AppFlow.waitFor(() -> drawable(wall.findViewById(R.id.imgFullPhoto)) != null);
        return wall;
    }

    private static Intent tap(Activity grid, int frame) {
        grid.findViewById(frame).performClick();
        return AppFlow.started(grid, IdeaWall.class);
    }

    /** Taps download and waits for the saved file, which must end with the given tail. */
    private static File download(IdeaWall wall, String tail) {
        wall.findViewById(R.id.frmDownload).performClick();
        // Delete becoming visible is the sign the save finished. Only after that is the directory
        // read.
        AppFlow.waitFor(() -> wall.findViewById(R.id.frmdelete).getVisibility() == View.VISIBLE);
        File dir = new File(AppUtils.getOutputDirectory(wall, false));
        // Matches the fixed name prefix, an underscore, 14 digits, then the tail with its dots
        // escaped, so "_07.jpg" needs a literal dot.
        File[] saved = dir.listFiles((d, name) -> name.matches("Sparkle Photo Booth_\\d{14}" + tail.replace(".", "\\.")));
        // Exactly one file must match. The assertion message prints the whole directory, so a
        // failure shows what was actually saved.
        assertEquals(Arrays.toString(dir.list()), 1, saved.length);
        Bitmap image = BitmapFactory.decodeFile(saved[0].getPath());
        // The saved image must decode at a width of 240 pixels.
        assertEquals(240, image.getWidth());
        return saved[0];
    }

    private static Intent awaitStarted(Activity activity) {
        // Peeks so nothing is consumed while polling. The get then removes the intent, so the next
        // call sees the following start.
        AppFlow.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) AppFlow.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network is how the app's connectivity checks see the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /**
     * True only when all six image views on the page have a drawable.
     */
    private static boolean gridLoaded(ideaGrid grid) {
        for (int id : new int[]{R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06}) {
            if (drawable(grid.findViewById(id)) == null) {
                return false;
            }
        }
        return true;
    }

    private static Drawable drawable(View image) {
        return ((ImageView) image).getDrawable();
    }

    private static boolean loaded(View root, int id, int count) {
        List<View> images = AppFlow.find(root, View.class, id);
        // Both the count and the drawables must match. Three loaded items out of an expected four
        // do not count as loaded.
        return images.size() == count && images.stream().allMatch(v -> drawable(v) != null);
    }

    private static List<String> titles(View root) {
        List<String> titles = new ArrayList<>();
        for (View v : AppFlow.find(root, View.class, R.id.title)) {
            titles.add(((TextView) v).getText().toString());
        }
        return titles;
    }

    /** The stand-in server paints /moreapps/img/NAME.png in one colour taken from NAME. */
    private static void assertColour(String picture, View image) {
        // Hue is the low 16 bits of the name's hash over 65536, which always falls in 0 to under
        // 1. For example, low bits 0x8000 give hue 0.5. Saturation is 0.6 and brightness 0.8.
        int expected = java.awt.Color.HSBtoRGB((picture.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.8f);
        Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Draws into an 8×8 bitmap and samples the centre pixel (4,4), which keeps edge pixels out
        // of the comparison.
        drawable(image).setBounds(0, 0, 8, 8);
        drawable(image).draw(new Canvas(bitmap));
        int actual = bitmap.getPixel(4, 4);
        // Each channel may differ from the expected value by up to 8, which allows for rounding
        // when the image is decoded and scaled.
        assertTrue(picture, Math.abs(Color.red(expected) - Color.red(actual)) < 9
                && Math.abs(Color.green(expected) - Color.green(actual)) < 9
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 9);
    }
}
