/*
 * Image sharing first runs buildImageIntent, which resolves the path to a Uri through imageUri. It
 * then goes either to the chooser (shareImage) or to a single target app with a chooser fallback
 * (shareWith). The store helpers build a market: intent and a web intent and hand both to
 * openFirst. Every launch ends in startOrThrow, which starts for a result or as a new task
 * depending on the context type. start wraps it and turns a missing handler into a toast and a
 * false result.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;

/**
 * Sharing, rating and store links. From an Activity the intents are started for a result with
 * REQUEST_CODE (111), whose onActivityResult hides the progress view the caller turned on before
 * leaving. From any other context they start as a new task.
 */
public class ShareUtils {

    /**
     * AdMob test device ids (hashed device ids passed to the request builder). Each value is also
     * known under a second name.
     */
    public static final String TEST_DEVICE_PRIMARY = "333422B3F7088CEC57E7E9C24342C760";
    public static final String TEST_DEVICE_SECONDARY = "5D7A41052272B8E1A78BD7185DB6ABDF";
    public static final String TEST_DEVICE_TERTIARY = "A1117FBF70E783538DD3CD2808C79588";
    public static final String TEST_DEVICE_ID1 = TEST_DEVICE_PRIMARY;
    public static final String TEST_DEVICE_ID2 = TEST_DEVICE_SECONDARY;
    public static final String TEST_DEVICE_ID3 = TEST_DEVICE_TERTIARY;

    /**
     * Every kind of launch uses the same code, so a result cannot tell share, rate and store
     * apart.
     */
    private static final int REQUEST_CODE = 111;
    private static final String TAG = "ShareUtils";
    private static final String STORE_DETAILS = "https://play.google.com/store/apps/details?id=";
    private static final String MARKET_DETAILS = "market://details?id=";

    /**
     * Offers the image to every app that takes one, through the chooser. False when nothing was
     * started, so the caller hides the progress view it showed.
     */
    public static boolean shareImage(Context context, String path, String title) {
        Intent send = buildImageIntent(context, path, title);
        if (send == null) {
            return false;
        }
        // A null title falls back to "Share via" for the chooser heading, and the intent itself
        // then carries no subject.
        Intent chooser = Intent.createChooser(send, title == null ? "Share via" : title);
        return start(context, chooser);
    }

    /**
     * Sends the image straight to one app; the chooser follows when that app cannot take it.
     */
    public static boolean shareImageToApp(Context context, String path, String title, String packageName) {
        return shareWith(context, path, title, packageName);
    }

    public static boolean shareImageWithApp(Context context, String path, String title, String packageName) {
        return shareWith(context, path, title, packageName);
    }

    /**
     * Opens the store's listing of this developer's apps (search by the package's organisation
     * prefix), in the store app when there is one, otherwise in the browser.
     */
    public static void openMoreApps(Context context) {
        // Encoded so the prefix can sit in the query string; for the package a.b.c the search is
        // for a.b.
        String query = Uri.encode(organisationPrefix(context.getPackageName()));
        openFirst(context,
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=" + query + "&c=apps")),
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=" + query + "&c=apps")));
    }

    /**
     * Opens this app's store page to rate it: market: first, then the web page.
     */
    public static void rateApp(Context context) {
        String pkg = context.getPackageName();
        openFirst(context,
                new Intent(Intent.ACTION_VIEW, Uri.parse(MARKET_DETAILS + pkg)),
                new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_DETAILS + pkg)));
    }

    /**
     * Shares the store link of this app as text through the chooser.
     */
    public static void shareAppLink(Context context) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        // loadLabel gives the label the launcher shows, and it is used as the subject.
        String appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
        send.putExtra(Intent.EXTRA_SUBJECT, appName);
        send.putExtra(Intent.EXTRA_TEXT, STORE_DETAILS + context.getPackageName());
        // The result of start is ignored here, so on failure the user sees only its toast.
        start(context, Intent.createChooser(send, "Share via"));
    }

    private static boolean shareWith(Context context, String path, String title, String packageName) {
        Intent send = buildImageIntent(context, path, title);
        if (send == null) {
            return false;
        }
        // setPackage limits the intent to that app, and resolveActivity then tells whether the app
        // has a matching activity before launching.
        send.setPackage(packageName);
        if (send.resolveActivity(context.getPackageManager()) != null) {
            try {
                startOrThrow(context, send);
                return true;
            } catch (ActivityNotFoundException e) {
                Logger.log(TAG, packageName + " cannot take the image, using the chooser");
            }
        }
        // The package must be cleared first, otherwise the chooser would list only the app that
        // just failed.
        send.setPackage(null);
        return start(context, Intent.createChooser(send, title == null ? "Share via" : title));
    }

    private static Intent buildImageIntent(Context context, String path, String title) {
        Uri uri = imageUri(context, path);
        if (uri == null) {
            Toast.makeText(context, "Picture not found", Toast.LENGTH_SHORT).show();
            return null;
        }
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType(typeOf(path));
        send.putExtra(Intent.EXTRA_STREAM, uri);
        if (title != null) {
            send.putExtra(Intent.EXTRA_SUBJECT, title);
            send.putExtra(Intent.EXTRA_TITLE, title);
        }
        // Lets the receiving app read the content Uri without holding its own permission to the
        // provider.
        send.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return send;
    }

    /**
     * A content Uri from the app's FileProvider where its paths cover the file, else a file Uri.
     */
    private static Uri imageUri(Context context, String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        // Content Uris are passed on unchecked; only paths to files are tested for existence.
        if (path.startsWith("content://")) {
            return Uri.parse(path);
        }
        if (path.startsWith("file://")) {
            // A file Uri is reduced to its path, so it goes through the same file check and
            // provider lookup.
            path = Uri.parse(path).getPath();
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            // The authority is the package name plus ".provider", for example
            // com.example.app.provider. getUriForFile throws IllegalArgumentException when the
            // file lies outside the provider's configured paths.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (Exception e) {
            Logger.log(TAG, "no provider path for " + file + ", sharing a file uri");
            return Uri.fromFile(file);
        }
    }

    private static String typeOf(String path) {
        String lower = path.toLowerCase();
        if (lower.endsWith(".png")) {
            return "image/png";
        }
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) {
            return "image/jpeg";
        }
        return "image/*";
    }

    private static String organisationPrefix(String packageName) {
        // The dot is a regex metacharacter, hence the escape. com.example.app gives com.example,
        // and a name with no dot is returned whole.
        String[] parts = packageName.split("\\.");
        if (parts.length >= 2) {
            return parts[0] + "." + parts[1];
        }
        return packageName;
    }

    private static void openFirst(Context context, Intent first, Intent fallback) {
        try {
            // The intents are tried in order, and only ActivityNotFoundException moves on to the
            // fallback; other failures reach the caller.
            startOrThrow(context, first);
        } catch (ActivityNotFoundException e) {
            try {
                startOrThrow(context, fallback);
            } catch (ActivityNotFoundException e2) {
                Toast.makeText(context, "Unable to find market app", Toast.LENGTH_LONG).show();
            }
        }
    }

    private static boolean start(Context context, Intent intent) {
        try {
            startOrThrow(context, intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.logException(e);
            Toast.makeText(context, "No app can do this", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    private static void startOrThrow(Context context, Intent intent) {
        // From an Activity the target is started for a result in the caller's task. Otherwise
        // NEW_TASK is needed, because a non-Activity context has no task to start into.
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
