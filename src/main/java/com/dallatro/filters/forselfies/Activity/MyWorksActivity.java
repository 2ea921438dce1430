/*
 * Shows the list returned by AppUtils.getFrameList() as pages of nine thumbnails, with next and
 * previous buttons to move between pages and a message when the list is empty. onCreate calls
 * initViews, which posts loadFrames; that fills frameList and calls changePage, which clears the
 * nine slots with resetThumbnails and then fills them in displayCurrentPage. The fields
 * currentPage, totalItems and frameList are shared by every step, and each thumbnail's tag holds
 * its FrameImageInfo or null. Tapping a filled thumbnail opens ImageViewsActivity for that item,
 * and when that screen returns under request code 555 the list is reloaded and the current page is
 * kept if it still has items.
 */
package com.dallatro.filters.forselfies.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.google.gson.Gson;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.helper.FrameHelper;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.util.ImageUrlBuilder;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.model.FrameImageInfo;

import java.util.ArrayList;

public class MyWorksActivity extends BaseAdActivity {
    /**
     * Set once in initImageLoader and used by displayCurrentPage and resetThumbnails, so it must
     * be assigned before any page is shown.
     */
    ImageLoader imageLoader;
    private String logTag3 = getClass().getSimpleName();
    private FrameHelper frameHelper = new FrameHelper();
    private FrameLayout nextFrame, previousFrame;
    private TextView pageText, noMediaText;
    private ImageView previousIcon, nextIcon;
    /**
     * Created as the activity is built, so the no-argument Handler binds to that thread's looper
     * and every runnable posted by loadFrames runs there.
     */
    private Handler loadHandler = new Handler();
    /**
     * Holds every item on every page, and a position on screen maps to an index here as
     * currentPage * itemsPerPage plus the slot offset. It is cleared and refilled on each
     * loadFrames call, never replaced, so the listeners always read the same list.
     */
    private ArrayList<FrameImageInfo> frameList = new ArrayList<>();
    /**
     * The nine slots of one page in display order. A slot showing an item carries that
     * FrameImageInfo as its tag, and an empty slot has a null tag, which the click listener reads
     * as "no photo".
     */
    private ImageView thumbnail1, thumbnail2, thumbnail3, thumbnail4, thumbnail5, thumbnail6, thumbnail7, thumbnail8, thumbnail9;

    /* Layout Related */
    private ProgressBar progressBar1, progressBar2, progressBar3, progressBar4, progressBar5, progressBar6, progressBar7, progressBar8, progressBar9;
    /**
     * currentPage is zero-based and itemsPerPage matches the nine thumbnail slots. totalItems is a
     * copy of frameList.size() taken in displayCurrentPage, so it can lag behind the list until
     * the next page is displayed.
     */
    private int itemsPerPage = 9, currentPage = 0, totalItems = 0;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before initViews, since every findViewById there looks up views in this
        // layout.
        setContentView(R.layout.activity_gallary);

        initImageLoader();

        initViews();

