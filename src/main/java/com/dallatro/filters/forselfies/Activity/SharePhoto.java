/*
 * Final screen for a saved image: it shows the picture named by the image_uri extra and offers
 * buttons to share it to specific apps or through a general chooser. onCreate() reads the extra,
 * loads the picture with Glide, wires each button to ShareUtils and hides the app-specific buttons
 * whose package is not installed. When AppUtils.canShowAds() allows it, the inherited banner, the
 * start interstitial and a com.facebook.ads banner are set up. onDestroy() releases the last of
 * these.
 */
package com.dallatro.filters.forselfies.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.dallatro.filters.forselfies.R;

public class SharePhoto extends BaseAdActivity {

    /**
     * Uri string from the image_uri extra; Glide displays it and every share call receives it.
     */
    private String imageUri;

    ImageView shareImage;
    ImageView backButton;
    ImageView homeButton;
    AdView bannerAd;

    /**
     * Adds a banner view from the com.facebook.ads library into
     * banner_container and loads it. Every listener callback only logs. onCreate() calls it only
     * when AppUtils.canShowAds() allows ads, and onDestroy() destroys the banner.
     */
    public void loadFacebookBannerAd() {
        bannerAd = new AdView(this, "", AdSize.BANNER_HEIGHT_50);
        final LinearLayout adContainer = (LinearLayout) findViewById(R.id.banner_container);
        adContainer.addView(bannerAd);
        bannerAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                Logger.log(logTag, "Ad loaded!");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                Logger.log(logTag, "Error: " + adError.getErrorMessage());
            }

            @Override
            public void onAdClicked(Ad ad) {
                Logger.log(logTag, "Ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                Logger.log(logTag, "Impression logged!");
            }
        });
        bannerAd.loadAd();
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_photo);

        // finish() only asks for the activity to close, so the rest of onCreate() still runs, with
        // imageUri left null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri"))
            imageUri = getIntent().getExtras().getString("image_uri");
        else
            finish();

        backButton=(ImageView)findViewById(R.id.imgBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        homeButton=(ImageView)findViewById(R.id.imgHome);
        homeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SharePhoto.this, SplashActivity.class);
                // NEW_TASK with CLEAR_TASK removes every activity in the current task and makes
                // SplashActivity the root of a new one. Back from the splash screen therefore
                // cannot return here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(intent);
                finish();
            }
        });

        shareImage = ((ImageView) findViewById(R.id.img_share));

        // Glide loads the uri string asynchronously into the preview image.
        Glide.with(getActivityContext()).load(imageUri).into(shareImage);


        // The banners in adLayout and banner_container and the start interstitial appear only
        // when canShowAds() allows them.
        if (AppUtils.canShowAds(getActivityContext())) {
            setupBannerAd(R.id.adLayout);

            showInterstitialOnStart();

            loadFacebookBannerAd();
        }

        ImageView fb = (ImageView) findViewById(R.id.share_facebook);
        fb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Each app button passes the same uri and app name to shareImageToApp with its
                    // own target package, and any exception is only logged.
                    ShareUtils.shareImageToApp(getActivityContext(), imageUri, getString(R.string.app_name), "com.facebook.katana");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView whatup = (ImageView) findViewById(R.id.share_whatup);
        whatup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareImageToApp(getActivityContext(), imageUri, getString(R.string.app_name), "com.whatsapp");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView instagram = (ImageView) findViewById(R.id.share_instagram);
        instagram.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareImageToApp(getActivityContext(), imageUri, getString(R.string.app_name), "com.instagram.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView gplus = (ImageView) findViewById(R.id.share_gplus);
        gplus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareImageToApp(getActivityContext(), imageUri, getString(R.string.app_name), "com.google.android.apps.plus");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView twitter = (ImageView) findViewById(R.id.share_twitter);
        twitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ShareUtils.shareImageToApp(getActivityContext(), imageUri, getString(R.string.app_name), "com.twitter.android");
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });

        ImageView other = (ImageView) findViewById(R.id.share_other);
        other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When shareImage() returns false, the progress view is hidden at once. Otherwise
                // it stays until onActivityResult() hides it.
                showProgressView(true);
                if (!ShareUtils.shareImage(getActivityContext(), imageUri, getString(R.string.app_name))) {
                    showProgressView(false);
                }
            }
        });

        // Each app button is GONE unless its package is installed. For example, without
        // com.whatsapp the WhatsApp button takes no space. The other button gets no check here and
        // keeps its layout visibility.
        if (AppUtils.isAppInstalled(getActivityContext(), "com.facebook.katana"))
            fb.setVisibility(View.VISIBLE);
        else
            fb.setVisibility(View.GONE);

        if (AppUtils.isAppInstalled(getActivityContext(), "com.whatsapp"))
            whatup.setVisibility(View.VISIBLE);
        else
            whatup.setVisibility(View.GONE);

        if (AppUtils.isAppInstalled(getActivityContext(), "com.instagram.android"))
            instagram.setVisibility(View.VISIBLE);
        else
            instagram.setVisibility(View.GONE);

        if (AppUtils.isAppInstalled(getActivityContext(), "com.google.android.apps.plus"))
            gplus.setVisibility(View.VISIBLE);
        else
            gplus.setVisibility(View.GONE);

        if (AppUtils.isAppInstalled(getActivityContext(), "com.twitter.android"))
            twitter.setVisibility(View.VISIBLE);
        else
            twitter.setVisibility(View.GONE);

    }


    /**
     * The share chooser is started for a result (ShareUtils), and the progress view shown before
     * it is hidden here when it returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);
    }

    @Override
    public void onDestroy() {
        // bannerAd is set only when ads were allowed in onCreate(), hence the null check. It is
        // destroyed before super.onDestroy().
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        super.onDestroy();
    }

}
