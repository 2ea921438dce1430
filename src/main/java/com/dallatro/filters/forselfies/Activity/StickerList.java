/*
 * Builds a tabbed sticker grid. readFolders turns the intent extras into a list of folders,
 * buildTabs makes one tab per folder, and showFolder lists the chosen folder's image files into
 * stickers, which StickerAdapter shows through the GridView. ThumbTask decodes thumbnails on a
 * thread pool and shares them through thumbCache, keyed by absolute path, so they survive tab
 * changes. onCreate must set up the adapter before the first showFolder, which onResume runs every
 * time the screen comes back. A tapped sticker's path goes to StikerEdit, and the registered
 * receiver ends this screen when told to.
 */
package com.dallatro.filters.forselfies.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.LruCache;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Constants;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Sticker picker for one group (men, women, other or kids). Each category folder named in the
 * extras "c1".."c20" (relative to Constants.BASE_DIR, where Edit_photo unzips sticker.zip) gets a
 * tab; "NO/NO/NO" marks an unused slot and is skipped. Without those extras the folder is
 * "sticker/<sticker_type>/". A tap opens StikerEdit with the sticker's absolute path; this screen
 * stays open below it and closes on StikerEdit's "ACTION_LIST" broadcast.
 */
public class StickerList extends BaseAdActivity {

    /**
     * Compared with equals, so only this exact text is skipped; the same value with a trailing
     * slash would still become a tab.
     */
    private static final String UNUSED_SLOT = "NO/NO/NO";
    /**
     * Slots are read in order, so tab order follows the slot number, and gaps between filled slots
     * leave no empty tab.
     */
    private static final int SLOT_COUNT = 20;
    /**
     * isImage matches these against the lower-cased suffix from the last dot, so "Star.PNG" is
     * listed and "star.svg" is not.
     */
    private static final List<String> IMAGE_EXTENSIONS =
            Arrays.asList(".png", ".jpg", ".jpeg", ".webp", ".gif", ".bmp");

    /**
     * Each entry ends with "/" and is appended to Constants.BASE_DIR; its index is also the index
     * of its tab in tabs.
     */
    private final ArrayList<String> folders = new ArrayList<>();
    private final ArrayList<TextView> tabs = new ArrayList<>();
    /**
     * Holds the files of the selected tab. Grid positions index straight into it, so it is only
     * changed together with notifyDataSetChanged.
     */
    private final ArrayList<File> stickers = new ArrayList<>();
    /**
     * Starts at 0 even when folders is empty; showFolder then lists nothing instead of failing.
     */
    private int selectedFolder = 0;
    /**
     * Target thumbnail side in pixels, which ThumbTask uses to choose how far to subsample.
     */
    private int thumbSize;

    private GridView grid;
    private StickerAdapter adapter;
    private LruCache<String, Bitmap> thumbCache;

    private final BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both the "ACTION_LIST" filter and this extra must match; calling equals on the
            // constant also handles a missing extra.
            if ("FINISH".equals(intent.getStringExtra("FINISHLIST"))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);

        if (AppUtils.shouldShowAds(getActivityContext())) {
            setupBannerAd(R.id.adLayout);
        }

        thumbSize = getResources().getDimensionPixelSize(R.dimen.sticker_list_cell_size);
        // The cache budget is an eighth of the heap limit, in KB, the same unit sizeOf returns.
        // With a 256 MB limit that is 32768 KB, about 840 thumbnails of 100 by 100 ARGB_8888
        // pixels (39 KB each).
        int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
        thumbCache = new LruCache<String, Bitmap>(cacheKb) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // At least 1, so even a bitmap under 1 KB counts against the budget.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };

