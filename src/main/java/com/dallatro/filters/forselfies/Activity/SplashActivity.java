/*
 * Runs the app's start screen: it places image buttons at positions scaled from the display size,
 * shows Facebook native and interstitial ads, and fetches a list of promoted apps with Volley into
 * a horizontal list. Taps go through onClick to a photo-source dialog, the saved-works screen, a
 * popup menu, or an ideas dialog that opens once an interstitial closes or fails. Each path that
 * needs storage checks permission first and, if it is missing, asks with a request code that
 * onRequestPermissionsResult maps back to the same entry method. Camera and gallery results arrive
 * in onActivityResult, are stored in the shared photoFile field, and pass through
 * handleCapturedPhoto to the photo editor, whose OK result finishes this screen.
 */
package com.dallatro.filters.forselfies.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AdUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.BackPressUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.NetworkUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.ShareUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.UriUtils;
import com.dallatro.filters.forselfies.Idea.AppInfo;
import com.dallatro.filters.forselfies.Idea.ideaGrid;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.adapter.MoreAppAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Members used here but not declared here, such as handler, logTag, permissionDialog,
 * showProgressView, hasStoragePermission, requestStoragePermissions and tryShowInterstitial, are
 * inherited. Implementing OnClickListener lets the activity itself serve as the listener for every
 * button bound in bindViews.
 */
public class SplashActivity extends BaseAdActivity implements View.OnClickListener{

    /**
     * Both are filled in layoutViews from the default display, and every size and offset set there
     * is a whole-number percentage of them.
     */
    int screenWidth;
    int screenHeight;
    RecyclerView moreAppsRecyclerView;
    /**
     * Holds the manager created in loadNativeAds so its load callback can build the scroll view
     * from the same instance.
     */
    private NativeAdsManager nativeAdsManager;
    private NativeAdScrollView nativeAdView;
    /**
     * Shared by the startup ad in showInterstitialSafely and the ideas tap in onClick; each
     * replaces the field, and onDestroy destroys whatever instance it holds last.
     */
    public InterstitialAd facebookInterstitial;
    /**
     * Replaced by a new instance on every call to loadAdMobInterstitial.
     */
    private com.google.android.gms.ads.InterstitialAd adMobInterstitial;
    /**
     * Set to this in onCreate and used as the Context for the ad, adapter and request-queue calls.
     */
    private Activity activity;
    /**
     * Set to true when the editor is launched in openEditPhoto; nothing in this class sets it back
     * to false.
     */
    boolean cropInProgress = false;
    /**
     * The image handed to the editor: either the camera's output file made in openCamera, or a
     * path resolved from a camera or gallery result. handleCapturedPhoto reads it after each
     * result, so whichever step assigns it last decides what is edited.
     */
    File photoFile;
    ImageLoader imageLoader;
    ImageView menuButton;
    ImageView startButton;
    ImageView whatsDpButton;
    ImageView savedPhotoButton;
    ImageView letsStartButton;
    ImageView ideasButton;
    ImageView savePhotoButton;
    ImageView moreAppButton;
    ImageView rateUsButton;
    ImageView menuLogo;
    /**
     * Filled by the response handler in fetchMoreApps; the adapter shows it and the item-click
     * handler reads from it.
     */
    private ArrayList<AppInfo> moreApps;
    private TextView advertisingText;

    /**
     * Posted with a 2000 ms delay after a result with request code 111, and removed in onDestroy
     * so it cannot run after the screen is gone. It does nothing when offline.
     */
    Runnable connectionCheckTask = new Runnable() {

        @Override
        public void run() {
            if(AppUtils.isOnline(getActivityContext())) {
                preloadInterstitialIfNeeded();
            }
        }
    };


    /**
     * Only runs when the launching intent carries extras; with no extras at all the stored
     * notification_open value stays as it was, otherwise it becomes 1 if notify_open is present
     * and 0 if not.
     */
    private void handleNotificationIntent() {
        if(getIntent() != null && getIntent().getExtras() != null) {
            if(getIntent().hasExtra("notify_open")) {
                AppUtils.setIntPreference(getActivityContext(), "notification_open", 1);
            } else {
                AppUtils.setIntPreference(getActivityContext(), "notification_open", 0);
            }
        }
    }

