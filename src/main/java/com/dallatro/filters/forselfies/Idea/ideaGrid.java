/*
 * Shows a category's remote images six at a time, pages through them, and opens a tapped image in
 * IdeaWall. onCreate turns the "url_path" extra into an image count in sizeThreshold and a URL
 * prefix in baseUrl, then loads indexes 1 to 6. The six slot indexes always stay consecutive. The
 * previous and next handlers move them together by step and wrap between the first and last page,
 * and every change goes through loadImages. Every fourth loadImages call, counting the first one
 * from onCreate, requests an interstitial through this class's override of showInterstitialSafely.
 */
package com.dallatro.filters.forselfies.Idea;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.Activity.BaseAdActivity;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;

public class ideaGrid extends BaseAdActivity implements View.OnClickListener {

    FrameLayout nextButton, previousButton, imageFrame1, imageFrame2, imageFrame3, imageFrame4, imageFrame5, imageFrame6;
    ImageView image1, image2, image3, image4, image5, image6;
    ProgressBar mainProgressBar, loader1, loader2, loader3, loader4, loader5, loader6;
    TextView noMediaText;
    /**
     * slotIndex1 to slotIndex6 hold the indexes now shown, always slotIndex1 plus 0 to 5.
     * startIndex sets the first index and step sets the page size. loadCount counts page loads for
     * the interstitial cadence.
     */
    int sizeThreshold = 90,  slotIndex1,slotIndex2, slotIndex3, slotIndex4, slotIndex5, slotIndex6, startIndex = 1,step=6,loadCount=0;
    String baseUrl ;


    /**
     * Holds the most recent interstitial so that the next request and onDestroy can destroy it.
     */
    public InterstitialAd adInterstitial;

