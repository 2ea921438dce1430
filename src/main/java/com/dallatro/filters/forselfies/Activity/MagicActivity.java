/*
 * Lets the user edit one photo: it loads the image whose path arrives in the "image_uri" extra,
 * shows it in mainImage, and lets the user add color adjustments, lookup-table filters, brush
 * strokes and stickers on top. The click listener is the hub: it toggles the adjust, effects and
 * brush panels, or starts another screen for a result, and onActivityResult and stickerReceiver
 * turn what comes back into a sticker, a new base image or a cropped image. originalBitmap is the
 * base that every lookup filter starts from. The edited flag decides whether leaving first asks to
 * save. Saving captures the main frame layout into a file and then either shares it or closes the
 * screen, while UpdateReceiver stores service and ad settings that arrive by local broadcast.
 */
package com.dallatro.filters.forselfies.Activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.Brusheffect.BrushEffectManager;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.Brusheffect.OverlayBrushView;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.UriUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.sticker.StickerView;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.touch.ImageTouchListener;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.touch.OnTouchActionListener;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.filter.ColorFilterUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.colorSeekBar.ColorSeekBar;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.helper.FrameHelper;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.model.SplashData;
import com.dallatro.filters.forselfies.adapter.BrushAdapter;
import com.dallatro.filters.forselfies.adapter.EffectAdapter;
import com.dallatro.filters.forselfies.model.NamedFlag;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;

public class MagicActivity extends BaseAdActivity {

    /**
     * Log tag taken from the runtime class name, passed to every Logger call in this activity.
     */
    private String tag = getClass().getSimpleName();

    /**
     * Helper used for the "picture does not exist" message, the no-service message and promo
     * notices.
     */
    private FrameHelper messageHelper = new FrameHelper();
    /**
     * Path of the current base image file. onCreate sets it from the intent and a picked image
     * (request 292) replaces it, but a cropped result is loaded without updating it.
     */
    private String imagePath;

    RelativeLayout mainFrame, canvasLayout;
    ImageView mainImage, cropButton, addPhotoButton, emojiButton, textButton, emojiRemoveButton, effectButton,
            saveButton, lockButton, adjustButton, magicBrushButton, backIcon,
            brightnessIcon, contrastIcon, saturationIcon, exposureIcon, hueIcon, tempIcon, cancelIcon, saveEffectIcon;

    View brightnessIndicator, contrastIndicator, exposureIndicator, hueIndicator, saturationIndicator, tempIndicator;

    LinearLayout bottomMenu, brightnessLayout, contrastLayout, saturationLayout, exposureLayout, hueLayout,
                 tempLayout, adjustSeekBarLayout, bottomColorLayout;

    HorizontalScrollView effectScrollView;
    SeekBar adjustSeekBar;
    ColorSeekBar tempColorSeekBar;

    ImageLoader imageLoader;

    /**
     * Starts true, so mainImage has no touch listener until the lock button is tapped once; each
     * tap flips it and attaches or removes the ImageTouchListener.
     */
    boolean locked = true;

    /**
     * Guards loadEffects so the filter list and its adapter are built only on the first tap of the
     * effect button.
     */
    private boolean effectsLoaded = false;

    /**
     * Created and registered with LocalBroadcastManager in registerUpdateReceiver, and
     * unregistered in onDestroy only if it is non-null.
     */
    UpdateReceiver updateReceiver;

