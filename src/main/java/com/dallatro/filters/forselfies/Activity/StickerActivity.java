/*
 * Shows the emoji stickers bundled in the app's assets as a paged grid of 12 thumbnails drawn from
 * five category folders, and opens StikerEdit with the sticker the user taps. Choosing a category,
 * by tab or by paging past either end, sets one of five flags and calls resetAndLoad, which clears
 * the paging state and calls changePage. changePage fills stickerPaths with the category's listed
 * file names, first listing all five folders on a background task if they are still empty;
 * showPage then loads the current page into the cells through Universal Image Loader. The shared
 * state is currentPage, totalItems, stickerPaths, assetFolder and the flags, and the background
 * task writes only the five asset arrays. initImageLoader must run before initViews, because the
 * first load already cancels display tasks through imageLoader.
 */
package com.dallatro.filters.forselfies.Activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.util.ImageUrlBuilder;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.helper.FrameHelper;
import com.dallatro.filters.forselfies.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Each next or previous press that finds names loaded also calls tryShowInterstitial and rotateAd
 * from BaseAdActivity, and a tab press calls only tryShowInterstitial.
 */
public class StickerActivity extends BaseAdActivity {
    /**
     * Universal Image Loader singleton set by initImageLoader. resetThumbnails and showPage both
     * call it, so it must be assigned before initViews starts the first load.
     */
    ImageLoader imageLoader;
    /**
     * Log tag for every Logger.log call in this class, taken from the runtime class's simple name.
     */
    private String logTag4 = getClass().getSimpleName();
    private FrameHelper stickerStore = new FrameHelper();

    /**
     * One loading bar per grid cell, paired by number with thumbnail01 to thumbnail12, shown only
     * while that cell's image is loading.
     */
    private ProgressBar loadingBar01;
    private ProgressBar loadingBar02;
    private ProgressBar loadingBar03;
    private ProgressBar loadingBar04;
    private ProgressBar loadingBar05;
    private ProgressBar loadingBar06;
    private ProgressBar loadingBar07;
    private ProgressBar loadingBar08;
    private ProgressBar loadingBar09;
    private ProgressBar loadingBar10;
    private ProgressBar loadingBar11;
    private ProgressBar loadingBar12;
    /**
     * The 12 grid cells. A cell's tag holds the asset file name it shows, or null when the page
     * has no name for it, and thumbnailListener uses that tag to decide whether a tap opens the
     * editor.
     */
    private ImageView thumbnail01;
    private ImageView thumbnail02;
    private ImageView thumbnail03;
    private ImageView thumbnail04;
    private ImageView thumbnail05;
    private ImageView thumbnail06;
    private ImageView thumbnail07;
    private ImageView thumbnail08;
    private ImageView thumbnail09;
    private ImageView thumbnail10;
    private ImageView thumbnail11;
    private ImageView thumbnail12;

    /**
     * Names per page, equal to the number of grid cells, so page p covers stickerPaths indices
     * p*12 to p*12+11.
     */
    private int pageSize=12;
    /**
     * Zero-based page index within the current category, reset to 0 by resetAndLoad and changed
     * only by changePage and showPage.
     */
    private int currentPage = 0;
    /**
     * Number of names in stickerPaths once the category is filled. 0 means not filled yet, which
     * makes pageListener call changePage(0) instead of paging.
     */
    private int totalItems = 0;

    /**
     * The frames receive the clicks, and the icons inside them carry the tint that marks a button
     * as enabled or disabled.
     */
    private FrameLayout nextButton;
    private FrameLayout prevButton;
    /**
     * Category tabs sharing tabListener; the matching icon fields get the theme color when their
     * category is selected.
     */
    private FrameLayout smileyTab;
    private FrameLayout placesTab;
    private FrameLayout symbolsTab;
    private FrameLayout objectsTab;
    private FrameLayout natureTab;
    private ImageView nextIcon;
    private ImageView prevIcon;
    private ImageView smileyIcon;
    private ImageView placesIcon;
    private ImageView symbolsIcon;
    private ImageView objectsIcon;
    private ImageView natureIcon;

    /**
     * File names of the current category as AssetManager.list returns them, without folder.
     * Cleared on every category change and refilled in a single step by changePage.
     */
    private ArrayList<String> stickerPaths=new ArrayList<>();
    /**
     * Folder that showPage and launchEditor combine with a file name through
     * ImageUrlBuilder.buildAssetUri. changePage overwrites it with the selected category's folder,
     * with a trailing slash, whenever it fills stickerPaths, so this initial value is replaced
     * before the first page shows.
     */
    private String assetFolder = "emoji/smiley";

    /**
     * Category flags. initViews and each select method set exactly one of them to true, and
     * changePage, updateTabHighlights, goToFirstPage and goToLastPage test them in fixed if-else
     * orders.
     */
    private boolean isSmileySelected = false;
    private boolean isPlacesSelected = false;
    private boolean isObjectsSelected = false;
    private boolean isSymbolsSelected = false;
    private boolean isNatureSelected = false;

    /**
     * Listed file names for each category folder. The zero-length start value marks a folder as
     * not yet listed, and loadEmojiAssets replaces all five arrays in one background pass.
     */
    private String[] smileyAssets = new String[0];
    private String[] symbolsAssets = new String[0];
    private String[] placesAssets = new String[0];
    private String[] objectsAssets = new String[0];
    private String[] natureAssets = new String[0];

