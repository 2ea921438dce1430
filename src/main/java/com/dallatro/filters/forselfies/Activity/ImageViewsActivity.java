/*
 * Shows saved images one at a time in a full-screen zoomable view, with previous and next
 * navigation and delete, share and set-as-wallpaper actions. onCreate reads the start index, count
 * and an optional JSON-encoded FrameImageInfo from the intent, posts a reload of the saved-image
 * list, then wires the views and shows the first image. Navigation moves currentIndex through
 * frames, copies the entry into currentFrame and loads it through Universal Image Loader, whose
 * callbacks turn the progress view and action buttons on and off. Deleting a file reloads the list
 * and then picks which neighbour to show next. Sharing and setting a wallpaper hand the image to
 * other apps through intents.
 */
package com.dallatro.filters.forselfies.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.gson.Gson;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.helper.FrameHelper;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.util.ImageUrlBuilder;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.model.FrameImageInfo;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.zoom.PhotoZoomHelper;

import java.io.File;
import java.util.ArrayList;

public class ImageViewsActivity extends BaseAdActivity {

    private String logTag2 = getClass().getSimpleName();
    private FrameHelper toastHelper = new FrameHelper();
    private ImageView shareImage;
    private ImageView deleteImage;
    private ImageView wallpaperImage;
    private FrameLayout shareButton;
    private FrameLayout deleteButton;
    private FrameLayout wallpaperButton;


    private ImageView fullImage;

    private ImageView nextImage;
    private FrameLayout nextButton;
    private ImageView previousImage;
    private FrameLayout previousButton;

    ImageLoader imageLoader;
    private boolean imageLoaded = false;

    /**
     * Filled only by the posted runnable in reloadFrames, so it stays empty until that runnable
     * has run on the main looper.
     */
    private ArrayList<FrameImageInfo> frames = new ArrayList<FrameImageInfo>();
    private FrameImageInfo currentFrame;
    /**
     * Starts from the "start" extra; the navigation methods keep it between 0 and totalCount - 1.
     */
    private int currentIndex = 0;
    /**
     * Set from the "total" extra at first, then replaced by frames.size() on every reload.
     */
    private int totalCount = 0;
    private PhotoZoomHelper zoomHelper;

    private android.support.v7.app.AlertDialog shareDialog;

    /**
     * The share buttons turn the progress view on before starting another app; it is turned off
     * here, when the result comes back to this activity.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);
    }

    /**
     * Handles delete, wallpaper and share. Each of them needs storage permission and a current
     * frame.
     */
    OnClickListener actionClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            boolean requestPermission = false;

