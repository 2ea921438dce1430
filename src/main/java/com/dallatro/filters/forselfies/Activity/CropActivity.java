/*
 * Lets the user choose a crop frame over one image and saves the cropped result. onCreate reads
 * the source path and wires the views. loadSourceImage then has the media scanner scan the file
 * and loads the returned content Uri into cropImageView on the UI thread. Pressing Done runs an
 * AsyncTask whose background step calls saveCroppedImage, which fills croppedFile and outputPath,
 * then passes outputPath on and closes the screen. The ratio buttons only change the crop frame
 * mode, and each click first requires storage permission.
 */
package com.dallatro.filters.forselfies.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.isseiaoki.simplecropview.CropImageView;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

/**
 * Crops the image whose path arrives in the "image_uri" extra. The result is written to
 * app-internal storage and copied to the public Pictures directory, and that public path goes to
 * MagicActivity under the same "image_uri" key, or back to a caller that started this screen for a
 * result under "cropp_path".
 */
public class CropActivity extends BaseAdActivity {
    String tag = this.getClass().getSimpleName();

    Button doneButton;
    private CropImageView cropImageView;
    private TextView freeCropBtn;
    private TextView square11Btn;
    private TextView ratio43Btn;
    private TextView ratio169Btn;
    private TextView ratio34Btn;
    private TextView ratio916Btn;

    /**
     * Source file path from the intent. readImagePath sets it and loadSourceImage reads it, so
     * readImagePath must run first.
     */
    private String imagePath;
    /**
     * Internal PNG target. It is created anew on each Done press inside doInBackground and then
     * written by saveCroppedImage.
     */
    File croppedFile;
    /**
     * Path passed on after a save: the public copy, or the internal file when the copy fails.
     */
    String outputPath;

    /**
     * Copies src byte for byte into dst, creating dst's parent directories and dst itself when
     * absent; an existing dst is truncated by FileOutputStream and overwritten. Both channels are
     * closed in finally even when the transfer throws, and the IOException still reaches the
     * caller.
     */
    public static void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = null, outChannel = null;
        if (!dst.getParentFile().exists()) {
            dst.getParentFile().mkdirs();
        }
        if (!dst.exists()) {
            dst.createNewFile();
        }
        try {
            inChannel = new FileInputStream(src).getChannel();
            outChannel = new FileOutputStream(dst).getChannel();
            // One transferFrom call from position 0 for the source's full size; for example, a
            // 2,048-byte source fills dst positions 0 to 2,047.
            outChannel.transferFrom(inChannel, 0, inChannel.size());
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every returned result, whatever its request or result code, hides the progress view.
        showProgressView(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_crop);
        // readImagePath must come before initViews, because initViews ends by calling
        // loadSourceImage, which reads imagePath. Calling finish() inside readImagePath does not
        // stop this method, so the views are still wired when the path is missing. A null path
        // makes new File throw, which loadSourceImage catches, and an empty path fails isFile;
        // both cases end in loadFailed.
        readImagePath();
        initViews();

        // The banner and the start interstitial are set up only when canShowAds allows it.
        if (AppUtils.canShowAds(getActivityContext())) {
            setupBannerAd(R.id.adLayout);
            showInterstitialOnStart();
        }
    }

