/*
 * Lets the user recolour one sticker image and hands the result to other screens by broadcast.
 * onCreate wires the views and starts two image loaders on the path from the "sticker_path" intent
 * extra. Whichever delivers first goes through showLoadedSticker, which fixes originalBitmap for
 * the rest of the screen's life. Swatch taps and the colour picker tint originalBitmap into
 * displayBitmap, the opacity bar redraws from displayBitmap, and the hue bar sets a filter on the
 * image view itself. OK runs SaveStickerTask, which renders the image view to a bitmap in the
 * background, passes it to AppUtils.saveBitmap and, on success, sends two broadcasts and closes
 * the screen.
 */
package com.dallatro.filters.forselfies.Activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.filter.ColorFilterUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The activity is its own click listener for every button and swatch and its own listener for the
 * opacity bar; the hue bar has the separate hueListener.
 */
public class StikerEdit extends BaseAdActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    /**
     * originalBitmap is the untinted source, set once by the first loader delivery; displayBitmap
     * is the current tint at full opacity, and every opacity change starts again from it.
     */
    Bitmap originalBitmap, displayBitmap, adjustedBitmap;
    /**
     * Both hold "0" or "1": savedFlag turns "1" once the sticker has arrived, editState turns "1"
     * on an opacity change and back to "0" on a colour choice.
     */
    String savedFlag, editState;
    /**
     * storageDir is set to the external storage root in onCreate; savedFile is the temp file last
     * chosen by saveBitmapToFile.
     */
    File storageDir, savedFile;

    Button okButton, backButton;
    ImageView stickerView;
    /**
     * Swatch N pairs with swatchColorN and checkN by its number; defaultSwatch pairs with
     * defaultColor and defaultCheck, and colorPickButton with pickCheck.
     */
    ImageView colorPickButton, defaultSwatch, swatch1, swatch2, swatch3, swatch4, swatch5, swatch6, swatch7, swatch8, swatch9, swatch10;
    /**
     * Hex strings parsed by Color.parseColor on every tap. defaultColor has alpha 0, and SRC_ATOP
     * with a zero-alpha colour leaves each pixel as it was, so the default swatch shows the
     * sticker uncoloured.
     */
    String defaultColor, swatchColor1, swatchColor2, swatchColor3, swatchColor4, swatchColor5, swatchColor6, swatchColor7, swatchColor8, swatchColor9, swatchColor10;

    /**
     * colorSeekBar sets opacity through onProgressChanged; adjustSeekBar sets hue through
     * hueListener.
     */
    SeekBar colorSeekBar, adjustSeekBar;
    /**
     * Colour choices call hideAllChecks before showing their own mark, so only one mark is visible
     * after any choice.
     */
    ImageView defaultCheck, check1, check2, check3, check4, check5, check6, check7, check8, check9, check10, pickCheck;

    String stickerPath;
    ImageLoader imageLoader;

    /**
     * Last colour confirmed in the picker, used as the picker's starting colour the next time it
     * opens; white until then.
     */
    private int selectedColor = Color.WHITE;

    /**
     * The hue filter is set on the ImageView, not baked into displayBitmap, so it stays applied
     * when tint or opacity changes swap the view's bitmap.
     */
    SeekBar.OnSeekBarChangeListener hueListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Logger.debug(logTag, "Hue Adjust Seekbar");
            // progress is centred on 100, which means no hue shift
            int progressFix;
            // This branch gives 0, the same value the subtraction would give for 100.
            if(progress ==100)
            {
                progressFix=0;
            }
            else {
                progressFix = progress - 100;
            }
            // Worked values: progress 150 gives a shift of 50, progress 20 gives -80, and progress
            // 100 gives 0.
            stickerView.setColorFilter(ColorFilterUtils.hue(progressFix));

        }
    };

    /**
     * Passed to AppUtils.saveBitmap by SaveStickerTask when OK is pressed.
     */
    private int quality = 100;
    private String format = "png";

    /**
     * Returns a new ARGB_8888 bitmap of the source's size, or null while there is no source yet.
     * The source bitmap is left as it was.
     */
    public static Bitmap tintBitmap(Bitmap bitmap, int color) {
        if (bitmap == null) return null;
        Paint paint = new Paint();
        Bitmap bitmapResult = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult = new Canvas(bitmapResult);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.OVERLAY));
        canvasResult.drawBitmap(bitmap, 0, 0, paint);

        // The returned bitmap is drawn from the untouched source with SRC_ATOP, which keeps the
        // source's alpha and paints the colour over it. An opaque colour such as #ffe0bd therefore
        // gives a flat silhouette of that colour, and transparent areas stay transparent.
        Bitmap bitmapResult2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvasResult2 = new Canvas(bitmapResult2);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        canvasResult2.drawBitmap(bitmap, 0, 0, paint);
        return bitmapResult2;
    }

    /**
     * Writes the bitmap as PNG to the fixed temp file, replacing what was there; PNG ignores the
     * quality value. Failures are only logged, and savedFile is still set when the write fails.
     */
    private void saveBitmapToFile(Bitmap bitmapImage) {
        savedFile = getTempImageFile();
        if (savedFile == null) {
            Log.d(logTag, "Error creating media file, check storage permissions: ");
        } else {
            try {
                FileOutputStream fos = new FileOutputStream(savedFile);
                bitmapImage.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.close();
            } catch (FileNotFoundException e) {
                Log.d(logTag, "File not found: " + e.getMessage());
            } catch (IOException e) {
                Log.d(logTag, "Error accessing file: " + e.getMessage());
            }
        }
    }

    /**
     * Raw AsyncTask: execute receives an ImageView array, and only its first view is saved.
     * finishOnly is checked before broadcastResult, so it wins if both are true. If both are
     * false, success only hides the progress view.
     */
    private class SaveStickerTask extends AsyncTask {

        final boolean broadcastResult;
        final boolean finishOnly;

        public SaveStickerTask(boolean broadcastResult, boolean finishOnly) {
            this.broadcastResult = broadcastResult;
            this.finishOnly = finishOnly;
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            // execute was given an ImageView[] as the whole varargs array, so the cast holds; any
            // other array type would throw here.
            return saveImage((ImageView[]) objects);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Runs on the UI thread before the background work; handleResult hides the view again
            // on success and on failure.
            showProgressView(true);
        }

        @Override
        protected void onPostExecute(Object o) {
            handleResult((String) o);
        }

        protected String saveImage(ImageView... imageViews) {

            String saveImagePath = null;

            try {
                // Any exception while rendering or saving is logged and leaves the path null,
                // which handleResult turns into the failure toast.
                Bitmap bitmap = AppUtils.getBitmapFromView(imageViews[0]);
                if (bitmap != null) {
                    saveImagePath = AppUtils.saveBitmap(getActivityContext(), bitmap, "temp", StikerEdit.this.quality, StikerEdit.this.format);
                }
            } catch (Exception e) {
                Logger.logError(getActivityContext(), "SaveFilesTask", e);
            }

            return saveImagePath;
        }

        protected void handleResult(String imagePath) {
            super.onPostExecute(imagePath);
            try {
                showProgressView(false);
                // A null or empty path from a failed save shows the failure toast, and the screen
                // stays open.
                if (imagePath == null || imagePath.length() == 0) {
                    Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                } else {

                    // With finishOnly the screen closes without broadcasting.
                    if (finishOnly) {
                        getActivityContext().finish();
                    } else if (broadcastResult) {
                        // Send broadcast action from Stiker Edit activity
                        Intent finishListIntent = new Intent();
                        // Two broadcasts go out in this order. The second carries the saved path
                        // under "sticker_path", the same key this activity reads its own input
                        // from. The screen then closes.
                        finishListIntent.setAction("ACTION_LIST");
                        Bundle finishListExtras = new Bundle();
                        finishListExtras.putString("FINISHLIST", "FINISH");
                        finishListIntent.putExtras(finishListExtras);
                        sendBroadcast(finishListIntent);

                        Intent intent = new Intent();
                        intent.setAction("ACTION_DASH");
                        Bundle bundle = new Bundle();
                        bundle.putString("sticker_path", imagePath);
                        intent.putExtras(bundle);
                        sendBroadcast(intent);
                        finish();
                    }
                }
            } catch (Exception e) {
                // An exception anywhere in the success handling, including the broadcasts, gives
                // the same toast as a failed save.
                Toast.makeText(getActivityContext(), R.string.failed_to_save, Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }

    }

    /**
     * Returns a new ARGB_8888 bitmap drawn at the given alpha, 0 to 255, or null while there is no
     * source yet. The source bitmap is left as it was.
     */
    public Bitmap withAlpha(Bitmap originalImage, int alpha) {
        if (originalImage == null) return null;
        Bitmap transparentBitmap = Bitmap.createBitmap(originalImage.getWidth(), originalImage.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(transparentBitmap);
        canvas.drawARGB(0x00, 0x00, 0x00, 0x00);
        Paint transparentPaint = new Paint();
        // The paint alpha scales each pixel's alpha by alpha/255: with 128, a fully opaque pixel
        // ends at 128, about half opacity, and a pixel at 100 ends near 50.
        transparentPaint.setAlpha(alpha);
        canvas.drawBitmap(originalImage, 0, 0, transparentPaint);
        return transparentBitmap;
    }

    private void setSelectedColor(int color) {
        selectedColor = color;
    }

    /**
     * Takes the first loader's sticker; a later delivery is ignored. It shows the default tint at
     * full opacity, so the check mark and the opacity bar go back to match it, whatever was touched
     * before it arrived, and the untinted source is written to the temp file.
     */
    private void showLoadedSticker(Bitmap loaded) {
        // The two loaders both call this, so the guard makes the first delivery final.
        if (originalBitmap != null) return;
        originalBitmap = loaded;
        displayBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
        stickerView.setImageBitmap(displayBitmap);
        hideAllChecks();
        defaultCheck.setVisibility(View.VISIBLE);
        // setProgress notifies onProgressChanged only when the value changes, so the opacity
        // redraw runs only if the bar had been moved before the sticker arrived.
        colorSeekBar.setProgress(255);
        savedFlag = "1";
        // The untinted source is what reaches the temp file, not the tinted bitmap on screen.
        saveBitmapToFile(originalBitmap);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        editState = "1";
        // progress is used directly as the paint alpha, so 255 is fully opaque, which is why the
        // colour handlers reset to it. displayBitmap is null until a loader has delivered, and
        // then so is what this shows.
        adjustedBitmap = withAlpha(displayBitmap, progress);
        // Redrawn from displayBitmap each time, never from the previous result, so opacity does
        // not compound: dragging to 128 and then back to 255 shows full opacity again.
        stickerView.setImageBitmap(withAlpha(displayBitmap, progress));

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Returns null only when the .TEMP folder is missing and cannot be made. The file itself is
     * not created here; the FileOutputStream in the caller creates or overwrites it, and the name
     * is fixed, so each save replaces the last.
     */
    private File getTempImageFile() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory() + "/.TEMP");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                return null;
            }
        }

        return new File(mediaStorageDir.getPath() + File.separator + "img.png");
    }

    /**
     * Hides all twelve marks: ten swatch checks, the picker check and the default check. Callers
     * then show the one that matches their choice.
     */
    public void hideAllChecks() {

        check1.setVisibility(View.GONE);
        check2.setVisibility(View.GONE);
        check3.setVisibility(View.GONE);
        check4.setVisibility(View.GONE);
        check5.setVisibility(View.GONE);
        check6.setVisibility(View.GONE);
        check7.setVisibility(View.GONE);
        check8.setVisibility(View.GONE);
        check9.setVisibility(View.GONE);
        check10.setVisibility(View.GONE);
        pickCheck.setVisibility(View.GONE);
        defaultCheck.setVisibility(View.GONE);

    }

    /**
     * Every click, including back and OK, first resets the "Common_Counter" preference, refreshes
     * the counter and gives the ad code a turn. A failure in the counter step is only logged, so
     * the switch below still runs.
     */
    @Override
    public void onClick(View v) {

        try {
            AppUtils.saveIntPreference(getActivityContext(), "Common_Counter", 0);
            AppUtils.refreshCounter(getActivityContext());
        } catch (Exception e) {
            Logger.logException(e);
        }
        tryShowInterstitial();
        rotateAd();

        switch (v.getId()) {

            case R.id.btn_ok:

                try {
                    // savedFile stays null until a loader has delivered, or when the temp folder
                    // cannot be made; the save below does not use it.
                    Logger.log(logTag, "" + savedFile);
                    // broadcastResult is true, so a successful save broadcasts and closes the
                    // screen; a failed one leaves it open with a toast.
                    new SaveStickerTask(true, false).execute(new ImageView[]{stickerView});


                } catch (Exception e) {
                    Logger.logException(e);
                }

                break;

            case R.id.btn_back:

                // Back closes the screen without saving or broadcasting.
                StikerEdit.this.finish();

                break;

            case R.id.img_default:

                editState = "0";
                // Before a loader delivers, originalBitmap is null, so tintBitmap returns null and
                // the view shows nothing; the later delivery then shows the default tint anyway.
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(defaultColor));
                stickerView.setImageBitmap(displayBitmap);

                hideAllChecks();
                defaultCheck.setVisibility(View.VISIBLE);

                // If the bar was below 255, this fires onProgressChanged, which redraws the new
                // tint at alpha 255 and sets editState back to "1". If it was already at 255,
                // nothing fires and editState stays "0".
                colorSeekBar.setProgress(255);

                break;

            // Each numbered swatch repeats the default case with its own colour string and check
            // mark. Adding a swatch needs an id case here, a colour field, a check view, a line in
            // hideAllChecks and its setup in onCreate.
            case R.id.c1:

                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor1));
                stickerView.setImageBitmap(displayBitmap);

                hideAllChecks();
                check1.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);

                break;

            case R.id.c2:

                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor2));
                stickerView.setImageBitmap(displayBitmap);

                hideAllChecks();
                check2.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);

                break;

            case R.id.c3:

                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor3));
                stickerView.setImageBitmap(displayBitmap);

                hideAllChecks();
                check3.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);

                break;

            case R.id.c4:

                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor4));
                stickerView.setImageBitmap(displayBitmap);

                hideAllChecks();
                check4.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;

            case R.id.c5:

                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor5));
                stickerView.setImageBitmap(displayBitmap);

                hideAllChecks();
                check5.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);

                break;

            case R.id.c6:

                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor6));
                stickerView.setImageBitmap(displayBitmap);

                hideAllChecks();
                check6.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);
                break;

            case R.id.c7:

                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor7));
                stickerView.setImageBitmap(displayBitmap);

                hideAllChecks();
                check7.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);

                break;

            case R.id.c8:

                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor8));
                stickerView.setImageBitmap(displayBitmap);

                hideAllChecks();
                check8.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);

                break;

            case R.id.c9:

                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor9));
                stickerView.setImageBitmap(displayBitmap);

                hideAllChecks();
                check9.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);

                break;

            case R.id.c10:

                editState = "0";
                displayBitmap = tintBitmap(originalBitmap, Color.parseColor(swatchColor10));
                stickerView.setImageBitmap(displayBitmap);

                hideAllChecks();
                check10.setVisibility(View.VISIBLE);

                colorSeekBar.setProgress(255);

                break;

            case R.id.img_color_pk:

                // Only the positive button changes anything. The colour-changed listener just
                // logs, and the selected listener and the cancel button do nothing.
                com.flask.colorpicker.builder.ColorPickerDialogBuilder
                        .with(this)
                        .setTitle("Choose color")
                        .initialColor(selectedColor)
                        .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                        .density(10)
                        .setOnColorChangedListener(new com.flask.colorpicker.OnColorChangedListener() {
                            @Override
                            public void onColorChanged(int selectedColor) {
                                Log.d("ColorPicker", "onColorChanged: 0x" + Integer.toHexString(selectedColor));
                            }
                        })
                        .setOnColorSelectedListener(new OnColorSelectedListener() {
                            @Override
                            public void onColorSelected(int selectedColor) {
                            }
                        })
                        .setPositiveButton("ok", new com.flask.colorpicker.builder.ColorPickerClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                                // Stored before the null check, so the next opening starts at this
                                // colour even when allColors is null and no tint is applied.
                                setSelectedColor(selectedColor);
                                if (allColors != null) {
                                    StringBuilder sb = null;
                                    for (Integer color : allColors) {
                                        if (color == null)
                                            continue;
                                        if (sb == null)
                                            sb = new StringBuilder("Color List:");
                                        sb.append("\r\n#" + Integer.toHexString(color).toUpperCase());
                                    }

                                    // The tint uses the picked colour directly, with no string
                                    // parsing as in the swatch cases.
                                    displayBitmap = tintBitmap(originalBitmap, selectedColor);
                                    stickerView.setImageBitmap(displayBitmap);

                                    hideAllChecks();
                                    pickCheck.setVisibility(View.VISIBLE);

                                    editState = "0";
                                    // Same reset as the swatch cases, so the redraw at alpha 255
                                    // and the editState change described there apply here too.
                                    colorSeekBar.setProgress(255);
                                }
                            }
                        })
                        .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .showColorEdit(false)
                        .showColorPreview(true)
                        .showAlphaSlider(false)
                        .showLightnessSlider(true)
                        .setColorEditTextColor(ContextCompat.getColor(this, android.R.color.holo_blue_bright))
                        .build()
                        .show();

                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.stiker_edit);

        // The banner and start interstitial are set up only when AppUtils.shouldShowAds allows
        // them.
        if (AppUtils.shouldShowAds(getActivityContext())) {
            setupBannerAd(R.id.adLayout);
            showInterstitialOnStart();
        }

        savedFlag = "0";
        editState = "0";

        storageDir = Environment.getExternalStorageDirectory();

        defaultColor = "#00000000";
        swatchColor1 = "#ffe0bd";
        swatchColor2 = "#ffcd94";
        swatchColor3 = "#eac086";
        swatchColor4 = "#ffad60";
        swatchColor5 = "#ffe39f";
        swatchColor6 = "#8d5524";
        swatchColor7 = "#c68642";
        swatchColor8 = "#e0ac69";
        swatchColor9 = "#f1c27d";
        swatchColor10 = "#ffdbac";

        okButton = (Button) findViewById(R.id.btn_ok);
        backButton = (Button) findViewById(R.id.btn_back);
        stickerView = (ImageView) findViewById(R.id.img_stiker);
        defaultSwatch = (ImageView) findViewById(R.id.img_default);
        colorSeekBar = (SeekBar) findViewById(R.id.seekbar_color);
        // The opacity bar is wired to the activity's own onProgressChanged.
        colorSeekBar.setOnSeekBarChangeListener(this);
        swatch1 = (ImageView) findViewById(R.id.c1);
        swatch2 = (ImageView) findViewById(R.id.c2);
        swatch3 = (ImageView) findViewById(R.id.c3);
        swatch4 = (ImageView) findViewById(R.id.c4);
        swatch5 = (ImageView) findViewById(R.id.c5);
        swatch6 = (ImageView) findViewById(R.id.c6);
        swatch7 = (ImageView) findViewById(R.id.c7);
        swatch8 = (ImageView) findViewById(R.id.c8);
        swatch9 = (ImageView) findViewById(R.id.c9);
        swatch10 = (ImageView) findViewById(R.id.c10);
        colorPickButton = (ImageView) findViewById(R.id.img_color_pk);

        defaultCheck = (ImageView) findViewById(R.id.img_default_r);
        check1 = (ImageView) findViewById(R.id.c1_r);
        check2 = (ImageView) findViewById(R.id.c2_r);
        check3 = (ImageView) findViewById(R.id.c3_r);
        check4 = (ImageView) findViewById(R.id.c4_r);
        check5 = (ImageView) findViewById(R.id.c5_r);
        check6 = (ImageView) findViewById(R.id.c6_r);
        check7 = (ImageView) findViewById(R.id.c7_r);
        check8 = (ImageView) findViewById(R.id.c8_r);
        check9 = (ImageView) findViewById(R.id.c9_r);
        check10 = (ImageView) findViewById(R.id.c10_r);
        pickCheck = (ImageView) findViewById(R.id.img_color_pk_r);

        hideAllChecks();
        // Matches the default tint the first delivery applies.
        defaultCheck.setVisibility(View.VISIBLE);

        try {
            // A preference string that Color.parseColor rejects throws; the exception is caught
            // and logged, and the button keeps its unfiltered look.
            int themeColor = Color.parseColor(AppUtils.getStringPreference(getActivityContext(), "APP_COLOR_THEME", "#424242"));
            colorPickButton.setColorFilter(themeColor, PorterDuff.Mode.MULTIPLY);
        } catch (Exception e) {
            Logger.logException(e);
        }

        GradientDrawable default1 = new GradientDrawable();
        default1.setColor(Color.parseColor("#424242"));
        default1.setCornerRadius(5);

        // Each swatch is filled with the same string its tap case tints with, so the swatch shows
        // the colour it applies.
        GradientDrawable g1 = new GradientDrawable();
        g1.setColor(Color.parseColor(swatchColor1));
        g1.setCornerRadius(5);
        swatch1.setImageDrawable(g1);

        GradientDrawable g2 = new GradientDrawable();
        g2.setColor(Color.parseColor(swatchColor2));
        g2.setCornerRadius(5);
        swatch2.setImageDrawable(g2);

        GradientDrawable g3 = new GradientDrawable();
        g3.setColor(Color.parseColor(swatchColor3));
        g3.setCornerRadius(5);
        swatch3.setImageDrawable(g3);

        GradientDrawable g4 = new GradientDrawable();
        g4.setColor(Color.parseColor(swatchColor4));
        g4.setCornerRadius(5);
        swatch4.setImageDrawable(g4);

        GradientDrawable g5 = new GradientDrawable();
        g5.setColor(Color.parseColor(swatchColor5));
        g5.setCornerRadius(5);
        swatch5.setImageDrawable(g5);

        GradientDrawable g6 = new GradientDrawable();
        g6.setColor(Color.parseColor(swatchColor6));
        g6.setCornerRadius(5);
        swatch6.setImageDrawable(g6);

        GradientDrawable g7 = new GradientDrawable();
        g7.setColor(Color.parseColor(swatchColor7));
        g7.setCornerRadius(5);
        swatch7.setImageDrawable(g7);

        GradientDrawable g8 = new GradientDrawable();
        g8.setColor(Color.parseColor(swatchColor8));
        g8.setCornerRadius(5);
        swatch8.setImageDrawable(g8);

        GradientDrawable g9 = new GradientDrawable();
        g9.setColor(Color.parseColor(swatchColor9));
        g9.setCornerRadius(5);
        swatch9.setImageDrawable(g9);

        GradientDrawable g10 = new GradientDrawable();
        g10.setColor(Color.parseColor(swatchColor10));
        g10.setCornerRadius(5);
        swatch10.setImageDrawable(g10);

        defaultSwatch.setOnClickListener(this);

        swatch1.setOnClickListener(this);
        swatch2.setOnClickListener(this);
        swatch3.setOnClickListener(this);
        swatch4.setOnClickListener(this);
        swatch5.setOnClickListener(this);
        swatch6.setOnClickListener(this);
        swatch7.setOnClickListener(this);
        swatch8.setOnClickListener(this);
        swatch9.setOnClickListener(this);
        swatch10.setOnClickListener(this);

        colorPickButton.setOnClickListener(this);

        okButton.setOnClickListener(this);
        backButton.setOnClickListener(this);

        imageLoader = ImageLoader.getInstance();
        // The same path feeds both loaders below.
        stickerPath = getIntent().getStringExtra("sticker_path");

        Logger.log(logTag, "stiker_path--------" + stickerPath);

        // the sticker is requested from two loaders; only the first result is used and written to
        // the temp file
        Glide.with(getApplicationContext()).load(stickerPath).asBitmap().into(new com.bumptech.glide.request.target.SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                // Both loaders funnel into showLoadedSticker, whose guard keeps only the first
                // bitmap.
                showLoadedSticker(resource);
            }
        });


        imageLoader.loadImage("file://" + stickerPath, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, com.nostra13.universalimageloader.core.assist.FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                showLoadedSticker(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        adjustSeekBar = (SeekBar)findViewById(R.id.seekbar_adjust_color);
        // The hue bar is wired last, after the loaders have started; its filter does not depend on
        // a bitmap being present.
        adjustSeekBar.setOnSeekBarChangeListener(hueListener);
    }
}
