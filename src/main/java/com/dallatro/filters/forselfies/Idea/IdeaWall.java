/*
 * Shows one remote image full-screen, lets the user step to neighbouring images by index, and
 * saves the shown image to local storage, optionally handing it to a set-as chooser or a share
 * helper afterwards. Every image address is built as urlPrefix + imagePosition + ").jpg", with
 * both values taken from the starting intent. The save buttons call prepareDownload, which fills
 * savedDirectory, fileName, savedFile and savedFilePath and starts ImageDownloadTask. That task's
 * onPostExecute reads pendingAction to pick what follows the copy. After a successful save the
 * download frame is swapped for a delete frame, which removes savedFile again.
 */
package com.dallatro.filters.forselfies.Idea;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.Activity.BaseAdActivity;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

public class IdeaWall extends BaseAdActivity implements View.OnClickListener {

    /**
     * Index of the shown image, placed between urlPrefix and ").jpg"; the previous and next arrows
     * change it by one.
     */
    int imagePosition = 0;
    /**
     * Image count for the category; onCreate replaces the default 90 by matching words in
     * urlPrefix.
     */
    int sizeThreshold = 90;
    ImageView fullPhotoView, setWallpaperIcon, downloadIcon, shareIcon, previousIcon, nextIcon, downloadActionIcon;
    FrameLayout setWallpaperFrame, downloadFrame,deleteFrame;
    String currentUrl, savedFilePath, urlPrefix, savedDirectory, fileName;
    File savedFile;
    ProgressBar progressBar;
    /**
     * clickCount counts presses of both arrows together, so every fourth press asks for an
     * interstitial.
     */
    int  pendingAction=0,clickCount=0;      // 0 = download only, 1 = wallpaper, 2 = share

    /**
     * Shows the spinner, then lets Glide fetch url into fullPhotoView, fitted and cross-faded.
     * Both listener callbacks hide the spinner, so it goes away on success and on failure alike.
     * Returning false leaves Glide's own handling of the result in place.
     */
    private void loadImage(String url) {

        final ProgressBar spinner = (ProgressBar)findViewById(R.id.progress);

        spinner.setVisibility(View.VISIBLE);
        Glide.with(getApplicationContext())
                .load(url)
                .fitCenter()
                .crossFade()
                .listener(new RequestListener<String, GlideDrawable>() {

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                     boolean isFromMemoryCache, boolean isFirstResource) {
                        spinner.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onException(Exception e, String model,
                                     Target<GlideDrawable> target, boolean isFirstResource) {
                        spinner.setVisibility(View.GONE);
                        return false;
                    }

                })
                .into(fullPhotoView);

    }



    private void validatePosition(int pos) {
        if (pos == 0) pos = sizeThreshold;
        if (pos == sizeThreshold) {
        }
    }

    /**
     * Copies the image at params[0] into savedFile, then runs the action held in pendingAction.
     * prepareDownload must set savedFile, savedFilePath and fileName before execute. A failed
     * copy returns null, removes what was written and only says so.
     */
    class ImageDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The bar stays visible until onPostExecute, which hides it for both outcomes.
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            int count;

            try {
                URL url = new URL(params[0]);
                URLConnection connection = url.openConnection();
                connection.connect();
                // The length from this first connection only scales the progress figure; the bytes
                // themselves come from a second stream opened by openStream.
                int fileLength = connection.getContentLength();
                try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                     OutputStream output = new FileOutputStream(savedFile)) {
                    byte[] data = new byte[1024];

                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        total += count;
                        // Percent written so far, computed in long before the cast: 51200 of
                        // 204800 bytes gives 25. These values reach onProgressUpdate, which
                        // changes nothing on screen.
                        publishProgress("" + (int) ((total * 100) / fileLength));
                        output.write(data, 0, count);
                    }