    /**
     * Must run after setContentView, since every lookup reads the inflated layout; layoutViews
     * depends on all these fields being set.
     */
    private void bindViews() {
        menuButton = (ImageView) findViewById(R.id.imgMenu);
        menuButton.setOnClickListener(this);
        letsStartButton = (ImageView) findViewById(R.id.img_lets_start);
        letsStartButton.setOnClickListener(this);
        startButton = (ImageView) findViewById(R.id.imgStart);
        startButton.setOnClickListener(this);
        whatsDpButton = (ImageView) findViewById(R.id.imgWhatsDp);
        whatsDpButton.setOnClickListener(this);
        savedPhotoButton = (ImageView) findViewById(R.id.imgSavedPhoto);
        savedPhotoButton.setOnClickListener(this);
        ideasButton = (ImageView) findViewById(R.id.img_ideas);
        ideasButton.setOnClickListener(this);
        savePhotoButton = (ImageView) findViewById(R.id.img_save_photo);
        savePhotoButton.setOnClickListener(this);
        // These three views get no click listener here; they are looked up so that layoutViews can
        // size and place them.
        moreAppButton = (ImageView) findViewById(R.id.img_more_app);
        rateUsButton = (ImageView) findViewById(R.id.img_rate_us);
        menuLogo = (ImageView) findViewById(R.id.menu_logo);
    }

