/*
 * Shows the photo passed in the "image_uri" extra and lets the user layer bitmap stickers over it,
 * then renders the frame to a file and opens CropActivity with that file's path. On create it
 * lists emoji asset names on a background thread, copies every file in the "sticker" asset folder
 * into Constants.BASE_DIR and then unzips BASE_DIR/sticker.zip there; the unzip only starts from
 * the copy task's onPostExecute. Category buttons open StickerList, StikerEdit or an emoji dialog,
 * and a chosen sticker path comes back through an "ACTION_DASH" broadcast. The receiver loads that
 * file with Universal Image Loader and adds it as a StickerView to canvasLayout. Only one sticker,
 * currentSticker, is in edit mode at a time, and any touch, click or back press first takes it out
 * of edit mode.
 */
package com.dallatro.filters.forselfies.Activity;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.SpacingItemDecoration;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.touch.OnTouchActionListener;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.touch.ImageTouchListener;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.sticker.StickerView;
import com.dallatro.filters.forselfies.adapter.EmojiAdapter;
import com.dallatro.filters.forselfies.model.ToggleParam;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Edit_photo extends BaseAdActivity implements View.OnClickListener {
    /**
     * Names both the directory created under BASE_DIR and the zip file BASE_DIR + "sticker.zip".
     */
    String stickerFolder = "sticker";
    /**
     * Asset folder whose files copyAssetsToStorage copies flat into BASE_DIR. An asset named
     * "sticker.zip" in it lands exactly at zipPath, because both paths are built as BASE_DIR plus
     * a bare file name.
     */
    String assetFolder = "sticker";
    RelativeLayout mainFrame;
    /**
     * Toggles whether mainImage receives touch gestures. Unlocked attaches an ImageTouchListener
     * that forwards to stickerTouchListener, and locked removes it. Any current sticker is
     * deselected first, and the handler does nothing unless the click came from lockButton.
     */
    View.OnClickListener lockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Edit_photo.this.deselectSticker();
            if (v == Edit_photo.this.lockButton) {
                if (Edit_photo.this.locked) {
                    Edit_photo.this.locked = false;
                    Edit_photo.this.lockButton.setImageResource(R.drawable.btn_unlock);
                    Edit_photo.this.mainImage.setOnTouchListener(new ImageTouchListener(Edit_photo.this.stickerTouchListener));
                    return;
                }
                Edit_photo.this.locked = true;
                Edit_photo.this.lockButton.setImageResource(R.drawable.btn_lock);
                Edit_photo.this.mainImage.setOnTouchListener(null);
            }
        }
    };
    private Dialog stickerDialog;
    RelativeLayout canvasLayout;
    ImageView lockButton;
    /**
     * Starts locked, matching onCreate, which attaches no touch listener to mainImage.
     */
    boolean locked = true;
    /**
     * Decides whether a back press shows the save or discard dialog. Every click handled by
     * onClick sets it, and the dialog's save button also sets it.
     */
    boolean hasChanges = false;
    /**
     * Passed to AppUtils.saveBitmap along with imageFormat and tempName when the canvas is
     * rendered on "next".
     */
    private int imageQuality = 100;
    private String imageFormat = "png";
    private String tempName = "temp";
    private android.support.v7.app.AlertDialog saveDialog;
    ImageView mainImage,celebrityImage, menImage, womenImage, kidsImage, otherImage, nextImage;
    String rootPath;
    String zipPath;
    String imageUri;
    Uri stickerUri;
    ImageLoader imageLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.edit_photo);
        loadEmojiAssets();
        // Only an intent whose extras contain "image_uri" supplies the photo. finish() does not
        // return from onCreate, so the setup below still runs when the extra is absent, with
        // imageUri left null.
        if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().containsKey("image_uri")) {
            imageUri = getIntent().getExtras().getString("image_uri");
            Logger.log(this.logTag, "file_path:" + imageUri);
        } else {
            finish();
        }
        // Registered here and unregistered in onDestroy, so sticker paths broadcast by other
        // screens are handled as long as this activity exists, even while it is in the background.
        registerStickerReceiver();
        this.canvasLayout = (RelativeLayout) findViewById(R.id.canvasView);

        this.lockButton = (ImageView) findViewById(R.id.img_lock);
        this.lockButton.setOnClickListener(this.lockClickListener);
        this.rootPath = Constants.BASE_DIR;
        // This is the zip that unzipStickers expands into rootPath and deletes once extraction
        // ends.
        this.zipPath = Constants.BASE_DIR + this.stickerFolder + ".zip";
        File file = new File(Constants.BASE_DIR + this.stickerFolder);
        // mkdirs also creates any missing parent folders of BASE_DIR.
        if (!file.isDirectory()) {
            file.mkdirs();
        }
        mainFrame= (RelativeLayout) findViewById(R.id.layout_main_frame);
        // Touches on the whole frame reach stickerTouchListener whatever the lock state, which
        // deselects the active sticker.
        mainFrame.setOnTouchListener(new ImageTouchListener(stickerTouchListener));
       celebrityImage=(ImageView) findViewById(R.id.img_celebrity);
        mainImage=(ImageView) findViewById(R.id.img_main);
        mainImage.setOnClickListener(this);
        menImage=(ImageView) findViewById(R.id.img_men);
        womenImage=(ImageView) findViewById(R.id.img_women);
        kidsImage=(ImageView) findViewById(R.id.img_kids);
        otherImage=(ImageView) findViewById(R.id.img_other);
        nextImage=(ImageView) findViewById(R.id.img_next);
        // Glide loads the image asynchronously, so mainImage may still be empty when the later
        // setup runs.
        Glide.with(getActivityContext()).load(imageUri).into(mainImage);
        celebrityImage.setOnClickListener(this);
        menImage.setOnClickListener(this);
        womenImage.setOnClickListener(this);
        kidsImage.setOnClickListener(this);
        otherImage.setOnClickListener(this);
        nextImage.setOnClickListener(this);

        if (AppUtils.shouldShowAds(getActivityContext())) {
            setupBannerAd(R.id.adLayout);
            showInterstitialOnStart();
        }

        // Starts the copy, then unzip chain. The progress view shown here stays up until the unzip
        // task finishes.
        extractAssetsInBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterStickerReceiver();
    }

    /**
     * Failures are only printed, so a failed registration leaves the activity working but deaf to
     * sticker broadcasts.
     */
    private void registerStickerReceiver() {
        try {
            registerReceiver(this.stickerReceiver, new IntentFilter("ACTION_DASH"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Swallowing the exception keeps onDestroy from crashing if the receiver was never registered.
     */
    private void unregisterStickerReceiver() {
        try {
            unregisterReceiver(this.stickerReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so the ad setup there and here both run on
        // first launch.
        if (AppUtils.shouldShowAds(getActivityContext())) {
            setupBannerAd(R.id.adLayout);
            showInterstitialOnStart();
        }
    }

    /**
     * Dismisses a visible save dialog, cancels it and drops the reference, so showExitDialog
     * always builds a fresh one. Errors are logged, not thrown.
     */
    private void dismissSaveDialog() {
        try {
            if (this.saveDialog != null) {
                if (this.saveDialog.isShowing()) {
                    this.saveDialog.dismiss();
                }
                this.saveDialog.cancel();
                this.saveDialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }


    /**
     * Fills emojiItems and stickerItems on a background thread from the asset listing of "emoji1".
     * Each label is "emoji1/" plus the file name, for example "emoji1/smile.png". Both lists are
     * cleared first so a second run does not append duplicates.
     */
    private void loadEmojiAssets() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    String[] emojiStringArray1 = getAssets().list("emoji1");
                    getAssets().list("emoji2");
                    getAssets().list("emoji3");
                    getAssets().list("emoji4");
                    getAssets().list("emoji5");

                    // Both lists come from the same "emoji1" listing, so position n names the same
                    // label in each. The dialog relies on this: it shows stickerItems but reads
                    // labels from emojiItems.
                    String[] emojiStringArray2 = getAssets().list("emoji1");


                    emojiItems.clear();
                    for (String s : emojiStringArray1) {
                        ToggleParam toggleParam = new ToggleParam();
                        toggleParam.label = "emoji1/" + s;
                        emojiItems.add(toggleParam);
                    }
                    stickerItems.clear();
                    for (String s1 : emojiStringArray2) {
                        ToggleParam toggleParam = new ToggleParam();
                        toggleParam.label = "emoji1/" + s1;
                        stickerItems.add(toggleParam);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

            }

            protected void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Filled by loadEmojiAssets and read by the sticker dialog's click handler.
     */
    ArrayList<ToggleParam> emojiItems = new ArrayList<>();
    /**
     * Backing list for the EmojiAdapter in showStickerDialog.
     */
    ArrayList<ToggleParam> stickerItems = new ArrayList<>();

    /**
     * Moves edit mode from the previous sticker to the given one, so only one StickerView shows
     * its edit controls at a time.
     */
    private void setActiveSticker(StickerView stickerView) {
        try {
            if (this.currentSticker != null) {
                this.currentSticker.setInEdit(false);
            }
            this.currentSticker = stickerView;
            this.currentSticker.setInEdit(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read.
     * Neither stream is closed here; the caller owns them.
     */
    private void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int read = inputStream.read(buffer);
            if (read != -1) {
                outputStream.write(buffer, 0, read);
            } else {
                return;
            }
        }
    }

    /**
     * The copy runs in doInBackground. unzipStickers is started from onPostExecute on the UI
     * thread, so the zip is only opened once every asset file has been written.
     */
    private void extractAssetsInBackground() {

        new AsyncTask<Void, String, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    // Exceptions are logged, and onPostExecute still runs, so the unzip is
                    // attempted even after a failed copy.
                    Edit_photo.this.copyAssetsToStorage();
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                Logger.log(Edit_photo.this.logTag, "##extractZIP START");
                Edit_photo.this.unzipStickers();
            }
            protected void onProgressUpdate(String... strArr) {
            }
            protected void onPreExecute() {
                super.onPreExecute();
                Logger.log(Edit_photo.this.logTag, "##COPYAZIP");

                Edit_photo.this.showProgressView(true);
            }
        }.execute();
    }

    /**
     * Copies each file listed under assetFolder to BASE_DIR plus its bare name, overwriting any
     * file already there. A failure on one file is logged and the loop moves on to the next.
     */
    private void copyAssetsToStorage() {
        AssetManager assetManager = getAssets();
        String[] fileNames = null;
        try {
            fileNames = assetManager.list(this.assetFolder);
        } catch (IOException e) {
            Log.e("tag", e.getMessage());
        }
        int length = fileNames.length;
        for (int i = 0; i < length; i++) {
            String fileName = fileNames[i];
            System.out.println("File name => " + fileName);
            try {
                // Input is closed before the output is flushed and closed. An exception in between
                // skips the closing calls for that file.
                InputStream in = assetManager.open(this.assetFolder + "/" + fileName);
                Log.e(Edit_photo.this.logTag, "assets Path : " + this.assetFolder + "/" + fileName);
                OutputStream fileOutputStream = new FileOutputStream(Constants.BASE_DIR + fileName);
                copyStream(in, fileOutputStream);
                in.close();
                fileOutputStream.flush();
                fileOutputStream.close();
            } catch (Exception e2) {
                Log.e(Edit_photo.this.logTag, e2.getMessage());
            }
        }
    }


    /**
     * Takes the ImageLoader singleton. It must run before loadStickerImage, which the broadcast
     * receiver ensures by calling this first.
     */
    private void initImageLoader() {
        try {
            this.imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Replaces any open sticker dialog with a fullscreen one listing stickerItems in a two-column
     * grid. The context argument is not used; the activity itself is the dialog's context.
     */
    public void showStickerDialog(Context context) {
        if (this.stickerDialog != null) {
            this.stickerDialog.dismiss();
            this.stickerDialog = null;
        }
        this.stickerDialog = new Dialog(this, android.R.style.Theme_Light_NoTitleBar_Fullscreen);
        this.stickerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.stickerDialog.setContentView(R.layout.dialog_sticker);
        this.stickerDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.stickerDialog.setCanceledOnTouchOutside(false);
        RecyclerView recyclerViewEmojie = (RecyclerView) this.stickerDialog.findViewById(R.id.recyclerViewEmojie);
        recyclerViewEmojie.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerViewEmojie.addItemDecoration(new SpacingItemDecoration(getResources().getDimensionPixelSize(R.dimen.inline_padding)));
        // Left and right padding is half of inline_padding. With an inline_padding of 16px, each
        // side gets 8px next to the spacing added by SpacingItemDecoration.
        recyclerViewEmojie.setPadding(getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0, getResources().getDimensionPixelSize(R.dimen.inline_padding) / 2, 0);
        EmojiAdapter stickerAdapter = new EmojiAdapter(this, this.stickerItems);
        recyclerViewEmojie.setAdapter(stickerAdapter);
        stickerAdapter.setListener(new EmojiAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View itemView, int position) {
                // The asset label becomes an /android_asset/ path. For example, "emoji1/a.png"
                // becomes "/android_asset/emoji1/a.png", which is then sent as "sticker_path" to
                // StikerEdit.
                Edit_photo.this.stickerUri = Uri.parse("/android_asset/" + Edit_photo.this.emojiItems.get(position).label);
                String stiker_path = "/android_asset/" + Edit_photo.this.emojiItems.get(position).label;
                System.out.println("stiker_path--------1" + Edit_photo.this.stickerUri.toString());
                try {
                    Intent intent = new Intent(Edit_photo.this.getApplicationContext(), StikerEdit.class);
                    intent.putExtra("sticker_path", stiker_path.toString());
                    Edit_photo.this.startActivity(intent);
                    // Dismissed only after startActivity succeeds. If launching throws, the
                    // exception is logged and the dialog stays open.
                    Edit_photo.this.stickerDialog.dismiss();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        });
        ImageView imgBack = (ImageView) this.stickerDialog.findViewById(R.id.imgBack);
        imgBack.setImageResource(R.drawable.ic_back);
        imgBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Edit_photo.this.stickerDialog.dismiss();
            }
        });
        this.stickerDialog.show();
    }


    /**
     * Wraps a non-null bitmap in a new StickerView that fills and centres in canvasLayout, records
     * it in stickerViews and makes it the active sticker. A null bitmap is ignored.
     */
    public void addStickerBitmap(Bitmap bitmap) {
        if (bitmap != null) {
            try {
                final StickerView stickerView = new StickerView(this);
                stickerView.setBitmap(bitmap);
                stickerView.setOperationListener(new StickerView.OnStickerOperationListener() {

                    @Override
                    public void onRemove() {
                        // Removal drops the view from both the tracking list and the layout, so
                        // the two stay in step.
                        Edit_photo.this.stickerViews.remove(stickerView);
                        Edit_photo.this.canvasLayout.removeView(stickerView);
                    }
                    @Override
                    public void onEdit(StickerView editedSticker) {
                        // Hands edit mode to the sticker the user is editing, the same switch
                        // setActiveSticker performs.
                        Edit_photo.this.currentSticker.setInEdit(false);
                        Edit_photo.this.currentSticker = editedSticker;
                        Edit_photo.this.currentSticker.setInEdit(true);
                    }
                });
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
                this.canvasLayout.addView(stickerView, layoutParams);
                this.stickerViews.add(stickerView);
                setActiveSticker(stickerView);
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }

    public void loadStickerImage(String stiker_path) {
        Logger.log(this.logTag, "sticker_path OLD:" + stiker_path);
        // imageLoader must already be set by initImageLoader, or these calls fail.
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache("file://" + stiker_path, this.imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache("file://" + stiker_path, this.imageLoader.getDiskCache());
        this.imageLoader.loadImage("file://" + stiker_path, new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                Edit_photo.this.showProgressView(true);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                Edit_photo.this.showProgressView(false);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                Edit_photo.this.showProgressView(false);
                // A completed load can still pass a null bitmap, and that case adds nothing.
                if (bitmap != null) {
                    Logger.log(Edit_photo.this.logTag, " photoImg.getHeight():" + bitmap.getHeight());
                    Logger.log(Edit_photo.this.logTag, "photoImg.getWidth():" + bitmap.getWidth());
                    Edit_photo.this.addStickerBitmap(bitmap);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                Edit_photo.this.showProgressView(false);
            }
        });
    }


    /**
     * Extracts every entry of zipFile under location, creating parent folders as needed. Any
     * exception is logged and ends the extraction, so entries written before it stay on disk.
     */
    public void unzipFile(String zipFile, String location) {
        File file = new File(zipFile);
        try (ZipFile zip = new ZipFile(file)) {
            // mkdir creates only the last path level, so location's parent must already exist.
            new File(location).mkdir();
            String basePath = new File(location).getCanonicalPath();
            // The trailing separator makes the prefix test exact. For example, with base
            // "/a/sticker/", an entry resolving to "/a/sticker2/x.png" does not match
            // "/a/sticker".
            if (!basePath.endsWith(File.separator)) {
                basePath = basePath + File.separator;
            }
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                String name = entry.getName();
                File entryFile = new File(location, name);
                // Entry names are resolved against location and compared by canonical path. An
                // entry such as "../x.png" resolves outside basePath and is skipped.
                if (!entryFile.getCanonicalPath().startsWith(basePath)) {
                    Logger.log(this.logTag, "Skipping zip entry outside target folder: " + name);
                    continue;
                }
                entryFile.getParentFile().mkdirs();
                // Directory entries only get their parent folders created here. File entries are
                // copied in 2048-byte chunks, and try-with-resources closes all three streams even
                // on error.
                if (!entry.isDirectory()) {
                    byte[] buffer = new byte[2048];
                    try (BufferedInputStream bufferedInputStream = new BufferedInputStream(zip.getInputStream(entry));
                         FileOutputStream fileOutputStream = new FileOutputStream(entryFile);
                         BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream, 2048)) {
                        while (true) {
                            int read = bufferedInputStream.read(buffer, 0, 2048);
                            if (read == -1) {
                                break;
                            }
                            bufferedOutputStream.write(buffer, 0, read);
                        }
                        bufferedOutputStream.flush();
                    }
                }
            }
        } catch (Exception e) {
            Logger.log(this.logTag, "ERROR: " + e.getMessage());
        }
    }


    // Extracts the sticker zip into the root folder in the background, then deletes the zip.
    public void unzipStickers() {
        // Started from the copy task's onPostExecute on the UI thread, so it begins after all
        // asset files are written. Its own onPostExecute hides the progress view shown when
        // copying began.
        new AsyncTask<Void, String, Void>() {

            @Override
            public Void doInBackground(Void... voids) {
                try {
                    // unzipFile catches its own exceptions, so this catch only sees errors raised
                    // outside that method.
                    Edit_photo.this.unzipFile(Edit_photo.this.zipPath, Edit_photo.this.rootPath);
                } catch (Exception e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            public void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                File file = new File(Edit_photo.this.zipPath);
                // If the plain delete leaves the file, a delete by name in the app's private files
                // directory and a delete of the canonical path are tried in turn. Their outcome is
                // not checked.
                file.delete();
                if (file.exists()) {
                    try {
                        Edit_photo.this.getApplicationContext().deleteFile(file.getName());
                        file.getCanonicalFile().delete();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                Edit_photo.this.showProgressView(false);
                Logger.log(Edit_photo.this.logTag, "##extractZIP DONE");
            }

            @Override
            public void onProgressUpdate(String... strArr) {
                super.onProgressUpdate(strArr);
            }

            @Override
            public void onPreExecute() {
                super.onPreExecute();
            }
        }.execute();
    }

    /**
     * Takes the active sticker out of edit mode but keeps it as currentSticker, so a later
     * setActiveSticker still clears it.
     */
    public void deselectSticker() {
        if (this.currentSticker != null) {
            this.currentSticker.setInEdit(false);
        }
    }

    /**
     * Replaces any earlier save dialog. "Save" marks changes and shows a toast, keeping the user
     * on this screen; "Discard" finishes the activity.
     */
    public void showExitDialog() {
        try {
            dismissSaveDialog();
            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(AppUtils.getThemedContext(getActivityContext()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);
            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        Edit_photo.this.hasChanges = true;
                        Toast.makeText(Edit_photo.this.getApplicationContext(), "GO Ahed", Toast.LENGTH_SHORT).show();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    try {
                        if (dialogInterface != null) {
                            dialogInterface.dismiss();
                        }
                        Edit_photo.this.getActivityContext().finish();
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            this.saveDialog = builder.create();
            this.saveDialog.show();
            // Button colours are set after show(), because AlertDialog has no buttons until it is
            // shown. The preference must hold a colour string Color.parseColor accepts, and
            // "#424242" is used when it is absent; a bad value lands in the catch below.
            int themeColor = Color.parseColor(AppUtils.getPrefString(getActivityContext(), "APP_COLOR_THEME", "#424242"));
            this.saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            this.saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Deselects first, then either offers the save dialog or leaves through the default back
     * handling when nothing has marked a change.
     */
    @Override
    public void onBackPressed() {
        deselectSticker();
        if (this.hasChanges) {
            showExitDialog();
        } else {
            super.onBackPressed();
        }
    }
    /**
     * Accepts only "ACTION_DASH" intents carrying a "sticker_path" extra. It prepares the image
     * loader and then loads that path as a new sticker.
     */
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("ACTION_DASH")) {
                Bundle extras = intent.getExtras();
                if (extras != null && extras.containsKey("sticker_path")) {
                    Edit_photo.this.initImageLoader();
                    String stiker_path = extras.getString("sticker_path");
                    Logger.log(Edit_photo.this.logTag, "sticker_path:--NEW " + stiker_path);
                    Edit_photo.this.loadStickerImage(stiker_path);
                }
            }
        }
    };
    /**
     * Tracks the sticker views on the canvas, kept in step with canvasLayout by the onRemove
     * callback.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();
    private StickerView currentSticker;
    /**
     * Receives touches forwarded by ImageTouchListener on mainFrame, and on mainImage while
     * unlocked. Any touch deselects the active sticker. Action codes 0, 1 and 2 are MotionEvent's
     * down, up and move.
     */
    OnTouchActionListener stickerTouchListener = new OnTouchActionListener() {

        @Override
        public void onTouchAction(View childView, MotionEvent event) {
            Edit_photo.this.deselectSticker();
            if (event.getAction() == 0) {
            }
            if (event.getAction() == 1) {
            }
            if (event.getAction() == 2) {
            }
        }
    };

    /**
     * Every click marks the edit as changed, deselects and gives the ad logic a turn before
     * branching on the view id. This is why a back press after any click shows the save dialog.
     */
    @Override
    public void onClick(View view) {
        this.hasChanges = true;
        deselectSticker();
        tryShowInterstitial();
        rotateAd();
        switch (view.getId()) {
            case R.id.img_celebrity:
                deselectSticker();
                showStickerDialog(getActivityContext());
                return;
            case R.id.img_kids:
                Intent intentKid = new Intent(getApplicationContext(), StickerList.class);
                // The kids category sends only "sticker_type"; it does not use the "c" key and
                // numbered slots of the other categories.
                intentKid.putExtra("sticker_type", "kid");
                startActivity(intentKid);
                return;
            case R.id.img_main:
                deselectSticker();
                return;
            case R.id.img_men:
                Intent intentMale = new Intent(getApplicationContext(), StickerList.class);
                // "c" selects the group ("one" men, "two" women, "three" other). c1 to c20 are
                // always all sent, with asset folder paths first and "NO/NO/NO" in the slots
                // beyond them.
                intentMale.putExtra("c", "one");
                intentMale.putExtra("c1", "sticker/men/hair_style/");
                intentMale.putExtra("c2", "sticker/men/mustache/");
                intentMale.putExtra("c3", "sticker/men/beard/");
                intentMale.putExtra("c4", "sticker/men/goggles/");
                intentMale.putExtra("c5", "sticker/men/caps/");
                intentMale.putExtra("c6", "sticker/men/turben/");
                intentMale.putExtra("c7", "sticker/men/tie/");
                intentMale.putExtra("c8", "sticker/men/eye_lence/");
                intentMale.putExtra("c9", "sticker/men/suit/");
                intentMale.putExtra("c10", "sticker/men/jacket/");
                intentMale.putExtra("c11", "sticker/men/kurta/");
                intentMale.putExtra("c12", "sticker/men/shirt/");
                intentMale.putExtra("c13", "sticker/men/sherwani/");
                intentMale.putExtra("c14", "sticker/men/tshirt/");
                intentMale.putExtra("c15", "sticker/men/police_suit/");
                intentMale.putExtra("c16", "sticker/men/six_pack/");
                intentMale.putExtra("c17", "NO/NO/NO");
                intentMale.putExtra("c18", "NO/NO/NO");
                intentMale.putExtra("c19", "NO/NO/NO");
                intentMale.putExtra("c20", "NO/NO/NO");
                startActivity(intentMale);
                return;
            case R.id.img_next:
                try {
                    // Renders mainFrame, including the photo and every sticker in canvasLayout, on
                    // the task's worker thread. CropActivity is opened with the saved file path
                    // when saving succeeds.
                    SaveImageTask saveImageTask = new SaveImageTask(true, false);
                    RelativeLayout[] relativeLayoutArr = {mainFrame};
                    saveImageTask.execute(relativeLayoutArr);
                    return;
                } catch (Exception exception) {
                    Logger.logException(exception);
                    return;
                }
            case R.id.img_other:
                Intent intentOther = new Intent(getApplicationContext(), StickerList.class);
                intentOther.putExtra("c", "three");
                intentOther.putExtra("c1", "sticker/other/birthday/");
                intentOther.putExtra("c2", "sticker/other/love/");
                intentOther.putExtra("c3", "sticker/other/monstar/");
                intentOther.putExtra("c4", "sticker/other/text/");
                intentOther.putExtra("c5", "sticker/other/dogy_face/");
                intentOther.putExtra("c6", "sticker/other/emoji/");
                intentOther.putExtra("c7", "sticker/other/flower/");
                intentOther.putExtra("c8", "sticker/other/creackers/");
                intentOther.putExtra("c9", "sticker/other/animal/");
                intentOther.putExtra("c10", "sticker/other/girl/");
                intentOther.putExtra("c11", "NO/NO/NO");
                intentOther.putExtra("c12", "NO/NO/NO");
                intentOther.putExtra("c13", "NO/NO/NO");
                intentOther.putExtra("c14", "NO/NO/NO");
                intentOther.putExtra("c15", "NO/NO/NO");
                intentOther.putExtra("c16", "NO/NO/NO");
                intentOther.putExtra("c17", "NO/NO/NO");
                intentOther.putExtra("c18", "NO/NO/NO");
                intentOther.putExtra("c19", "NO/NO/NO");
                intentOther.putExtra("c20", "NO/NO/NO");
                startActivity(intentOther);
                return;

            case R.id.img_women:
                Intent intentFemale = new Intent(getApplicationContext(), StickerList.class);
                intentFemale.putExtra("c", "two");
                intentFemale.putExtra("c1", "sticker/women/hairstyle/");
                intentFemale.putExtra("c2", "sticker/women/flower_crown/");
                intentFemale.putExtra("c3", "sticker/women/gold_crown/");
                intentFemale.putExtra("c4", "sticker/women/chain/");
                intentFemale.putExtra("c5", "sticker/women/neckless/");
                intentFemale.putExtra("c6", "sticker/women/bindi/");
                intentFemale.putExtra("c7", "sticker/women/eyebrow/");
                intentFemale.putExtra("c8", "sticker/women/eyelashes/");
                intentFemale.putExtra("c9", "sticker/women/earing/");
                intentFemale.putExtra("c10", "sticker/women/piercing/");
                intentFemale.putExtra("c11", "sticker/women/lips/");
                intentFemale.putExtra("c12", "sticker/women/caps/");
                intentFemale.putExtra("c13", "sticker/women/goggles/");
                intentFemale.putExtra("c14", "sticker/women/short_dress/");
                intentFemale.putExtra("c15", "sticker/women/long_dress/");
                intentFemale.putExtra("c16", "sticker/women/shari/");
                intentFemale.putExtra("c17", "sticker/women/sweatshirt/");
                intentFemale.putExtra("c18", "sticker/women/tshirt/");
                intentFemale.putExtra("c19", "NO/NO/NO");
                intentFemale.putExtra("c20", "NO/NO/NO");
                startActivity(intentFemale);
                return;

        }
    }

    /**
     * Saves a layout snapshot as an image file in the background and opens CropActivity with the
     * resulting path. The progress view stays up from onPreExecute to onPostExecute.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {
        final boolean openCrop;

        final boolean keepOpen;

        public SaveImageTask(boolean openCrop, boolean keepOpen) {
            this.openCrop = openCrop;
            this.keepOpen = keepOpen;
        }


        /**
         * Uses only the first layout passed to execute. It returns null when the view gives no
         * bitmap or saving throws, and callers treat null or empty as failure.
         */
        private String saveCanvasImage(RelativeLayout... layouts) {
            String imagePath = null;
            try {

                Bitmap bitmap = AppUtils.getBitmapFromView(layouts[0]);
                if (bitmap != null) {
                    imagePath = AppUtils.saveBitmap(getActivityContext(), bitmap, tempName, imageQuality, imageFormat);

                }
            } catch (Exception e) {
                Logger.logException(getActivityContext(), "SaveFilesTask", e);
            }
            return imagePath;
        }

        @Override
        protected String doInBackground(RelativeLayout... voids) {
            return saveCanvasImage(voids);
        }

        /**
         * Runs on the UI thread through onPostExecute. A null or empty path only hides the
         * progress view; the toast appears only if launching CropActivity throws.
         */
        protected void onImageSaved(String path) {
            super.onPostExecute(path);
            try {
                showProgressView(false);
                if (path != null && path.length() != 0) {
                    Intent intent = new Intent(getApplicationContext(), CropActivity.class);
                    intent.putExtra("image_uri", path);
                    startActivity(intent);
                }
            } catch (Exception e) {
                Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

        @Override
        protected void onPostExecute(String path) {
            onImageSaved(path);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            showProgressView(true);
        }
    }
}