    /**
     * Looks up every view, attaches the shared listeners, hides the loading bars, applies the
     * tints and then opens the places category at page 0. Must run after setContentView, because
     * each lookup is cast and used at once.
     */
    private void initViews(){
        smileyIcon=(ImageView)findViewById(R.id.img_smiley_emoji);
        smileyTab=(FrameLayout)findViewById(R.id.frm_smiley_emoji);
        // All five tabs share tabListener, which compares the clicked view with each tab field by
        // reference.
        smileyTab.setOnClickListener(tabListener);

        natureIcon=(ImageView)findViewById(R.id.img_nature_emoji);
        natureTab=(FrameLayout)findViewById(R.id.frm_nature_emoji);
        natureTab.setOnClickListener(tabListener);

        objectsIcon=(ImageView)findViewById(R.id.img_objects_emoji);
        objectsTab=(FrameLayout)findViewById(R.id.frm_objects_emoji);
        objectsTab.setOnClickListener(tabListener);

        placesIcon=(ImageView)findViewById(R.id.img_places_emoji);
        placesTab=(FrameLayout)findViewById(R.id.frm_places_emoji);
        placesTab.setOnClickListener(tabListener);

        symbolsIcon=(ImageView)findViewById(R.id.img_symbols_emoji);
        symbolsTab=(FrameLayout)findViewById(R.id.frm_symbols_emoji);
        symbolsTab.setOnClickListener(tabListener);

        nextIcon=(ImageView)findViewById(R.id.img_next);
        nextButton=(FrameLayout)findViewById(R.id.frm_next);
        // Both navigation frames share pageListener, which tells them apart by comparing the view
        // with nextButton and prevButton.
        nextButton.setOnClickListener(pageListener);
        prevIcon=(ImageView)findViewById(R.id.img_previous);
        prevButton=(FrameLayout)findViewById(R.id.frm_previous);
        prevButton.setOnClickListener(pageListener);
        // All 12 cells share thumbnailListener, which reads the clicked view's tag instead of
        // checking which cell it is.
        thumbnail01=(ImageView)findViewById(R.id.image01);
        thumbnail01.setOnClickListener(thumbnailListener);
        thumbnail02=(ImageView)findViewById(R.id.image02);
        thumbnail02.setOnClickListener(thumbnailListener);
        thumbnail03=(ImageView)findViewById(R.id.image03);
        thumbnail03.setOnClickListener(thumbnailListener);
        thumbnail04=(ImageView)findViewById(R.id.image04);
        thumbnail04.setOnClickListener(thumbnailListener);
        thumbnail05=(ImageView)findViewById(R.id.image05);
        thumbnail05.setOnClickListener(thumbnailListener);
        thumbnail06=(ImageView)findViewById(R.id.image06);
        thumbnail06.setOnClickListener(thumbnailListener);
        thumbnail07=(ImageView)findViewById(R.id.image07);
        thumbnail07.setOnClickListener(thumbnailListener);
        thumbnail08=(ImageView)findViewById(R.id.image08);
        thumbnail08.setOnClickListener(thumbnailListener);
        thumbnail09=(ImageView)findViewById(R.id.image09);
        thumbnail09.setOnClickListener(thumbnailListener);
        thumbnail10=(ImageView)findViewById(R.id.image10);
        thumbnail10.setOnClickListener(thumbnailListener);
        thumbnail11=(ImageView)findViewById(R.id.image11);
        thumbnail11.setOnClickListener(thumbnailListener);
        thumbnail12=(ImageView)findViewById(R.id.image12);
        thumbnail12.setOnClickListener(thumbnailListener);
        // Bars start hidden. Each one appears only while its cell's image is loading.
        loadingBar01=(ProgressBar)findViewById(R.id.progressBar01);
        loadingBar01.setVisibility(View.GONE);
        loadingBar02=(ProgressBar)findViewById(R.id.progressBar02);
        loadingBar02.setVisibility(View.GONE);
        loadingBar03=(ProgressBar)findViewById(R.id.progressBar03);
        loadingBar03.setVisibility(View.GONE);
        loadingBar04=(ProgressBar)findViewById(R.id.progressBar04);
        loadingBar04.setVisibility(View.GONE);
        loadingBar05=(ProgressBar)findViewById(R.id.progressBar05);
        loadingBar05.setVisibility(View.GONE);
        loadingBar06=(ProgressBar)findViewById(R.id.progressBar06);
        loadingBar06.setVisibility(View.GONE);
        loadingBar07=(ProgressBar)findViewById(R.id.progressBar07);
        loadingBar07.setVisibility(View.GONE);
        loadingBar08=(ProgressBar)findViewById(R.id.progressBar08);
        loadingBar08.setVisibility(View.GONE);
        loadingBar09=(ProgressBar)findViewById(R.id.progressBar09);
        loadingBar09.setVisibility(View.GONE);
        loadingBar10=(ProgressBar)findViewById(R.id.progressBar10);
        loadingBar10.setVisibility(View.GONE);
        loadingBar11=(ProgressBar)findViewById(R.id.progressBar11);
        loadingBar11.setVisibility(View.GONE);
        loadingBar12=(ProgressBar)findViewById(R.id.progressBar12);
        loadingBar12.setVisibility(View.GONE);

        // The tints use nextIcon, prevIcon and the loading bars found above, so this call must
        // follow the lookups.
        applyInitialTints();
        // Places is the starting category. resetAndLoad with -2 keeps the currentPage of 0 that it
        // sets itself.
        isSmileySelected = false;
        isPlacesSelected = true;
        isObjectsSelected = false;
        isSymbolsSelected = false;
        isNatureSelected = false;
        resetAndLoad(-2);
    }


    /**
     * Called by showPage once currentPage is final. On the first or the last page it resets the
     * matching icon to white, because a press there moves to a neighbouring category. With 30
     * names, for example, the last page is 29 / 12 = 2, and both checks match when a category has
     * 12 names or fewer.
     */
    private void updateNavButtons(){
        if(currentPage==(totalItems - 1)/pageSize){
            // last page
            enableNextButton();
        }
        if(currentPage==0){
            // first page
            enablePrevButton();
        }
    }

