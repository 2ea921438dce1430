/*
 * Shows toasts and alert dialogs for screens, passing every request through onMain. onMain runs
 * the request at once on the main thread, or posts it there from other threads, and logs any
 * exception instead of letting it escape. Dialog methods first ask canShowDialog, which is checked
 * when the task runs rather than when it was requested, so a post that arrives after the activity
 * began finishing is dropped. No state is kept per call: each method only captures its arguments
 * in the task, so one instance can serve several screens.
 */
package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.ShareUtils;

/**
 * Messages for the user: short ones as a toast, the rest as alert dialogs. Every method may be
 * called from any thread; the UI work runs on the main thread, and dialogs are skipped when their
 * activity is already closing.
 */
public class FrameHelper {

    private static final String TAG = "FrameHelper";
    /**
     * The notice type that adds the Update and Later buttons; any other type gets a plain OK
     * dialog.
     */
    private static final int PROMO_UPDATE = 1;

    /**
     * Bound to the main looper, so posts from worker threads run on the UI thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FrameHelper() {
    }

    /**
     * A short message as a toast (long for texts over 40 characters).
     */
    public void showMessage(final Context context, final String message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                // Checked inside the task, so a null argument is ignored quietly instead of
                // throwing on the caller's thread.
                if (context == null || message == null) {
                    return;
                }
                // The application context keeps the toast from holding on to an activity; a
                // 41-character text, for example, shows as LENGTH_LONG.
                Toast.makeText(context.getApplicationContext(), message,
                        message.length() > 40 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Same as the two-argument showMessage.
     */
    public void show(Context context, String message) {
        showMessage(context, message);
    }

    /**
     * A message in a dialog with one OK button. cancelable lets back and outside taps close it;
     * closeOnOk finishes the activity when OK is pressed.
     */
    public void showMessage(final Context context, final String message, final boolean cancelable, final boolean closeOnOk) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(context)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message);
                builder.setCancelable(cancelable);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Finishing needs an Activity; for any other context OK only closes the
                        // dialog.
                        if (closeOnOk && context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                // setCancelable covers the back key and this line covers taps outside, so both
                // follow the same flag.
                dialog.setCanceledOnTouchOutside(cancelable);
                dialog.show();
            }
        });
    }

    /**
     * A titled message with an OK button.
     */
    public void showDialog(final Context context, final String title, final String message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(context)) {
                    return;
                }
                // A null click listener still closes the dialog when OK is pressed.
                new AlertDialog.Builder(context)
                        .setTitle(title)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, null)
                        .show();
            }
        });
    }

    /**
     * Explains that storage access was refused and offers the app's settings page, where the user
     * can allow it.
     */
    public void showSettingsDialog(final Context context) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(context)) {
                    return;
                }
                new AlertDialog.Builder(context)
                        .setTitle("Permission needed")
                        .setMessage("Storage access is needed to open and save pictures. "
                                + "Allow it under Permissions in the app settings.")
                        .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // Dismissed before leaving, so the dialog is gone when the user
                                // comes back from settings.
                                openAppSettings(context);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .show();
            }
        });
    }

    /**
     * A server notice: type 1 announces an update and offers the store page, type 2 is a plain
     * promotion message.
     */
    public void showPromo(final Context context, final int type, final String message) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (!canShowDialog(context)) {
                    return;
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(message);
                // Only type 1 gets a title and the Update/Later pair; Later has no listener and
                // only closes the dialog.
                if (type == PROMO_UPDATE) {
                    builder.setTitle("Update available");
                    builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            ShareUtils.rateApp(context);
                        }
                    });
                    builder.setNegativeButton("Later", null);
                } else {
                    builder.setPositiveButton(android.R.string.ok, null);
                }
                builder.show();
            }
        });
    }

    private void openAppSettings(Context context) {
        // The package URI names this app's own details page.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", context.getPackageName(), null));
        if (!(context instanceof Activity)) {
            // Starting an activity from a non-Activity context needs a new task, otherwise
            // startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no activity handles the intent, the failure is logged and nothing opens.
            Logger.logException(e);
        }
    }

    private boolean canShowDialog(Context context) {
        if (context == null) {
            // With a null context every dialog method does nothing.
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Showing a dialog on the window of a finishing or destroyed activity fails, so the
            // dialog is skipped and a log line is written instead.
            if (activity.isFinishing() || activity.isDestroyed()) {
                Logger.log(TAG, "activity closing, dialog skipped");
                return false;
            }
        }
        // Non-Activity contexts pass this check; any error from show() is then caught by onMain.
        return true;
    }

    private void onMain(final Runnable task) {
        Runnable guarded = new Runnable() {
            @Override
            public void run() {
                // One failing message must not bring the app down, so exceptions are passed to
                // Logger and dropped.
                try {
                    task.run();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        };
        // Already on the main thread, the task runs synchronously, so the toast or dialog exists
        // when the call returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            guarded.run();
        } else {
            mainHandler.post(guarded);
        }
    }
}