    /**
     * Each argument is an image index, appended to baseUrl with ").jpg", for one of six fixed
     * views. All six loaders are shown first. Each request then hides only its own loader when
     * that image arrives or fails, so slow images keep their spinner independently of the others.
     */
    private void loadImages(int idx1, int idx2, int idx3, int idx4, int idx5, int idx6) {

        // The count includes the load from onCreate, so the fourth page shown, after three page
        // moves, is the first to ask for an interstitial.
        loadCount++;
        if(loadCount%4==0)
        {
            showInterstitialSafely();
        }

        loader1.setVisibility(View.VISIBLE);
        loader2.setVisibility(View.VISIBLE);
        loader3.setVisibility(View.VISIBLE);
        loader4.setVisibility(View.VISIBLE);
        loader5.setVisibility(View.VISIBLE);
        loader6.setVisibility(View.VISIBLE);


        // The same request repeats for slots 2 to 6. Returning false from both callbacks leaves
        // Glide's normal handling of the drawable or the failure in place.
        Glide.with(getApplicationContext())
                .load(baseUrl + idx1 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loader1.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loader1.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(image1);

        Glide.with(getApplicationContext())
                .load(baseUrl + idx2 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loader2.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loader2.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(image2);
        Glide.with(getApplicationContext())
                .load(baseUrl + idx3 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loader3.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loader3.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(image3);
        Glide.with(getApplicationContext())
                .load(baseUrl + idx4 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loader4.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loader4.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(image4);

        Glide.with(getApplicationContext())
                .load(baseUrl + idx5 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loader5.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loader5.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(image5);
        Glide.with(getApplicationContext())
                .load(baseUrl + idx6 + ").jpg")
                .centerCrop()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                        loader6.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        loader6.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(image6);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Releases Glide's memory cache before closing, as IdeaWall does.
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }





    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.frm_previous:
                Logger.log(logTag, "im1ooo-->" + slotIndex1);

                // Tested before stepping back, against the indexes now shown. On the first page
                // (1 to 6) the page wraps to the last one: with sizeThreshold 90 the slots become
                // 85 to 90.
                if (slotIndex1 - step < startIndex) {
                    slotIndex1 = sizeThreshold - 5;
                    slotIndex2 = slotIndex1 + 1;
                    slotIndex3 = slotIndex1 + 2;
                    slotIndex4 = slotIndex1 + 3;
                    slotIndex5 = slotIndex1 + 4;
                    slotIndex6 = slotIndex1 + 5;
                    loadImages(slotIndex1, slotIndex2, slotIndex3, slotIndex4, slotIndex5, slotIndex6);
                    Logger.log(logTag, "im1IN-->" + slotIndex1);

                } else {
                    // For example, from 7 to 12 the page moves back to 1 to 6 and all six views
                    // reload.
                    slotIndex1 -= step;
                    slotIndex2 -= step;
                    slotIndex3 -= step;
                    slotIndex4 -= step;
                    slotIndex5 -= step;
                    slotIndex6 -= step;

                    loadImages(slotIndex1, slotIndex2, slotIndex3, slotIndex4, slotIndex5, slotIndex6);
                    Logger.log(logTag, "im1OUT-->" + slotIndex1);
                }
                break;

            case R.id.frm_next:
                // Starting from 1 to 6, forward steps give 7–12, 13–18, up to 85–90 for
                // sizeThreshold 90. At that point slotIndex6 equals 90, so the next press resets
                // the slots to the first page, 1–6. The thresholds 60, 90 and 144 are all multiples
                // of 6, so the last page always ends exactly on sizeThreshold.
                if (slotIndex6 < sizeThreshold) {
                    slotIndex1 += step;
                    slotIndex2 += step;
                    slotIndex3 += step;
                    slotIndex4 += step;
                    slotIndex5 += step;
                    slotIndex6 += step;
                    loadImages(slotIndex1, slotIndex2, slotIndex3, slotIndex4, slotIndex5, slotIndex6);
                } else {
                    slotIndex1 = startIndex;
                    slotIndex2 = slotIndex1 + 1;
                    slotIndex3 = slotIndex1 + 2;
                    slotIndex4 = slotIndex1 + 3;
                    slotIndex5 = slotIndex1 + 4;
                    slotIndex6 = slotIndex1 + 5;
                    loadImages(slotIndex1, slotIndex2, slotIndex3, slotIndex4, slotIndex5, slotIndex6);
                }
                break;

            // Every image frame opens IdeaWall with its own slot's index and the full baseUrl
            // prefix. IdeaWall reads them as "imgposition" and "imgurl_name" and builds the same
            // image URL from them.
            case R.id.frmImage01:
                Intent intent01 = new Intent(getBaseContext(), IdeaWall.class);
                intent01.putExtra("imgposition", slotIndex1);
                intent01.putExtra("imgurl_name", baseUrl);
                startActivity(intent01);
                break;

            case R.id.frmImage02:
                Intent intent02 = new Intent(getBaseContext(), IdeaWall.class);
                intent02.putExtra("imgposition", slotIndex2);
                intent02.putExtra("imgurl_name", baseUrl);
                startActivity(intent02);
                break;

            case R.id.frmImage03:
                Intent intent03 = new Intent(getBaseContext(), IdeaWall.class);
                intent03.putExtra("imgposition", slotIndex3);
                intent03.putExtra("imgurl_name", baseUrl);
                startActivity(intent03);
                break;

            case R.id.frmImage04:
                Intent intent04 = new Intent(getBaseContext(), IdeaWall.class);
                intent04.putExtra("imgposition", slotIndex4);
                intent04.putExtra("imgurl_name", baseUrl);
                startActivity(intent04);
                break;

            case R.id.frmImage05:
                Intent intent05 = new Intent(getBaseContext(), IdeaWall.class);
                intent05.putExtra("imgposition", slotIndex5);
                intent05.putExtra("imgurl_name", baseUrl);
                startActivity(intent05);
                break;

            case R.id.frmImage06:
                Intent intent06 = new Intent(getBaseContext(), IdeaWall.class);
                intent06.putExtra("imgposition", slotIndex6);
                intent06.putExtra("imgurl_name", baseUrl);
                startActivity(intent06);
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_grid);

        // Requires the "url_path" extra; without it the activity is finished.
        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("url_path")) {

            baseUrl = getIntent().getExtras().getString("url_path");

            // An exact, case-sensitive match on the category name, made before the name becomes
            // part of a URL; any other name keeps the default of 90. IdeaWall derives the same
            // counts by a substring search on the full prefix.
            if (baseUrl.equals("English")) {

                sizeThreshold = 144;

            } else if (baseUrl.equals("Hindi")) {
                sizeThreshold = 60;

            } else if (baseUrl.equals("hug")) {
                sizeThreshold = 144;

            } else if (baseUrl.equals("love")) {
                sizeThreshold = 90;

            }

            // images on the server are named "1 (N).jpg"; the index and ").jpg" are appended later
            baseUrl = "http://wallpapers.example/idea/" +baseUrl+"/1%20(";
        } else {
            finish();
        }
        // The first page shows indexes 1 to 6.
        slotIndex1 = 1;
        slotIndex2 = slotIndex1 + 1;
        slotIndex3 = slotIndex1 + 2;
        slotIndex4 = slotIndex1 + 3;
        slotIndex5 = slotIndex1 + 4;
        slotIndex6 = slotIndex1 + 5;

        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        imageFrame1 = (FrameLayout) findViewById(R.id.frmImage01);
        imageFrame2 = (FrameLayout) findViewById(R.id.frmImage02);
        imageFrame3 = (FrameLayout) findViewById(R.id.frmImage03);
        imageFrame4 = (FrameLayout) findViewById(R.id.frmImage04);
        imageFrame5 = (FrameLayout) findViewById(R.id.frmImage05);
        imageFrame6 = (FrameLayout) findViewById(R.id.frmImage06);

        mainProgressBar = (ProgressBar) findViewById(R.id.progressBar00);
        loader1 = (ProgressBar) findViewById(R.id.progressBar01);
        loader2 = (ProgressBar) findViewById(R.id.progressBar02);
        loader3 = (ProgressBar) findViewById(R.id.progressBar03);
        loader4 = (ProgressBar) findViewById(R.id.progressBar04);
        loader5 = (ProgressBar) findViewById(R.id.progressBar05);
        loader6 = (ProgressBar) findViewById(R.id.progressBar06);

        image1 = (ImageView) findViewById(R.id.image01);
        image2 = (ImageView) findViewById(R.id.image02);
        image3 = (ImageView) findViewById(R.id.image03);
        image4 = (ImageView) findViewById(R.id.image04);
        image5 = (ImageView) findViewById(R.id.image05);
        image6 = (ImageView) findViewById(R.id.image06);

        nextButton.setOnClickListener(this);
        previousButton.setOnClickListener(this);
        imageFrame1.setOnClickListener(this);
        imageFrame2.setOnClickListener(this);
        imageFrame3.setOnClickListener(this);
        imageFrame4.setOnClickListener(this);
        imageFrame5.setOnClickListener(this);
        imageFrame6.setOnClickListener(this);

        // When offline, a dialog is shown instead of the first page; the arrows still page and
        // call loadImages later.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadImages(slotIndex1, slotIndex2, slotIndex3, slotIndex4, slotIndex5, slotIndex6);

        } else {
            permissionDialog.showDialog(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));

        }

        // The overall bar is hidden right away; per-image progress is shown by loader1 to loader6.
        mainProgressBar.setVisibility(View.GONE);

        // Ads are set up only when the device is online.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            setupBannerAd(R.id.adLayout);

            showInterstitialOnStart();
        }
    }


    /**
     * Replaces the base implementation: each request builds a fresh interstitial and shows it as
     * soon as it loads, while errors and the other callbacks do nothing.
     */
    @Override
    public void showInterstitialSafely() {

        // Each call replaces the field, so the instance it held is destroyed first.
        if (adInterstitial != null) {
            adInterstitial.destroy();
        }
        adInterstitial = new InterstitialAd(this, "");

        adInterstitial.setAdListener(new com.facebook.ads.InterstitialAdListener() {

            @Override
            public void onError(Ad ad, AdError error) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

                // Shows the instance that raised the callback, the one that loaded.
                ((InterstitialAd) ad).show();

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }

            @Override
            public void onInterstitialDisplayed(Ad ad) {

            }

            @Override
            public void onInterstitialDismissed(Ad ad) {

            }


        });
        // Loading is asynchronous: this call returns before the ad is shown, and showing happens
        // in onAdLoaded.
        adInterstitial.loadAd();
    }

    @Override
    protected void onDestroy() {
        // Destroys the last interstitial before the activity goes away.
        if (adInterstitial != null) {
            adInterstitial.destroy();
        }
        super.onDestroy();
    }

}