            // Without permission, the tap only starts the permission request and does not go on to
            // the action.
            if (!hasStoragePermission()) {
                requestStoragePermissions(AppConstants.REQUEST_STORAGE_PERMISSION);
                requestPermission = true;
            }
            if (!requestPermission && currentFrame != null) {
                if (view == deleteButton) {
                    // This button shows a delete icon: the file is removed and the list reloaded
                    if (currentFrame.a != null && currentFrame.a.length() > 0) {
                        File f = new File(currentFrame.a);
                        AppUtils.deleteImageFile(getActivityContext(), f);
                        // Flag 1 makes the reload call handleEndOfList, which chooses the image to
                        // show once the list is shorter.
                        reloadFrames(1);
                    } else {
                        toastHelper.showMessage(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
                    }
                } else if (view == wallpaperButton) {
                    onSetWallpaperClicked();
                } else if (view == shareButton) {
                    onShareClicked();
                }
            }
        }
    };

    /**
     * Next and previous need no permission, because they only move through the list that is
     * already loaded.
     */
    OnClickListener navigationClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            if (view == nextButton) {
                showNextImage();
            } else if (view == previousButton) {
                showPreviousImage();
            }
        }
    };

    private void updateEdgeColors() {
        if (currentIndex == totalCount - 1) {
            applyLastItemTint();
        }
        if (currentIndex == 0) {
            applyFirstItemTint();
        }
    }

    private void applyLastItemTint() {
        Color.parseColor("#4D4D4D");
    }

    private void resetLastItemTint() {
        Color.parseColor("#FFFFFF");
    }

    private void applyFirstItemTint() {
        Color.parseColor("#4D4D4D");
    }

    private void resetFirstItemTint() {
        Color.parseColor("#FFFFFF");
    }

    /**
     * At the last index, currentIndex stays unchanged, but the interstitial and rotateAd calls run
     * on every tap whether or not the index moves.
     */
    private void showNextImage() {
        if (currentIndex < totalCount - 1) {
            currentIndex++;
            resetLastItemTint();
            resetFirstItemTint();
            loadCurrentFrame();
            tryShowInterstitial();
            rotateAd();
        } else {
            applyLastItemTint();
            tryShowInterstitial();
            rotateAd();
        }
    }

    /**
     * Mirror of showNextImage. At index 0 nothing moves, and the ad calls still run.
     */
    private void showPreviousImage() {
        if (currentIndex > 0) {
            currentIndex--;
            resetLastItemTint();
            resetFirstItemTint();
            loadCurrentFrame();
            tryShowInterstitial();
            rotateAd();
        } else {
            applyFirstItemTint();
            tryShowInterstitial();
            rotateAd();
        }
    }

    /**
     * The size check means an index past the end of the list does nothing. Any exception from the
     * list or the display is logged and goes no further.
     */
    private void loadCurrentFrame() {
        try {
            if (frames.size() > currentIndex) {
                currentFrame = frames.get(currentIndex);
                displayCurrentImage();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
    /**
     * currentFrame must be non-null here, because the URL is built from it.
     */
    private void displayCurrentImage() {
        // Clears the view first, so the previous picture is not left on screen while the new one
        // loads.
        fullImage.setImageResource(android.R.color.transparent);
        fullImage.setImageBitmap(null);
        imageLoader.displayImage(ImageUrlBuilder.buildUrl(getActivityContext(), currentFrame), fullImage, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                showProgressView(true);
                // Actions stay off until the bitmap arrives, so delete or share can't run while a
                // load is still in progress.
                disableActionButtons();
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                try {
                    showProgressView(false);
                    // Zoom is reset and updated after each load, so the new image is not shown at
                    // the scale or pan of the old one.
                    zoomHelper.resetZoom();
                    zoomHelper.update();
                    imageLoaded = true;
                    // Only a completed load turns the actions back on. After a failed or cancelled
                    // load, the buttons stay disabled.
                    enableActionButtons();
                    updateEdgeColors();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                try {
                    showProgressView(false);
                    toastHelper.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                try {
                    showProgressView(false);
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
    }
    private void enableActionButtons() {
        deleteButton.setEnabled(true);
        wallpaperButton.setEnabled(true);
        shareButton.setEnabled(true);
    }

    private void disableActionButtons() {
        deleteButton.setEnabled(false);
        wallpaperButton.setEnabled(false);
        shareButton.setEnabled(false);
    }

    /**
     * Safe to call when no dialog exists. It always clears shareDialog, so the next
     * showShareDialog builds a new one.
     */
    private void dismissShareDialog() {
        try {
            if (shareDialog != null) {
                if (shareDialog.isShowing()) {
                    shareDialog.dismiss();
                }
                shareDialog.cancel();
                shareDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Field a of currentFrame must be non-empty; otherwise the user gets the not-in-memory-card
     * message.
     */
    private void onSetWallpaperClicked() {
        if (currentFrame.a != null && currentFrame.a.length() > 0) {
            setAsWallpaper(currentFrame.a);
        } else {
            toastHelper.showMessage(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Both numbers arrive as strings and go through Integer.parseInt, so they must be decimal text
     * such as "3". A missing key leaves the field at its default.
     */
    private void readIntentExtras() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("start")) {
                currentIndex = Integer.parseInt(extras.getString("start"));
            }
            if (extras.containsKey("total")) {
                totalCount = Integer.parseInt(extras.getString("total"));
            }
            if (extras.containsKey("FrameCategory")) {
                String jsonFrameCategory = extras.getString("FrameCategory");
                Logger.log(logTag2, "FrameCategory Image Deatails::" + jsonFrameCategory);
                // When the FrameCategory extra is present, currentFrame comes from Gson, and
                // initViews shows it directly without waiting for the list.
                currentFrame = new FrameImageInfo();
                currentFrame = new Gson().fromJson(jsonFrameCategory, FrameImageInfo.class);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_views);
        // The extras have to be read before initViews, because initViews decides between the Gson
        // frame and the list index.
        readIntentExtras();
        initImageLoader();
        // Flag 0 only refills the list. The reload is posted, so it runs after onCreate returns,
        // not before initViews.
        reloadFrames(0);
        // Must come after initImageLoader, because the first display call in it uses imageLoader.
        initViews();
        if (AppUtils.canShowAds(getActivityContext())) {
            setupBannerAd(R.id.adLayout);
            showInterstitialOnStart();
        }
    }

    @Override
    public void onDestroy() {
        try {
            removeAdViews(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    private void initImageLoader() {
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Finds every view and attaches the listeners. The zoom helper is built on fullImage before
     * any image is shown, since the loading callbacks call it.
     */
    private void initViews() {
        nextImage = (ImageView) findViewById(R.id.img_next);
        nextButton = (FrameLayout) findViewById(R.id.frm_next);
        nextButton.setOnClickListener(navigationClickListener);


        previousImage = (ImageView) findViewById(R.id.img_previous);
        previousButton = (FrameLayout) findViewById(R.id.frm_previous);
        previousButton.setOnClickListener(navigationClickListener);

        shareImage = (ImageView) findViewById(R.id.imgShare);
        shareButton = (FrameLayout) findViewById(R.id.frmShare);
        shareButton.setOnClickListener(actionClickListener);

        deleteImage = (ImageView) findViewById(R.id.imgDownload);
        // The view found through the imgDownload id is given a delete icon, and its frame acts as
        // the delete button.
        deleteImage.setImageResource(R.drawable.ic_delete);
        deleteButton = (FrameLayout) findViewById(R.id.frmDownload);
        deleteButton.setOnClickListener(actionClickListener);
        wallpaperImage = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        wallpaperButton = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        wallpaperButton.setOnClickListener(actionClickListener);

        fullImage = (ImageView) findViewById(R.id.imgFullPhoto);
        zoomHelper = new PhotoZoomHelper(fullImage);
        zoomHelper.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        // A frame decoded from the intent is shown at once. Otherwise the index is used, but that
        // only shows something if frames already holds an entry at that position.
        if (currentFrame != null) {
            displayCurrentImage();
        } else {
            loadCurrentFrame();
        }
    }

    /**
     * Runs after a deletion, once the list has been reloaded, to choose the next image from the
     * old index and the new count.
     */
    private void handleEndOfList() {
        if (currentIndex == totalCount) {
            // The count is now 0, so nothing is left to show and the screen closes. Example: the
            // only image was deleted, with index 0 and count 0.
            if (totalCount == 0) {
                getActivityContext().onBackPressed();
            } else {
                // The deleted image was the last one. For example, index 2 with the new count 2
                // moves back to index 1.
                showPreviousImage();
            }
        } else if (totalCount == 1 && currentIndex == 0) {
            // One image is left and the index is already 0, so that position is reloaded in place.
            loadCurrentFrame();
        } else if (totalCount > 1 && currentIndex == 0) {
            // Example: index 0 with the new count 2 steps forward to index 1.
            showNextImage();
        } else {
            // Any middle index steps back. For example, index 1 with the new count 2 moves to
            // index 0.
            showPreviousImage();
        }
    }

    /**
     * Created as a field, on the thread that builds the activity, so the posted reloads run on
     * that thread's looper.
     */
    Handler reloadHandler = new Handler();

    /**
     * Builds a new share dialog each time. It shows a preview of the file, one button per target
     * app and a generic share button.
     */
    public void showShareDialog(Activity activity, final String imagePath){

        try {
            // Any dialog still open from an earlier tap is closed first, so only one share dialog
            // exists at a time.
            dismissShareDialog();
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AppUtils.getThemedContext(getActivityContext()));
            View dialogLayout = getActivityContext().getLayoutInflater().inflate(R.layout.dialog_share_photo_layout, null);
            builder.setView(dialogLayout);

            ImageView cropImage = (ImageView) dialogLayout.findViewById(R.id.crop_photo);

            // Drop cached copies so the preview reflects the current file
            com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + imagePath,imageLoader.getMemoryCache());
            com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + imagePath,imageLoader.getDiskCache());
            imageLoader.displayImage("file://" + imagePath, cropImage);
        ImageView facebook = (ImageView) dialogLayout.findViewById(R.id.share_facebook);
        // Every per-app button follows the same pattern. It closes the dialog and turns the
        // progress view on, and turns it off again only if the share call returns false; on
        // success, onActivityResult turns it off later.
        facebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dismissShareDialog();
                            showProgressView(true);
                            if (!ShareUtils.shareImageWithApp(getActivityContext(), imagePath, getString(R.string.app_name), "com.facebook.katana")) {
                                showProgressView(false);
                            }
                        }catch(Exception e){
                            Logger.logException(e);
                        }
                    }
                });
                ImageView whatsapp = (ImageView) dialogLayout.findViewById(R.id.share_whatup);
                whatsapp.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dismissShareDialog();
                            showProgressView(true);
                            if (!ShareUtils.shareImageWithApp(getActivityContext(), imagePath, getString(R.string.app_name), "com.whatsapp")) {
                                showProgressView(false);
                            }
                        }catch(Exception e){
                            Logger.logException(e);
                        }
                    }
                });

                ImageView instagram = (ImageView) dialogLayout.findViewById(R.id.share_instagram);
                instagram.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dismissShareDialog();
                            showProgressView(true);
                            if (!ShareUtils.shareImageWithApp(getActivityContext(), imagePath, getString(R.string.app_name), "com.instagram.android")) {
                                showProgressView(false);
                            }
                        }catch(Exception e){
                            Logger.logException(e);
                        }
                    }
                });

                ImageView gplus = (ImageView) dialogLayout.findViewById(R.id.share_gplus);
                gplus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dismissShareDialog();
                            showProgressView(true);
                            if (!ShareUtils.shareImageWithApp(getActivityContext(), imagePath, getString(R.string.app_name), "com.google.android.apps.plus")) {
                                showProgressView(false);
                            }
                        }catch(Exception e){
                            Logger.logException(e);
                        }
                    }
                });

                ImageView twitter = (ImageView) dialogLayout.findViewById(R.id.share_twitter);
                twitter.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dismissShareDialog();
                            showProgressView(true);
                            if (!ShareUtils.shareImageWithApp(getActivityContext(), imagePath, getString(R.string.app_name), "com.twitter.android")) {
                                showProgressView(false);
                            }
                        }catch(Exception e){
                            Logger.logException(e);
                        }
                    }
                });

                // The generic share button uses ShareUtils.shareImage with no target package. Its
                // visibility is never changed here, unlike the five per-app buttons.
                ImageView other = (ImageView) dialogLayout.findViewById(R.id.share_other);
                other.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            dismissShareDialog();
                        }catch(Exception e){
                            Logger.logException(e);
                        }
                        showProgressView(true);
                        if (!ShareUtils.shareImage(getActivityContext(), imagePath, getString(R.string.app_name))) {
                            showProgressView(false);
                        }
                    }
                });

                // Each per-app button is shown only when its package is installed; otherwise it is
                // removed from the layout with GONE.
                if(AppUtils.isAppInstalled(getActivityContext(), "com.facebook.katana")){
                    facebook.setVisibility(View.VISIBLE);
                }else{
                    facebook.setVisibility(View.GONE);
                }

                if(AppUtils.isAppInstalled(getActivityContext(), "com.whatsapp")){
                    whatsapp.setVisibility(View.VISIBLE);
                }else{
                    whatsapp.setVisibility(View.GONE);
                }

                if(AppUtils.isAppInstalled(getActivityContext(), "com.instagram.android")){
                    instagram.setVisibility(View.VISIBLE);
                }else{
                    instagram.setVisibility(View.GONE);
                }

                if(AppUtils.isAppInstalled(getActivityContext(), "com.google.android.apps.plus")){
                    gplus.setVisibility(View.VISIBLE);
                }else{
                    gplus.setVisibility(View.GONE);
                }


                if(AppUtils.isAppInstalled(getActivityContext(), "com.twitter.android")){
                    twitter.setVisibility(View.VISIBLE);
                }else{
                    twitter.setVisibility(View.GONE);
                }

                // The theme colour is applied after show(), because AlertDialog buttons can only
                // be looked up once the dialog has been created.
                shareDialog = builder.create();
                shareDialog.show();

                // The colour comes from the APP_COLOR_THEME preference and falls back to #424242.
                // A value that parseColor rejects throws, and the catch below logs it.
                int colorBtn = Color.parseColor(AppUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME","#424242"));
                shareDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_NEGATIVE).setTextColor(colorBtn);
                shareDialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE).setTextColor(colorBtn);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }

    /**
     * Asks the media scanner for a content URI for the file, then offers that URI to apps that
     * accept attached image data.
     */
    public void setAsWallpaper(String imagePath) {
        try {

            File f = new File(imagePath);

            // When the path is not an existing regular file, nothing happens: no message and no
            // intent.
            if (f.isFile()) {
                // The scan gives back the URI that the intents below need. Its callback runs off
                // the UI thread.
                MediaScannerConnection.scanFile(getActivityContext(),
                        new String[] {
                                f.toString()
                        },
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {

                            @Override
                            public void onScanCompleted(String path, final Uri uri) {
                                try {
                                    // Switching to the UI thread is needed here, because the
                                    // progress view is updated and activities are started from it.
                                    getActivityContext().runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            showProgressView(false);
                                            Logger.log(logTag2, "picUri : " + uri);
                                            try {
                                                // ACTION_ATTACH_DATA with a chooser offers "Set as"
                                                // targets such as wallpaper or contact photo.
                                                Intent myIntent = new Intent(
                                                        Intent.ACTION_ATTACH_DATA);
                                                myIntent.addCategory(Intent.CATEGORY_DEFAULT);
                                                myIntent
                                                        .setDataAndType(uri, "image/*");
                                                myIntent.putExtra("mimeType", "image/*");
                                                startActivity(Intent.createChooser(myIntent,
                                                        "Set as:"));
                                            } catch (Exception e) {
                                                Logger.logException(e);
                                                try {
                                                    // If the chooser can't be started, the image is
                                                    // opened in a plain viewer as a fallback. A second
                                                    // failure is only logged.
                                                    Intent viewIntent = new Intent();
                                                    viewIntent.setAction(Intent.ACTION_VIEW);
                                                    viewIntent.setDataAndType(uri, "image/*");
                                                    startActivity(viewIntent);
                                                } catch (Exception e2) {
                                                    Logger.logException(e2);
                                                }
                                            }
                                        }
                                    });

                                } catch (Exception e) {
                                    Logger.logException(e);
                                    showProgressView(false);
                                    toastHelper.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
                                }
                            }
                        });
            }

        } catch (Exception e) {
            Logger.logException(e);
            showProgressView(false);
            toastHelper.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
        }

    }

    /**
     * A flag of 1 means the call follows a deletion; any other value only refreshes frames and
     * totalCount.
     */
    public void reloadFrames(final int reloadAfterDelete) {
        // Posting defers the reload until the current callback, such as onCreate or a click, has
        // returned.
        reloadHandler.post(new Runnable() {

            @Override
            public void run() {
                frames.clear();
                if (hasStoragePermission()) {
                    // Without storage permission, the list stays empty and totalCount becomes 0.
                    frames.addAll(AppUtils.getSavedImages());
                }
                totalCount = frames.size();
                // After a deletion, with a flag of 1 and no permission, the count of 0 sends
                // handleEndOfList to onBackPressed.
                if (reloadAfterDelete == 1) {
                    handleEndOfList();
                }
            }
        });

    }

    /**
     * Opens the share dialog only when field a of currentFrame is non-empty; otherwise the same
     * not-in-memory-card message is shown.
     */
    public void onShareClicked() {
        if(currentFrame.a != null && currentFrame.a.length() > 0){
            showShareDialog(getActivityContext(), currentFrame.a);
        }else{
            toastHelper.showMessage(getActivityContext(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }
}