    private void disableNextButton()
    {
        // Multiplying by #4D4D4D scales every color channel of the icon down, which darkens it.
        // Only goToFirstPage calls this, and only when no category flag is set.
        final int disabledTint = Color.parseColor("#4D4D4D");
        nextIcon.setColorFilter(disabledTint, PorterDuff.Mode.MULTIPLY);

    }

    /**
     * Multiplying by white leaves each channel unchanged, so this restores the icon's own colors
     * over an earlier darkening tint.
     */
    private void enableNextButton()
    {
        final int enabledTint = Color.parseColor("#FFFFFF");
        nextIcon.setColorFilter(enabledTint, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Darkens the previous icon the same way. goToLastPage calls it only when no category flag is
     * set.
     */
    private void disablePrevButton()
    {
        final int disabledTint = Color.parseColor("#4D4D4D");
        prevIcon.setColorFilter(disabledTint, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * White again acts as an identity tint, undoing disablePrevButton.
     */
    private void enablePrevButton()
    {
        final int enabledTint = Color.parseColor("#FFFFFF");
        prevIcon.setColorFilter(enabledTint, PorterDuff.Mode.MULTIPLY);
    }

    /**
     * Returns every cell to an empty state before a new page: a transparent image, a null tag so a
     * tap does nothing, and a cancelled pending load so an image from the previous page cannot
     * arrive in the cell later. The first exception is logged and ends the pass, leaving later
     * cells as they were.
     */
    private void resetThumbnails(){
        try {
            if(thumbnail01!=null){
                thumbnail01.invalidate();
                thumbnail01.setImageBitmap(null);
                thumbnail01.setImageResource(R.drawable.transperent_full);
                // A null tag makes thumbnailListener log instead of opening the editor for a cell
                // that the next page leaves empty.
                thumbnail01.setTag(null);
                // cancelDisplayTask stops the loader from delivering an earlier request's image
                // into this view. This call throws if imageLoader was never assigned.
                imageLoader.cancelDisplayTask(thumbnail01);
            }
            if(thumbnail02!=null){
                thumbnail02.invalidate();
                thumbnail02.setImageBitmap(null);
                thumbnail02.setImageResource(R.drawable.transperent_full);
                thumbnail02.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail02);
            }
            if(thumbnail03!=null){
                thumbnail03.invalidate();
                thumbnail03.setImageBitmap(null);
                thumbnail03.setImageResource(R.drawable.transperent_full);
                thumbnail03.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail03);
            }
            if(thumbnail04!=null){
                thumbnail04.invalidate();
                thumbnail04.setImageBitmap(null);
                thumbnail04.setImageResource(R.drawable.transperent_full);
                thumbnail04.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail04);
            }
            if(thumbnail05!=null){
                thumbnail05.invalidate();
                thumbnail05.setImageBitmap(null);
                thumbnail05.setImageResource(R.drawable.transperent_full);
                thumbnail05.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail05);
            }
            if(thumbnail06!=null){
                thumbnail06.invalidate();
                thumbnail06.setImageBitmap(null);
                thumbnail06.setImageResource(R.drawable.transperent_full);
                thumbnail06.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail06);
            }
            if(thumbnail07!=null){
                thumbnail07.invalidate();
                thumbnail07.setImageBitmap(null);
                thumbnail07.setImageResource(R.drawable.transperent_full);
                thumbnail07.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail07);
            }
            if(thumbnail08!=null){
                thumbnail08.invalidate();
                thumbnail08.setImageBitmap(null);
                thumbnail08.setImageResource(R.drawable.transperent_full);
                thumbnail08.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail08);
            }
            if(thumbnail09!=null){
                thumbnail09.invalidate();
                thumbnail09.setImageBitmap(null);
                thumbnail09.setImageResource(R.drawable.transperent_full);
                thumbnail09.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail09);
            }
            if(thumbnail10!=null){
                thumbnail10.invalidate();
                thumbnail10.setImageBitmap(null);
                thumbnail10.setImageResource(R.drawable.transperent_full);
                thumbnail10.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail10);
            }
            if(thumbnail11!=null){
                thumbnail11.invalidate();
                thumbnail11.setImageBitmap(null);
                thumbnail11.setImageResource(R.drawable.transperent_full);
                thumbnail11.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail11);
            }
            if(thumbnail12!=null){
                thumbnail12.invalidate();
                thumbnail12.setImageBitmap(null);
                thumbnail12.setImageResource(R.drawable.transperent_full);
                thumbnail12.setTag(null);
                imageLoader.cancelDisplayTask(thumbnail12);
            }
            // Hides all 12 loading bars. Cells 1 and 2 go through setProgress01Visible and
            // setProgress02Visible.
            if(loadingBar01!=null){
                setProgress01Visible(false);
            }
            if(loadingBar02!=null){
                setProgress02Visible(false);
            }
            if(loadingBar03!=null){
                setProgress03Visible(false);
            }
            if(loadingBar04!=null){
                setProgress04Visible(false);
            }
            if(loadingBar05!=null){
                setProgress05Visible(false);
            }
            if(loadingBar06!=null){
                setProgress06Visible(false);
            }
            if(loadingBar07!=null){
                setProgress07Visible(false);
            }
            if(loadingBar08!=null){
                setProgress08Visible(false);
            }
            if(loadingBar09!=null){
                setProgress09Visible(false);
            }
            if(loadingBar10!=null){
                setProgress10Visible(false);
            }
            if(loadingBar11!=null){
                setProgress11Visible(false);
            }
            if(loadingBar12!=null){
                setProgress12Visible(false);
            }

        } catch (Exception exception){
            // The exception is logged and not rethrown, so changePage still goes on to fill and
            // show the page.
            Logger.logException(exception);
        }
    }

    /**
     * Handles next and previous. Within a category each press moves one page. Past either end it
     * moves to the neighbouring category in the cycle places, objects, symbols, nature, smiley and
     * back, entering that category on its first page when going forward and on its last page when
     * going back. If the current category has no names yet, a press only retries loading page 0.
     */
    View.OnClickListener pageListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if(totalItems!=0){
                // Logs the last page index, (totalItems - 1) / 12, for example 2 for 30 names.
                Logger.log(logTag4,"page number:"+((totalItems - 1) / pageSize));
                if(v== nextButton){
                    // The last page index is (totalItems - 1) / pageSize, the same value showPage
                    // jumps to for -3.
                    if(currentPage==(totalItems - 1) / pageSize){
                        enableNextButton();
                        // goToFirstPage resets the paging state for the next category, so after
                        // this line currentPage and totalItems hold that category's values.
                        goToFirstPage();
                        tryShowInterstitial();
                        rotateAd();
                    } else {
                        // Both icons go back to white before the move. With 30 names on page 0,
                        // changePage(1) makes currentPage 1 and shows names 12 to 23.
                        enablePrevButton();
                        enableNextButton();
                        changePage(1);
                        tryShowInterstitial();
                        rotateAd();
                    }
                } else if(v== prevButton){
                    // On page 0 a previous press opens the previous category at its last page
                    // through the -3 direction.
                    if(currentPage==0){
                        goToLastPage();
                        tryShowInterstitial();
                        rotateAd();
                    } else {
                        enableNextButton();
                        enablePrevButton();
                        // changePage(-1) decrements first, finds the list already long enough for
                        // that page and shows it without listing folders again.
                        changePage(-1);
                        tryShowInterstitial();
                        rotateAd();
                    }
                }
            } else {
                Logger.log(logTag4,"total page is "+totalItems);
                // totalItems is 0 while the category is unfilled, for example while the background
                // listing is still running. changePage(0) sets page 0 and tries the fill again.
                changePage(0);
            }

        }
    };

    /**
     * Shows an interstitial chance, then reopens the tapped category at page 0. This happens even
     * when the category is already selected, because every select method goes through
     * resetAndLoad.
     */
    View.OnClickListener tabListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tryShowInterstitial();
            if(v== smileyTab){
                selectSmiley(-2);
            } else if(v== natureTab){
                selectNature(-2);
            } else if(v== objectsTab){
                selectObjects(-2);
            } else if(v== placesTab){
                selectPlaces(-2);
            } else if(v== symbolsTab){
                selectSymbols(-2);
            }

        }
    };

    /**
     * The tag holds the file name that showPage set for this cell. Cells past the end of the
     * category keep the null tag from resetThumbnails and only log.
     */
    View.OnClickListener thumbnailListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The cast holds because showPage stores only String names as tags and resetThumbnails
            // stores null.
            String imageName=(String)v.getTag();
            if(imageName!=null){
                launchEditor(imageName);
            } else {
                Logger.log(logTag4,"No photo");
            }

        }
    };

    /**
     * Builds the sticker's URI from the current assetFolder and the tapped name, then passes it to
     * StikerEdit as the sticker_path extra. assetFolder matches the page on screen because it
     * changes only when stickerPaths is refilled for a new category. If building or starting
     * fails, the exception is logged and this screen stays open.
     */
    private void launchEditor(String name){
        try {
            Intent intent = new Intent(
                    getApplicationContext(),
                    StikerEdit.class);
            intent.putExtra("sticker_path", ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder,name));
            startActivity(intent);
            // Finishing after startActivity takes this screen off the back stack, so leaving the
            // editor does not come back here.
            finish();
        }catch(Exception e){
            Logger.logException(e);
        }
    }

    /**
     * dir is -2 to open at page 0 or -3 to open at the last page. Smiley follows nature going
     * forward and comes before places.
     */
    private void selectSmiley(int dir){
        isSmileySelected = true;
        isPlacesSelected = false;
        isObjectsSelected = false;
        isSymbolsSelected = false;
        isNatureSelected = false;
        resetAndLoad(dir);
    }

    /**
     * Nature follows symbols going forward and comes before smiley. goToFirstPage reaches it from
     * symbols with -2, and goToLastPage reaches it from smiley with -3.
     */
    private void selectNature(int dir){
        isSmileySelected = false;
        isPlacesSelected = false;
        isObjectsSelected = false;
        isSymbolsSelected = false;
        isNatureSelected = true;
        resetAndLoad(dir);
    }

    /**
     * Objects follows places going forward and comes before symbols. A forward wrap reaches it
     * from places, a backward wrap from symbols.
     */
    private void selectObjects(int dir){
        isSmileySelected = false;
        isPlacesSelected = false;
        isObjectsSelected = true;
        isSymbolsSelected = false;
        isNatureSelected = false;
        resetAndLoad(dir);
    }

    /**
     * Places is the starting category. A forward wrap reaches it from smiley, a backward wrap from
     * objects.
     */
    private void selectPlaces(int dir){
        isSmileySelected = false;
        isPlacesSelected = true;
        isObjectsSelected = false;
        isSymbolsSelected = false;
        isNatureSelected = false;
        resetAndLoad(dir);
    }

    /**
     * Symbols follows objects going forward and comes before nature. A forward wrap reaches it
     * from objects, a backward wrap from nature.
     */
    private void selectSymbols(int dir){
        isSmileySelected = false;
        isPlacesSelected = false;
        isObjectsSelected = false;
        isSymbolsSelected = true;
        isNatureSelected = false;
        resetAndLoad(dir);
    }

    /**
     * Clears the paging state for a newly selected category and redraws. Page 0, totalItems 0 and
     * an empty stickerPaths send changePage into its fill branch, so the new category's names
     * replace the old ones and assetFolder is updated. Tab highlights change before the load, so
     * they update even while the folders are still being listed.
     */
    private void resetAndLoad(int dir){
        currentPage=0;
        totalItems=0;
        stickerPaths.clear();
        enablePrevButton();
        enableNextButton();
        updateTabHighlights();
        changePage(dir);
    }

    /**
     * Lists all five emoji folders in an AsyncTask, then repeats the changePage call that needed
     * them, with the same dir. showProgressView surrounds the work on the UI thread.
     */
    private void loadEmojiAssets(final int dir){
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                showProgressView(true);
            }
            @Override
            protected Void doInBackground(Void... voids) {
                // If any listing throws, the exception is logged. Folders listed before it keep
                // their new arrays, and the rest keep the arrays they had.
                try {
                    // These paths have no trailing slash. AssetManager.list returns bare file
                    // names, which is why the folder is tracked separately in assetFolder.
                    smileyAssets = getAssets().list("emoji/smiley");
                    symbolsAssets = getAssets().list("emoji/symbols");
                    placesAssets = getAssets().list("emoji/places");
                    objectsAssets = getAssets().list("emoji/objects");
                    natureAssets = getAssets().list("emoji/nature");
                }
                catch (IOException e) {
                    Logger.logException(e);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void res) {
                super.onPostExecute(res);
                showProgressView(false);
                // Runs on the UI thread after the listing, so changePage now sees the listed
                // arrays and fills stickerPaths from the selected one.
                changePage(dir);
            }
        }.execute();
    }


    /**
     * Loads the current page into the grid. Cell k, for k from 1 to 12, gets name currentPage*12 +
     * k - 1 as both its tag and its image, and cells past the end stay as resetThumbnails left
     * them. Does nothing when stickerPaths is empty. For example, 30 names on page 2 give
     * startIndex 24, so cells 1 to 6 show names 24 to 29 and cells 7 to 12 stay blank.
     */
    private void showPage(int dir){
        if(stickerPaths.size() > 0) {
            // -3 jumps to the last page of the current category
            if (dir == -3) {
                // Integer division gives the last page index. For example, 30 names give 29 / 12 =
                // 2, the page holding names 24 to 29, and 24 names give 23 / 12 = 1.
                currentPage = (totalItems - 1) / pageSize;
                Logger.log(logTag4,"page number:"+currentPage);
            }
            // startIndex is fixed for this call and captured by every listener below, so a retry
            // reloads the same list position.
            int startIndex = currentPage * pageSize;
            updateNavButtons();
            // Cell 1 needs at least startIndex + 1 names. On page 0 of a non-empty category this
            // always holds.
            if (stickerPaths.size() > startIndex) {
                thumbnail01.setTag(stickerPaths.get(startIndex));
                // Each cell's listener shows its own loading bar while the image loads and hides
                // it on completion, failure or cancel. For cells 1 and 2 this goes through
                // setProgress01Visible and setProgress02Visible, which toggle loadingBar01 and
                // loadingBar02.
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex)), thumbnail01,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress01Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress01Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress01Visible(false);
                                // The same URI is requested once more, this time with no listener,
                                // so a second failure triggers no further retry and the loading
                                // bar stays hidden.
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex)),
                                        thumbnail01);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress01Visible(false);
                            }
                        });
            }

            // Each later cell repeats cell 1's pattern with its own offset, bar and view. The size
            // check keeps a short last page from reading past the end of the list.
            if (stickerPaths.size() > startIndex + 1) {
                thumbnail02.setTag(stickerPaths.get(startIndex + 1));
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 1)), thumbnail02,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress02Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress02Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress02Visible(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 1)),
                                        thumbnail02);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress02Visible(false);
                            }
                        });
            }
            // Cell 3 uses offset 2 and is filled only if at least startIndex + 3 names exist, for
            // example 27 or more on page 2.
            if (stickerPaths.size() > startIndex + 2) {
                thumbnail03.setTag(stickerPaths.get(startIndex + 2));
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 2)), thumbnail03,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress03Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress03Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress03Visible(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 2)),
                                        thumbnail03);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress03Visible(false);
                            }
                        });
            }
            if (stickerPaths.size() > startIndex + 3) {
                thumbnail04.setTag(stickerPaths.get(startIndex + 3));
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 3)), thumbnail04,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress04Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress04Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress04Visible(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 3)),
                                        thumbnail04);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress04Visible(false);
                            }
                        });
            }
            // Cell 5 uses offset 4. With 30 names on page 2 this check is 30 > 28, so the cell
            // shows name 28.
            if (stickerPaths.size() > startIndex + 4) {
                thumbnail05.setTag(stickerPaths.get(startIndex + 4));
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 4)), thumbnail05,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress05Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress05Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress05Visible(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 4)),
                                        thumbnail05);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress05Visible(false);
                            }
                        });
            }
            if (stickerPaths.size() > startIndex + 5) {
                thumbnail06.setTag(stickerPaths.get(startIndex + 5));
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 5)), thumbnail06,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress06Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress06Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress06Visible(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 5)),
                                        thumbnail06);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress06Visible(false);
                            }
                        });
            }
            // Cell 7 uses offset 6. With 30 names on page 2 this check is 30 > 30, which fails, so
            // cell 7 and every later cell stay blank.
            if (stickerPaths.size() > startIndex + 6) {
                thumbnail07.setTag(stickerPaths.get(startIndex + 6));
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 6)), thumbnail07,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress07Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress07Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress07Visible(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 6)),
                                        thumbnail07);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress07Visible(false);
                            }
                        });
            }
            if (stickerPaths.size() > startIndex + 7) {
                thumbnail08.setTag(stickerPaths.get(startIndex + 7));
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 7)), thumbnail08,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress08Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress08Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress08Visible(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 7)),
                                        thumbnail08);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress08Visible(false);
                            }
                        });
            }
            if (stickerPaths.size() > startIndex + 8) {
                thumbnail09.setTag(stickerPaths.get(startIndex + 8));
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 8)), thumbnail09,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress09Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress09Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress09Visible(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 8)),
                                        thumbnail09);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress09Visible(false);
                            }
                        });
            }
            if (stickerPaths.size() > startIndex + 9) {
                thumbnail10.setTag(stickerPaths.get(startIndex + 9));
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 9)), thumbnail10,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress10Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress10Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress10Visible(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 9)),
                                        thumbnail10);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress10Visible(false);
                            }
                        });
            }
            if (stickerPaths.size() > startIndex + 10) {
                thumbnail11.setTag(stickerPaths.get(startIndex + 10));
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 10)), thumbnail11,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress11Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress11Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress11Visible(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 10)),
                                        thumbnail11);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress11Visible(false);
                            }
                        });
            }
            // Cell 12, offset 11, is filled only on a full page, one with at least startIndex + 12
            // names.
            if (stickerPaths.size() > startIndex + 11) {
                thumbnail12.setTag(stickerPaths.get(startIndex + 11));
                imageLoader.displayImage(ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 11)), thumbnail12,
                        new ImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {
                                setProgress12Visible(true);
                            }

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                setProgress12Visible(false);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                setProgress12Visible(false);
                                imageLoader.displayImage(
                                        ImageUrlBuilder.buildAssetUri(getActivityContext(), assetFolder, stickerPaths.get(startIndex + 11)),
                                        thumbnail12);
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri, View view) {
                                setProgress12Visible(false);
                            }
                        });
            }
        }
    }

    /**
     * Fetches the loader's process-wide instance. A failure is logged and leaves imageLoader null,
     * and resetThumbnails then stops at its first cancelDisplayTask.
     */
    private void initImageLoader(){
        try {
            imageLoader = ImageLoader.getInstance();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Clears the grid, moves currentPage by dir, then shows the page if enough names are already in
     * stickerPaths, filling the list from the selected category first if not. dir is 1 for next, -1
     * for previous and 0 for a return to page 0. -2 and -3 leave currentPage as it is, and
     * showPage turns -3 into a jump to the last page.
     */
    public void changePage(int dir) {
        try {
            // Every page change starts from an empty grid, so a shorter page never shows leftovers
            // from the one before.
            resetThumbnails();
            if (dir == 1) {
                currentPage++;
            } else if (dir == -1) {
                currentPage--;
            } else if (dir == 0) {
                currentPage=0;
            }
            // pageMax is the number of names a full current page needs. Page 1, for example, needs
            // (1 * 12) + 12 = 24.
            int pageMax = (currentPage * pageSize) + pageSize;
            // A full page's worth of names is already loaded, so the page is shown without
            // touching the folders.
            if (stickerPaths.size()>=pageMax) {
                showPage(dir);
            } else if(totalItems!=0 && totalItems==stickerPaths.size()){
                showPage(dir);
            } else {
                // Fill branch. It runs when stickerPaths is too short and not known to be
                // complete, as after resetAndLoad has cleared it.
                if (isSmileySelected) {
                    // This folder path has a trailing slash, unlike the listing paths in
                    // loadEmojiAssets. assetFolder is passed only to
                    // ImageUrlBuilder.buildAssetUri.
                    assetFolder = "emoji/smiley/";
                    // A zero-length array means the folders have not been listed yet. The listing
                    // runs in the background and calls changePage again with the same dir when done.
                    // Until then stickerPaths stays empty and nothing is shown.
                    if (smileyAssets != null && smileyAssets.length == 0) {
                        loadEmojiAssets(dir);
                    } else {
                        // Adds every listed name at once, so after this single call the list is
                        // complete and later page changes take one of the first two branches.
                        Collections.addAll(stickerPaths, smileyAssets);
                    }
                } else if (isPlacesSelected) {
                    assetFolder = "emoji/places/";
                    if (placesAssets != null && placesAssets.length == 0) {
                        loadEmojiAssets(dir);
                    } else {
                        Collections.addAll(stickerPaths, placesAssets);
                    }
                } else if (isObjectsSelected) {
                    assetFolder = "emoji/objects/";
                    if (objectsAssets != null && objectsAssets.length == 0) {
                        loadEmojiAssets(dir);
                    } else {
                        Collections.addAll(stickerPaths, objectsAssets);
                    }
                } else if (isSymbolsSelected) {
                    assetFolder = "emoji/symbols/";
                    if (symbolsAssets != null && symbolsAssets.length == 0) {
                        loadEmojiAssets(dir);
                    } else {
                        Collections.addAll(stickerPaths, symbolsAssets);
                    }
                } else if (isNatureSelected) {
                    assetFolder = "emoji/nature/";
                    if (natureAssets != null && natureAssets.length == 0) {
                        loadEmojiAssets(dir);
                    } else {
                        Collections.addAll(stickerPaths, natureAssets);
                    }
                }
                // totalItems now records the full category size, and a non-zero value later tells
                // the second branch that the list is complete.
                totalItems=stickerPaths.size();
                if(totalItems!=0) {
                    if(totalItems==stickerPaths.size()) {
                        // With dir -3, showPage now jumps to the last page. With -2 it shows page
                        // 0 as resetAndLoad set it.
                        showPage(dir);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception in this method is logged, and the grid stays as resetThumbnails
            // cleared it.
            Logger.logException(e);
        }
    }

    /**
     * Shows or hides cell 1's loading bar. GONE rather than INVISIBLE also frees the bar's layout
     * space. Called from resetThumbnails and from cell 1's image listener.
     */
    public void setProgress01Visible(boolean rec) {
        if(rec){
            loadingBar01.setVisibility(View.VISIBLE);
        } else {
            loadingBar01.setVisibility(View.GONE);
        }
    }

    /**
     * Cell 2's counterpart, toggled by resetThumbnails and by cell 2's listener in showPage.
     */
    public void setProgress02Visible(boolean flag) {
        if (flag) {
            loadingBar02.setVisibility(View.VISIBLE);
        } else {
            loadingBar02.setVisibility(View.GONE);
        }
    }

    /**
     * Cell 3's bar, made visible when its load starts and hidden on completion, failure or cancel.
     */
    public void setProgress03Visible(boolean flag) {
        if (flag) {
            loadingBar03.setVisibility(View.VISIBLE);
        } else {
            loadingBar03.setVisibility(View.GONE);
        }
    }

    /**
     * Cell 4's bar. Like the others, it assumes initViews has already assigned loadingBar04.
     */
    public void setProgress04Visible(boolean flag) {
        if (flag) {
            loadingBar04.setVisibility(View.VISIBLE);
        } else {
            loadingBar04.setVisibility(View.GONE);
        }
    }

    /**
     * Sets both navigation icons to white, then tints every loading bar's spinner with the theme
     * color from the APP_COLOR_THEME preference, which defaults to #424242. Color.parseColor
     * throws on a string it cannot parse. The catch logs that failure, leaving the bars untinted
     * while the navigation icons, set first, keep their white tint.
     */
    public void applyInitialTints()
    {
        try{
            final int enabledTint = Color.parseColor("#FFFFFF");
            nextIcon.setColorFilter(enabledTint, PorterDuff.Mode.MULTIPLY);
            prevIcon.setColorFilter(enabledTint, PorterDuff.Mode.MULTIPLY);

            String themeColor=AppUtils.getStringPreference(getActivityContext(),"APP_COLOR_THEME","#424242");
            final int progressColor = Color.parseColor(themeColor);
            // The tint goes on the indeterminate drawable, because the bars only ever spin and
            // never show a progress value.
            loadingBar01.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            loadingBar02.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            loadingBar03.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            loadingBar04.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            loadingBar05.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            loadingBar06.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            loadingBar07.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            loadingBar08.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            loadingBar09.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            loadingBar10.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            loadingBar11.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);
            loadingBar12.getIndeterminateDrawable().setColorFilter(progressColor, PorterDuff.Mode.MULTIPLY);

        } catch(Exception e){
            Logger.logException(e);
        }
    }

    /**
     * Cell 5's bar, hidden by resetThumbnails before each page and toggled by cell 5's listener.
     */
    public void setProgress05Visible(boolean flag) {
        if (flag) {
            loadingBar05.setVisibility(View.VISIBLE);
        } else {
            loadingBar05.setVisibility(View.GONE);
        }
    }

    /**
     * Resets all five tab icons to white, then tints only the selected category's icon with the
     * theme color. Through the else-if chain only the first set flag, in the order smiley, places,
     * objects, symbols, nature, is highlighted; each select method sets exactly one.
     */
    public void updateTabHighlights(){
        final int disabledTint = Color.parseColor("#FFFFFF");
        smileyIcon.setColorFilter(disabledTint, PorterDuff.Mode.MULTIPLY);
        symbolsIcon.setColorFilter(disabledTint, PorterDuff.Mode.MULTIPLY);
        objectsIcon.setColorFilter(disabledTint, PorterDuff.Mode.MULTIPLY);
        placesIcon.setColorFilter(disabledTint, PorterDuff.Mode.MULTIPLY);
        natureIcon.setColorFilter(disabledTint, PorterDuff.Mode.MULTIPLY);

        // The same preference key and default as applyInitialTints, so the selected tab and the
        // spinners share one color.
        String themeColor=AppUtils.getStringPreference(getActivityContext(),"APP_COLOR_THEME","#424242");
        final int enabledTint = Color.parseColor(themeColor);

        if(isSmileySelected){
            smileyIcon.setColorFilter(enabledTint, PorterDuff.Mode.MULTIPLY);
        } else if(isPlacesSelected){
            placesIcon.setColorFilter(enabledTint, PorterDuff.Mode.MULTIPLY);
        } else if(isObjectsSelected){
            objectsIcon.setColorFilter(enabledTint, PorterDuff.Mode.MULTIPLY);
        } else if(isSymbolsSelected){
            symbolsIcon.setColorFilter(enabledTint, PorterDuff.Mode.MULTIPLY);
        } else if(isNatureSelected){
            natureIcon.setColorFilter(enabledTint, PorterDuff.Mode.MULTIPLY);
        }
    }

    /**
     * Cell 6's bar, toggled the same way by resetThumbnails and cell 6's listener.
     */
    public void setProgress06Visible(boolean flag) {
        if (flag) {
            loadingBar06.setVisibility(View.VISIBLE);
        } else {
            loadingBar06.setVisibility(View.GONE);
        }
    }

    /**
     * Moves to the next category in the cycle places, objects, symbols, nature, smiley and back to
     * places, opening it at page 0. pageListener calls this when next is pressed on the last page.
     * If no flag is set, it only darkens the next icon.
     */
    public void goToFirstPage(){
        if(isPlacesSelected){
            Logger.log(logTag4,"places_emojis_loaded:");
            selectObjects(-2);
        } else if(isObjectsSelected){
            Logger.log(logTag4,"objects_emojis_loaded:");
            selectSymbols(-2);
        } else if(isSymbolsSelected){
            Logger.log(logTag4,"symbols_emojis_loaded:");
            selectNature(-2);
        } else if(isNatureSelected){
            Logger.log(logTag4,"nature_emojis_loaded:");
            selectSmiley(-2);
        } else if(isSmileySelected){
            Logger.log(logTag4,"smiley_emojis_loaded:");
            selectPlaces(-2);
        } else {
            disableNextButton();
        }


    }

    /**
     * Cell 7's bar. Visibility changes only through this setter, not directly.
     */
    public void setProgress07Visible(boolean flag) {
        if (flag) {
            loadingBar07.setVisibility(View.VISIBLE);
        } else {
            loadingBar07.setVisibility(View.GONE);
        }
    }

    /**
     * Cell 8's bar, shown while cell 8 loads and hidden again on any outcome.
     */
    public void setProgress08Visible(boolean flag) {
        if (flag) {
            loadingBar08.setVisibility(View.VISIBLE);
        } else {
            loadingBar08.setVisibility(View.GONE);
        }
    }

    /**
     * Cell 9's bar, with the same rules as the other setters.
     */
    public void setProgress09Visible(boolean flag) {
        if (flag) {
            loadingBar09.setVisibility(View.VISIBLE);
        } else {
            loadingBar09.setVisibility(View.GONE);
        }
    }

    /**
     * Cell 10's bar, toggled by resetThumbnails and by cell 10's listener.
     */
    public void setProgress10Visible(boolean flag) {
        if (flag) {
            loadingBar10.setVisibility(View.VISIBLE);
        } else {
            loadingBar10.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the progress view whenever a started activity returns, whatever the request or result
     * code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        showProgressView(false);
    }

    /**
     * Order matters here: the layout comes first so initViews can find its views, the loader comes
     * before initViews because the first load cancels display tasks through imageLoader, and the
     * ads come last, only when AppUtils.shouldShowAds allows them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker);
        initImageLoader();
        initViews();
        if(AppUtils.shouldShowAds(getActivityContext())) {
            setupBannerAd(R.id.adLayout);
            showInterstitialOnStart();
        }
    }

    /**
     * Removes the ads, cancels pending loads through resetThumbnails and then drops the cells'
     * images before the base class tears down. Cancelling first stops a load from completing into
     * a view after it has been cleared.
     */
    @Override
    public void onDestroy() {
        removeAdViews(true);
        resetThumbnails();
        clearBitmaps();
        super.onDestroy();
    }

    /**
     * Cell 11's bar, toggled by resetThumbnails and by cell 11's listener.
     */
    public void setProgress11Visible(boolean flag) {
        if (flag) {
            loadingBar11.setVisibility(View.VISIBLE);
        } else {
            loadingBar11.setVisibility(View.GONE);
        }
    }

    /**
     * Cell 12's bar, the last one. It is shown only when a page is full enough to fill cell 12.
     */
    public void setProgress12Visible(boolean flag) {
        if (flag) {
            loadingBar12.setVisibility(View.VISIBLE);
        } else {
            loadingBar12.setVisibility(View.GONE);
        }
    }

    /**
     * The reverse of goToFirstPage: places goes to smiley, objects to places, symbols to objects,
     * nature to symbols and smiley to nature, each opened at its last page through -3. Pressing
     * previous on page 0 of objects, for example, shows the last page of places. If no flag is
     * set, it only darkens the previous icon.
     */
    public void goToLastPage(){
        if(isPlacesSelected){
            Logger.log(logTag4,"places_emojis_loaded:");
            selectSmiley(-3);
        } else if(isObjectsSelected){
            Logger.log(logTag4,"objects_emojis_loaded:");
            selectPlaces(-3);
        } else if(isSymbolsSelected){
            Logger.log(logTag4,"symbols_emojis_loaded:");
            selectObjects(-3);
        } else if(isNatureSelected){
            Logger.log(logTag4,"nature_emojis_loaded:");
            selectSymbols(-3);
        } else if(isSmileySelected){
            Logger.log(logTag4,"smiley_emojis_loaded:");
            selectNature(-3);
        } else {
            disablePrevButton();
        }

    }

    /**
     * Clears each cell's image in three passes, each in its own try, so an exception in one pass
     * still lets the later passes run. The final pass sets a null drawable, so every cell ends
     * without an image whatever the earlier passes did.
     */
    public void clearBitmaps() {
        try {
            thumbnail01.setImageBitmap(null);
            thumbnail02.setImageBitmap(null);
            thumbnail03.setImageBitmap(null);
            thumbnail04.setImageBitmap(null);
            thumbnail05.setImageBitmap(null);
            thumbnail06.setImageBitmap(null);
            thumbnail07.setImageBitmap(null);
            thumbnail08.setImageBitmap(null);
            thumbnail09.setImageBitmap(null);
            thumbnail10.setImageBitmap(null);
            thumbnail11.setImageBitmap(null);
            thumbnail12.setImageBitmap(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            thumbnail01.setImageResource(0);
            thumbnail02.setImageResource(0);
            thumbnail03.setImageResource(0);
            thumbnail04.setImageResource(0);
            thumbnail05.setImageResource(0);
            thumbnail06.setImageResource(0);
            thumbnail07.setImageResource(0);
            thumbnail08.setImageResource(0);
            thumbnail09.setImageResource(0);
            thumbnail10.setImageResource(0);
            thumbnail11.setImageResource(0);
            thumbnail12.setImageResource(0);
        } catch (Exception e) {
            Logger.logException(e);
        }
        try {
            thumbnail01.setImageDrawable(null);
            thumbnail02.setImageDrawable(null);
            thumbnail03.setImageDrawable(null);
            thumbnail04.setImageDrawable(null);
            thumbnail05.setImageDrawable(null);
            thumbnail06.setImageDrawable(null);
            thumbnail07.setImageDrawable(null);
            thumbnail08.setImageDrawable(null);
            thumbnail09.setImageDrawable(null);
            thumbnail10.setImageDrawable(null);
            thumbnail11.setImageDrawable(null);
            thumbnail12.setImageDrawable(null);
        } catch (Exception e) {
            Logger.logException(e);
        }
    }
}