        // The banner and the start-up interstitial are set up only when AppUtils reports ads as
        // enabled for this context.
        if(AppUtils.isAdEnabled(getActivityContext())){
            setupBannerAd(R.id.adLayout);
            showInterstitialOnStart();
        }
    }

    /*
     * OnClick listeners
     */
    View.OnClickListener thumbnailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without storage permission the tap only triggers the permission request and is
            // otherwise ignored, so the user has to tap again once permission is granted.
            boolean permissionRequested = false;
            if (!hasStoragePermission()) {
                permissionRequested = true;
                requestStoragePermissions(AppConstants.REQUIRED_PERMISSIONS);
            }

            if (!permissionRequested) {
                // The tag is set in displayCurrentPage and cleared in resetThumbnails, so a null
                // here means the slot is past the end of the list on this page.
                FrameImageInfo frameImageInfo = (FrameImageInfo) v.getTag();
                if (frameImageInfo != null) {
                    // Turns the slot into an index in frameList. For example, thumbnail4 on page 2
                    // (the third page) gives 2 * 9 + 3 = 21.
                    int start = (currentPage * itemsPerPage);
                    if (v == thumbnail1) {
                        // first item on the page
                    } else if (v == thumbnail2) {
                        start = start + 1;
                    } else if (v == thumbnail3) {
                        start = start + 2;
                    } else if (v == thumbnail4) {
                        start = start + 3;
                    } else if (v == thumbnail5) {
                        start = start + 4;
                    } else if (v == thumbnail6) {
                        start = start + 5;
                    } else if (v == thumbnail7) {
                        start = start + 6;
                    } else if (v == thumbnail8) {
                        start = start + 7;
                    } else if (v == thumbnail9) {
                        start = start + 8;
                    }

                    // Passes the index across the whole list, not the index within the page.
                    openFrameCategory(frameImageInfo, start);
                } else {
                    Logger.log(logTag3, "No photo");
                }
            }
        }
    };

    /**
     * Shared by the next and previous buttons and told apart by which view was clicked. Each
     * branch shows an interstitial and rotates the ad, whether or not the page actually changes.
     */
    View.OnClickListener pageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // totalItems stays 0 until displayCurrentPage has shown a non-empty list, so clicks
            // before the first load, or while the list is empty, are only logged.
            if (totalItems != 0) {
                if (v == nextFrame) {
                    Logger.log(logTag3, "page number:" + (totalItems / itemsPerPage));
                    // Integer division gives the last page index when the count is not a multiple
                    // of nine. For example, 20 items give 20 / 9 = 2, and pages 0, 1 and 2 hold 9,
                    // 9 and 2 items.
                    if (currentPage == (totalItems / itemsPerPage)) {
                        tintNextDisabled();
                        tryShowInterstitial();
                        rotateAd();
                    } else {
                        int nextPage = currentPage + 1;
                        int start = (nextPage * itemsPerPage);
                        // Covers counts that are an exact multiple of nine, where integer division
                        // counts one page too many. With 18 items on page 1, nextPage is 2 and
                        // start is 18, which equals the size, so the empty page 2 is not opened.
                        if (frameList.size() == start) {
                            tintNextDisabled();
                            tryShowInterstitial();
                            rotateAd();
                        } else {
                            tintNextEnabled();
                            tintPreviousEnabled();
                            // Advances currentPage by one and redraws, and it is the only path in
                            // this branch that changes the page.
                            changePage(1);
                            tryShowInterstitial();
                            rotateAd();
                        }
                    }
                } else if (v == previousFrame) {
                    // Page 0 is the first page, so the previous button cannot go below it. Any
                    // other page moves back one through changePage(-1).
                    if (currentPage == 0) {
                        tintPreviousDisabled();
                        tryShowInterstitial();
                        rotateAd();
                    } else {
                        tintNextEnabled();
                        tintPreviousEnabled();
                        changePage(-1);
                        tryShowInterstitial();
                        rotateAd();
                    }
                }
            } else {
                Logger.log(logTag3, "total page is " + totalItems);
            }
        }
    };

    /*
     * User defined methods
     */
    private void tintNextDisabled() {
        Color.parseColor("#4D4D4D");
    }

    private void tintNextEnabled() {
        Color.parseColor("#424242");
    }

    private void tintPreviousDisabled() {
        Color.parseColor("#4D4D4D");
    }

    private void tintPreviousEnabled() {
        Color.parseColor("#424242");
    }

    /**
     * Fills the nine slots for currentPage from frameList. It expects changePage to have already
     * reset every slot, so slots past the end of the list keep the transparent image and a null
     * tag. When the list is empty nothing is shown and totalItems is left unchanged.
     */
    private void displayCurrentPage() {
        int totalFrames = frameList.size();

        if (totalFrames > 0) {
            // Refreshes the cached count that the paging listener, updateNavigation and
            // openFrameCategory read.
            totalItems = totalFrames;
            Logger.log(logTag3, "total images :" + totalItems);
            // Shown one-based, so currentPage 0 appears as "1".
            pageText.setText("" + (currentPage + 1));

            // Index in frameList of the first slot on this page. For example, page 1 starts at 9
            // and covers indices 9 to 17.
            int start = (currentPage * itemsPerPage);

            // Must run after totalItems is updated above, because it compares currentPage with
            // totalItems / itemsPerPage.
            updateNavigation();

            // Each slot is filled only when the list reaches its index, so on a last page with two
            // items only thumbnail1 and thumbnail2 get an image and a tag.
            if (frameList.size() > start) {
                // The tag is set before the load starts, so the slot can be tapped even while its
                // image is still loading or if loading fails.
                thumbnail1.setTag(frameList.get(start));
                // The listener shows this slot's progress bar while the image loads and hides it
                // when loading completes, fails or is cancelled.
                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get(start)), thumbnail1,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress1Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress1Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason loadFailReason) {
                                setProgress1Visible(false);
                                // On failure the same URL is requested once more without a
                                // listener, so a second failure does not retry again and leaves
                                // the progress bar hidden. The item is read from frameList again
                                // when the failure is reported, not when the load started.
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get(start)),
                                        thumbnail1);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress1Visible(false);
                            }
                        });
            }

            // Slots 2 to 9 repeat the slot 1 pattern, each with an offset one higher than the last
            // and its own progress bar method.
            if (frameList.size() > (start + 1)) {
                thumbnail2.setTag(frameList.get((start + 1)));
                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 1))), thumbnail2,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress2Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress2Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason loadFailReason) {
                                setProgress2Visible(false);
                                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 1))), thumbnail2);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress2Visible(false);
                            }
                        });
            }

            if (frameList.size() > (start + 2)) {
                thumbnail3.setTag(frameList.get((start + 2)));
                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 2))), thumbnail3,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress3Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress3Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason loadFailReason) {
                                setProgress3Visible(false);
                                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 2))), thumbnail3);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress3Visible(false);
                            }
                        });
            }

            if (frameList.size() > (start + 3)) {
                thumbnail4.setTag(frameList.get((start + 3)));
                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 3))), thumbnail4,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress4Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress4Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason loadFailReason) {
                                setProgress4Visible(false);
                                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 3))), thumbnail4);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress4Visible(false);
                            }
                        });
            }

            if (frameList.size() > (start + 4)) {
                thumbnail5.setTag(frameList.get((start + 4)));
                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 4))), thumbnail5,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress5Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress5Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason loadFailReason) {
                                setProgress5Visible(false);
                                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 4))), thumbnail5);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress5Visible(false);
                            }
                        });
            }

            if (frameList.size() > (start + 5)) {
                thumbnail6.setTag(frameList.get((start + 5)));
                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 5))), thumbnail6,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress6Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress6Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason loadFailReason) {
                                setProgress6Visible(false);
                                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 5))), thumbnail6);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress6Visible(false);
                            }
                        });
            }

            if (frameList.size() > (start + 6)) {
                thumbnail7.setTag(frameList.get((start + 6)));
                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 6))), thumbnail7,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress7Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress7Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason loadFailReason) {
                                setProgress7Visible(false);
                                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 6))), thumbnail7);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress7Visible(false);
                            }
                        });
            }

            if (frameList.size() > (start + 7)) {
                thumbnail8.setTag(frameList.get((start + 7)));
                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 7))), thumbnail8,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress8Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress8Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason loadFailReason) {
                                setProgress8Visible(false);
                                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 7))), thumbnail8);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress8Visible(false);
                            }
                        });
            }

            if (frameList.size() > (start + 8)) {
                thumbnail9.setTag(frameList.get((start + 8)));
                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 8))), thumbnail9,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String s, View view) {
                                setProgress9Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                                setProgress9Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String s, View view, FailReason loadFailReason) {
                                setProgress9Visible(false);
                                imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), frameList.get((start + 8))), thumbnail9);
                            }

                            @Override
                            public void onLoadingCancelled(String s, View view) {
                                setProgress9Visible(false);
                            }
                        });
            }
        }
    }

    /**
     * Empties every slot before a page is drawn. Cancelling each slot's display task means an
     * image still loading from the previous page cannot appear on the new one. The whole body sits
     * in one try block, so an exception on one slot skips the slots after it and is only logged.
     */
    private void resetThumbnails() {
        try {
            if (thumbnail1 != null) {
                thumbnail1.invalidate();
                thumbnail1.setImageBitmap(null);
                // A transparent drawable replaces the old image, so slots left unfilled by
                // displayCurrentPage show as blank.
                thumbnail1.setImageResource(R.drawable.transperent_full);
                // Clearing the tag makes a tap on an unfilled slot take the "No photo" path in the
                // click listener.
                thumbnail1.setTag(null);
                // Cancels any pending load bound to this view, so its result is not shown in the
                // slot after the reset.
                imageLoader.cancelDisplayTask(thumbnail1);
            }

            if (thumbnail2 != null) {
                thumbnail2.invalidate();
                thumbnail2.setImageBitmap(null);
                thumbnail2.setImageResource(R.drawable.transperent_full);
                thumbnail2.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail2);
            }

            if (thumbnail3 != null) {
                thumbnail3.invalidate();
                thumbnail3.setImageBitmap(null);
                thumbnail3.setImageResource(R.drawable.transperent_full);
                thumbnail3.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail3);
            }

            if (thumbnail4 != null) {
                thumbnail4.invalidate();
                thumbnail4.setImageBitmap(null);
                thumbnail4.setImageResource(R.drawable.transperent_full);
                thumbnail4.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail4);
            }

            if (thumbnail5 != null) {
                thumbnail5.invalidate();
                thumbnail5.setImageBitmap(null);
                thumbnail5.setImageResource(R.drawable.transperent_full);
                thumbnail5.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail5);
            }

            if (thumbnail6 != null) {
                thumbnail6.invalidate();
                thumbnail6.setImageBitmap(null);
                thumbnail6.setImageResource(R.drawable.transperent_full);
                thumbnail6.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail6);
            }

            if (thumbnail7 != null) {
                thumbnail7.invalidate();
                thumbnail7.setImageBitmap(null);
                thumbnail7.setImageResource(R.drawable.transperent_full);
                thumbnail7.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail7);
            }

            if (thumbnail8 != null) {
                thumbnail8.invalidate();
                thumbnail8.setImageBitmap(null);
                thumbnail8.setImageResource(R.drawable.transperent_full);
                thumbnail8.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail8);
            }

            if (thumbnail9 != null) {
                thumbnail9.invalidate();
                thumbnail9.setImageBitmap(null);
                thumbnail9.setImageResource(R.drawable.transperent_full);
                thumbnail9.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail9);
            }

            // Hides every bar so none stays visible from the previous page's loads. Slots 1 and 2
            // go through setProgress1Visible and setProgress2Visible, which only switch progressBar1
            // and progressBar2.
            if (progressBar1 != null) {
                setProgress1Visible(false);
            }

            if (progressBar2 != null) {
                setProgress2Visible(false);
            }

            if (progressBar3 != null) {
                setProgress3Visible(false);
            }

            if (progressBar4 != null) {
                setProgress4Visible(false);
            }

            if (progressBar5 != null) {
                setProgress5Visible(false);
            }

            if (progressBar6 != null) {
                setProgress6Visible(false);
            }

            if (progressBar7 != null) {
                setProgress7Visible(false);
            }

            if (progressBar8 != null) {
                setProgress8Visible(false);
            }

            if (progressBar9 != null) {
                setProgress9Visible(false);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * The page index and total are sent as strings, and the item as the string returned by gson.toJson,
     * so the receiving screen must parse them back. Request code 555 must match the check in
     * onActivityResult.
     */
    private void openFrameCategory(FrameImageInfo frameImageInfo, int position) {
        try {
            // The item is sent as JSON because the intent extras hold it as a plain string.
            Gson gson = new Gson();
            String frameJson = gson.toJson(frameImageInfo);
            Logger.log(logTag3, "FrameCategory::" + frameJson);

            Intent intent = new Intent(this, ImageViewsActivity.class);
            // The index across the whole list, computed by the thumbnail click listener.
            intent.putExtra("start", String.valueOf(position));
            intent.putExtra("total", String.valueOf(totalItems));
            intent.putExtra("FrameCategory", frameJson);
            startActivityForResult(intent, 555);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Fetches the Universal Image Loader singleton. It only gets the instance, which has to have
     * been initialised with a configuration before displayImage is used. If getInstance throws,
     * the exception is logged and imageLoader stays null.
     */
    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Looks up every view, attaches the click listeners, hides the progress bars and starts the
     * first load. Every lookup is cast and used at once, so a missing id in the layout throws
     * here.
     */
    private void initViews() {
        // Starts hidden. updateEmptyView shows it only when the loaded list is empty.
        noMediaText = (TextView) findViewById(R.id.imgNoMedia);
        noMediaText.setBackgroundResource(R.drawable.bg_white);
        noMediaText.setText(R.string.no_download);
        noMediaText.setVisibility(View.GONE);

        pageText = (TextView) findViewById(R.id.txt_page);
        // Hidden at start. displayCurrentPage sets its text but does not change its visibility.
        pageText.setVisibility(View.INVISIBLE);

        nextIcon = (ImageView) findViewById(R.id.img_next);

        nextFrame = (FrameLayout) findViewById(R.id.frm_next);
        // Both page buttons share pageClickListener, which tells them apart by comparing the
        // clicked view with nextFrame and previousFrame.
        nextFrame.setOnClickListener(pageClickListener);

        previousIcon = (ImageView) findViewById(R.id.img_previous);

        previousFrame = (FrameLayout) findViewById(R.id.frm_previous);
        previousFrame.setOnClickListener(pageClickListener);

        thumbnail1 = (ImageView) findViewById(R.id.image01);
        // All nine slots share one listener, which works out the slot's position by comparing the
        // clicked view with each thumbnail field.
        thumbnail1.setOnClickListener(thumbnailClickListener);

        thumbnail2 = (ImageView) findViewById(R.id.image02);
        thumbnail2.setOnClickListener(thumbnailClickListener);

        thumbnail3 = (ImageView) findViewById(R.id.image03);
        thumbnail3.setOnClickListener(thumbnailClickListener);

        thumbnail4 = (ImageView) findViewById(R.id.image04);
        thumbnail4.setOnClickListener(thumbnailClickListener);

        thumbnail5 = (ImageView) findViewById(R.id.image05);
        thumbnail5.setOnClickListener(thumbnailClickListener);

        thumbnail6 = (ImageView) findViewById(R.id.image06);
        thumbnail6.setOnClickListener(thumbnailClickListener);

        thumbnail7 = (ImageView) findViewById(R.id.image07);
        thumbnail7.setOnClickListener(thumbnailClickListener);

        thumbnail8 = (ImageView) findViewById(R.id.image08);
        thumbnail8.setOnClickListener(thumbnailClickListener);

        thumbnail9 = (ImageView) findViewById(R.id.image09);
        thumbnail9.setOnClickListener(thumbnailClickListener);

        progressBar1 = (ProgressBar) findViewById(R.id.progressBar01);
        // Each bar starts GONE and is shown only while its slot's image is loading.
        progressBar1.setVisibility(View.GONE);

        progressBar2 = (ProgressBar) findViewById(R.id.progressBar02);
        progressBar2.setVisibility(View.GONE);

        progressBar3 = (ProgressBar) findViewById(R.id.progressBar03);
        progressBar3.setVisibility(View.GONE);

        progressBar4 = (ProgressBar) findViewById(R.id.progressBar04);
        progressBar4.setVisibility(View.GONE);

        progressBar5 = (ProgressBar) findViewById(R.id.progressBar05);
        progressBar5.setVisibility(View.GONE);

        progressBar6 = (ProgressBar) findViewById(R.id.progressBar06);
        progressBar6.setVisibility(View.GONE);

        progressBar7 = (ProgressBar) findViewById(R.id.progressBar07);
        progressBar7.setVisibility(View.GONE);

        progressBar8 = (ProgressBar) findViewById(R.id.progressBar08);
        progressBar8.setVisibility(View.GONE);

        progressBar9 = (ProgressBar) findViewById(R.id.progressBar09);
        progressBar9.setVisibility(View.GONE);

        // Must run after all nine progress bars are found, since it tints each one.
        tintProgressBars();
        // -2 matches none of the branches in changePage, so currentPage keeps its initial value 0
        // and the first page is shown once the posted load runs.
        loadFrames(-2);
    }

    /**
     * Shows the empty-list message when frameList has no items and hides it otherwise. Checking
     * the current visibility first means the view is changed only when its state actually flips.
     */
    private void updateEmptyView() {
        if (frameList != null && frameList.isEmpty()) {
            if (noMediaText.getVisibility() == View.GONE) {
                noMediaText.setVisibility(View.VISIBLE);
            }

            tintPreviousDisabled();
            tintNextDisabled();

        } else {
            if (noMediaText.getVisibility() == View.VISIBLE) {
                noMediaText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Uses the same last-page rule as the next button, so with 20 items it reacts on page 2, and
     * on page 0 for the previous button. Both checks can match at once when all items fit on a
     * single page.
     */
    private void updateNavigation() {
        if (currentPage == (totalItems / itemsPerPage)) {
            tintNextDisabled();
        }

        if (currentPage == 0) {
            tintPreviousDisabled();
        }
    }

    // Reloads the frame list and shows the requested page
    public void loadFrames(final int page) {
        // The work is posted rather than run directly, so when called from initViews the list
        // loads only after onCreate has returned. It runs on loadHandler's looper, the thread that
        // created the activity.
        loadHandler.post(new Runnable() {
            // Clearing, refilling, showing the page and updating the empty view all happen in one
            // posted step, so the list is never displayed half-filled.
            public void run() {
                // The list is cleared even when permission is missing, so without permission the
                // screen shows the empty-list message.
                frameList.clear();
                if (hasStoragePermission()) {
                    // Replaces the whole list with a fresh copy from AppUtils on every call,
                    // including each return from the detail screen.
                    frameList.addAll(AppUtils.getFrameList());
                    // Only runs when permission is present; otherwise the old thumbnails stay on
                    // screen while the empty message is shown.
                    changePage(page);
                }
                // Runs in both cases, so the message reflects the list that was just loaded.
                updateEmptyView();
            }
        });
    }

    /**
     * The argument is a command, not a page number. 1 moves forward one page, -1 back one, 0 to
     * the first page, 2 keeps the page unless it no longer has items, and any other value just
     * redraws the current page. It does not check bounds, so callers must keep currentPage within
     * the list.
     */
    public void changePage(int page) {
        try {
            // Clears every slot and cancels pending loads before currentPage changes, so nothing
            // from the old page stays on screen.
            resetThumbnails();
            if (page == 1) {
                currentPage = currentPage + 1;
            } else if (page == -1) {
                currentPage = currentPage - 1;
            } else if (page == 0) {
                currentPage = 0;
            } else if (page == 2) {
                if (frameList.size() > 0) {
                    int start = (currentPage * itemsPerPage);
                    Logger.log(logTag3, "frameData.size():" + frameList.size());
                    Logger.log(logTag3, "start:" + start);
                    if (frameList.size() > start) {
                        Logger.log(logTag3, "No Need previous click");
                    } else {
                        Logger.log(logTag3, "Need previous click");
                        // performClick runs pageClickListener right away, which calls
                        // changePage(-1) and draws page 1. This outer call then goes on to
                        // displayCurrentPage and draws that page a second time.
                        previousFrame.performClick();
                    }
                }
            }
            // Runs for every command, so even an unknown value such as -2 redraws the current
            // page.
            displayCurrentPage();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * GONE rather than INVISIBLE, so a hidden bar takes up no layout space. The other eight
     * setProgressNVisible methods follow the same pattern for their own bars.
     */
    public void setProgress1Visible(boolean isStart) {
        if (isStart)
            progressBar1.setVisibility(View.VISIBLE);
        else
            progressBar1.setVisibility(View.GONE);
    }

    public void setProgress2Visible(boolean isStart) {
        if (isStart)
            progressBar2.setVisibility(View.VISIBLE);
        else
            progressBar2.setVisibility(View.GONE);
    }

    public void setProgress3Visible(boolean isStart) {
        if (isStart)
            progressBar3.setVisibility(View.VISIBLE);
        else
            progressBar3.setVisibility(View.GONE);
    }

    public void setProgress4Visible(boolean isStart) {
        if (isStart)
            progressBar4.setVisibility(View.VISIBLE);
        else
            progressBar4.setVisibility(View.GONE);
    }

    /**
     * Colours all nine spinners with the colour stored under "APP_COLOR_THEME", falling back to
     * the default string when none is saved. A stored value that Color.parseColor cannot read
     * throws, which is caught and logged, and all the bars keep their default look.
     */
    public void tintProgressBars() {
        try {

            Color.parseColor("#424242");
            String color_value = AppUtils.getPreference(getActivityContext(), "APP_COLOR_THEME", "#424242");
            // Color.parseColor throws IllegalArgumentException for a string it cannot read, which
            // skips all the tinting below.
            int value_color = Color.parseColor(color_value);

            // MULTIPLY blends the chosen colour with the spinner's own pixels instead of replacing
            // them. It works on the indeterminate drawable, so it only affects spinning progress
            // bars.
            progressBar1.getIndeterminateDrawable().setColorFilter(value_color, PorterDuff.Mode.MULTIPLY);
            progressBar2.getIndeterminateDrawable().setColorFilter(value_color, PorterDuff.Mode.MULTIPLY);
            progressBar3.getIndeterminateDrawable().setColorFilter(value_color, PorterDuff.Mode.MULTIPLY);
            progressBar4.getIndeterminateDrawable().setColorFilter(value_color, PorterDuff.Mode.MULTIPLY);
            progressBar5.getIndeterminateDrawable().setColorFilter(value_color, PorterDuff.Mode.MULTIPLY);
            progressBar6.getIndeterminateDrawable().setColorFilter(value_color, PorterDuff.Mode.MULTIPLY);
            progressBar7.getIndeterminateDrawable().setColorFilter(value_color, PorterDuff.Mode.MULTIPLY);
            progressBar8.getIndeterminateDrawable().setColorFilter(value_color, PorterDuff.Mode.MULTIPLY);
            progressBar9.getIndeterminateDrawable().setColorFilter(value_color, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void setProgress5Visible(boolean isStart) {
        if (isStart)
            progressBar5.setVisibility(View.VISIBLE);
        else
            progressBar5.setVisibility(View.GONE);
    }

    /**
     * Drops each slot's image in three separate steps, each with its own try block, so an
     * exception in one step does not stop the later ones. It is called from onDestroy after
     * resetThumbnails has already cancelled the pending loads.
     */
    public void clearAllThumbnails() {
        // Clear ImageViews

        try {
            thumbnail1.setImageBitmap(null);
            thumbnail2.setImageBitmap(null);
            thumbnail3.setImageBitmap(null);
            thumbnail4.setImageBitmap(null);
            thumbnail5.setImageBitmap(null);
            thumbnail6.setImageBitmap(null);
            thumbnail7.setImageBitmap(null);
            thumbnail8.setImageBitmap(null);
            thumbnail9.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            // Resource id 0 makes ImageView show no image instead of loading a resource.
            thumbnail1.setImageResource(0);
            thumbnail2.setImageResource(0);
            thumbnail3.setImageResource(0);
            thumbnail4.setImageResource(0);
            thumbnail5.setImageResource(0);
            thumbnail6.setImageResource(0);
            thumbnail7.setImageResource(0);
            thumbnail8.setImageResource(0);
            thumbnail9.setImageResource(0);
        } catch (Exception e) {
            Logger.logException(e);
        }

        try {
            // Clears whatever drawable is left after the two steps above, including the
            // transparent drawable set by resetThumbnails.
            thumbnail1.setImageDrawable(null);
            thumbnail2.setImageDrawable(null);
            thumbnail3.setImageDrawable(null);
            thumbnail4.setImageDrawable(null);
            thumbnail5.setImageDrawable(null);
            thumbnail6.setImageDrawable(null);
            thumbnail7.setImageDrawable(null);
            thumbnail8.setImageDrawable(null);
            thumbnail9.setImageDrawable(null);
        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    public void setProgress6Visible(boolean isStart) {
        if (isStart)
            progressBar6.setVisibility(View.VISIBLE);
        else
            progressBar6.setVisibility(View.GONE);
    }

    public void setProgress7Visible(boolean isStart) {
        if (isStart)
            progressBar7.setVisibility(View.VISIBLE);
        else
            progressBar7.setVisibility(View.GONE);
    }

    public void setProgress8Visible(boolean isStart) {
        if (isStart)
            progressBar8.setVisibility(View.VISIBLE);
        else
            progressBar8.setVisibility(View.GONE);
    }

    public void setProgress9Visible(boolean isStart) {
        if (isStart)
            progressBar9.setVisibility(View.VISIBLE);
        else
            progressBar9.setVisibility(View.GONE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);
        // 555 is the request code used by openFrameCategory. loadFrames(2) reloads the list and
        // keeps the current page, stepping back one page if the returning screen left it empty.
        // showProgressView(false) runs for every result, whatever the request code.
        if (requestCode == 555) {
            try {
                loadFrames(2);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    @Override
    public void onDestroy() {
        removeAdViews(true);
        // Cancels the loader tasks bound to the thumbnails first, so no load finishes into a view
        // after the screen is gone.
        resetThumbnails();
        clearAllThumbnails();
        // Called last, after the ad and image cleanup above.
        super.onDestroy();
    }
}