        // Must run before buildTabs, which makes one tab per collected folder.
        readFolders(getIntent());
        ((TextView) findViewById(R.id.sticker_list_title)).setText(groupTitle(getIntent()));
        findViewById(R.id.sticker_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        grid = (GridView) findViewById(R.id.sticker_list_grid);
        // Shown whenever the adapter reports no items, such as a missing folder or one without
        // images.
        grid.setEmptyView(findViewById(R.id.sticker_list_empty));
        // Created before onResume's first showFolder, which calls notifyDataSetChanged on it.
        adapter = new StickerAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position refers to the list as last sorted by showFolder.
                openEditor(stickers.get(position));
            }
        });

        // Tabs are built after the grid and adapter exist, since a tab click calls showFolder and
        // grid.setSelection.
        buildTabs();
        // Stays registered until onDestroy, so a broadcast ends this screen even while StikerEdit
        // is on top.
        registerReceiver(finishReceiver, new IntentFilter("ACTION_LIST"));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Edit_photo may still be unzipping when this screen opens, so the folder is read again.
        showFolder(selectedFolder);
    }

    @Override
    protected void onDestroy() {
        // registerReceiver is the last step of onCreate. If onCreate failed earlier, the receiver
        // is unknown and unregisterReceiver throws IllegalArgumentException.
        try {
            unregisterReceiver(finishReceiver);
        } catch (IllegalArgumentException e) {
            // not registered
        }
        super.onDestroy();
    }

    /**
     * Collects c1..c20, skipping missing and unused slots; falls back to sticker_type.
     */
    private void readFolders(Intent intent) {
        for (int i = 1; i <= SLOT_COUNT; i++) {
            String folder = intent.getStringExtra("c" + i);
            // Null, blank and unused slots are skipped; duplicates are kept and give two tabs. For
            // example, "sticker/men/hair" is stored as "sticker/men/hair/".
            if (folder != null && folder.trim().length() > 0 && !UNUSED_SLOT.equals(folder)) {
                folders.add(folder.endsWith("/") ? folder : folder + "/");
            }
        }
        String type = intent.getStringExtra("sticker_type");
        // Applies only when no slot gave a folder; sticker_type "kid" then gives the single folder
        // "sticker/kid/".
        if (folders.isEmpty() && type != null && type.length() > 0) {
            folders.add("sticker/" + type + "/");
        }
    }

    private String groupTitle(Intent intent) {
        String group = intent.getStringExtra("c");
        // The "c" extra decides first; sticker_type "kid" picks the kids title only when "c" is
        // none of the three group values.
        if ("one".equals(group)) {
            return getString(R.string.sticker_list_title_men);
        } else if ("two".equals(group)) {
            return getString(R.string.sticker_list_title_women);
        } else if ("three".equals(group)) {
            return getString(R.string.sticker_list_title_other);
        } else if ("kid".equals(intent.getStringExtra("sticker_type"))) {
            return getString(R.string.sticker_list_title_kids);
        }
        return getString(R.string.sticker_list_title);
    }

    /**
     * "sticker/men/hair_style/" becomes "Hair style".
     */
    private static String folderLabel(String folder) {
        // split drops trailing empty strings, so the last part is the folder's own name even with
        // the trailing slash.
        String[] parts = folder.split("/");
        String name = parts.length > 0 ? parts[parts.length - 1].replace('_', ' ') : folder;
        if (name.length() == 0) {
            return folder;
        }
        // Only the first letter is upper-cased; the rest keeps its case.
        return name.substring(0, 1).toUpperCase(Locale.US) + name.substring(1);
    }

    private void buildTabs() {
        LinearLayout tabRow = (LinearLayout) findViewById(R.id.sticker_list_tabs);
        int padding = getResources().getDimensionPixelSize(R.dimen.sticker_list_tab_padding);
        for (int i = 0; i < folders.size(); i++) {
            // Each tab's listener keeps its own copy of the loop index.
            final int index = i;
            TextView tab = new TextView(this);
            tab.setText(folderLabel(folders.get(i)));
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding, padding, padding);
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showFolder(index);
                    // A tab change scrolls back to the top, while onResume's refresh keeps the
                    // current scroll.
                    grid.setSelection(0);
                }
            });
            tabRow.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
            tabs.add(tab);
        }
    }

    /**
     * Selects a tab and lists the image files of its folder, sorted by name. A folder that does not
     * exist (yet) shows the empty text.
     */
    private void showFolder(int index) {
        selectedFolder = index;
        for (int i = 0; i < tabs.size(); i++) {
            boolean selected = i == index;
            // Every tab is restyled, so the previous selection loses its highlight.
            tabs.get(i).setBackgroundResource(selected
                    ? R.color.sticker_list_tab_selected : R.color.sticker_list_tab);
            tabs.get(i).setTextColor(getResources().getColor(selected
                    ? R.color.sticker_list_tab_selected_text : R.color.sticker_list_tab_text));
        }
        // Cleared first, so a folder that is missing or cannot be read leaves the list empty and
        // the empty view shows.
        stickers.clear();
        if (index < folders.size()) {
            // listFiles returns null when the path is not a readable directory, for instance
            // before the unzip has created it.
            File[] files = new File(Constants.BASE_DIR + folders.get(index)).listFiles();
            if (files != null) {
                for (File file : files) {
                    // Subfolders and non-image files are skipped.
                    if (file.isFile() && isImage(file.getName())) {
                        stickers.add(file);
                    }
                }
            }
        }
        // Files of one folder differ only in name, so File's path order is name order,
        // case-sensitive.
        Collections.sort(stickers);
        // Tells the grid to re-read stickers; this is needed after each clear and fill.
        adapter.notifyDataSetChanged();
    }

    private static boolean isImage(String name) {
        String lower = name.toLowerCase(Locale.US);
        // Hidden files are excluded even when they end in an image extension, such as ".png"
        // alone.
        if (lower.startsWith(".")) {
            return false;
        }
        int dot = lower.lastIndexOf('.');
        // A name without a dot gives false; "Cat.Jpeg" gives ".jpeg", which is listed.
        return dot >= 0 && IMAGE_EXTENSIONS.contains(lower.substring(dot));
    }

    private void openEditor(File sticker) {
        Intent intent = new Intent(getApplicationContext(), StikerEdit.class);
        // The path is absolute, so it does not depend on Constants.BASE_DIR in the receiving
        // screen.
        intent.putExtra("sticker_path", sticker.getAbsolutePath());
        startActivity(intent);
    }

    private class StickerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, so an id changes whenever the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = convertView;
            // Recycled cells are reused as they come; only a null convertView inflates a new one.
            if (cell == null) {
                cell = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_sticker_list, parent, false);
            }
            ImageView image = (ImageView) cell.findViewById(R.id.sticker_list_item_image);
            String path = stickers.get(position).getAbsolutePath();
            // The tag records which sticker this cell shows now; ThumbTask checks it before
            // setting its result.
            image.setTag(path);
            Bitmap cached = thumbCache.get(path);
            // A cache miss sets null, clearing the picture a recycled cell showed for another
            // sticker.
            image.setImageBitmap(cached);
            if (cached == null) {
                // Runs on the shared thread pool, so several cells decode at once instead of one
                // after another.
                new ThumbTask(image, path).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
            return cell;
        }
    }

    /**
     * Decodes a thumbnail off the main thread and shows it if the cell still shows that sticker.
     */
    private class ThumbTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView image;
        private final String path;

        ThumbTask(ImageView image, String path) {
            this.image = image;
            this.path = path;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the size into outWidth and outHeight, without allocating
            // pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int sample = 1;
            // Doubles the sample while both halved sides stay at least thumbSize. A 1024 by 768
            // image with thumbSize 150 gets 4 and decodes to 256 by 192. An unreadable file leaves
            // the sides negative, so sample stays 1 and the decode below returns null.
            while (options.outWidth / (sample * 2) >= thumbSize && options.outHeight / (sample * 2) >= thumbSize) {
                sample *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return BitmapFactory.decodeFile(path, options);
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // Nothing is cached on failure, so the next getView for this path tries again.
            if (bitmap == null) {
                return;
            }
            // Cached even if the cell has moved on, so the sticker shows at once next time.
            thumbCache.put(path, bitmap);
            // The cell may have been recycled for another sticker while this task ran; if so, it
            // keeps its newer image.
            if (path.equals(image.getTag())) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