    @Override
    public void onDestroy() {
        // removeAdViews is wrapped so that a failure there is logged and super.onDestroy still
        // runs.
        try {
            removeAdViews(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    private void readImagePath() {
        Bundle extras = getIntent().getExtras();
        // The extra is read with Bundle.getString, which returns null for a value of another type,
        // so such an intent also finishes the screen.
        if (extras != null && extras.containsKey("image_uri")) {
            imagePath = extras.getString("image_uri");
            Logger.debug(tag, "file_path:" + imagePath);
        }
        if (imagePath == null || imagePath.length() == 0) {
            Logger.debug(tag, "finish!!!");
            finish();
        }
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Every click checks storage permission first. When it is missing, the permission is
            // requested and the click does nothing else, so the user must tap again after granting
            // it.
            boolean requestedPermission;
            requestedPermission = false;
            if (!hasStoragePermission()) {
                requestedPermission = true;
                requestStoragePermissions(AppConstants.STORAGE_PERMISSIONS);
            }
            if (!requestedPermission) {
                if (view == doneButton) {

                    try {
                        // onPreExecute and onPostExecute run on the UI thread around
                        // doInBackground, so the progress view is shown before the save and hidden
                        // after it.
                        new AsyncTask<Void, Void, Void>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                showProgressView(true);
                            }

                            @Override
                            protected Void doInBackground(Void... voids) {
                                try {

                                    // The name uses whole seconds since the epoch: 12,345,678 ms
                                    // gives cropped_12345.png, so two saves within the same second
                                    // write the same file.
                                    croppedFile = new File(getFilesDir(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
                                    saveCroppedImage();
                                    // Started for a result (the magic editor's crop), the path goes
                                    // back under "cropp_path"; otherwise MagicActivity opens with it.
                                    if (getCallingActivity() != null) {
                                        setResult(RESULT_OK, new Intent().putExtra("cropp_path", outputPath));
                                    } else {
                                        Intent magicIntent = new Intent(getApplicationContext(), MagicActivity.class);
                                        magicIntent.putExtra("image_uri", outputPath);
                                        startActivity(magicIntent);
                                    }
                                    finish();
                                } catch (Exception e) {
                                    Logger.reportException(getActivityContext(), "cropped_", e);
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(Void aVoid) {
                                super.onPostExecute(aVoid);
                                showProgressView(false);
                                finish();
                            }
                        }.execute();
                    } catch (Exception e) {
                        Logger.reportException(getActivityContext(), "cropped_", e);
                    }
                } else if (view == freeCropBtn) {
                    // Each ratio button only changes the crop frame mode and leaves the loaded
                    // image alone; a failure is logged and the screen goes on.
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.FREE);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == square11Btn) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == ratio43Btn) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_4_3);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == ratio169Btn) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_16_9);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == ratio34Btn) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_3_4);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                } else if (view == ratio916Btn) {
                    try {
                        cropImageView.setCropMode(CropImageView.CropMode.RATIO_9_16);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }
    };

    private void initViews() {
        doneButton = (Button) findViewById(R.id.btn_done);
        doneButton.setOnClickListener(clickListener);

        cropImageView = (CropImageView) findViewById(R.id.cropimageview);

        // Starts in square mode, with handles always shown and guide lines shown only while
        // touching; the ratio buttons can change the mode later.
        cropImageView.setCropMode(CropImageView.CropMode.SQUARE);
        cropImageView.setHandleShowMode(CropImageView.ShowMode.SHOW_ALWAYS);
        cropImageView.setGuideShowMode(CropImageView.ShowMode.SHOW_ON_TOUCH);

        cropImageView.setFrameColor(ContextCompat.getColor(getActivityContext(), R.color.frame));
        cropImageView.setHandleColor(ContextCompat.getColor(getActivityContext(), R.color.handle));
        cropImageView.setGuideColor(ContextCompat.getColor(getActivityContext(), R.color.guide));

        freeCropBtn = (TextView) findViewById(R.id.free_crop_btn);
        square11Btn = (TextView) findViewById(R.id.crop_11_btn);
        ratio43Btn = (TextView) findViewById(R.id.crop_43_btn);
        ratio169Btn = (TextView) findViewById(R.id.crop_169_btn);
        ratio34Btn = (TextView) findViewById(R.id.crop_34_btn);
        ratio916Btn = (TextView) findViewById(R.id.crop_916_btn);

        freeCropBtn.setOnClickListener(clickListener);
        square11Btn.setOnClickListener(clickListener);
        ratio43Btn.setOnClickListener(clickListener);
        ratio169Btn.setOnClickListener(clickListener);
        ratio34Btn.setOnClickListener(clickListener);
        ratio916Btn.setOnClickListener(clickListener);

        // Loading comes last, after the crop view is set up and every button is wired.
        loadSourceImage();
    }

    /**
     * A failed compress is only printed, and the method still returns normally. The caller reads
     * outputPath rather than the returned internal path; when the public copy fails, outputPath
     * names the internal file instead.
     */
    private String saveCroppedImage() {
        // The bitmap holds the part of the loaded image inside the current crop frame.
        Bitmap cropped = cropImageView.getCroppedBitmap();

        try (FileOutputStream out = new FileOutputStream(croppedFile)) {
            // PNG is lossless, so the quality argument of 100 does not change the output.
            cropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }

        AppUtils.refreshGallery(getActivityContext(), croppedFile);
        Logger.debug(tag, "crop_path:" + croppedFile.getAbsolutePath());
        // A second timestamp is taken here, so the public name can be one second later than the
        // internal name when the clock crosses a second boundary between the two calls. The copy
        // goes to a fixed subfolder of the public Pictures directory.
        outputPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/Sparkle Photo Booth/cropped_" + System.currentTimeMillis() / 1000 + ".png";
        File file = new File(outputPath);
        try {
            copyFile(croppedFile, file);
        } catch (IOException e) {
            e.printStackTrace();
            outputPath = croppedFile.getAbsolutePath();
        }
        return croppedFile.getAbsolutePath();
    }

    /**
     * Hides the progress view and says that the image could not be loaded.
     */
    private final Runnable loadFailed = new Runnable() {
        public void run() {
            showProgressView(false);
            permissionDialog.showMessage(getActivityContext(), getString(R.string.Fail_to_load_image));
        }
    };

    /**
     * Shows the progress view first; the LoadCallback methods and loadFailed hide it again.
     */
    private void loadSourceImage() {
        Logger.debug(tag, "file_path:" + imagePath);
        try {
            showProgressView(true);
            File sourceFile = new File(imagePath);
            // When the path is not a regular file, or the scan yields a null uri, no load starts,
            // and loadFailed hides the progress view and says so.
            if (sourceFile.isFile()) {
                // Scan the file first so it can be loaded through its content Uri
                MediaScannerConnection.scanFile(getActivityContext(), new String[]{sourceFile.toString()}, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            // The scanner calls this listener off the UI thread, so both the load
                            // and loadFailed are posted with runOnUiThread.
                            public void onScanCompleted(String path, final Uri uri) {
                                if (uri != null) {
                                    try {
                                        getActivityContext().runOnUiThread(new Runnable() {
                                            public void run() {
                                                Logger.debug(tag, "picUri : " + uri);
                                                try {
                                                    // Both callback methods hide the progress view, and
                                                    // onError() also shows the load-failure message.
                                                    cropImageView.startLoad(uri, new com.isseiaoki.simplecropview.callback.LoadCallback() {
                                                        @Override
                                                        public void onError() {
                                                            loadFailed.run();
                                                        }

                                                        @Override
                                                        public void onSuccess() {
                                                            showProgressView(false);
                                                        }
                                                    });
                                                } catch (Exception e) {
                                                    Logger.reportException(getActivityContext(), tag, e);
                                                }
                                            }
                                        });
                                    } catch (Exception e) {
                                        Logger.reportException(getActivityContext(), tag, e);
                                        loadFailed.run();
                                    }
                                } else {
                                    getActivityContext().runOnUiThread(loadFailed);
                                }
                            }
                        });
            } else {
                loadFailed.run();
            }
        } catch (Exception e) {
            // Catches failures that happen at once, such as new File on a null path, and then
            // shows the failure message.
            Logger.reportException(getActivityContext(), tag, e);
            loadFailed.run();
        }


    }
}