    /**
     * Sizes are percentages of width and height, and offsets are percentages of width. On a 1080 x
     * 1920 display the logo becomes 216 x 384 at x = 324, y = 324, and integer division truncates,
     * so rate-us y is 1080 * 107 / 100 = 1155.
     */
    private void layoutViews() {
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
        screenHeight = display.getHeight();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        menuLogo.setLayoutParams(lp);
        menuLogo.setX(screenWidth * 30/ 100);
        // The Y offsets here and below are also computed from screenWidth, so vertical placement
        // scales with the display's width rather than its height.
        menuLogo.setY(screenWidth * 30 / 100);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(screenWidth * 20 / 100, screenHeight * 20 / 100);
        // On 1080 x 1920 this is 108 x 134 pixels, since 1920 * 7 / 100 = 134 after truncation.
        RelativeLayout.LayoutParams letsStart = new RelativeLayout.LayoutParams(screenWidth * 10 / 100, screenHeight * 7 / 100);
        RelativeLayout.LayoutParams smalls = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 6 / 100);
        RelativeLayout.LayoutParams medium = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 8 / 100);
        RelativeLayout.LayoutParams largeS = new RelativeLayout.LayoutParams(screenWidth * 12 / 100, screenHeight * 7 / 100);
        letsStartButton.setLayoutParams(letsStart);
        // The ideas button reuses the same LayoutParams object as the start button, so both get
        // the same size.
        ideasButton.setLayoutParams(letsStart);
        savePhotoButton.setLayoutParams(smalls);
        moreAppButton.setLayoutParams(largeS);
        rateUsButton.setLayoutParams(medium);
        rateUsButton.setX(screenWidth * 28 / 100);
        rateUsButton.setY(screenWidth * 107 / 100);
        savePhotoButton.setX(screenWidth * 18 / 100);
        savePhotoButton.setY(screenWidth * 78 / 100);
        ideasButton.setX(screenWidth * 71 / 100);
        ideasButton.setY(screenWidth * 77 / 100);
        letsStartButton.setX(screenWidth * 45 / 100);
        letsStartButton.setY(screenWidth * 57 / 100);
        moreAppButton.setX(screenWidth * 60 / 100);
        moreAppButton.setY(screenWidth * 108 / 100);
    }

    /**
     * Sends the store page address built from this app's package name as plain text through the
     * system chooser; no network check is made here.
     */
    private void shareApp() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        String shareText = "https://play.google.com/store/apps/details?id=" + getApplicationContext().getPackageName();
        shareIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        startActivity(Intent.createChooser(shareIntent, "Share via"));
    }

    /**
     * Opens the market: scheme for this package; when no installed app handles that scheme,
     * startActivity throws ActivityNotFoundException and a toast is shown instead.
     */
    private void openMarket() {
        System.out.println("launchMarket........................." + getPackageName());
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(myAppLinkToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, " unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    private void  initImageLoader(){
        try {
            // On an exception this is only logged, and imageLoader stays null.
            this.imageLoader = ImageLoader.getInstance();
        }catch (Exception e){
            Logger.error(e);
        }
    }

    /**
     * Builds a full-screen, untitled, transparent dialog with four rows, each opening the idea
     * grid with a different url_path extra. If the dialog has no window, nothing is inflated or
     * shown.
     */
    private void showIdeaDialog(){
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivityContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_idea, null);
            ImageView btn_close = (ImageView) view.findViewById(R.id.iv_close_dialog);
            LinearLayout row_love = (LinearLayout) view.findViewById(R.id.ll_love);
            LinearLayout row_english = (LinearLayout) view.findViewById(R.id.ll_english);
            LinearLayout row_hug = (LinearLayout) view.findViewById(R.id.ll_hug);
            LinearLayout row_hindi = (LinearLayout) view.findViewById(R.id.ll_hindi);
            dialog.setContentView(view);
            // The click listeners are attached after show; they only need the views from the
            // inflated layout, which already exist at this point.
            dialog.show();

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });
            row_love.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only the love and English rows start an AdMob interstitial; it loads in the
                    // background and shows itself once loaded, while the grid opens at once.
                    loadAdMobInterstitial();
                    dialog.dismiss();
                    // Without storage permission the request uses REQUEST_IDEAS, whose result
                    // handler reopens this dialog rather than the chosen grid, so the user has to
                    // pick the row again.
                    if(!hasStoragePermission()){
                        requestStoragePermissions(AppConstants.REQUEST_IDEAS);
                    }else {
                        try {
                            Intent gridIntent = new Intent(getActivityContext(), ideaGrid.class);
                            gridIntent.putExtra("url_path", "love");
                            startActivityForResult(gridIntent, AppConstants.REQUEST_IDEAS);
                        }catch(Exception e){
                            Logger.error(e);
                        }
                    }
                }
            });
            row_english.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadAdMobInterstitial();
                    dialog.dismiss();
                    if(!hasStoragePermission()){
                        requestStoragePermissions(AppConstants.REQUEST_IDEAS);
                    }else {
                        try {
                            Intent gridIntent = new Intent(getActivityContext(), ideaGrid.class);
                            gridIntent.putExtra("url_path", "English");
                            startActivityForResult(gridIntent, AppConstants.REQUEST_IDEAS);
                        }catch (Exception e){
                            Logger.error(e);
                        }
                    }
                }
            });
            // Unlike the first two rows, the hug and Hindi rows load no interstitial.
            row_hug.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if(!hasStoragePermission()){
                        requestStoragePermissions(AppConstants.REQUEST_IDEAS);
                    }else {
                        try {
                            Intent gridIntent = new Intent(getActivityContext(), ideaGrid.class);
                            gridIntent.putExtra("url_path", "hug");
                            startActivityForResult(gridIntent, AppConstants.REQUEST_IDEAS);
                        }catch(Exception e){
                            Logger.error(e);
                        }
                    }
                }
            });
            row_hindi.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    if(!hasStoragePermission()){
                        requestStoragePermissions(AppConstants.REQUEST_IDEAS);
                    }else {
                        try {
                            Intent gridIntent = new Intent(getActivityContext(), ideaGrid.class);
                            gridIntent.putExtra("url_path", "Hindi");
                            startActivityForResult(gridIntent, AppConstants.REQUEST_IDEAS);
                        } catch (Exception e) {
                            Logger.error(e);
                        }
                    }
                }
            });
        }
    }

    // Loads the list of promoted apps and shows it in the horizontal list.
    private void fetchMoreApps() {
        // A fresh list on each call, so a repeat fetch does not append to entries from an earlier
        // response.
        moreApps = new ArrayList<>();
        final  String  moreAppsUrl = "https://moreapps.example/moreapps/apps.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, moreAppsUrl, new Response.Listener<String>(){

            @Override
            public void onResponse(String response) {
                try{
                    System.out.println("response -->  "+response);
                    JSONObject jsonObject = new JSONObject(response);
                    // The response must be a JSON object whose FontView key holds an array; if the
                    // key is missing, optJSONArray returns null, length() throws, the catch prints
                    // the message, and the list is not shown.
                    JSONArray jsonArray = jsonObject.optJSONArray("FontView");
                    System.out.println("jsonArray -->  "+jsonArray);


                    for(int i = 0; i < jsonArray.length(); i++) {
                        JSONObject arrayObject = jsonArray.getJSONObject(i);

                        // optString returns an empty string for any missing field, so an entry
                        // without a package still produces an AppInfo with an empty package name.
                        AppInfo appinfo = new AppInfo(arrayObject.optString("name"),arrayObject.optString("logo"),arrayObject.optString("package"),arrayObject.optString("image"));
                        moreApps.add(appinfo);
                    }

                    // Volley delivers responses on the main thread, so the adapter can be set
                    // directly from here.
                    showMoreApps();

                }catch (Exception e){
                    System.out.println("response --> "+e.getMessage());
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                System.out.println("response --> "+error.getMessage());
            }
        })
        {
        };

        // A 60000 ms timeout, at most one retry, and a backoff multiplier of 1.0, so the retry
        // waits up to 60000 + 60000 * 1.0 = 120000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, 1.0f));

        // A new request queue is created for each fetch rather than shared.
        Volley.newRequestQueue(activity).add(stringRequest);
    }

    /**
     * Runs only after a successful parse; the label is also made visible in onCreate as soon as
     * the fetch starts.
     */
    private void showMoreApps() {
        advertisingText.setVisibility(View.VISIBLE);
        MoreAppAdapter moreAppAdapter = new MoreAppAdapter(activity,moreApps);
        moreAppsRecyclerView.setAdapter(moreAppAdapter);
        moreAppAdapter.setListener(new MoreAppAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The position indexes moreApps, the same list handed to the adapter.
                String package_name = moreApps.get(position).getPackageName();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+package_name));
                startActivity(intent);
            }
        });
    }

    /**
     * Anchors the popup to the menu button whatever view is passed in. Share and rate call local
     * helpers; more-apps shows the progress view and hands off to ShareUtils.
     */
    private void showMoreMenu(View view){
        PopupMenu popup = new PopupMenu(SplashActivity.this,menuButton);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_more,popup.getMenu());

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
        {
            @Override
            public boolean onMenuItemClick(MenuItem item)
            {
                switch(item.getItemId())
                {
                    case R.id.m_share : shareApp(); break;
                    case R.id.m_rate : openMarket(); break;
                    // This case has no break and falls through into default, which only breaks, so
                    // the result is the same as breaking here.
                    case R.id.m_more :
                        try {
                            showProgressView(true);
                            ShareUtils.openMoreApps(getActivityContext());
                        }catch (Exception e){
                            Logger.error(e);
                        }
                    default:break;
                }
                // Returning true marks every item click, including unknown ids, as handled.
                return true; }
        });
        popup.show(); }
    /**
     * A null or empty path shows the missing-picture message instead of launching the editor. A
     * launched editor reports back under 9824, where RESULT_OK finishes this screen and any other
     * result tries to show an interstitial.
     */
    private void openEditPhoto(String file_path) {
        if(file_path == null || file_path.length() == 0){
            permissionDialog.show(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
        } else {
            Logger.debug(logTag, "cropp_path::" + file_path);

            cropInProgress = true;
            Intent intent = new Intent(getActivityContext(), Edit_photo.class);
            intent.putExtra("image_uri", file_path);
            startActivityForResult(intent, 9824);
        }
    }

    /**
     * The shared entry point for the ideas dialog, used by both interstitial callbacks in onClick
     * and by the REQUEST_IDEAS permission result.
     */
    public void showIdeaDialogWithPermission(){
        if(!hasStoragePermission()){
            requestStoragePermissions(AppConstants.REQUEST_IDEAS);
        }else {
            try {
                showIdeaDialog();
            }catch (Exception e){
                Logger.error(e);
            }
        }
    }

    /**
     * Each call builds and loads a new AdMob interstitial and shows it as soon as it loads, so
     * nothing has to call show later.
     */
    public void loadAdMobInterstitial()
    {
        adMobInterstitial = new com.google.android.gms.ads.InterstitialAd(this);
        adMobInterstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");
        AdRequest adRequest = new AdRequest.Builder().build();
        adMobInterstitial.loadAd(adRequest);
        adMobInterstitial.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adMobInterstitial.show();
            }
        });
    }

    /**
     * Writes the photo to a file made by AppUtils.createImageFile and reports back under 191. Any
     * exception, including a failed file creation, is only logged.
     */
    public void openCamera() {
        try {
            showProgressView(true);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.putExtra("android.intent.extra.finishOnCompletion", true);

            // Stored in the field because the camera returns no file reference to rely on;
            // onActivityResult and handleCapturedPhoto read it back.
            photoFile = AppUtils.createImageFile();

            // From Android N, handing a file: Uri to another app throws FileUriExposedException,
            // so a content Uri from the FileProvider registered under package name + ".provider"
            // is used instead.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                Logger.debug(logTag,"SDK >= N "+ Build.VERSION_CODES.N);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider",photoFile));
            }else{
                Logger.debug(logTag,"SDK: "+Build.VERSION.SDK_INT);
                intent.putExtra(MediaStore.EXTRA_OUTPUT,
                        Uri.fromFile(photoFile));
            }

            startActivityForResult(intent, 191);
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    public void openGallery() {
        try {
            showProgressView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_GET_CONTENT);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            startActivityForResult(intent, 292);
        } catch (Exception e) {
            Logger.error(e);
        }
    }
    /**
     * The common end of camera and gallery results: an existing file goes to the editor by
     * absolute path, while a null or missing file shows the missing-picture message.
     */
    public void handleCapturedPhoto() {
        if(photoFile != null && photoFile.exists()){
            final String file_path = photoFile.getAbsolutePath();
            Logger.debug(logTag, "file_path::"+file_path);
            openEditPhoto(file_path);
        } else {
            permissionDialog.show(getActivityContext(), getString(R.string.Picture_not_exist_in_memory_card));
        }
    }


    /**
     * Requests up to five native ads and, once they load, shows them in a scroll view of
     * 120-dp-high ad cards inside the native_ad container.
     */
    public void loadNativeAds(){
        nativeAdsManager = new NativeAdsManager(activity,"", 5);
        nativeAdsManager.setListener(new NativeAdsManager.Listener() {
            @Override
            public void onAdsLoaded() {
                nativeAdView = new NativeAdScrollView(activity, nativeAdsManager, NativeAdView.Type.HEIGHT_120);
                LinearLayout nativeAdContainer = (LinearLayout)findViewById(R.id.native_ad);
                // Clearing first keeps a repeat load from stacking a second scroll view under the
                // first.
                nativeAdContainer.removeAllViews();
                nativeAdContainer.addView(nativeAdView);
            }

            // A failed load leaves the container as it was.
            @Override
            public void onAdError(AdError error) {
            }
        });
        nativeAdsManager.loadAds(NativeAd.MediaCacheFlag.ALL);
    }

    /**
     * Built the same way as the ideas dialog: with no window, nothing is shown. Each row dismisses
     * the dialog before starting its action.
     */
    public void showPickPhotoDialog() {
        final Dialog dialog = new Dialog(AppUtils.getDialogContext(getActivityContext()));
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            View view = getLayoutInflater().inflate(R.layout.dialog_pick_photo, null);
            TextView tv_title = (TextView)view.findViewById(R.id.tvTitleText);
            tv_title.setTypeface(AppUtils.getTitleTypeface(getActivityContext()));
            ImageView btn_close = (ImageView) view.findViewById(R.id.iv_close_dialog);
            LinearLayout row_camera = (LinearLayout) view.findViewById(R.id.ll_select_from_camera);
            LinearLayout row_gallery = (LinearLayout) view.findViewById(R.id.ll_select_from_gallery);
            ((TextView) view.findViewById(R.id.tvcamera)).setTypeface(AppUtils.getTextTypeface(getActivityContext()));
            ((TextView) view.findViewById(R.id.tvgallery)).setTypeface(AppUtils.getTextTypeface(getActivityContext()));

            dialog.setContentView(view);
            dialog.show();

            btn_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            row_gallery.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // The permission check happens inside this call, so a missing permission is
                    // requested with REQUEST_GALLERY and the gallery opens from the permission
                    // result.
                    openGalleryWithPermission();
                }
            });

            row_camera.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    // A device without a camera gets a message and never reaches the camera
                    // permission request.
                    if(!AppUtils.hasCamera(getActivityContext())) {
                        permissionDialog.show(getActivityContext(), getString(R.string.camera_not_found));
                    } else {
                        openCameraWithPermission();
                    }
                }
            });


        }
    }

    // Refreshes the cached data once the last update is more than a week old.
    public void updateDataIfStale() {
        // Both dates are kept as dd-MM-yyyy text; when nothing is stored, the built-in default is
        // used, which makes the first check count as stale.
        String last_date = AppUtils.getStringPreference(getApplicationContext(), "last_user_update", "01-01-2016");
        String current_date = AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy");
        // Converting both dates to yyyy-MM-dd puts them in the form passed to daysBetween.
        int day_different = AppUtils.daysBetween(AppUtils.convertDateFormat(last_date, "dd-MM-yyyy", "yyyy-MM-dd"), AppUtils.convertDateFormat(current_date, "dd-MM-yyyy", "yyyy-MM-dd"));

        Logger.debug(logTag, "last_update:"+last_date);
        Logger.debug(logTag, "current_update:"+current_date);
        Logger.debug(logTag, "day_different:"+day_different);

        // Strictly more than seven days: dates seven days apart are kept, while dates nine days
        // apart clear the disk and memory caches and store today as the new last-update date.
        if(day_different > 7){
            try {
                ImageLoader imageLoader = ImageLoader.getInstance();
                if(imageLoader != null) {
                    imageLoader.clearDiskCache();
                    imageLoader.clearDiscCache();
                    imageLoader.clearMemoryCache();
                    // The date is stored only after all three clears return, so an exception in
                    // any of them leaves the old date and the next launch tries again.
                    AppUtils.setStringPreference(getApplicationContext(), "last_user_update", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
                }
            }catch(Exception e){
                Logger.error(e);
            }
        }
    }

    /**
     * Hides the progress view for every result first, since camera, gallery, editor and share
     * paths all show it before leaving the screen.
     */
    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);
        try {
            // 9824 is the editor launched from openEditPhoto; a confirmed edit closes this start
            // screen.
            if (requestCode == 9824) {
                if (resultCode == Activity.RESULT_OK) {
                    getActivityContext().finish();
                } else {
                    tryShowInterstitial();
                }
            } else if (requestCode == 111) {
                // Removing before posting keeps at most one pending connection check queued.
                handler.removeCallbacks(connectionCheckTask);
                handler.postDelayed(connectionCheckTask, 2000L);
            } else if (requestCode == 191) {
                if (resultCode == RESULT_OK) {
                    // Falls back to the Uri in the result only when the file prepared in
                    // openCamera is missing or was never set; a path that cannot be resolved
                    // leaves photoFile as it was, and handleCapturedPhoto then shows the
                    // missing-picture message.
                    if ((photoFile == null || !photoFile.exists()) && data != null && data.getData() != null) {
                        Uri fileUri = data.getData();
                        Logger.debug(logTag, "fileUri Temp : " + fileUri.getPath());

                        String path = UriUtils.getPath(getActivityContext(), fileUri);
                        if (path != null && path.length() != 0) {
                            photoFile = new File(path);
                            Logger.debug(logTag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                    // A cancelled capture, with a result other than RESULT_OK, skips this and
                    // leaves photoFile set.
                    handleCapturedPhoto();
                }
            } else if (requestCode == 292) {
                if (resultCode == RESULT_OK) {
                    // A pick whose Uri gives no path leaves photoFile null, so an earlier camera
                    // shot is not opened in its place.
                    photoFile = null;
                    if (data != null && data.getData() != null) {
                        Uri tmp_fileUri = data.getData();
                        Logger.debug(logTag, "tmp_fileUri : " + tmp_fileUri.getPath());

                        String selectedImagePath = UriUtils.getPath(getActivityContext(), tmp_fileUri);
                        if (selectedImagePath != null && selectedImagePath.length() != 0) {
                            Logger.debug(logTag, "selectedImagePath : " + selectedImagePath);
                            photoFile = new File(selectedImagePath);
                            Logger.debug(logTag, "fileUri : " + photoFile.getAbsolutePath());
                        }
                    }
                    handleCapturedPhoto();
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    /**
     * Both branches leave the same way: online, the ExitMoreApp screen replaces this one; offline,
     * the default back handling runs. The only difference is that a press outside the recent
     * window starts a new 3000 ms window.
     */
    @Override
    public void onBackPressed() {
        showProgressView(false);
        if(BackPressUtils.isPressedRecently()){
            if(NetworkUtils.isNetworkConnected(this)){
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        } else {
            BackPressUtils.markPressed(3000L);
            if(NetworkUtils.isNetworkConnected(this)){
                startActivity(new Intent(this, ExitMoreApp.class));
                finish();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }else {
                super.onBackPressed();
                overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_left);
            }
        }
    }

    /**
     * Each click, including one on the advertising label, first resets Common_Counter to 0 and
     * records a click; a failure there is logged and does not stop the dispatch below.
     */
    @Override
    public void onClick(View v) {
        try {
            AppUtils.setIntPreference(getActivityContext(), "Common_Counter", 0);
            AppUtils.trackClick(getActivityContext());
        }catch (Exception e){
            Logger.error(e);
        }
        // Pairs of ids share a case, so the large and small buttons for the same action behave the
        // same.
        switch (v.getId()){
            case R.id.imgMenu:
                showMoreMenu(v);
                break;
            case R.id.imgStart:
            case R.id.img_lets_start:
                showPickPhotoDialog();
                break;
            case R.id.imgSavedPhoto:
            case R.id.img_save_photo:openMyWorks();
                break;
            case R.id.imgWhatsDp:
            case R.id.img_ideas:
                // A new interstitial on each tap replaces the field, so the one it held is
                // destroyed first. The ideas dialog opens from onError and from onInterstitialDismissed.
                if (facebookInterstitial != null) {
                    facebookInterstitial.destroy();
                }
                facebookInterstitial = new InterstitialAd(this, "");
                facebookInterstitial.setAdListener(new InterstitialAdListener() {
                    @Override
                    public void onAdLoaded(Ad ad) {
                        facebookInterstitial.show();
                    }
                    @Override
                    public void onError(Ad ad, AdError adError) {
                        showIdeaDialogWithPermission();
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
                        showIdeaDialogWithPermission();
                    }
                });
                facebookInterstitial.loadAd();
                break;
            // The advertising label shares this listener but has no case, so its click only runs
            // the counter and tracking step above.
            default:
                break;
        }
    }

    /**
     * Takes the single View parameter that a layout's onClick attribute requires; offline it shows
     * a message and otherwise hands off to ShareUtils.
     */
    @SuppressWarnings("unused")
    public void onClickMoreApps(View v) {
        try {
            if(!AppUtils.isOnline(getActivityContext())) {
                AppUtils.showMessage(getActivityContext(), getString(R.string.connection_not_available));
            } else {
                showProgressView(true);
                ShareUtils.openMoreApps(getActivityContext());
            }
        }catch (Exception e){
            Logger.error(e);
        }
    }

    @SuppressWarnings("unused")
    public void onClickRateUs(View v) {
        try {
            if(!AppUtils.isOnline(getActivityContext())) {
                AppUtils.showMessage(getActivityContext(), getString(R.string.connection_not_available));
            } else {
                // Setting app_open_count to -1 is done only when online, right before the rate
                // flow opens.
                AppUtils.setIntPreference(getActivityContext(), "app_open_count", -1);
                showProgressView(true);
                ShareUtils.rateApp(getActivityContext());
            }
        }catch (Exception e){
            Logger.error(e);
        }
    }

    @SuppressWarnings("unused")
    public void onClickShareApp(View v) {
        try {
            if(!AppUtils.isOnline(getActivityContext())) {
                AppUtils.showMessage(getActivityContext(), getString(R.string.connection_not_available));
            } else {
                showProgressView(true);
                ShareUtils.shareAppLink(getActivityContext());
            }
        }catch (Exception e){
            Logger.error(e);
        }
    }


    /**
     * Order matters: the layout must be set before any findViewById, bindViews must come before
     * layoutViews, and the list views must be bound before fetchMoreApps.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_spalsh);
        // Assigned before loadNativeAds, which builds its views with activity.
        activity = this;
        // Native ads and the startup interstitial load before the rest of setup and show through
        // their callbacks once loaded.
        loadNativeAds();
        showInterstitialSafely();
        handleNotificationIntent();
        try {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // Produces a text such as " (1080 X 1920 Dpi-480)" for the screen_information
            // preference.
            StringBuilder builder = new StringBuilder();
            builder.append(" (").append(displayMetrics.widthPixels).append(" X ").append(displayMetrics.heightPixels);
            builder.append(" Dpi-").append(displayMetrics.densityDpi).append(")");
            AppUtils.setStringPreference(getActivityContext(), "screen_information", builder.toString());

            String last_update_ad_date = AppUtils.getStringPreference(getActivityContext(), "last_user_ad_update_date", "");
            // Written only once, on the first launch that finds no stored value; later launches
            // keep the first date.
            if(last_update_ad_date.length() == 0) {
                AppUtils.setStringPreference(getApplicationContext(), "last_user_ad_update_date", AppUtils.formatDate(new Date().getTime(), "dd-MM-yyyy"));
            }

        }catch (Exception e){
            Logger.error(e);
        }
        initImageLoader();
        bindViews();
        layoutViews();
        // When storage permission is already held, the stored permission flag is cleared to false;
        // otherwise it is left as it was.
        if(hasStoragePermission()){
            AppUtils.setStoragePermissionFlag(getActivityContext(), false);
        }
        updateDataIfStale();
        AppUtils.setBooleanPreference(getActivityContext(), "show_progress", true);
        AppUtils.setIntPreference(getActivityContext(), "direct_position", 5);

        // Both views must be bound before fetchMoreApps, because showMoreApps uses them when the
        // response arrives.
        moreAppsRecyclerView= (RecyclerView)findViewById(R.id.recyclerView);
        advertisingText = (TextView) findViewById(R.id.tvAdvertising);
        advertisingText.setOnClickListener(this);
        LinearLayoutManager horizontalLayout = new LinearLayoutManager(this);
        horizontalLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
        moreAppsRecyclerView.setLayoutManager(horizontalLayout);
        moreAppsRecyclerView.setItemAnimator(new DefaultItemAnimator());

        // Offline, the fetch is skipped for this launch and the label is hidden; nothing here
        // retries it when the connection returns.
        if (NetworkUtils.isNetworkConnected(activity))
        {

            fetchMoreApps();
            advertisingText.setVisibility(View.VISIBLE);
        }
        else
        {
            Toast.makeText(activity, "Please cheked your internet connection!!", Toast.LENGTH_SHORT).show();
            advertisingText.setVisibility(View.GONE);
        }
    }

    /**
     * Releases ad resources and drops any pending connection check before super.onDestroy, so that
     * task cannot run on a destroyed screen.
     */
    @Override
    public void onDestroy() {
        try {
            AdUtils.release(getActivityContext());
            handler.removeCallbacks(connectionCheckTask);
        } catch (Exception e) {
            Logger.error(e);
        }
        if (facebookInterstitial!= null) {
            facebookInterstitial.destroy();
        }
        // Called last, after the interstitial held in the field has been destroyed.
        super.onDestroy();
    }


    /**
     * Decides by rechecking hasStoragePermission rather than reading grantResults; on denial
     * nothing happens. Each granted case calls the same entry method that asked, which now passes
     * its own check and proceeds.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // REQUEST_MY_WORKS is also the activity request code for MyWorksActivity, but
        // onActivityResult has no branch for it, so that result only hides the progress view.
        if(requestCode == AppConstants.REQUEST_MY_WORKS) {
            if (hasStoragePermission()) {
                openMyWorks();
            }
        } else if(requestCode == AppConstants.REQUEST_GALLERY) {
            if (hasStoragePermission()) {
                openGalleryWithPermission();
            }
        } else if(requestCode == AppConstants.REQUEST_CAMERA) {
            if (hasStoragePermission()) {
                openCameraWithPermission();
            }
        }else if(requestCode == AppConstants.REQUEST_IDEAS) {
            if (hasStoragePermission()) {
                showIdeaDialogWithPermission();
            }
        }
    }

    /**
     * Builds the startup Facebook interstitial and shows it the moment it loads; a load error is
     * ignored and the screen carries on without an ad.
     */
    @Override
    public void showInterstitialSafely() {
        // Assigns the shared field that onClick and onDestroy also use.
        facebookInterstitial = new InterstitialAd(this, "");
        facebookInterstitial.setAdListener(new InterstitialAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                facebookInterstitial.show();
            }
            @Override
            public void onError(Ad ad, AdError adError) {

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
        facebookInterstitial.loadAd();
    }

    /**
     * Requests storage permission under REQUEST_CAMERA when it is missing; the permission result
     * calls this method again, which then opens the camera.
     */
    public void openCameraWithPermission() {
        if (!hasStoragePermission()) {
            requestStoragePermissions(AppConstants.REQUEST_CAMERA);
        } else {
            try {
                openCamera();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Same pattern as the camera path, using REQUEST_GALLERY so the permission result returns
     * here.
     */
    public void openGalleryWithPermission() {
        if (!hasStoragePermission()) {
            requestStoragePermissions(AppConstants.REQUEST_GALLERY);
        } else {
            try {
                openGallery();
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }

    /**
     * Opens the saved-works screen once storage permission is held; otherwise asks under
     * REQUEST_MY_WORKS, and the permission result calls this method again.
     */
    public void openMyWorks() {
        if (!hasStoragePermission()) {
            requestStoragePermissions(AppConstants.REQUEST_MY_WORKS);
        } else {
            try {
                startActivityForResult(new Intent(
                        getActivityContext(), MyWorksActivity.class), AppConstants.REQUEST_MY_WORKS);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
    }
}