                    output.flush();
                }
                return savedFilePath;

            } catch (Exception e) {
                savedFile.delete();
                Log.e("Error: ", e.getMessage());
            }
            return null;
        }

        protected void onProgressUpdate(String... progress) {
        }

        protected void onPostExecute(String result) {
            progressBar.setVisibility(View.GONE);
            if (result == null) {
                permissionDialog.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
                return;
            }
            // Runs on the UI thread after doInBackground. On success the download frame is swapped
            // for the delete frame so the saved copy can be removed.
            permissionDialog.showMessage(getActivityContext(),getString(R.string.Downloaded_successfully));

            downloadFrame.setVisibility(View.GONE);
            deleteFrame.setVisibility(View.VISIBLE);

            if (savedFilePath != null) {
                // pendingAction is reset before the follow-up runs, so a later plain download does
                // not repeat the wallpaper or share step.
                if (pendingAction == 1) {
                    pendingAction = 0;
                    // setAsWallpaper opens the "Set as:" chooser for the saved file.
                    setAsWallpaper(savedFilePath);
                }
                if (pendingAction == 2) {
                    pendingAction = 0;
                    ShareUtils.shareImage(getActivityContext(), savedFilePath, fileName);
                }
            }

        }
    }

    /**
     * The name joins a timestamp with second resolution and "_0" plus the index, so index 12 gives
     * a name ending "_012.jpg". The fields are set before execute because the task reads savedFile
     * and savedFilePath from the activity, not from its argument.
     */
    private void prepareDownload(String url) {
        String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        savedDirectory = AppUtils.getOutputDirectory(getActivityContext(), true);
        fileName = "Sparkle Photo Booth_" + timeStamp + "_0" + imagePosition + ".jpg";
        savedFile = new File(savedDirectory + "/" + fileName);
        savedFilePath = savedDirectory + "/" + fileName;
        new ImageDownloadTask().execute(url);
    }

    /**
     * Returns at once unless imagePath is an existing regular file. The file is passed to the
     * media scanner so that its completion callback supplies a content Uri, which the intents
     * below use instead of the raw path.
     */
    public void setAsWallpaper(String imagePath) {
        try {
            File file = new File(imagePath);
            if (!file.isFile()) return;
            MediaScannerConnection.scanFile(getActivityContext(), new String[]{file.toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(final String path, final Uri uri) {
                    try {
                        // Starting activities is posted to the UI thread because the scan callback
                        // is not guaranteed to arrive there.
                        getActivityContext().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                Logger.log(logTag, "picUri : " + uri);
                                try {
                                    // The first choice is an ACTION_ATTACH_DATA chooser. If
                                    // starting it throws, a plain ACTION_VIEW of the same Uri is
                                    // tried, and a second failure is only logged.
                                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                                    intent.setDataAndType(uri, "image/*");
                                    intent.putExtra("mimeType", "image/*");
                                    startActivity(Intent.createChooser(intent, "Set as:"));

                                }catch (Exception e){
                                    Logger.logException(e);

                                    try{

                                        Intent intent = new Intent();
                                        intent.setAction(Intent.ACTION_VIEW);
                                        intent.setDataAndType(uri, "image/*");
                                        startActivity(intent);

                                    }catch (Exception e1) {
                                        Logger.logException(e1);
                                    }

                                }


                            }
                        });
                    } catch (Exception ex) {
                        Logger.logException(ex);
                        permissionDialog.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
                    }
                }
            });
        } catch (Exception ex) {
            Logger.logException(ex);
            permissionDialog.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
        }
    }

    // ---------- UI ----------
    @Override
    public void onBackPressed() {
        // Clears Glide's in-memory cache for the application context as the screen closes.
        super.onBackPressed();
        Glide.get(getApplicationContext()).clearMemory();
        finish();
    }

    @Override
    public void onClick(View v) {
        Logger.log("imgposition","imgposition-PUB------>"+imagePosition);

        switch (v.getId()) {
            case R.id.img_previous:
                // Presses 4, 8, 12 and so on, counted across both arrows, ask for an interstitial
                // before the new image loads.
                clickCount++;
                if(clickCount%4==0)
                {
                    showInterstitialSafely();
                }

                validatePosition(imagePosition);
                // The URL is rebuilt from the new index before loading.
                imagePosition--;
                currentUrl = urlPrefix + imagePosition + ").jpg";
                loadImage(currentUrl);

                Logger.log("imgposition","imgposition------->"+imagePosition);

                break;

            case R.id.img_next:
                clickCount++;
                if(clickCount%4==0)
                {
                    showInterstitialSafely();
                }
                validatePosition(imagePosition);
                imagePosition++;
                currentUrl = urlPrefix + imagePosition + ").jpg";
                loadImage(currentUrl);

                Logger.log("imgposition","imgposition-+------>"+imagePosition);

                break;

            case R.id.frmSetAsWallpaper:
                // Each save path checks the network first and stops with a dialog when offline, so
                // no task starts and pendingAction keeps its earlier value.
                if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                    permissionDialog.showDialog(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));

                    return;
                }
                currentUrl = urlPrefix + imagePosition + ").jpg";

                // pendingAction is assigned after the task starts, yet it still arrives in time.
                // onPostExecute is posted to the UI thread, which finishes this onClick first.
                prepareDownload(currentUrl);
                pendingAction = 1; // wallpaper
                break;

            case R.id.frmDownload:
                if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                    permissionDialog.showDialog(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));

                    return;
                }
                currentUrl = urlPrefix + imagePosition + ").jpg";
                prepareDownload(currentUrl);
                pendingAction = 0; // download only
                break;

            case R.id.action_bar_icon_downloand:
                if (!AppUtils.isNetworkAvailable(getActivityContext())) {
                    permissionDialog.showDialog(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));

                    return;
                }
                currentUrl = urlPrefix + imagePosition + ").jpg";
                prepareDownload(currentUrl);
                pendingAction = 2; // normal share
                break;


            case R.id.frmdelete:
                // savedDirectory is only set by prepareDownload, together with savedFile, so a
                // non-null value means savedFile is set. Deleting the file restores the download
                // frame.
                if(savedDirectory!=null){
                    savedFile.delete();
                    downloadFrame.setVisibility(View.VISIBLE);
                    deleteFrame.setVisibility(View.GONE);
                    permissionDialog.showMessage(getActivityContext(),getString(R.string.Deleted_successfully));
                }


                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.idea_wall);

        // Extras come from ideaGrid: "imgposition" is the tapped slot index and "imgurl_name" is
        // the full URL prefix.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            imagePosition = bundle.getInt("imgposition", 0);
            urlPrefix = getIntent().getExtras().getString("imgurl_name");

        }
        // Matches substrings of the whole prefix in this order. A prefix containing "Hindi" gives
        // 60, and one matching none of the words keeps 90.
        if (urlPrefix.contains("English")) {

            sizeThreshold = 144;

        } else if (urlPrefix.contains("Hindi")) {
            sizeThreshold = 60;

        } else if (urlPrefix.contains("hug")) {
            sizeThreshold = 144;

        } else if (urlPrefix.contains("love")) {
            sizeThreshold = 90;

        }

        int[] colorTxt = new int[]{Color.parseColor("#424242"), Color.parseColor("#77777777")};
        fullPhotoView = (ImageView) findViewById(R.id.imgFullPhoto);
        fullPhotoView.setOnTouchListener(new com.bogdwellers.pinchtozoom.ImageMatrixTouchHandler(this));
        setWallpaperIcon = (ImageView) findViewById(R.id.imgSetAsWallpaper);
        downloadIcon = (ImageView) findViewById(R.id.imgDownload);
        shareIcon = (ImageView) findViewById(R.id.imgShare);
        previousIcon = (ImageView) findViewById(R.id.img_previous);
        nextIcon = (ImageView) findViewById(R.id.img_next);
        downloadActionIcon = (ImageView) findViewById(R.id.action_bar_icon_downloand);
        downloadActionIcon.setOnClickListener(this);

        setWallpaperFrame = (FrameLayout) findViewById(R.id.frmSetAsWallpaper);
        downloadFrame = (FrameLayout) findViewById(R.id.frmDownload);
        deleteFrame = (FrameLayout) findViewById(R.id.frmdelete);
        deleteFrame.setOnClickListener(this);
        deleteFrame.setVisibility(View.GONE);


        nextIcon.setOnClickListener(this);
        previousIcon.setOnClickListener(this);
        setWallpaperFrame.setOnClickListener(this);
        downloadFrame.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress00);

        validatePosition(imagePosition);
        currentUrl = urlPrefix + imagePosition + ").jpg";
        // The first image loads only when the device is online; otherwise only the connection
        // dialog shows and the view stays empty.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            currentUrl = urlPrefix + imagePosition + ").jpg";
            loadImage(currentUrl);
        } else {
            permissionDialog.showDialog(getActivityContext(), getString(R.string.connection_title), getString(R.string.connection_not_available));
        }
        // Cleared so that no earlier save path is assumed before a download sets it.
        savedFilePath = null;

        // The banner and the start interstitial are set up only when the device is online.
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            setupBannerAd(R.id.adLayout);

            showInterstitialOnStart();
        }

    }
}
