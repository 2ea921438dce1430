/*
 * Gathers static helpers that share one preference file. Many public getters and setters are
 * aliases over the private read and write helpers, which resolve the file through prefs. The ad
 * rules are persisted counters that callers increase and then test. The date helpers parse
 * strictly in Locale.US, and the file helpers save, list, scan and delete pictures under the
 * public Pictures folder. init should run first so prefs still works when a caller passes no
 * context; typefaces are loaded once and then kept for the process.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Toast;

import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.model.FrameImageInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Application-wide helpers: preferences (one file, read and written under several method names),
 * ad gating and counters, network, dates, typefaces, dialogs, and the pictures the app saves.
 */
public class AppUtils {

    /**
     * Log tag for Logger.log.
     */
    private static final String TAG = "AppUtils";

    /**
     * The one preference file behind every getter and setter below.
     */
    private static final String PREFS_NAME = "forselfies_prefs";

    /**
     * Folder (under the public Pictures folder) holding the finished pictures, as CropActivity
     * already uses it; camera shots go to its Camera subfolder.
     */
    private static final String APP_FOLDER = "Sparkle Photo Booth";
    /**
     * Subfolder of the output folder; getFrameList skips it because it lists files only.
     */
    private static final String CAMERA_FOLDER = "Camera";
    /**
     * The name callers give a scratch save that later steps overwrite; it is not a finished work.
     */
    private static final String SCRATCH_NAME = "temp";

    /**
     * Asset paths; when one is missing, loadFont falls back to a built-in typeface.
     */
    private static final String TITLE_FONT = "fonts/title_font.ttf";
    private static final String TEXT_FONT = "fonts/text_font.ttf";

    // Preference keys of the ad rules (the rest are given by the callers).
    private static final String KEY_ADS_REMOVED = "ads_removed";
    private static final String KEY_AD_FREE_MODE = "ad_free_mode";
    private static final String KEY_INTERSTITIAL_COUNT = "interstitial_count";
    private static final String KEY_DIRECT_AD_COUNT = "direct_ad_count";
    private static final String KEY_DIRECT_POSITION = "direct_position";
    private static final String KEY_ROTATE_COUNT = "rotate_count";
    private static final String KEY_BANNER_PROVIDER = "banner_ad_provider";
    private static final String KEY_CLICK_COUNT = "click_count";
    private static final String KEY_FIRST_TIME_PERMISSION = "firstTimePermission";

    /**
     * Every third counted action shows an interstitial or starts the banner rotation.
     */
    private static final int INTERSTITIAL_INTERVAL = 3;
    private static final int ROTATE_INTERVAL = 3;
    /**
     * Used when "direct_position" has never been written.
     */
    private static final int DEFAULT_DIRECT_POSITION = 5;
    /**
     * Returned when no provider has been stored.
     */
    private static final int PROVIDER_GOOGLE = 1;

    /**
     * One day as measured in UTC, where daysBetween parses, so no day is an hour short.
     */
    private static final long DAY_MILLIS = 24L * 60L * 60L * 1000L;

    /**
     * Set by init; prefs uses it only when a caller passes a null context.
     */
    private static Context appContext;
    /**
     * Loaded on first use and then kept for the process, from the first caller's assets.
     */
    private static Typeface titleTypeface;
    private static Typeface textTypeface;

