/*
 * Drives the app's ad logic through real screens under Robolectric and judges it by visible
 * effects: which banner views enter an ad container and in what order, container visibility,
 * dialogs, started activities and counters stored in preferences. The text helper builds a
 * TextActivity and records the class of every view added to its container in a list that all
 * screens of one test share. The main-looper clock is moved by idle, so delayed ad work runs at
 * exact times. One field lets a test pause a screen the moment its Google banner arrives.
 */
package com.dallatro.filters.forselfies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.dallatro.filters.forselfies.Activity.CropActivity;
import com.dallatro.filters.forselfies.Activity.Edit_photo;
import com.dallatro.filters.forselfies.Activity.ExitMoreApp;
import com.dallatro.filters.forselfies.Activity.ImageViewsActivity;
import com.dallatro.filters.forselfies.Activity.MagicActivity;
import com.dallatro.filters.forselfies.Activity.MyWorksActivity;
import com.dallatro.filters.forselfies.Activity.SharePhoto;
import com.dallatro.filters.forselfies.Activity.SplashActivity;
import com.dallatro.filters.forselfies.Activity.StickerActivity;
import com.dallatro.filters.forselfies.Activity.StickerList;
import com.dallatro.filters.forselfies.Activity.StikerEdit;
import com.dallatro.filters.forselfies.Activity.TextActivity;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.Idea.IdeaWall;
import com.dallatro.filters.forselfies.Idea.ideaGrid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdLogicTest {

    private static final String GOOGLE = com.google.android.gms.ads.AdView.class.getName();
    private static final String FACEBOOK = com.facebook.ads.AdView.class.getName();
    /** Banner views put into the watched ad containers, in order. */
    private final List<String> added = new ArrayList<>();
    /** A screen the device pauses as soon as its own Google banner is requested. */
    private ActivityController<?> pauseOnGoogle;

    /**
     * Moves the main looper's clock by the given time and runs every task due in it; idle(0) runs
     * only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Null for a screen whose layout has no ad container.
     */
    private static ViewGroup ad(Activity a) {
        return a.findViewById(R.id.adLayout);
    }

    private ActivityController<TextActivity> text() {
        ActivityController<TextActivity> c = Robolectric.buildActivity(TextActivity.class).setup();
        // The listener is installed after setup, so views added while the screen was being created
        // are not recorded.
        ad(c.get()).setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            public void onChildViewAdded(View parent, View child) {
                added.add(child.getClass().getName());
                // The pause fires only once, on the first Google banner, because the field is
                // cleared right after.
                if (pauseOnGoogle != null && GOOGLE.equals(added.get(added.size() - 1))) {
                    pauseOnGoogle.pause();
                    pauseOnGoogle = null;
                }
            }

            public void onChildViewRemoved(View parent, View child) {
            }
        });
        return c;
    }

    private static int count(Context c, String key) {
        return AppUtils.getInt(c, key, 0);
    }

    /**
     * Timeline after launch: nothing initialised at 1 s; at 1.6 s initialised, with the reload
     * flag set and the container hidden and empty; by 3.1 s a Google banner and then one Facebook
     * banner; nothing more in the next 10 s.
     */
    @Test
    public void failedSharedBannerTurnsToOwnGoogleBannerThatFallsBackToFacebookOnce() {
        AppFlow.launch();
        TextActivity text = text().get();
        ViewGroup ad = ad(text);
        idle(1000);
        assertFalse(AdUtils.isAdInitialized(text));
        idle(600);
        assertTrue(AdUtils.isAdInitialized(text));
        assertTrue(AppUtils.getBoolean(text, "reload_ad_view", false));
        assertEquals(View.GONE, ad.getVisibility());
        assertTrue(added.isEmpty());
        idle(1500);
        assertEquals(Arrays.asList(GOOGLE, FACEBOOK), added);
        assertEquals(View.VISIBLE, ad.getVisibility());
        idle(10000);
        assertEquals(2, added.size());
        // After the fallback, rotating leaves the rotate counter at 0, and removing with true
        // keeps one banner in a visible container.
        text.rotateAd();
        assertEquals(0, count(text, "rotate_count"));
        text.removeAdViews(true);
        assertEquals(1, ad.getChildCount());
        assertEquals(View.VISIBLE, ad.getVisibility());
    }

    @Test
    public void facebookProviderFallsBackToGoogleOnce() {
        SplashActivity home = AppFlow.launch();
        // With the reload flag already set, provider 2 puts Facebook first, and isAdInitialized
        // stays false.
        AppUtils.savePreference(home, "reload_ad_view", true);
        AppUtils.setIntPreference(home, "banner_ad_provider", 2);
        TextActivity text = text().get();
        idle(1500);
        assertEquals(Arrays.asList(FACEBOOK, GOOGLE), added);
        idle(10000);
        assertEquals(2, added.size());
        assertFalse(AdUtils.isAdInitialized(text));
    }

    @Test
    public void pauseHoldsTheGoogleBannerResumeLetsItFallBackDestroyCancelsTheCheck() {
        AppUtils.savePreference(AppFlow.app(), "reload_ad_view", true);
        ActivityController<TextActivity> c = text();
        pauseOnGoogle = c;
        // The screen is paused as its Google banner is added; while it is paused no Facebook
        // fallback follows, and resuming lets the fallback come on the next looper pass.
        idle(5000);
        assertEquals(Arrays.asList(GOOGLE), added);
        c.resume();
        idle(0);
        assertEquals(Arrays.asList(GOOGLE, FACEBOOK), added);
        // StickerList's container is not watched, so its child count is checked directly;
        // destroying the screen right after setup keeps it empty for the next 5 s.
        ActivityController<StickerList> list = Robolectric.buildActivity(StickerList.class).setup();
        assertEquals(0, ad(list.get()).getChildCount());
        list.pause().stop().destroy();
        idle(5000);
        assertEquals(0, ad(list.get()).getChildCount());
    }

    @Test
    public void offlineOrRemovedAdViewsLoadNothing() {
        AppFlow.launch();
        ConnectivityManager cm = (ConnectivityManager) AppFlow.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        TextActivity late = text().get();
        // This screen is created online and then loses the network: 5 s later nothing is
        // initialised and its container stays visible.
        shadowOf(cm).setActiveNetworkInfo(null);
        idle(5000);
        assertFalse(AdUtils.isAdInitialized(late));
        assertEquals(View.VISIBLE, ad(late).getVisibility());
        // A screen created while offline hides its container.
        TextActivity offline = text().get();
        assertEquals(View.GONE, ad(offline).getVisibility());
        shadowOf(cm).setActiveNetworkInfo(online);
        TextActivity removed = text().get();
        // removeAdViews(false) leaves the container invisible rather than gone, and the empty
        // shared list shows that none of the three screens got a banner.
        removed.removeAdViews(false);
        assertEquals(View.INVISIBLE, ad(removed).getVisibility());
        idle(5000);
        assertTrue(added.isEmpty());
        assertFalse(AdUtils.isAdInitialized(removed));
    }

    @Test
    public void everyThirdCountedActionAsksForAnInterstitialBehindTheProgressDialog() {
        AppFlow.launch();
        TextActivity text = text().get();
        Dialog wait = null;
        for (int i = 0; i < 3; i++) {
            text.tryShowInterstitial();
            Dialog d = ShadowDialog.getLatestDialog();
            assertEquals(count(text, "interstitial_count") % 3 == 0, d instanceof ProgressDialog && d.isShowing());
            idle(0);
            assertFalse(d != null && d.isShowing());
            wait = d;
        }
        assertTrue(wait instanceof ProgressDialog);
        // With show_progress off, three more calls open no new dialog, so the latest dialog is
        // still the earlier one.
        AppUtils.setBooleanPreference(text, "show_progress", false);
        for (int i = 0; i < 3; i++) {
            text.tryShowInterstitial();
            assertFalse(wait.isShowing());
        }
        assertSame(wait, ShadowDialog.getLatestDialog());
        int counted = count(text, "interstitial_count");
        // With ads disabled the call is not counted.
        AppUtils.putPreference(text, AppConstants.KEY_AD_ENABLED, false);
        text.tryShowInterstitial();
        assertEquals(counted, count(text, "interstitial_count"));
    }

    @Test
    public void startActivityWithAdAlwaysStartsItsTarget() {
        SplashActivity home = AppFlow.launch();
        Intent share = new Intent(home, SharePhoto.class);
        // getNextStartedActivityForResult removes the entry it returns, so each check sees only
        // the start just made.
        home.startActivityWithAd(home, share, 7);
        assertSame(share, shadowOf(home).getNextStartedActivityForResult().intent);
        home.showInterstitialOnStart();
        assertEquals(1, count(home, "interstitial_count"));
        AppUtils.setBooleanPreference(home, "show_progress", false);
        // Six starts with show_progress off raise direct_ad_count to 6, and the next
        // showInterstitialOnStart is then not counted.
        for (int i = 0; i < 6; i++) {
            home.startActivityWithAd(home, share, 7);
            assertSame(share, shadowOf(home).getNextStartedActivityForResult().intent);
        }
        assertEquals(6, count(home, "direct_ad_count"));
        home.showInterstitialOnStart();
        assertEquals(1, count(home, "interstitial_count"));
        // With direct_position 0 a start is not counted as direct, and the next
        // showInterstitialOnStart counts again, to 2.
        AppUtils.setIntPreference(home, "direct_position", 0);
        home.startActivityWithAd(home, share, 7);
        assertSame(share, shadowOf(home).getNextStartedActivityForResult().intent);
        assertEquals(6, count(home, "direct_ad_count"));
        home.showInterstitialOnStart();
        assertEquals(2, count(home, "interstitial_count"));
        // With ads disabled a real intent is still started, and a null intent starts nothing, as
        // the empty queue at the end shows.
        AppUtils.putPreference(home, AppConstants.KEY_AD_ENABLED, false);
        home.startActivityWithAd(home, share, 7);
        home.startActivityWithAd(home, null, 7);
        assertSame(share, shadowOf(home).getNextStartedActivityForResult().intent);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void everyScreenStartsWithAdsEnabledAndDisabled() throws Exception {
        // Each screen gets the same extras, a real photo path, a folder name, a position and an
        // image URL prefix, in one round with ads disabled and one with them enabled.
        Class<?>[] screens = {ExitMoreApp.class, Edit_photo.class, StickerList.class, StikerEdit.class, CropActivity.class,
                MagicActivity.class, StickerActivity.class, TextActivity.class, SharePhoto.class, MyWorksActivity.class,
                ImageViewsActivity.class, ideaGrid.class, IdeaWall.class};
        String photo = AppFlow.photo("ad.png").getPath();
        for (boolean enabled : new boolean[]{false, true}) {
            AppUtils.putPreference(AppFlow.launch(), AppConstants.KEY_AD_ENABLED, enabled);
            for (Class<?> screen : screens) {
                Intent intent = new Intent(AppFlow.app(), screen).putExtra("image_uri", photo).putExtra("url_path", "love")
                        .putExtra("imgposition", 1).putExtra("imgurl_name", "http://wallpapers.example/idea/love/1%20(");
                ActivityController<? extends Activity> c = Robolectric.buildActivity(
                        screen.asSubclass(Activity.class), intent).setup();
                idle(4000);
                // No screen may close itself on start, and with ads disabled no container may hold
                // a view; screens without a container pass.
                assertFalse(screen.getName(), c.get().isFinishing());
                ViewGroup ad = ad(c.get());
                assertTrue(screen.getName(), enabled || ad == null || ad.getChildCount() == 0);
                c.pause().stop().destroy();
            }
            // After each round the SDKs are initialised or the reload flag is set exactly when ads
            // were enabled, and neither the removed nor the ad-free mode is ever switched on.
            assertEquals(enabled, AdUtils.isAdInitialized(AppFlow.app()) || AppUtils.getBoolean(AppFlow.app(), "reload_ad_view", false));
            assertFalse(AppUtils.isAdsRemoved(AppFlow.app()) || AppUtils.isAdFreeMode(AppFlow.app()));
        }
    }
}
