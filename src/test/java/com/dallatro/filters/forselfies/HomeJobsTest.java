/*
 * Drives the home screen (SplashActivity) under Robolectric and checks what it saves to shared
 * preferences at start and how it sizes its views from the display. It also follows each button's
 * path: the pick-photo dialog, the storage and camera permission requests, the gallery and camera
 * results that end in the photo editor, the popup menu and store intents, the offline toasts and
 * the back button. The helpers replay shared steps. pick taps a dialog row, allow feeds a granted
 * permission answer back into the activity, and assertEditorOpened checks that the editor got the
 * picked bytes.
 */
package com.dallatro.filters.forselfies;

import static com.dallatro.filters.forselfies.AppFlow.app;
import static com.dallatro.filters.forselfies.AppFlow.launch;
import static com.dallatro.filters.forselfies.AppFlow.started;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dallatro.filters.forselfies.Activity.Edit_photo;
import com.dallatro.filters.forselfies.Activity.ExitMoreApp;
import com.dallatro.filters.forselfies.Activity.MyWorksActivity;
import com.dallatro.filters.forselfies.Activity.SplashActivity;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.UriUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.progressview.ProgressView;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The 24L literal makes the whole product long, so daysAgo's days * DAY is computed in long
     * milliseconds rather than int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    /**
     * This name must match the file the app writes its settings to; otherwise every preference
     * assertion would only see defaults.
     */
    private static final String PREFS = "forselfies_prefs";

    /**
     * A fresh handle is fetched on each call, so reads made after a relaunch see what the latest
     * launch stored.
     */
    private static android.content.SharedPreferences prefs() {
        return app().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Formats "now minus days" in the same day-month-year pattern as the stored "last_user_update"
     * string, so the two compare as plain strings; daysAgo(0) is today.
     */
    private static String daysAgo(int days) {
        return AppUtils.formatDate(System.currentTimeMillis() - days * DAY, "dd-MM-yyyy");
    }

    /**
     * Clearing the active network info makes connectivity checks see no network. Callers choose
     * the timing: after launch the offline state hits only click handlers, and before launch it
     * also hits start-up.
     */
    private static void offline() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
    }

    /** Taps a home view, then a row of the pick-photo dialog it opens. */
    private static void pick(SplashActivity home, int row) {
        // The dialog opened by this tap must be the latest one, because getLatestDialog picks the
        // row from it; row is the view id of the dialog row to tap.
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
    }

    /** Plays the system's permission dialog: the user allows, the answer goes back to the asking screen. */
    private static void allow(SplashActivity home, int expectedCode) {
        // Under Robolectric a permission request shows up as a started activity with this action.
        // Taking it here removes it from the queue, so later reads of the queue see the screen's
        // own next intent.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(home).getNextStartedActivity().getAction());
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        // The request code tells the screen which action to resume after the answer: 102 for my
        // works, 103 for gallery and 104 for camera in these tests.
        assertEquals(expectedCode, request.requestCode);
        // Storage is granted before the callback, so any permission check the activity makes
        // inside onRequestPermissionsResult also passes.
        AppFlow.grantStorage();
        // A new int array is all zeros, which equals PERMISSION_GRANTED, so every requested
        // permission is reported as allowed; the array has one entry per requested permission.
        int[] results = new int[request.requestedPermissions.length];
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private static void assertEditorOpened(SplashActivity home, byte[] photo) throws Exception {
        // The editor intent is only peeked so that started() can still take it from the queue;
        // 9824 is the request code the home screen uses for the editor.
        ShadowActivity.IntentForResult next = shadowOf(home).peekNextStartedActivityForResult();
        assertEquals(9824, next.requestCode);
        // Comparing file bytes, not just the path, proves that the editor receives a file holding
        // exactly the picked photo, even when the app copied it.
        String path = started(home, Edit_photo.class).getStringExtra("image_uri");
        assertArrayEquals(photo, Files.readAllBytes(new File(path).toPath()));
    }

    @Test
    public void startStoresSettingsAndLaysOutHome() {
        SplashActivity home = launch();
        android.content.SharedPreferences p = prefs();
        // The stored user agent is the system http.agent property with a fixed suffix appended.
        assertEquals(System.getProperty("http.agent") + "(1;1.0)", p.getString("User_Agent", null));
        assertTrue(ImageLoader.getInstance().isInited());
        String today = daysAgo(0);
        assertEquals(today, p.getString("last_user_update", null));
        assertEquals(today, p.getString("last_user_ad_update_date", null));
        // The string begins with a space and has the form " (1080 X 1920 Dpi-480)", holding width,
        // height and density.
        assertTrue(p.getString("screen_information", "").matches(" \\(\\d+ X \\d+ Dpi-\\d+\\)"));
        assertTrue(p.getBoolean("show_progress", false));
        assertEquals(5, p.getInt("direct_position", 0));
        assertFalse(p.contains("notification_open"));

        // Sizes are integer percentages of the display. On a 480-pixel-wide screen the lets-start
        // view is 48 wide and sits at x 216, y 273. The y positions are taken from the width too,
        // so the rate view's y is 107% of width, here 513.
        int w = home.getWindowManager().getDefaultDisplay().getWidth();
        int h = home.getWindowManager().getDefaultDisplay().getHeight();
        View letsStart = home.findViewById(R.id.img_lets_start);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) letsStart.getLayoutParams();
        assertEquals(w * 10 / 100, lp.width);
        assertEquals(h * 7 / 100, lp.height);
        assertEquals(w * 45 / 100, letsStart.getX(), 0);
        assertEquals(w * 57 / 100, letsStart.getY(), 0);
        // img_ideas shares the very same LayoutParams object, so a change to one resizes both.
        assertSame(lp, home.findViewById(R.id.img_ideas).getLayoutParams());
        View rate = home.findViewById(R.id.img_rate_us);
        assertEquals(h * 8 / 100, rate.getLayoutParams().height);
        assertEquals(w * 107 / 100, rate.getY(), 0);
        assertEquals(View.VISIBLE, letsStart.getVisibility());

        Intent fromNotification = new Intent(app(), SplashActivity.class).putExtra("notify_open", true);
        Robolectric.buildActivity(SplashActivity.class, fromNotification).setup();
        assertEquals(1, prefs().getInt("notification_open", 0));
    }

    /**
     * Seven days is not stale, eight is, so the cut is strictly more than seven. A stale launch
     * resets the date to today and empties the image loader's memory cache.
     */
    @Test
    public void staleDataIsClearedAfterMoreThanSevenDays() {
        Bitmap kept = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        AppUtils.setStringPreference(app(), "last_user_update", daysAgo(7));
        // This bitmap serves as a marker: it survives only if the launch left the memory cache
        // alone.
        ImageLoader.getInstance().getMemoryCache().put("k", kept);
        launch();
        assertEquals(daysAgo(7), prefs().getString("last_user_update", null));
        assertSame(kept, ImageLoader.getInstance().getMemoryCache().get("k"));

        AppUtils.setStringPreference(app(), "last_user_update", daysAgo(8));
        launch();
        assertEquals(daysAgo(0), prefs().getString("last_user_update", null));
        assertNull(ImageLoader.getInstance().getMemoryCache().get("k"));
    }

    /**
     * convertDateFormat reorders the fields, and a string it cannot convert (an impossible day)
     * comes back unchanged. daysBetween counts the days from the first date to the second. Across
     * a leap-year February it gives 2, a whole leap year gives 366, reversed order gives a
     * negative result, and an unparseable first argument gives Integer.MAX_VALUE.
     */
    @Test
    public void dateConversions() {
        assertEquals("2016-03-01", AppUtils.convertDateFormat("01-03-2016", "dd-MM-yyyy", "yyyy-MM-dd"));
        assertEquals("31-02-2016", AppUtils.convertDateFormat("31-02-2016", "dd-MM-yyyy", "yyyy-MM-dd"));
        assertEquals(8, AppUtils.daysBetween("2016-03-01", "2016-03-09"));
        assertEquals(2, AppUtils.daysBetween("2016-02-28", "2016-03-01"));
        assertEquals(366, AppUtils.daysBetween("2016-01-01", "2017-01-01"));
        assertEquals(-1, AppUtils.daysBetween("2016-03-02", "2016-03-01"));
        assertEquals(Integer.MAX_VALUE, AppUtils.daysBetween("31-02-2016", "2016-03-01"));
    }

    /**
     * Storage is not granted here, so the gallery row first causes a request with code 103 and
     * opens the chooser only after allow.
     */
    @Test
    public void galleryAsksForStorageThenOpensEditorWithPickedPhoto() throws Exception {
        SplashActivity home = launch();
        home.findViewById(R.id.img_lets_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView title = dialog.findViewById(R.id.tvTitleText);
        // The dialog's title and row text use the app's cached typefaces rather than the platform
        // defaults.
        assertSame(AppUtils.getTitleTypeface(home), title.getTypeface());
        assertNotEquals(Typeface.DEFAULT_BOLD, title.getTypeface());
        Typeface text = ((TextView) dialog.findViewById(R.id.tvgallery)).getTypeface();
        assertSame(AppUtils.getTextTypeface(home), text);
        assertNotEquals(Typeface.DEFAULT, text);
        dialog.findViewById(R.id.ll_select_from_gallery).performClick();
        assertFalse(dialog.isShowing());

        allow(home, 103);
        Intent chooser = shadowOf(home).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());
        assertEquals("image/*", chooser.getType());
        // The chooser intent is dropped from the queue, so assertEditorOpened's peek sees the
        // editor intent instead.
        shadowOf(home).getNextStartedActivity();

        File photo = AppFlow.photo(new File(app().getFilesDir(), "gallery.png"), Color.BLUE);
        // A content Uri has no file path of its own, so this checks that the picked content still
        // reaches the editor, by way of a copy.
        Uri content = FileProvider.getUriForFile(app(), app().getPackageName() + ".provider", photo);
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(content));
        assertEditorOpened(home, Files.readAllBytes(photo.toPath()));
    }

    @Test
    public void pickedUriWithoutFileShowsMissingPictureMessage() throws Exception {
        // Storage is granted before launch, so no permission request is queued and the first
        // started intent is the chooser itself.
        AppFlow.grantStorage();
        SplashActivity home = launch();
        pick(home, R.id.ll_select_from_gallery);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        File photo = AppFlow.photo("first.png");
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        assertEditorOpened(home, Files.readAllBytes(photo.toPath()));
        // A Uri that gives no path, then a path with no file: neither opens the earlier pick.
        Uri[] gone = {FileProvider.getUriForFile(app(), app().getPackageName() + ".provider", new File(app().getFilesDir(), "gone.png")),
                Uri.fromFile(new File(app().getExternalFilesDir(null), "gone.png"))};
        for (Uri uri : gone) {
            pick(home, R.id.ll_select_from_gallery);
            chooser = shadowOf(home).getNextStartedActivity();
            // The toast is reset on each pass, so the assertion reads this pass's toast rather
            // than an earlier one.
            ShadowToast.reset();
            shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(uri));
            assertNull(shadowOf(home).getNextStartedActivity());
            assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        }
    }

    /**
     * File Uris and bare paths give the absolute path back without checking that the file exists.
     * Content Uris are copied to a new .png file with the same bytes. A content Uri for a missing
     * file, and a web Uri, both give null.
     */
    @Test
    public void uriUtilsResolvesFileAndContentUris() throws Exception {
        File photo = AppFlow.photo(new File(app().getFilesDir(), "resolve.png"), Color.RED);
        assertEquals(photo.getAbsolutePath(), UriUtils.getPath(app(), Uri.fromFile(photo)));
        assertEquals(photo.getAbsolutePath(), UriUtils.getPath(app(), Uri.parse(photo.getAbsolutePath())));
        Uri content = FileProvider.getUriForFile(app(), app().getPackageName() + ".provider", photo);
        String copy = UriUtils.getPath(app(), content);
        assertNotEquals(photo.getAbsolutePath(), copy);
        assertTrue(copy.endsWith(".png"));
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(new File(copy).toPath()));

        File gone = new File(photo.getParentFile(), "gone.png");
        assertEquals(gone.getAbsolutePath(), UriUtils.getPath(app(), Uri.fromFile(gone)));
        assertNull(UriUtils.getPath(app(), FileProvider.getUriForFile(app(), app().getPackageName() + ".provider", gone)));
        assertNull(UriUtils.getPath(app(), Uri.parse("http://wallpapers.example/a.jpg")));
    }

    @Test
    public void cameraShotOpensEditorWithTheShot() throws Exception {
        // The camera feature must be present, otherwise the camera row only toasts, as the next
        // test shows.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
        SplashActivity home = launch();
        pick(home, R.id.ll_select_from_camera);
        allow(home, 104);
        ShadowActivity.IntentForResult capture = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture request uses code 191, apart from the 104 permission code.
        assertEquals(191, capture.requestCode);
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(ContentResolver.SCHEME_CONTENT, output.getScheme());
        assertEquals(app().getPackageName() + ".provider", output.getAuthority());

        byte[] shot = Files.readAllBytes(AppFlow.photo("shot.png").toPath());
        // Writing through the resolver to the EXTRA_OUTPUT Uri stands in for the camera app. The
        // result intent is null because the shot is found at that Uri, not in the result.
        try (OutputStream out = app().getContentResolver().openOutputStream(output)) {
            out.write(shot);
        }
        shadowOf(home).receiveResult(capture.intent, Activity.RESULT_OK, null);
        assertEditorOpened(home, shot);
    }

    @Test
    public void cameraRowWithoutCameraSaysSo() {
        // Even with storage granted, a missing camera feature stops the flow before any intent is
        // started.
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, false);
        AppFlow.grantStorage();
        SplashActivity home = launch();
        pick(home, R.id.ll_select_from_camera);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals(home.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void myWorksAsksForStorageThenOpens() {
        SplashActivity home = launch();
        home.findViewById(R.id.imgSavedPhoto).performClick();
        allow(home, 102);
        // After the permission is allowed, my works is started for a result with the same code,
        // 102, used for the request.
        assertEquals(102, shadowOf(home).peekNextStartedActivityForResult().requestCode);
        MyWorksActivity works = AppFlow.follow(home, MyWorksActivity.class).get();
        assertFalse(works.isFinishing());
    }

    /**
     * The first request asks for two permissions, and denying them starts nothing. With a
     * rationale due, the next tap asks again for write only, with code 102. Without a rationale,
     * the next tap makes no new request (the last request is unchanged) and shows an alert dialog.
     */
    @Test
    public void deniedStorageAsksAgainThenOffersSettings() {
        SplashActivity home = launch();
        View works = home.findViewById(R.id.img_save_photo);
        works.performClick();
        shadowOf(home).getNextStartedActivity();
        ShadowActivity.PermissionsRequest first = shadowOf(home).getLastRequestedPermission();
        assertEquals(2, first.requestedPermissions.length);
        home.onRequestPermissionsResult(first.requestCode, first.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(home).getNextStartedActivity());

        String write = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(write, true);
        works.performClick();
        ShadowActivity.PermissionsRequest again = shadowOf(home).getLastRequestedPermission();
        assertArrayEquals(new String[]{write}, again.requestedPermissions);
        assertEquals(102, again.requestCode);

        shadowOf(app().getPackageManager()).setShouldShowRequestPermissionRationale(write, false);
        works.performClick();
        assertSame(again, shadowOf(home).getLastRequestedPermission());
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /**
     * Share wraps an ACTION_SEND whose text is the app's store page into a chooser. Rate opens the
     * store's details Uri for the package. More is started for a result with code 111.
     */
    @Test
    public void menuSharesRatesAndOpensMoreApps() {
        SplashActivity home = launch();
        home.findViewById(R.id.imgMenu).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());

        popup.getMenu().performIdentifierAction(R.id.m_share, 0);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=" + app().getPackageName(),
                send.getStringExtra(Intent.EXTRA_TEXT));

        popup.getMenu().performIdentifierAction(R.id.m_rate, 0);
        assertEquals(Uri.parse("market://details?id=" + app().getPackageName()),
                shadowOf(home).getNextStartedActivity().getData());
        // With checkActivities on, starting an intent that nothing resolves throws. The rate
        // handler catches this and shows a toast, so turning the check off again lets later starts
        // be recorded.
        shadowOf(app()).checkActivities(true);
        popup.getMenu().performIdentifierAction(R.id.m_rate, 0);
        assertEquals(" unable to find market app", ShadowToast.getTextOfLatestToast());
        shadowOf(app()).checkActivities(false);

        popup.getMenu().performIdentifierAction(R.id.m_more, 0);
        ShadowActivity.IntentForResult more = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(111, more.requestCode);
        assertEquals("market", more.intent.getData().getScheme());
    }

    /**
     * Each of more apps, rate us and the unnamed second child of home_bar shows a ProgressView and
     * starts code 111. A cancelled result dismisses that progress dialog.
     */
    @Test
    public void layoutHandlersOpenStoreIntentsAndHideProgressOnReturn() {
        SplashActivity home = launch();
        // The share icon has no id of its own, so it is found by position in home_bar; a change to
        // that layout's child order breaks this lookup.
        View shareIcon = ((ViewGroup) home.findViewById(R.id.home_bar)).getChildAt(1);
        int[] views = {R.id.img_more_app, R.id.img_rate_us, 0};
        String[] data = {"market://search", "market://details", null};
        for (int i = 0; i < views.length; i++) {
            (views[i] == 0 ? shareIcon : home.findViewById(views[i])).performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress instanceof ProgressView && progress.isShowing());
            ShadowActivity.IntentForResult next = shadowOf(home).getNextStartedActivityForResult();
            assertEquals(111, next.requestCode);
            if (data[i] != null) {
                assertTrue(next.intent.getDataString().startsWith(data[i]));
            } else {
                assertEquals(Intent.ACTION_CHOOSER, next.intent.getAction());
            }
            shadowOf(home).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
            assertFalse(progress.isShowing());
        }
        assertEquals(-1, prefs().getInt("app_open_count", 0));
    }

    @Test
    public void layoutHandlersOfflineSayNoConnection() {
        SplashActivity home = launch();
        offline();
        View share = ((ViewGroup) home.findViewById(R.id.home_bar)).getChildAt(1);
        for (View v : new View[]{home.findViewById(R.id.img_more_app), home.findViewById(R.id.img_rate_us), share}) {
            ShadowToast.reset();
            v.performClick();
            assertEquals(home.getString(R.string.connection_not_available), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(home).getNextStartedActivity());
        }
    }

    /**
     * With a network present, back both finishes the home screen and opens ExitMoreApp with
     * left-slide animations.
     */
    @Test
    public void backOnlineOpensExitScreen() {
        SplashActivity home = launch();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        started(home, ExitMoreApp.class);
        assertEquals(R.anim.slide_in_left, shadowOf(home).getPendingTransitionEnterAnimationResourceId());
        assertEquals(R.anim.slide_out_left, shadowOf(home).getPendingTransitionExitAnimationResourceId());
    }

    /**
     * Offline before launch, back just finishes the screen and starts no exit screen.
     */
    @Test
    public void backOfflineLeaves() {
        offline();
        SplashActivity home = launch();
        home.onBackPressed();
        assertTrue(home.isFinishing());
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