    /**
     * Keeps the application context for the helpers that take none, and turns logging on or off.
     */
    public static void init(boolean loggingEnabled, Context context) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        // Applies to every Logger call in the process, whichever screen calls init.
        Logger.enabled = loggingEnabled;
    }

    // ------------------------------------------------------------------ preferences

    private static SharedPreferences prefs(Context context) {
        // The application context is used whenever available, so all callers share one
        // SharedPreferences object.
        Context base = context != null ? context.getApplicationContext() : appContext;
        // Falls back to the given context when getApplicationContext returns null.
        if (base == null) {
            base = context;
        }
        return base.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static boolean readBoolean(Context context, String key, boolean defValue) {
        // A key stored with another type throws ClassCastException, and the default is returned
        // instead, for example for a key that holds a string.
        try {
            return prefs(context).getBoolean(key, defValue);
        } catch (ClassCastException e) {
            Logger.logException(e);
            return defValue;
        }
    }

    private static int readInt(Context context, String key, int defValue) {
        try {
            return prefs(context).getInt(key, defValue);
        } catch (ClassCastException e) {
            Logger.logException(e);
            return defValue;
        }
    }

    private static String readString(Context context, String key, String defValue) {
        try {
            return prefs(context).getString(key, defValue);
        } catch (ClassCastException e) {
            Logger.logException(e);
            return defValue;
        }
    }

    private static void writeBoolean(Context context, String key, boolean value) {
        // apply updates the in-memory values at once and writes to disk later, so an immediate
        // read sees the new value.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    private static void writeInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    private static void writeString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        // A null default counts as false.
        return readBoolean(context, key, defValue != null && defValue.booleanValue());
    }

    public static void putBoolean(Context context, String key, Boolean value) {
        // A null value is stored as false, not removed.
        writeBoolean(context, key, value != null && value.booleanValue());
    }

    /**
     * Every setter and getter from here on is an alias of the same typed read or write, so a value
     * written under one name is read by any other of that type.
     */
    public static void setBooleanPreference(Context context, String key, boolean value) {
        writeBoolean(context, key, value);
    }

    public static void putPreference(Context context, String key, boolean value) {
        writeBoolean(context, key, value);
    }

    public static void savePreference(Context context, String key, boolean value) {
        writeBoolean(context, key, value);
    }

    public static void savePreference(Context context, String key, String value) {
        writeString(context, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return readInt(context, key, defValue);
    }

    public static void setIntPreference(Context context, String key, int value) {
        writeInt(context, key, value);
    }

    public static void saveIntPreference(Context context, String key, int value) {
        writeInt(context, key, value);
    }

    public static void saveInt(Context context, String key, int value) {
        writeInt(context, key, value);
    }

    public static String getString(Context context, String key, String defValue) {
        return readString(context, key, defValue);
    }

    public static String getStringPreference(Context context, String key, String defValue) {
        return readString(context, key, defValue);
    }

    public static String getPreference(Context context, String key, String defValue) {
        return readString(context, key, defValue);
    }

    public static String getPrefString(Context context, String key, String defValue) {
        return readString(context, key, defValue);
    }

    public static void setStringPreference(Context context, String key, String value) {
        writeString(context, key, value);
    }

    /**
     * The storage flag is "firstTimePermission", which requestStoragePermissions reads: false
     * means the combined permission request has been made (or is not needed) before.
     */
    public static void setStoragePermissionFlag(Context context, boolean value) {
        writeBoolean(context, KEY_FIRST_TIME_PERMISSION, value);
    }

    // ------------------------------------------------------------------ ad gating and counters

    /**
     * The ads switch written by the server status (AppConstants.KEY_AD_ENABLED); on by default.
     */
    public static boolean isAdsEnabled(Context context) {
        // True when the switch was never written.
        return readBoolean(context, AppConstants.KEY_AD_ENABLED, true);
    }

    /**
     * Ads removed for this user. Nothing in the app sets it, so it stays false.
     */
    public static boolean isAdsRemoved(Context context) {
        return readBoolean(context, KEY_ADS_REMOVED, false);
    }

    /**
     * Ad-free mode. Nothing in the app sets it, so it stays false.
     */
    public static boolean isAdFreeMode(Context context) {
        return readBoolean(context, KEY_AD_FREE_MODE, false);
    }

    /**
     * Ads may be set up: enabled, and neither removed nor in ad-free mode. The banner setup
     * checks the network itself.
     */
    public static boolean canShowAds(Context context) {
        // All three checks read the preference file on every call.
        return isAdsEnabled(context) && !isAdsRemoved(context) && !isAdFreeMode(context);
    }

    /**
     * Both names are aliases of canShowAds.
     */
    public static boolean shouldShowAds(Context context) {
        return canShowAds(context);
    }

    public static boolean isAdEnabled(Context context) {
        return canShowAds(context);
    }

    /**
     * Creates the interstitial counter at 0 when it does not exist yet; an existing count is kept.
     */
    public static void initInterstitialCount(Context context) {
        SharedPreferences preferences = prefs(context);
        // contains keeps an existing count, so calling this at each start does not reset the
        // interstitial cycle.
        if (!preferences.contains(KEY_INTERSTITIAL_COUNT)) {
            preferences.edit().putInt(KEY_INTERSTITIAL_COUNT, 0).apply();
        }
    }

    public static void increaseInterstitialCount(Context context) {
        // Reads, adds one and writes; the first call on a missing key stores 1.
        writeInt(context, KEY_INTERSTITIAL_COUNT, readInt(context, KEY_INTERSTITIAL_COUNT, 0) + 1);
    }

    /**
     * Due on every third count.
     */
    public static boolean shouldShowInterstitial(Context context) {
        int count = readInt(context, KEY_INTERSTITIAL_COUNT, 0);
        // count > 0 keeps a fresh counter from being due at once.
        return count > 0 && count % INTERSTITIAL_INTERVAL == 0;
    }

    public static void increaseDirectAdCount(Context context) {
        writeInt(context, KEY_DIRECT_AD_COUNT, readInt(context, KEY_DIRECT_AD_COUNT, 0) + 1);
    }

    /**
     * Due once the count of screen changes reaches "direct_position" (5 by default); 0 or less
     * means never.
     */
    public static boolean shouldShowDirectAd(Context context) {
        int position = readInt(context, KEY_DIRECT_POSITION, DEFAULT_DIRECT_POSITION);
        // With the default 5, the fifth counted change is due, and it stays due until
        // resetDirectAdCount sets 0. A stored 0 or negative value turns it off.
        return position > 0 && readInt(context, KEY_DIRECT_AD_COUNT, 0) >= position;
    }

    public static void resetDirectAdCount(Context context) {
        // Sets the count to 0, so five more changes are needed with the default position.
        writeInt(context, KEY_DIRECT_AD_COUNT, 0);
    }

    public static void increaseRotateCount(Context context) {
        writeInt(context, KEY_ROTATE_COUNT, readInt(context, KEY_ROTATE_COUNT, 0) + 1);
    }

    /**
     * Due on every third count.
     */
    public static boolean canShowRotateAd(Context context) {
        int count = readInt(context, KEY_ROTATE_COUNT, 0);
        // Same every-third rule as shouldShowInterstitial, on its own counter.
        return count > 0 && count % ROTATE_INTERVAL == 0;
    }

    /**
     * 1 = Google (default), 2 = Facebook.
     */
    public static int getBannerAdProvider(Context context) {
        return readInt(context, KEY_BANNER_PROVIDER, PROVIDER_GOOGLE);
    }

    /**
     * Counts a button press.
     */
    public static void trackClick(Context context) {
        writeInt(context, KEY_CLICK_COUNT, readInt(context, KEY_CLICK_COUNT, 0) + 1);
    }

    public static void refreshCounter(Context context) {
        // Only counts a click through trackClick.
        trackClick(context);
    }

    // ------------------------------------------------------------------ network

    public static boolean isNetworkAvailable(Context context) {
        // Both names give the same answer from NetworkUtils.
        return NetworkUtils.isConnected(context);
    }

    public static boolean isOnline(Context context) {
        return NetworkUtils.isConnected(context);
    }

    // ------------------------------------------------------------------ dialogs, UI, device

    /**
     * The context wrapped in the light device theme, for the app's dialogs.
     */
    public static Context getDialogContext(Context context) {
        // A new wrapper on each call; dialogs built with it get the light theme whatever the
        // activity's theme is.
        return new ContextThemeWrapper(context, android.R.style.Theme_DeviceDefault_Light);
    }

    public static Context getThemedContext(Context context) {
        return getDialogContext(context);
    }

    public static Typeface getTitleTypeface(Context context) {
        // Loaded once; later calls return the kept typeface whatever context they pass.
        if (titleTypeface == null) {
            titleTypeface = loadFont(context, TITLE_FONT, Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        }
        return titleTypeface;
    }

    public static Typeface getTextTypeface(Context context) {
        if (textTypeface == null) {
            textTypeface = loadFont(context, TEXT_FONT, Typeface.DEFAULT);
        }
        return textTypeface;
    }

    private static Typeface loadFont(Context context, String asset, Typeface fallback) {
        try {
            // createFromAsset throws a RuntimeException for a missing or bad asset, which is
            // caught here to return the fallback.
            return Typeface.createFromAsset(context.getAssets(), asset);
        } catch (Exception e) {
            Logger.log(TAG, "font " + asset + " not available: " + e.getMessage());
            return fallback;
        }
    }

    /**
     * A short message as a toast, on the main thread.
     */
    public static void showMessage(final Context context, final String message) {
        if (context == null || message == null) {
            return;
        }
        Runnable toast = new Runnable() {
            @Override
            public void run() {
                // The application context keeps the toast from holding on to an activity.
                Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
        };
        // A toast must be created on a thread with a Looper, so calls from other threads are
        // posted to the main one.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            new Handler(Looper.getMainLooper()).post(toast);
        }
    }

    public static boolean hasCamera(Context context) {
        try {
            // FEATURE_CAMERA_ANY is true for a front, back or external camera.
            return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
        } catch (Exception e) {
            Logger.logException(e);
            return false;
        }
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return false;
        }
        try {
            // Found means installed; flags 0 asks for no extra details.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @SuppressWarnings("deprecation")
    public static int getAppVersionCode(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // The int version code; 0 is returned when the package cannot be read.
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.logException(e);
            return 0;
        }
    }

    // ------------------------------------------------------------------ dates

    public static String formatDate(long millis, String pattern) {
        // Locale.US keeps digits and month names the same in every device language.
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * Rewrites a date from one pattern to another; a value that does not parse is returned as is.
     */
    public static String convertDateFormat(String value, String fromPattern, String toPattern) {
        if (value == null) {
            return null;
        }
        try {
            SimpleDateFormat from = new SimpleDateFormat(fromPattern, Locale.US);
            // Strict parsing rejects values such as month 13 instead of rolling them into the next
            // year.
            from.setLenient(false);
            Date date = from.parse(value);
            return new SimpleDateFormat(toPattern, Locale.US).format(date);
        } catch (ParseException e) {
            Logger.log(TAG, "date " + value + " does not match " + fromPattern);
            return value;
        }
    }

    /**
     * Whole days from the first "yyyy-MM-dd" date to the second (negative when the second is
     * earlier). A date that does not parse counts as unknown, so the result is Integer.MAX_VALUE
     * and the stored data counts as stale.
     */
    public static int daysBetween(String startDate, String endDate) {
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            format.setLenient(false);
            // Both dates parse to midnight UTC, so their difference is a whole multiple of
            // DAY_MILLIS.
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            long start = format.parse(startDate).getTime();
            long end = format.parse(endDate).getTime();
            // The division is exact for whole-day differences: two dates a week apart give 7.
            return (int) ((end - start) / DAY_MILLIS);
        } catch (Exception e) {
            Logger.log(TAG, "daysBetween(" + startDate + ", " + endDate + "): " + e.getMessage());
            // Also returned for a null argument, whose NullPointerException the broad catch takes.
            return Integer.MAX_VALUE;
        }
    }

    // ------------------------------------------------------------------ files, bitmaps, media

    /**
     * The folder of finished pictures: Pictures/Sparkle Photo Booth on external storage, created
     * when create is true. No trailing separator.
     */
    public static String getOutputDirectory(Context context, boolean create) {
        File dir = outputDir();
        // A failed mkdirs is only logged; the path is still returned, and a later write into it
        // fails.
        if (create && !dir.isDirectory() && !dir.mkdirs()) {
            Logger.log(TAG, "cannot create " + dir);
        }
        return dir.getAbsolutePath();
    }

    private static File outputDir() {
        // The public Pictures folder of external storage plus the app folder name.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), APP_FOLDER);
    }

    /**
     * A new, not yet existing file for the camera to write:
     * &lt;external storage&gt;/Pictures/Sparkle Photo Booth/Camera/IMG_yyyyMMdd_HHmmss.jpg. The path is
     * built from the external storage root, the root a FileProvider "external-path" names. Only
     * the folder is created, so the file exists only once the camera has written it.
     */
    public static File createImageFile() throws IOException {
        // Same folder layout as outputDir, built from the storage root, plus the Camera subfolder.
        File dir = new File(new File(new File(Environment.getExternalStorageDirectory(),
                Environment.DIRECTORY_PICTURES), APP_FOLDER), CAMERA_FOLDER);
        // Throws when the folder cannot be made, so callers never get a file in a missing folder.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        File file = new File(dir, "IMG_" + stamp + ".jpg");
        // Two shots in the same second become IMG_<stamp>.jpg, then IMG_<stamp>_1.jpg, then _2, so
        // no existing file is reused.
        int n = 1;
        while (file.exists()) {
            file = new File(dir, "IMG_" + stamp + "_" + n + ".jpg");
            n++;
        }
        return file;
    }

    /**
     * Saves the bitmap as name + "." + format ("png", or "jpg"/"jpeg")  in the output folder
     * and returns its absolute path, or null when it could not be written.
     */
    public static String saveBitmap(Context context, Bitmap bitmap, String name, int quality, String format) {
        // A null or empty name, or a null bitmap, gives null before any file is touched.
        if (bitmap == null || name == null || name.length() == 0) {
            return null;
        }
        Bitmap.CompressFormat compressFormat;
        String extension;
        // A null format saves PNG; any value other than jpg or jpeg, "webp" included, also saves
        // PNG.
        String lower = format == null ? "png" : format.toLowerCase(Locale.US);
        if (lower.equals("jpg") || lower.equals("jpeg")) {
            compressFormat = Bitmap.CompressFormat.JPEG;
            extension = "jpg";
        } else {
            compressFormat = Bitmap.CompressFormat.PNG;
            extension = "png";
        }
        // An existing file of that name is overwritten, which is how the scratch name is reused.
        File file = new File(getOutputDirectory(context, true), name + "." + extension);
        OutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // Quality is clamped to 0..100 before compress; PNG ignores it as a lossless format.
            boolean written = bitmap.compress(compressFormat, Math.max(0, Math.min(100, quality)), out);
            out.flush();
            // compress returning false gives null, the same as an exception.
            return written ? file.getAbsolutePath() : null;
        } catch (IOException e) {
            Logger.logException(e);
            return null;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                    // the data is flushed already
                }
            }
        }
    }

    /**
     * Draws the view, as laid out on screen, into a new bitmap. Null when the view has no size yet
     * or the bitmap cannot be made.
     */
    public static Bitmap captureView(View view) {
        // Before layout the sizes are 0, so a view captured too early gives null.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return null;
        }
        try {
            // ARGB_8888 takes 4 bytes per pixel, so a 1080 by 1920 view needs about 8 MB. An
            // OutOfMemoryError is caught as a Throwable and gives null.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // Draws the view and its children as they are now; pixels it does not paint stay
            // transparent.
            view.draw(canvas);
            return bitmap;
        } catch (Throwable e) {
            Logger.logException(e);
            return null;
        }
    }

    public static Bitmap getBitmapFromView(View view) {
        return captureView(view);
    }

    /**
     * Tells the media store about a new or changed picture.
     */
    public static void refreshGallery(Context context, File file) {
        // Both names run the same scan.
        scan(context, file);
    }

    public static void scanMediaFile(Context context, File file) {
        scan(context, file);
    }

    private static void scan(Context context, File file) {
        if (context == null || file == null) {
            return;
        }
        try {
            // Scanning runs asynchronously; this returns before the media store is updated, and
            // the callback only logs.
            MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Logger.log(TAG, "scanned " + path + " -> " + uri);
                        }
                    });
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Deletes a saved picture and its media store entry. True when the file is gone.
     */
    public static boolean deleteImageFile(Context context, File file) {
        if (file == null) {
            return false;
        }
        if (context != null) {
            try {
                // Removes the row whose DATA column equals the path. A failure is logged, and the
                // file is still deleted.
                context.getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
            } catch (Exception e) {
                Logger.log(TAG, "media store entry not removed: " + e.getMessage());
            }
        }
        // Also true when the file no longer exists before delete is tried.
        return !file.exists() || file.delete();
    }

    /**
     * The finished pictures in the output folder, newest first, each with a = its absolute path.
     * The scratch file ("temp.*") and the Camera subfolder are left out.
     */
    public static ArrayList<FrameImageInfo> getFrameList() {
        ArrayList<FrameImageInfo> list = new ArrayList<FrameImageInfo>();
        try {
            // A missing or unreadable folder gives null here, and so an empty list.
            File[] files = outputDir().listFiles();
            if (files == null) {
                return list;
            }
            ArrayList<File> pictures = new ArrayList<File>();
            for (File file : files) {
                // isFile skips the Camera subfolder and any other folder.
                if (file.isFile() && isPicture(file.getName())) {
                    pictures.add(file);
                }
            }
            File[] sorted = pictures.toArray(new File[0]);
            Arrays.sort(sorted, new Comparator<File>() {
                @Override
                public int compare(File f1, File f2) {
                    // Newest first; equal times fall back to name, descending, so the order does
                    // not depend on listFiles order.
                    int byTime = Long.compare(f2.lastModified(), f1.lastModified());
                    return byTime != 0 ? byTime : f2.getName().compareTo(f1.getName());
                }
            });
            for (File file : sorted) {
                FrameImageInfo info = new FrameImageInfo();
                info.a = file.getAbsolutePath();
                list.add(info);
            }
        } catch (Exception e) {
            // Any failure while sorting or building returns the list as built so far.
            Logger.logException(e);
        }
        return list;
    }

    public static ArrayList<FrameImageInfo> getSavedImages() {
        return getFrameList();
    }

    private static boolean isPicture(String name) {
        String lower = name.toLowerCase(Locale.US);
        int dot = lower.lastIndexOf('.');
        // dot <= 0 drops names without an extension and hidden names like ".png"; the base name is
        // compared after lower-casing.
        if (dot <= 0 || lower.substring(0, dot).equals(SCRATCH_NAME)) {
            return false;
        }
        String ext = lower.substring(dot + 1);
        // gif and bmp files are not listed as finished pictures.
        return ext.equals("png") || ext.equals("jpg") || ext.equals("jpeg") || ext.equals("webp");
    }
}