    // StikerEdit, reached through the emoji picker (333), broadcasts the recoloured sticker's file.
    BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // onCreate registers this receiver with the global registerReceiver for the action
            // "ACTION_DASH". BitmapFactory.decodeFile returns null for a missing or undecodable
            // file, and addStickerView ignores a null bitmap, so a bad path adds nothing.
            if (intent.getExtras() != null && intent.getExtras().containsKey("sticker_path")) {
                addStickerView(BitmapFactory.decodeFile(intent.getStringExtra("sticker_path")));
            }
        }
    };


    /**
     * ImageLoader is a process-wide singleton. A failure here is only logged, and imageLoader is
     * then used by loadImage at the end of initViews and handed to BrushAdapter.
     */
    private void initImageLoader() {
        try{
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e){
            Logger.logException(e);
        }

    }

    /**
     * Must run after setContentView, because every findViewById here needs the inflated layout.
     * The click, seek bar and color listeners it attaches are instance field initializers, so they
     * already exist by the time onCreate calls this.
     */
    private void initViews(){
        mainFrame = (RelativeLayout) findViewById(R.id.layout_main_frame);
        mainImage = (ImageView) findViewById(R.id.img_main_background);
        canvasLayout = (RelativeLayout) findViewById(R.id.canvasView);
        bottomMenu = (LinearLayout) findViewById(R.id.bottom_menu);

        cropButton = (ImageView) findViewById(R.id.img_crop);
        cropButton.setOnClickListener(clickListener);

        addPhotoButton = (ImageView) findViewById(R.id.img_add_photo);
        addPhotoButton.setOnClickListener(clickListener);

        emojiButton = (ImageView) findViewById(R.id.img_emoji);
        emojiButton.setOnClickListener(clickListener);

        textButton = (ImageView) findViewById(R.id.img_textplus);
        textButton.setOnClickListener(clickListener);

        effectButton = (ImageView) findViewById(R.id.img_effect);
        effectButton.setOnClickListener(clickListener);

        emojiRemoveButton = (ImageView) findViewById(R.id.img_emojiremove);
        emojiRemoveButton.setOnClickListener(clickListener);

        saveButton = (ImageView) findViewById(R.id.img_save);
        saveButton.setOnClickListener(clickListener);

        lockButton = (ImageView) findViewById(R.id.img_lock);
        lockButton.setOnClickListener(clickListener);

        adjustButton = (ImageView) findViewById(R.id.img_adj);
        adjustButton.setOnClickListener(clickListener);

        magicBrushButton = (ImageView) findViewById(R.id.img_magic_brush);
        magicBrushButton.setOnClickListener(clickListener);

        effectScrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scroll_view);

        brightnessIcon = (ImageView) findViewById(R.id.img_brightness);

        contrastIcon = (ImageView) findViewById(R.id.img_contrast);

        saturationIcon = (ImageView) findViewById(R.id.img_saturation);

        exposureIcon = (ImageView) findViewById(R.id.img_exposure);

        hueIcon = (ImageView) findViewById(R.id.img_hue);

        tempIcon = (ImageView) findViewById(R.id.img_temp);

        cancelIcon = (ImageView) findViewById(R.id.img_cancel);
        cancelIcon.setOnClickListener(clickListener);

        saveEffectIcon = (ImageView) findViewById(R.id.img_saveEffect);
        saveEffectIcon.setOnClickListener(clickListener);

        backIcon = (ImageView) findViewById(R.id.img_back);
        backIcon.setOnClickListener(clickListener);

        adjustSeekBar = (SeekBar) findViewById(R.id.seekbar_adjust);
        tempColorSeekBar = (ColorSeekBar) findViewById(R.id.seekbar_adjustTemp);

        adjustSeekBar.setOnSeekBarChangeListener(seekBarListener);
        tempColorSeekBar.setOnColorChangeListener(colorChangeListener);

        brightnessLayout = (LinearLayout) findViewById(R.id.ll_img_brightness);
        contrastLayout = (LinearLayout) findViewById(R.id.ll_img_contrast);
        saturationLayout = (LinearLayout) findViewById(R.id.ll_img_saturation);
        exposureLayout = (LinearLayout) findViewById(R.id.ll_img_exposure);
        hueLayout = (LinearLayout) findViewById(R.id.ll_img_hue);
        tempLayout = (LinearLayout) findViewById(R.id.ll_img_temp);

        brightnessLayout.setOnClickListener(clickListener);
        contrastLayout.setOnClickListener(clickListener);
        saturationLayout.setOnClickListener(clickListener);
        exposureLayout.setOnClickListener(clickListener);
        hueLayout.setOnClickListener(clickListener);
        tempLayout.setOnClickListener(clickListener);

        brightnessIndicator = (View) findViewById(R.id.indicator_brightness);
        contrastIndicator = (View) findViewById(R.id.indicator_contrast);
        saturationIndicator = (View) findViewById(R.id.indicator_saturation);
        exposureIndicator = (View) findViewById(R.id.indicator_exposure);
        hueIndicator = (View) findViewById(R.id.indicator_hue);
        tempIndicator = (View) findViewById(R.id.indicator_temp);

        adjustSeekBarLayout = (LinearLayout) findViewById(R.id.ll_adjustSeekbar);
        bottomColorLayout = (LinearLayout) findViewById(R.id.bottom_view_color);

        adjustPanel = (LinearLayout) findViewById(R.id.ll_adj);
        brushPanel = (LinearLayout) findViewById(R.id.ll_bursh);
        // Shared brush manager; loadBrushThumbs later asks it for the brush resource at the tapped
        // thumbnail position.
        brushEffectManager = BrushEffectManager.getInstance(getActivityContext());

        brushOverlay = (OverlayBrushView) findViewById(R.id.brushoverlay);

        brushDeleteLayout = (LinearLayout) findViewById(R.id.layMagicBrushDelete);
        brushDeleteLayout.setOnClickListener(clickListener);

        brushUndoLayout = (LinearLayout) findViewById(R.id.layMagicBrushUndo);
        brushUndoLayout.setOnClickListener(clickListener);

        brushDoneLayout = (LinearLayout) findViewById(R.id.layMagicBrushDone);
        brushDoneLayout.setOnClickListener(clickListener);

        brushEffectsHolder =(LinearLayout) findViewById(R.id.brush_effects_hor);
        brushEffectsRecycler = (RecyclerView) findViewById(R.id.brush_effects_layout);

        // Both effect strips use horizontal linear layouts, so their items scroll sideways in one
        // row.
        LinearLayoutManager brushEffectLayoutMgr = new LinearLayoutManager(this);
        brushEffectLayoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);

        brushEffectsRecycler.setLayoutManager(brushEffectLayoutMgr);
        brushEffectsRecycler.setItemAnimator(new DefaultItemAnimator());

        effectsHolder = (LinearLayout) findViewById(R.id.effects_hor);
        adjustPanel = (LinearLayout) findViewById(R.id.ll_adj);
        effectsRecycler = (RecyclerView) findViewById(R.id.effects_layout);

        LinearLayoutManager effectLayoutMgr = new LinearLayoutManager(this);
        effectLayoutMgr.setOrientation(LinearLayoutManager.HORIZONTAL);

        effectsRecycler.setLayoutManager(effectLayoutMgr);
        effectsRecycler.setItemAnimator(new DefaultItemAnimator());

        // The first load passes enlarge = true, so the startup image is scaled to fit the width
        // available to mainImage (see computeScale).
        loadImage(imagePath, true);
    }

    /**
     * Builds the brush thumbnail list off the UI thread, then creates the adapter in
     * onPostExecute, which runs on the UI thread. The progress view stays up from onPreExecute
     * until the adapter is attached. The thumbnail order and brushEffectManager.getBrushResource
     * must agree: position 0 shows b1.png and asks for resource 0.
     */
    private void loadBrushThumbs() {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                try{
                    // Clearing first means a repeated run rebuilds the list instead of appending
                    // another ten entries; brushThumbsLoaded normally prevents a second run.
                    brushThumbs.clear();

                    brushThumbs.add("assets://brushthumb/b1.png");
                    brushThumbs.add("assets://brushthumb/b2.png");
                    brushThumbs.add("assets://brushthumb/b3.png");
                    brushThumbs.add("assets://brushthumb/b4.png");
                    brushThumbs.add("assets://brushthumb/b5.png");
                    brushThumbs.add("assets://brushthumb/b6.png");
                    brushThumbs.add("assets://brushthumb/b7.png");
                    brushThumbs.add("assets://brushthumb/b8.png");
                    brushThumbs.add("assets://brushthumb/b9.png");
                    brushThumbs.add("assets://brushthumb/b10.png");

                } catch (Exception e){
                    // The nested try keeps a failure inside the logger itself from escaping
                    // doInBackground.
                    try{
                        Logger.logException(e);
                    } catch (Exception e1){
                        Logger.logException(e1);
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                final BrushAdapter brushAdapter = new BrushAdapter(MagicActivity.this, brushThumbs, imageLoader);
                brushEffectsRecycler.setAdapter(brushAdapter);
                brushAdapter.setListener(new BrushAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // The Handler is created on the UI thread, because item clicks arrive
                        // there, so the brush change runs on the main looper 500 ms after the tap.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {

                                brushOverlay.setBrushResFoundMap(brushEffectManager.getBrushResource(position));
                                // The Done button sets this static flag to true; selecting a brush
                                // clears it again before the next strokes.
                                OverlayBrushView.brushDone = false;
                            }
                        }, 500);
                    }
                });
                showProgressView(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressView(true);
            }
        }.execute();
    }

    /**
     * Every tap first offers an interstitial and rotates the ad. Without storage permission the
     * tap only requests it and does nothing else, so the user must tap again after granting it.
     * Otherwise the current sticker is taken out of edit mode and the tapped view is matched by
     * identity to one branch.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            tryShowInterstitial();
            rotateAd();

            boolean statusOk = true;

            if(!hasStoragePermission()){
                statusOk = false;
                requestStoragePermissions(AppConstants.STORAGE_PERMISSION_REQUEST);
            }

            if(statusOk){

                clearActiveSticker();
                if(v == cropButton){
                    //crop
                    adjustPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try {
                        // Hides the effects strip before cropping so it does not stay open over
                        // the picture. The emoji, text, add-photo, clear and save branches do the
                        // same.
                        if(effectsHolder.getVisibility() == View.VISIBLE)
                            hideView(effectsHolder);
                        // cropCurrentImage works only on photoFile, which is set only by a picked
                        // image (request 292). Before any pick, this shows the "picture does not
                        // exist" message instead of cropping.
                        cropCurrentImage();
                    } catch (Exception e){
                        Logger.logException(e);
                    }


                } else if(v == addPhotoButton){
                    //add photo
                    try {
                        if(effectsHolder.getVisibility() == View.VISIBLE)
                            hideView(effectsHolder);
                        pickImage();
                    } catch (Exception e){
                        Logger.logException(e);
                    }
                } else if(v == emojiButton){
                    //add emoji
                    adjustPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try {
                        if(effectsHolder.getVisibility() == View.VISIBLE)
                            hideView(effectsHolder);
                        removeAdViews(false);
                        // Request codes 444, 292, 393 and 333 identify the returning screen in
                        // onActivityResult, so a changed code must be changed there too; the
                        // emoji itself comes back through stickerReceiver.
                        Intent stickerIntent = new Intent(getActivityContext(), StickerActivity.class);
                        // With ads on, the screen is started through startActivityWithAd, and with
                        // ads off through startActivityForResult. Both use the same request code,
                        // so onActivityResult handles the two cases alike.
                        if(AppUtils.shouldShowAds(getActivityContext())){
                            startActivityWithAd(getActivityContext(), stickerIntent, 333);
                        } else {
                            startActivityForResult(stickerIntent, 333);
                        }
                    } catch (Exception e){
                        Logger.logException(e);
                    }

                } else if(v == textButton){
                    //add text
                    adjustPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try {
                        if(effectsHolder.getVisibility() == View.VISIBLE)
                            hideView(effectsHolder);
                        removeAdViews(false);
                        Intent textIntent = new Intent(getActivityContext(), TextActivity.class);
                        if(AppUtils.shouldShowAds(getActivityContext())){
                            startActivityWithAd(getActivityContext(), textIntent, 444);
                        } else {
                            startActivityForResult(textIntent, 444);
                        }
                    } catch (Exception e){
                        Logger.logException(e);
                    }
                } else if(v == effectButton){
                    //apply effect
                    adjustPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.GONE);
                    try {
                        // The flag is set right after loadEffects starts its background task, so a
                        // second tap during loading does not build another adapter.
                        if(!effectsLoaded){
                            loadEffects();
                            effectsLoaded = true;
                        }
                    } catch (Exception e){
                        Logger.logException(e);
                    }
                    try {
                        if(effectsHolder.getVisibility() == View.VISIBLE)
                            hideView(effectsHolder);
                        else
                            showView(effectsHolder);
                    } catch (Exception e){
                        Logger.logException(e);
                    }
                } else if(v == emojiRemoveButton){
                    //clear emoji
                    try {
                        if(effectsHolder.getVisibility() == View.VISIBLE)
                            hideView(effectsHolder);

                        // Removes every sticker from the canvas and the tracking list, then
                        // restores the base image. originalBitmap holds neither lookup results nor
                        // color adjustments baked in by the save-effect button, so both are
                        // dropped too. setMainBitmap also sets edited to true.
                        canvasLayout.removeAllViews();
                        stickerViews.clear();
                        if(originalBitmap != null){
                            setMainBitmap(originalBitmap);
                        } else {
                            loadImage(imagePath, false);
                        }
                    } catch (Exception e){
                        Logger.logException(e);
                    }
                } else if(v == saveButton){
                    brushPanel.setVisibility(View.GONE);
                    try {

                        if(effectsHolder.getVisibility() == View.VISIBLE)
                            hideView(effectsHolder);

                        // Save-and-share: SaveImageTask opens the share screen after a successful
                        // save, which also finishes this activity.
                        new SaveImageTask(true, false).execute(mainFrame);
                    } catch (Exception e){
                        Logger.logException(e);
                    }
                } else if(v==lockButton){
                    if(locked){
                        locked = false;
                        lockButton.setImageResource(R.drawable.btn_unlock);
                        // The ImageTouchListener wraps touchListener, so each touch on the
                        // unlocked image also reaches onTouchAction, which marks the photo edited
                        // and deselects the sticker.
                        mainImage.setOnTouchListener(new ImageTouchListener(touchListener));
                    } else {
                        locked = true;
                        lockButton.setImageResource(R.drawable.btn_lock);
                        mainImage.setOnTouchListener(null);
                    }
                } else if(v == adjustButton){
                    toggleAdjustPanel();

                } else if(v == magicBrushButton){
                    // Brush mode hides the bottom menu. Only the brush Done button brings it back,
                    // so the brush panel must keep that button reachable.
                    clearActiveSticker();
                    hideView(effectsHolder);
                    adjustPanel.setVisibility(View.GONE);
                    brushPanel.setVisibility(View.VISIBLE);
                    bottomMenu.setVisibility(View.GONE);
                    try {
                        if(!brushThumbsLoaded){
                            loadBrushThumbs();
                            brushThumbsLoaded = true;
                        }

                    } catch (Exception e){
                        Logger.logException(e);
                    }

                } else if (v == brushDeleteLayout) {
                    brushOverlay.delete();

                } else if (v == brushUndoLayout) {
                    brushOverlay.undo();

                } else if (v == brushDoneLayout) {
                    // The static flag tells OverlayBrushView that brushing is finished; tapping a
                    // brush thumbnail sets it back to false.
                    OverlayBrushView.brushDone = true;
                    brushPanel.setVisibility(View.GONE);
                    bottomMenu.setVisibility(View.VISIBLE);

                } else if(v == brightnessLayout){
                    // Steps for each adjust tab, in order: hide all indicators, show this tab's
                    // indicator, scroll the strip to it, reset the slider, and show the right
                    // slider. resetAdjustSeekBar reads the visible indicator, so it must come
                    // after that indicator is shown. Brightness resets to progress 100 of max 200,
                    // and when the value changes setProgress notifies seekBarListener, which
                    // re-applies a filter built from 0 and replaces any unsaved filter from the
                    // previous tab.
                    hideAdjustIndicators();
                    brightnessIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(brightnessLayout, brightnessLayout);
                    resetAdjustSeekBar();
                    tempColorSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if(v == contrastLayout){
                    hideAdjustIndicators();
                    contrastIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(contrastIndicator, contrastIndicator);
                    resetAdjustSeekBar();
                    tempColorSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if(v == saturationLayout){
                    hideAdjustIndicators();
                    saturationIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(saturationIndicator, saturationIndicator);
                    resetAdjustSeekBar();
                    tempColorSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if(v == exposureLayout){
                    hideAdjustIndicators();
                    exposureIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(exposureIndicator, exposureIndicator);
                    resetAdjustSeekBar();
                    tempColorSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if(v == hueLayout){
                    hideAdjustIndicators();
                    hueIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(hueIndicator, hueIndicator);
                    resetAdjustSeekBar();
                    tempColorSeekBar.setVisibility(View.GONE);
                    adjustSeekBar.setVisibility(View.VISIBLE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if(v == tempLayout){
                    hideAdjustIndicators();
                    tempIndicator.setVisibility(View.VISIBLE);
                    effectScrollView.requestChildFocus(tempIndicator, tempIndicator);
                    resetAdjustSeekBar();
                    // Temperature is the only tab that uses the color bar instead of the numeric
                    // slider, and resetAdjustSeekBar puts that bar at position 50.
                    tempColorSeekBar.setVisibility(View.VISIBLE);
                    adjustSeekBar.setVisibility(View.GONE);
                    if (adjustSeekBarLayout.getVisibility() != View.VISIBLE) {
                        makeVisible(adjustSeekBarLayout);
                    }
                } else if (v == cancelIcon){

                    // Cancel hides the slider row and removes the live color filter from mainImage
                    // without changing the bitmap. In the five numeric modes, setProgress(100) can
                    // call onProgressChanged with 100, which sets a filter built from the value 0.
                    mainImage.setColorFilter(Color.TRANSPARENT);
                    makeGone(adjustSeekBarLayout);
                    if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                        mainImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                        mainImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                        mainImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                        mainImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                        mainImage.setColorFilter(null);
                        adjustSeekBar.setProgress(100);
                    } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                        mainImage.setColorFilter(null);
                        adjustSeekBar.setProgress(70);
                    }
                } else if (v == saveEffectIcon) {
                    // Acts only while the bottom color panel is visible. Each branch renders
                    // mainImage, with its current color filter, into a bitmap through
                    // AppUtils.captureView, then clears the filter and shows that bitmap so the
                    // adjustment stays. originalBitmap and currentBitmap are left unchanged, so a
                    // later lookup filter or the clear button starts again from the image without
                    // the adjustment.
                    if (bottomColorLayout.getVisibility() == View.VISIBLE) {
                        // bake the current color filter into the displayed bitmap
                        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.captureView(mainImage);
                            mainImage.setColorFilter(null);
                            mainImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.captureView(mainImage);
                            mainImage.setColorFilter(null);
                            mainImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.captureView(mainImage);
                            mainImage.setColorFilter(null);
                            mainImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.captureView(mainImage);
                            mainImage.setColorFilter(null);
                            mainImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.captureView(mainImage);
                            mainImage.setColorFilter(null);
                            mainImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
                            Bitmap finalBitmap = AppUtils.captureView(mainImage);
                            mainImage.setColorFilter(null);
                            mainImage.setImageBitmap(finalBitmap);
                            makeGone(adjustSeekBarLayout);
                        }
                    }
                } else if (v == backIcon) {
                    // Same rule as onBackPressed: ask to save only when something was edited,
                    // otherwise close at once.
                    if (edited) {
                        clearActiveSticker();
                        showSaveDialog();
                    } else {
                        finish();
                    }
                }



            }
        }
    };

    /**
     * One lookup filter and one GPUImage, created in onCreate, are reused by every
     * ApplyLookupTask. AsyncTask.execute runs tasks one after another on API 11 and later, so
     * quick filter taps queue up instead of using these objects at the same time.
     */
    private jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter gpuFilterHelper;
    private GPUImage gpuImage;

    /**
     * originalBitmap is the unfiltered base set by setMainBitmap. currentBitmap is the latest
     * lookup result, or the base itself when filter 0 is chosen.
     */
    private Bitmap currentBitmap, originalBitmap;

    private LinearLayout adjustPanel;
    private LinearLayout brushPanel;

    private BrushEffectManager brushEffectManager;
    private OverlayBrushView brushOverlay;
    private LinearLayout brushDeleteLayout;
    private LinearLayout brushUndoLayout;
    private LinearLayout brushDoneLayout;

    private LinearLayout effectsHolder;
    private RecyclerView effectsRecycler;

    private LinearLayout brushEffectsHolder;
    private RecyclerView brushEffectsRecycler;
    /**
     * Filled with ten asset URIs by loadBrushThumbs and shared with BrushAdapter.
     */
    private ArrayList<String> brushThumbs = new ArrayList<>();
    /**
     * Set when the brush button first starts loadBrushThumbs, so the thumbnails load once per
     * activity.
     */
    private boolean brushThumbsLoaded = false;

    /**
     * Converts slider progress 0..200 into an adjustment of -100..100 by subtracting 100: 150
     * gives 50, 30 gives -70 and 100 gives 0. Only the branch of the first visible indicator runs,
     * and temperature is not handled here. fromUser is not checked, so setProgress calls made by
     * the code also apply a filter.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (brightnessIndicator.getVisibility() == View.VISIBLE) {
                Logger.logDebug(tag, "Brightness Adjust Seekbar");
                int temp = 0;
                if (progress != 100){
                    temp = progress - 100;
                }
                mainImage.setColorFilter(ColorFilterUtils.brightness(temp));
            } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
                Logger.logDebug(tag, "Contrast Adjust Seekbar");
                int temp = 0;
                if (progress != 100){
                    temp = progress - 100;
                }
                mainImage.setColorFilter(ColorFilterUtils.contrast(temp));
            } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
                Logger.logDebug(tag, "Saturation Adjust Seekbar");
                int temp = 0;
                if (progress != 100){
                    temp = progress - 100;
                }
                mainImage.setColorFilter(ColorFilterUtils.saturation(temp));
            } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
                Logger.logDebug(tag, "Exposure Adjust Seekbar");
                int temp = 0;
                if (progress != 100){
                    temp = progress - 100;
                }
                mainImage.setColorFilter(ColorFilterUtils.exposure(temp));
            } else if (hueIndicator.getVisibility() == View.VISIBLE) {
                Logger.logDebug(tag, "Hue Adjust Seekbar");
                int temp = 0;
                if (progress != 100){
                    temp = progress - 100;
                }
                mainImage.setColorFilter(ColorFilterUtils.hue(temp));
            }

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };

    ColorSeekBar.OnColorChangeListener colorChangeListener = new ColorSeekBar.OnColorChangeListener() {
        @Override
        public void onColorChanged(int position, int color, int lastCol) {
            if (tempIndicator.getVisibility() == View.VISIBLE) {
                Logger.logDebug(tag, "Tempature Adjust Seekbar");
                mainImage.setColorFilter(ColorFilterUtils.temperature(Color.red(lastCol), Color.green(lastCol), Color.blue(lastCol)));
            }

        }
    };

    /**
     * Every sticker added through addStickerView. A sticker's onRemove takes it out, and the
     * clear-emoji button empties the list together with canvasLayout.
     */
    private ArrayList<View> stickerViews = new ArrayList<>();

    /**
     * sticker view attributes
     */
    private StickerView activeSticker;

    /**
     * Set by setMainBitmap, by choosing a filter, by adding or editing a sticker and by touching
     * the unlocked image, and cleared only by a successful save. Because the first image load goes
     * through setMainBitmap, a successfully loaded photo already counts as edited, and back then
     * asks to save.
     */
    boolean edited = false;
    /**
     * Takes the previous sticker out of edit mode before selecting the new one. A null sv throws
     * inside the try and is only logged, after activeSticker has already been set to null.
     */
    private void setActiveSticker(StickerView sv){
        try{
            if(activeSticker != null)
                activeSticker.setInEdit(false);

            activeSticker = sv;
            sv.setInEdit(true);
        } catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * load an image from sdcard
     * @param fileName path of the image file
     * @param enlarge whether to scale the image to the available width
     */
    private void loadImage(String fileName, final boolean enlarge) {

        Logger.logInfo(tag, "file_path:" + fileName);
        fileName = "file://" + fileName;
        com.nostra13.universalimageloader.utils.MemoryCacheUtils.removeFromCache(fileName, imageLoader.getMemoryCache());
        com.nostra13.universalimageloader.utils.DiskCacheUtils.removeFromCache(fileName, imageLoader.getDiskCache());

        // No target view is given, so the result arrives only through these callbacks. The
        // progress view goes up when loading starts and comes down on completion, failure or
        // cancel. A failed load leaves the current base image unchanged.
        imageLoader.loadImage(fileName,
                new com.nostra13.universalimageloader.core.listener.ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        Logger.logInfo(tag, "onLoadingStarted");
                        showProgressView(true);
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                  com.nostra13.universalimageloader.core.assist.FailReason failReason) {
                        Logger.logInfo(tag, "onLoadingFailed");
                        showProgressView(false);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                  Bitmap loadedImage) {
                        Logger.logInfo(tag, "Image Loaded");
                        showProgressView(false);
                        if(enlarge){
                            // Example: with 1040 px available and a 2080x1560 image, the scale is
                            // 0.5 and the shown bitmap is 1040x780. A smaller image is scaled up,
                            // so a 520 px wide image gets a scale of 2.
                            float scale = computeScale(loadedImage);
                            Bitmap scaledBm = scaleBitmap(loadedImage, scale);
                            setMainBitmap(scaledBm);
                        } else {
                            setMainBitmap(loadedImage);
                        }

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        Logger.logInfo(tag, "onLoadingCancelled");
                        showProgressView(false);
                    }

                });

    }

    /**
     * Scale = (screen width - mainImage's left and right margins) / bitmap width. With a 1080 px
     * screen and margins of 20 + 20, a 2160 px wide bitmap gives 1040 / 2160 ≈ 0.48. The cast to
     * RelativeLayout.LayoutParams requires mainImage's parent to be a RelativeLayout.
     */
    private float computeScale(Bitmap bitmap){
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainImage.getLayoutParams();
        int width = screenWidth - (params.leftMargin + params.rightMargin);
        return (float)width/bitmap.getWidth();
    }

    private void makeVisible(View v){
        v.setVisibility(View.VISIBLE);
    }

    private void makeGone(View v){
        v.setVisibility(View.GONE);
    }

    /**
     * Closes the brush panel and the effects strip first, so the adjust panel is never toggled
     * open while they are showing.
     */
    private void toggleAdjustPanel(){
        brushPanel.setVisibility(View.GONE);
        hideView(effectsHolder);
        if(adjustPanel.getVisibility() == View.VISIBLE)
            hideView(adjustPanel);
        else
            showView(adjustPanel);
    }

    /**
     * At most one save dialog is kept; showSaveDialog removes the previous one before building a
     * new one.
     */
    private AlertDialog saveDialog;

    /**
     * Dismisses the dialog if it is showing, cancels it, and drops the reference so the next
     * showSaveDialog starts from null.
     */
    private void dismissSaveDialog(){
        try{
            if(saveDialog != null){
                if(saveDialog.isShowing())
                    saveDialog.dismiss();
                saveDialog.cancel();
                saveDialog = null;
            }
        } catch (Exception e){
            Logger.logException(e);
        }
    }

    // Show dialog method
    public void showSaveDialog() {
        try{
            // Removing any earlier dialog first stops repeated back presses from stacking several
            // save prompts.
            dismissSaveDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivityContext()));
            builder.setTitle(R.string.save_changes);
            builder.setMessage(R.string.save_changes_msg);
            builder.setCancelable(true);

            builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        if (dialog != null)
                            dialog.dismiss();

                        // Both flags are true here, and onPostExecute checks finishAfterSave
                        // first, so this path closes the screen without opening the share screen.
                        new SaveImageTask(true, true).execute(mainFrame);
                    } catch (Exception e){
                        Logger.logException(e);
                    }
                }
            });

            builder.setNegativeButton(R.string.discard, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    try{
                        if (dialog != null)
                            dialog.dismiss();

                        // Closing this activity
                        getActivityContext().finish();
                    } catch (Exception e){
                        Logger.logException(e);
                    }
                }
            });

            // AlertDialog creates its buttons when the dialog is shown, so getButton is called
            // only after show().
            saveDialog = builder.create();
            saveDialog.show();

            // force color
            int themeColor  = Color.parseColor(AppUtils.getStringPreference(getActivityContext(),
                    "APP_COLOR_THEME", "#424242"));
            // The theme color comes from the "APP_COLOR_THEME" preference. If that string is not a
            // valid color, Color.parseColor throws, the outer catch logs it, and the dialog stays
            // open with default button colors.
            saveDialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(getResources().getColor(R.color.txt_light_gray));
            saveDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColor);

        } catch (Exception e){
            Logger.logException(e);
        }

    }

    /**
     * One entry per filter tile. The active flag marks the chosen tile and is kept in step by the
     * click listener in loadEffects.
     */
    private ArrayList<NamedFlag> filterItems = new ArrayList<>();

    /**
     * Creates 21 inactive entries named "filter_0" to "filter_20". Position 0 is the unfiltered
     * image, and positions 1 to 20 map to the drawables lookup0 to lookup19 in ApplyLookupTask.
     */
    private void buildFilterItems(){
        filterItems.clear();
        for (int i=0; i<21; i++){
            filterItems.add(new NamedFlag("filter_" + i, false));
        }
    }

    private void loadEffects(){
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                try{
                    buildFilterItems();
                } catch (Exception e){
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                // Marks the first tile, the unfiltered image, as chosen at the start; the size
                // check covers a list left empty by an exception in buildFilterItems.
                if(filterItems.size() > 0){
                    filterItems.get(0).active = true;
                }
                final EffectAdapter effectAdapter = new EffectAdapter(MagicActivity.this, filterItems);
                effectsRecycler.setAdapter(effectAdapter);
                effectAdapter.setListener(new EffectAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, final int position) {
                        // Clears every flag and then sets only the tapped one, so exactly one tile
                        // is marked as chosen afterwards.
                        for (int i = 0; i < filterItems.size(); i++) {
                            filterItems.get(i).active = false;
                        }
                        filterItems.get(position).active = true;

                        edited = true;
                        new ApplyLookupTask(position).execute();

                    }
                });
                showProgressView(false);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressView(true);
            }
        }.execute();
    }

    /**
     * Applies one lookup filter to originalBitmap off the UI thread and shows the result. Each
     * filter starts from the base image, so filters never stack. The default index of 1 is always
     * replaced by the constructor argument.
     */
    private class ApplyLookupTask extends AsyncTask<Void, Void, Bitmap> {

        int filterIndex = 1;

        public ApplyLookupTask(int index){
            this.filterIndex = index;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try{
                // index 0 is the unfiltered image, the others use drawable lookup(index - 1)
                if(this.filterIndex == 0)
                    currentBitmap = originalBitmap;
                else {
                    // The drawable is looked up by name at runtime: position 3 loads "lookup2".
                    // GPUImageLookupFilter uses that bitmap as a color lookup table for every
                    // pixel of the image.
                    Bitmap lookup = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier("lookup"+(this.filterIndex-1),"drawable",getPackageName()));
                    gpuFilterHelper.setBitmap(lookup);
                    gpuImage.setImage(originalBitmap);
                    gpuImage.setFilter(gpuFilterHelper);
                    // getBitmapWithFilterApplied renders off screen. If anything in this block
                    // throws, currentBitmap keeps its previous value and is still returned, so the
                    // last good result is shown again.
                    currentBitmap = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e){
                Logger.logException(e);
            }
            return currentBitmap;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressView(true);
        }

        @Override
        protected void onPostExecute(Bitmap finalBitmap) {
            super.onPostExecute(finalBitmap);
            showProgressView(false);
            if(finalBitmap != null)
                mainImage.setImageBitmap(finalBitmap);
        }
    }

    /**
     * set main bitmap to be edited
     * @param bitmap the new base image
     */
    private void setMainBitmap(Bitmap bitmap){
        // A null bitmap is ignored. Otherwise both bitmaps point to the new image, so any earlier
        // lookup result is dropped and later filters start from this image.
        if(bitmap != null){
            edited = true;
            originalBitmap = bitmap;
            currentBitmap = originalBitmap;
            mainImage.setImageBitmap(originalBitmap);
        }
    }

    /**
     * Sends the path as "image_uri". Result 393 in onActivityResult expects the cropped file's
     * path under "cropp_path".
     */
    private void openCrop(String file_path) {
        removeAdViews(false);
        Intent cropIntent = new Intent(this,
                CropActivity.class);
        cropIntent.putExtra("image_uri", file_path);
        if(AppUtils.shouldShowAds(getActivityContext())){
            startActivityWithAd(getActivityContext(), cropIntent, 393);
        } else {
            startActivityForResult(cropIntent, 393);
        }
    }

    /**
     * Passed to AppUtils.saveBitmap together with the "png" format below.
     */
    private int jpegQuality = 100;
    private String imageFormat = "png";
    /**
     * The name is built once when the activity is created, from the time in whole seconds, so
     * every save in one visit gets the same name.
     */
    private String outputFileName = "Sparkle Photo Booth_" + (System.currentTimeMillis()/1000);

    /**
     * Captures the given layout, mainFrame in both callers, into a bitmap and saves it, returning
     * the saved path or null. Only a non-empty path counts as success. On failure, edited stays
     * true and the activity stays open.
     */
    private class SaveImageTask extends AsyncTask<RelativeLayout, Void, String> {

        final boolean shareAfterSave;
        final boolean finishAfterSave;

        public SaveImageTask(boolean shareAfterSave, boolean finishAfterSave){
            this.shareAfterSave = shareAfterSave;
            this.finishAfterSave = finishAfterSave;
        }

        @Override
        protected String doInBackground(RelativeLayout... params) {
            String output = null;
            try{
                Bitmap finalBitmap = AppUtils.captureView(params[0]);
                if(finalBitmap != null){
                    output = AppUtils.saveBitmap(getActivityContext(), finalBitmap, outputFileName, jpegQuality, imageFormat);
                }
            } catch (Exception e){
                Logger.logException(getActivityContext(), "SaveFilesTask", e);
            }

            return output;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressView(true);
        }

        @Override
        protected void onPostExecute(String output) {
            super.onPostExecute(output);
            try{
                showProgressView(false);
                if(output != null && output.length() != 0){
                    edited = false;
                    // Finishing takes priority over sharing when both flags are set.
                    if(finishAfterSave)
                        getActivityContext().finish();
                    else if(shareAfterSave){
                        openShare(output);
                    }
                }
            } catch (Exception e){
                Toast.makeText(getActivityContext(), R.string.failed_to_save,
                        Toast.LENGTH_SHORT).show();
                Logger.logException(e);
            }
        }
    }

    /**
     * Passes the saved path to the share screen as "image_uri" and closes this editor, so back
     * from the share screen does not return here.
     */
    public void openShare(String output) {
        Intent intent = new Intent(getApplicationContext(), SharePhoto.class);
        intent.putExtra("image_uri", output);
        startActivity(intent);
        finish();
    }

    /**
     * Below API 16 the view is hidden at once. Otherwise it fades to alpha 0 over 100 ms and
     * becomes INVISIBLE only when the animation ends, so visibility checks made during the fade
     * still see VISIBLE. setListener applies to the view's single ViewPropertyAnimator, so a later
     * hideView or showView on the same view replaces this listener.
     */
    public void hideView(final View view){
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){
            view.setVisibility(View.INVISIBLE);
        } else {
            view.animate()
                    .alpha(0.0f)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.INVISIBLE);
                        }
                    });
        }

    }

    /**
     * The counterpart of hideView: the fade back to alpha 1 matters because hideView left the view
     * at alpha 0. On API 16 and later, the VISIBLE state is set only after the 100 ms animation
     * ends.
     */
    public void showView(final View view){
        if(Build.VERSION.SDK_INT< Build.VERSION_CODES.JELLY_BEAN){
            view.setVisibility(View.VISIBLE);
        } else {
            view.animate()
                    .alpha(1.0f)
                    .setDuration(100)
                    .setListener(new AnimatorListenerAdapter() {

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            view.setVisibility(View.VISIBLE);
                        }
                    });
        }

    }

    /**
     * Hides all six adjust indicators. Each adjust tab calls it before
     * showing its own indicator, so exactly one indicator is visible. The seek bar listener,
     * resetAdjustSeekBar and the cancel and save branches all pick their mode from the first
     * visible indicator.
     */
    public void hideAdjustIndicators() {
        brightnessIndicator.setVisibility(View.INVISIBLE);
        contrastIndicator.setVisibility(View.INVISIBLE);
        exposureIndicator.setVisibility(View.INVISIBLE);
        hueIndicator.setVisibility(View.INVISIBLE);
        saturationIndicator.setVisibility(View.INVISIBLE);
        tempIndicator.setVisibility(View.INVISIBLE);
    }

    /**
     * Puts the control of the visible mode at its neutral point: progress 100 of 200, which
     * seekBarListener turns into 0, or color bar position 50 for temperature. With no indicator
     * visible it changes nothing.
     */
    public void resetAdjustSeekBar() {
        if (brightnessIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (contrastIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (saturationIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (exposureIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (hueIndicator.getVisibility() == View.VISIBLE) {
            adjustSeekBar.setMax(200);
            adjustSeekBar.setProgress(100);
        } else if (tempIndicator.getVisibility() == View.VISIBLE) {
            tempColorSeekBar.setColorBarPosition(50);
        }
    }

    /**
     * Pick input image from local sdcard
     */
    public void pickImage() {
        try {
            removeAdViews(false);
            // The progress view started here is hidden by onActivityResult, which hides it first
            // for every request code, including a cancelled pick.
            showProgressView(true);
            Intent intent = new Intent();
            intent.setType("image/*");
            intent.setAction(Intent.ACTION_PICK);
            intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            if(AppUtils.shouldShowAds(getActivityContext())){
                // Request 292 returns to onActivityResult, which resolves the picked URI to a file
                // path.
                startActivityWithAd(getActivityContext(), intent, 292);
            } else {
                startActivityForResult(intent, 292);
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * File of the last picked image. Only a successful request 292 sets it, and it is the only
     * source cropCurrentImage will crop.
     */
    File photoFile;
    /**
     * crop current selected image
     */
    public void cropCurrentImage() {
        if (photoFile != null && photoFile.exists()) {
            String file_path = photoFile.getAbsolutePath();
            Logger.logInfo(tag, "file_path::" + file_path);
            openCrop(file_path);
        } else {
            messageHelper.showMessage(getActivityContext(),
                    getString(R.string.Picture_not_exist_in_memory_card));
        }
    }

    /**
     * Only ends edit mode; activeSticker keeps its reference, so setActiveSticker later still
     * deselects it.
     */
    public void clearActiveSticker() {
        if (activeSticker != null) {
            activeSticker.setInEdit(false);
        }
    }

    /**
     * Both sides are truncated by the int cast: a 1001x751 bitmap at scale 0.5 becomes 500x375.
     * The final true turns on bilinear filtering for smoother scaling.
     */
    public Bitmap scaleBitmap(Bitmap originalBitmap, float scale) {
        int newWidth = (int) (originalBitmap.getWidth() * scale);
        int newHeight = (int) (originalBitmap.getHeight() * scale);
        return Bitmap.createScaledBitmap(originalBitmap, newWidth, newHeight, true);
    }

    /**
     * Wraps the bitmap in a StickerView that fills canvasLayout and is centered in it, records it
     * in stickerViews, and selects it for editing. onRemove undoes both the layout and list
     * additions, and onEdit moves edit mode to the touched sticker. A null bitmap is ignored.
     */
    public void addStickerView(Bitmap bitmap) {
        if(bitmap != null){
            try{
                edited = true;

                final StickerView sticker = new StickerView(this);
                sticker.setBitmap(bitmap);
                sticker.setOperationListener(new StickerView.OnStickerOperationListener() {

                    @Override
                    public void onRemove() {
                        stickerViews.remove(sticker);
                        canvasLayout.removeView(sticker);
                    }

                    @Override
                    public void onEdit(StickerView sticker) {
                        activeSticker.setInEdit(false);
                        activeSticker = sticker;
                        edited = true;
                        activeSticker.setInEdit(true);
                    }
                });

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                canvasLayout.addView(sticker, params);
                stickerViews.add(sticker);
                setActiveSticker(sticker);
            } catch (Exception e){
                Logger.logException(e);
            }
        }

    }

    /**
     * Only ACTION_DOWN does anything: it marks the photo edited and deselects the sticker.
     * getAction is compared without masking, so multi-touch pointer events match none of these
     * branches.
     */
    OnTouchActionListener touchListener = new OnTouchActionListener() {
        @Override
        public void onTouchAction(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                edited = true;
                clearActiveSticker();
            }
            if (event.getAction() == MotionEvent.ACTION_UP) {
            }
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Hides the progress view left up by pickImage, whatever the request or result.
        showProgressView(false);
        Logger.logInfo(tag, "requestCode: " + requestCode);
        Logger.logInfo(tag, "resultCode : " + resultCode);
        // Every screen started for a result (444, 292, 393, 333) took the banner down with
        // removeAdViews first, so it is restored here for each of them.
        if(AppUtils.shouldShowAds(getActivityContext())){
            setupBannerAd(R.id.adLayout);
        }

        // Text screen result: the rendered text image file under "text_path" is decoded and added
        // as a sticker. An empty path, or a file that does not decode, adds nothing.
        if(requestCode == 444){
            if (resultCode == RESULT_OK && data != null && data.getExtras() != null &&
                    data.getExtras().containsKey("text_path")) {
                //Get the selected  image from intent data
                final String selectedTextPath = data.getStringExtra("text_path");

                if (selectedTextPath != null && selectedTextPath.length() != 0) {
                    try {
                        Bitmap textBitmap = BitmapFactory.decodeFile(selectedTextPath);
                        if (textBitmap != null) {
                            Logger.logInfo(tag, "decodeFile getHeight is " + textBitmap.getHeight());
                            Logger.logInfo(tag, "decodeFile getHeight is " + textBitmap.getWidth());
                            addStickerView(textBitmap);
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }

        } else if(requestCode == 292) {

            if (resultCode == RESULT_OK) {
                tryShowInterstitial();
                // Reset first so a cancelled URI lookup cannot leave the previous pick's file in
                // place for cropping.
                photoFile = null;
                if(data != null && data.getData() != null){
                    Uri tmp_fileUri  = data.getData();
                    Logger.logInfo(tag, "tmp_fileUri : " + tmp_fileUri.getPath());
                    // Resolves the content URI to a file path through UriUtils; a null or empty
                    // result leaves photoFile null.
                    String selectedImagePath = UriUtils.getPathFromUri(getActivityContext(), tmp_fileUri);
                    if (selectedImagePath != null && selectedImagePath.length() != 0) {
                        Logger.logInfo(tag, "selectedImagePath : " + selectedImagePath);
                        photoFile = new File(selectedImagePath);
                        Logger.logInfo(tag, "fileUri : " + photoFile.getAbsolutePath());
                    }
                }

                // If the picked URI cannot be turned into a path, photoFile stays null and the
                // missing-picture message is shown.
                if ( photoFile != null && photoFile.exists()) {
                    imagePath = photoFile.getAbsolutePath();
                    Logger.logInfo(tag, "file_path::" + imagePath);
                    // A picked image is shown at its own size (enlarge = false), unlike the
                    // startup and cropped images, which are scaled to the available width.
                    loadImage(imagePath, false);
                } else {
                    messageHelper.showMessage(getActivityContext(),
                            getString(R.string.Picture_not_exist_in_memory_card));
                }

            }

        } else if(requestCode == 393) {
            // Crop result: the file under "cropp_path" is loaded with enlarge = true and becomes
            // the new base through setMainBitmap. imagePath is not changed.
            if (resultCode == RESULT_OK &&
                    data != null && data.getExtras() != null &&
                    data.getExtras().containsKey("cropp_path")) {
                //Get the selected crop  image from intent data
                final String selectedImgpath = data.getStringExtra("cropp_path");

                if (selectedImgpath != null && selectedImgpath.length() != 0) {
                    loadImage(selectedImgpath, true);

                }

            }
        }
    }

    /**
     * The open effects strip is closed first. Only after that does back prompt to save (when
     * edited) or fall through to the default behaviour, which finishes the activity.
     */
    @Override
    public void onBackPressed() {
        if(effectsHolder.getVisibility() == View.VISIBLE)
            hideView(effectsHolder);
        else if (edited) {
            clearActiveSticker();
            showSaveDialog();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Order matters: imagePath and the image loader must exist before initViews, because initViews
     * ends by loading the image. The GPU filter objects are created before any ApplyLookupTask can
     * run.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_magic);

        if (getIntent() != null && getIntent().getExtras() != null &&
                getIntent().getExtras().containsKey("image_uri")) {
            imagePath = getIntent().getExtras().getString("image_uri");
        } else {
            finish();
        }

        initImageLoader();

        registerUpdateReceiver();
        // Registered with the global registerReceiver, unlike updateReceiver, which goes through
        // LocalBroadcastManager. onDestroy unregisters it.
        registerReceiver(stickerReceiver, new IntentFilter("ACTION_DASH"));

        gpuFilterHelper = new jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter();
        gpuImage = new GPUImage(getActivityContext());

        initViews();
    }

    @Override
    public void onDestroy() {
        try{
            // Both unregister calls sit inside one try, and super.onDestroy runs after the catch,
            // so a failure here is only logged.
            removeAdViews(true);

            unregisterUpdateReceiver();
            unregisterReceiver(stickerReceiver);

        } catch (Exception e){
            Logger.logException(e);
        }
        super.onDestroy();
    }


    //register receiver
    private void registerUpdateReceiver(){
        // Listens only for the action "<package>.UPDATE_ACTION" through LocalBroadcastManager, so
        // the broadcast must come from inside this app process.
        try {
            updateReceiver = new UpdateReceiver();

            IntentFilter filter = new IntentFilter();
            filter.addAction(getActivityContext().getPackageName() + ".UPDATE_ACTION");

            LocalBroadcastManager.getInstance(getActivityContext()).registerReceiver(updateReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // Un-register the receiver
    private void unregisterUpdateReceiver(){
        try{
            if(updateReceiver != null)
                LocalBroadcastManager.getInstance(getActivityContext()).unregisterReceiver(updateReceiver);
        } catch (Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Parses the JSON string in "<package>.SPLASH_DATA" into SplashData with Gson. Status 1 or 2
     * clears the blocked flag and stores the ad flag, and status 3 sets the blocked flag and shows
     * the no-service message. Other statuses change nothing.
     */
    private class UpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            Logger.logInfo(tag, "UpdateAppData UPDATE_ACTION Call:" + intent.getAction());
            if(intent.getAction().equals(getActivityContext().getPackageName() + ".UPDATE_ACTION")){
                Logger.logInfo(tag, "UpdateAppData UPDATE_ACTION Call:");

                Bundle extras = intent.getExtras();
                if (extras != null &&
                        extras.containsKey(getActivityContext().getPackageName() + ".SPLASH_DATA")) {
                    String response = extras.getString(getActivityContext().getPackageName() + ".SPLASH_DATA");
                    if (response != null && response.length() > 0) {
                        Logger.logInfo(tag, "UpdateAppData response:" + response);
                        Type splashDataType = new com.google.gson.reflect.TypeToken<SplashData>() {}.getType();
                        SplashData responseData = (SplashData) new com.google.gson.Gson().fromJson(response, splashDataType);
                        if (responseData != null && (responseData.status == 1 ||
                                responseData.status == 2)) {
                            AppUtils.putPreference(getActivityContext(),
                                    AppConstants.KEY_SERVICE_BLOCKED, false);
                            if(responseData.adsEnabled == 1){
                                AppUtils.putPreference(getActivityContext(), AppConstants.KEY_AD_ENABLED, true);
                                // releaseAds is called only when the response turns ads on; when
                                // they are off, only the preference changes.
                                releaseAds();
                            } else {
                                AppUtils.putPreference(getActivityContext(), AppConstants.KEY_AD_ENABLED, false);
                            }

                            // A notice of type 1 or 2 is shown only when its version is higher
                            // than the installed version code: version 12 with version code 10
                            // shows it, and version 10 does not.
                            if(responseData.notice != null &&
                                    (responseData.notice.type == 1 || responseData.notice.type == 2) &&
                                    responseData.notice.version > AppUtils.getAppVersionCode(getActivityContext())){
                                messageHelper.showPromo(getActivityContext(), responseData.notice.type, responseData.notice.message);
                            }

                        } else if(responseData != null && responseData.status == 3){
                            AppUtils.putPreference(getActivityContext(), AppConstants.KEY_SERVICE_BLOCKED, true);
                            messageHelper.showMessage(getActivityContext(), getString(R.string.no_service_available), false, true);
                        }
                    }
                }
            }
        }
    }

}
