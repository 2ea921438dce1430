/*
 * Robolectric tests of the photo editor and its sticker screens, driven through clicks, dialogs
 * and touch events on the real layouts. openEditor runs pick, which goes from home through the
 * gallery to the editor and waits for the editor's progress dialog to close. celebrity and the
 * sticker list open StikerEdit, and land presses OK and waits for one more StickerView on the
 * canvas. spot finds a sticker handle by its exact colour in window coordinates, and drag sends
 * events at those points to the decor view. Sticker files live under Constants.BASE_DIR, which all
 * tests in one JVM share.
 */
package com.dallatro.filters.forselfies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.filters.forselfies.Activity.CropActivity;
import com.dallatro.filters.forselfies.Activity.Edit_photo;
import com.dallatro.filters.forselfies.Activity.SplashActivity;
import com.dallatro.filters.forselfies.Activity.StickerList;
import com.dallatro.filters.forselfies.Activity.StikerEdit;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Constants;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.filter.ColorFilterUtils;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.progressview.ProgressView;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.sticker.StickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditorJobsTest {

    /**
     * These are the exact colours of a selected sticker's two corner handles. The tests tap the
     * red one to delete a sticker and drag the blue one to scale and turn it.
     */
    private static final int RED_HANDLE = Color.rgb(220, 50, 50);
    private static final int BLUE_HANDLE = Color.rgb(40, 120, 220);
    /**
     * The picked photo's colour, checked again in the saved picture.
     */
    private static final int PHOTO = Color.rgb(200, 120, 60);

    /** Home: start, pick from the gallery; the editor shows the photo and unpacks the stickers. */
    private static Edit_photo pick(SplashActivity home) throws Exception {
        AppFlow.grantStorage();
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        Intent gallery = shadowOf(home).getNextStartedActivity();
        // The start dialog's gallery choice must send ACTION_GET_CONTENT. Its result is faked with
        // a file URI to a PHOTO-coloured image.
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File photo = AppFlow.photo(new File(home.getExternalFilesDir(null), "pick.png"), PHOTO);
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Edit_photo editor = AppFlow.follow(home, Edit_photo.class).get();
        Dialog progress = null;
        // The loop keeps the last shown ProgressView whose base context is this editor, so a
        // dialog left by an earlier editor on the same home is never taken.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            progress = d instanceof ProgressView && ((ContextWrapper) d.getContext()).getBaseContext() == editor ? d : progress;
        }
        assertNotNull(progress);
        Dialog shown = progress;
        ImageView main = editor.findViewById(R.id.img_main);
        // The wait ends once that dialog is gone and the main image is set. Other tests rely on
        // the stickers being unpacked by then.
        AppFlow.waitFor(() -> !shown.isShowing() && main.getDrawable() != null);
        return editor;
    }

    private static Edit_photo openEditor() throws Exception {
        return pick(AppFlow.launch());
    }

    private static ArrayList<ImageView> celebrities(Edit_photo editor) {
        // Opens the celebrity dialog and idles the main looper so that its list lays out before
        // the image cells are collected.
        editor.findViewById(R.id.img_celebrity).performClick();
        ShadowLooper.idleMainLooper();
        return AppFlow.find(ShadowDialog.getLatestDialog().findViewById(R.id.recyclerViewEmojie), ImageView.class, R.id.imageview);
    }

    private static StikerEdit waitLoaded(StikerEdit edit) {
        // Blocks until the sticker picture has reached its view.
        AppFlow.waitFor(() -> ((ImageView) edit.findViewById(R.id.img_stiker)).getDrawable() != null);
        return edit;
    }

    private static StikerEdit celebrity(Edit_photo editor, int index) {
        celebrities(editor).get(index).performClick();
        return waitLoaded(AppFlow.follow(editor, StikerEdit.class).get());
    }

    private static Bitmap shown(StikerEdit edit) {
        return ((BitmapDrawable) ((ImageView) edit.findViewById(R.id.img_stiker)).getDrawable()).getBitmap();
    }

    private static ArrayList<StickerView> stickers(Edit_photo editor) {
        // Collects every StickerView under the canvas view, in view order.
        return AppFlow.find(editor.findViewById(R.id.canvasView), StickerView.class, 0);
    }

    private static StickerView land(Edit_photo editor, StikerEdit edit) {
        // OK must close the sticker screen and add exactly one StickerView. The new view is
        // returned by index, taken from the old count.
        int before = stickers(editor).size();
        edit.findViewById(R.id.btn_ok).performClick();
        AppFlow.waitFor(() -> edit.isFinishing() && stickers(editor).size() == before + 1);
        return stickers(editor).get(before);
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /** Centre of the pixels of the given colour, in window coordinates; null if none. */
    private static float[] spot(View view, int color) {
        Bitmap bitmap = draw(view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float sx = 0, sy = 0;
        int n = 0;
        for (int y = 0; y < bitmap.getHeight(); y++) {
            for (int x = 0; x < bitmap.getWidth(); x++) {
                // Only exact matches count, so blended edge pixels are left out. The mean of the
                // matches is then shifted by the view's window position.
                if (bitmap.getPixel(x, y) == color) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        return n == 0 ? null : new float[]{at[0] + sx / n, at[1] + sy / n};
    }

    private static void drag(Activity activity, float x0, float y0, float x1, float y1) {
        // Sends down, midpoint, end and up 20 ms apart to the decor view, so routing follows
        // window coordinates. The looper is idled afterwards so that posted work has run before
        // the checks.
        View root = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x1, y1, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper();
    }

    private static void assertNear(float[] expected, float[] actual, float tolerance) {
        assertEquals(expected[0], actual[0], tolerance);
        assertEquals(expected[1], actual[1], tolerance);
    }

    private static void assertColor(int expected, int actual, int tolerance) {
        // Compares all four 8-bit channels, alpha included, each within the tolerance: blue at
        // shift 0 up to alpha at 24.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals((expected >>> shift) & 255, (actual >>> shift) & 255, tolerance);
        }
    }

    private static int swatch(StikerEdit edit, int id) {
        // Reads a swatch's colour from its GradientDrawable fill in the default state, so the
        // tests need not repeat the palette.
        return ((GradientDrawable) ((ImageView) edit.findViewById(id)).getDrawable()).getColor().getDefaultColor();
    }

    @Test
    public void editorShowsPhotoAndUnpacksStickers() throws Exception {
        // Constants.BASE_DIR is fixed per JVM: a fresh device has nothing there yet.
        try (Stream<Path> left = Files.walk(new File(Constants.BASE_DIR).toPath())) {
            // Reverse order puts children before their folders, so each folder is already empty
            // when it is deleted.
            left.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (NoSuchFileException none) {
            // first test of the run
        }
        openEditor();
        // After opening, the archive must be gone and its contents unpacked under "sticker/".
        assertFalse(new File(Constants.BASE_DIR + "sticker.zip").exists());
        assertTrue(new File(Constants.BASE_DIR + "sticker/men/hair_style/hair_style_1.png").isFile());
        assertTrue(new File(Constants.BASE_DIR + "sticker/kid/kid_2.png").isFile());
    }

    @Test
    public void celebrityDialogListsAssetsInTwoColumnsAndOpensStickerScreen() throws Exception {
        Edit_photo editor = openEditor();
        ArrayList<ImageView> cells = celebrities(editor);
        String[] assets = editor.getAssets().list("emoji1");
        // There must be one cell per file in the emoji1 asset folder.
        assertEquals(assets.length, cells.size());
        int[][] at = new int[3][2];
        for (int i = 0; i < 3; i++) {
            cells.get(i).getLocationOnScreen(at[i]);
        }
        // The grid has two columns: cell 1 sits beside cell 0 on the same row, and cell 2 sits in
        // cell 0's column below it.
        assertTrue(at[0][1] == at[1][1] && at[1][0] > at[0][0] && at[2][0] == at[0][0] && at[2][1] > at[0][1]);
        Dialog dialog = ShadowDialog.getLatestDialog();
        cells.get(1).performClick();
        Intent edit = AppFlow.started(editor, StikerEdit.class);
        // The sticker screen gets the asset path under /android_asset/, and the dialog must be
        // dismissed.
        assertEquals("/android_asset/emoji1/" + assets[1], edit.getStringExtra("sticker_path"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void stickerGroupListsChosenFolderAndOpensStickerScreen() throws Exception {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_men).performClick();
        StickerList list = AppFlow.follow(editor, StickerList.class).get();
        ((ViewGroup) list.findViewById(R.id.sticker_list_tabs)).getChildAt(1).performClick();
        // Tab 1 of the men group must list two stickers. Clicking the second passes
        // mustache_2.png's absolute path.
        GridView grid = list.findViewById(R.id.sticker_list_grid);
        AppFlow.waitFor(() -> grid.getChildCount() == 2);
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent edit = AppFlow.started(list, StikerEdit.class);
        assertEquals(new File(Constants.BASE_DIR + "sticker/men/mustache/mustache_2.png").getAbsolutePath(),
                edit.getStringExtra("sticker_path"));
    }

    @Test
    public void stickerScreenRecoloursWithSwatchesAndPicker() throws Exception {
        Edit_photo editor = openEditor();
        StikerEdit edit = celebrity(editor, 0);
        // The first celebrity asset is decoded directly as the reference: its centre is opaque and
        // its corner fully transparent.
        Bitmap original = BitmapFactory.decodeStream(edit.getAssets().open("emoji1/" + edit.getAssets().list("emoji1")[0]));
        int ox = original.getWidth() / 2, oy = original.getHeight() / 2;
        assertTrue(Color.alpha(original.getPixel(ox, oy)) == 255 && original.getPixel(0, 0) == 0);
        // Before any choice, the shown sticker matches the asset within 1 per channel.
        assertColor(original.getPixel(ox, oy), shown(edit).getPixel(ox, oy), 1);
        int[] swatches = {R.id.c1, R.id.c2, R.id.c3, R.id.c4, R.id.c5, R.id.c6, R.id.c7, R.id.c8, R.id.c9, R.id.c10};
        int[] checks = {R.id.img_default_r, R.id.c1_r, R.id.c2_r, R.id.c3_r, R.id.c4_r, R.id.c5_r, R.id.c6_r,
                R.id.c7_r, R.id.c8_r, R.id.c9_r, R.id.c10_r, R.id.img_color_pk_r};
        // The loop runs one step past the swatches. Steps 0 to 9 press c1 to c10, and step 10 uses
        // the picker, whose first colour view carries its colour as an Integer tag.
        for (int i = 0; i <= swatches.length; i++) {
            int color;
            if (i < swatches.length) {
                color = swatch(edit, swatches[i]);
                edit.findViewById(swatches[i]).performClick();
            } else {
                edit.findViewById(R.id.img_color_pk).performClick();
                AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
                View choice = AppFlow.find(picker.getWindow().getDecorView(), View.class, 0).stream()
                        .filter(v -> v.getTag() instanceof Integer).findFirst().get();
                color = (Integer) choice.getTag();
                choice.performClick();
                picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
                ShadowLooper.idleMainLooper();
            }
            // The centre must become exactly the chosen colour while the corner stays transparent.
            // Only check mark i + 1 may show, because checks[0] belongs to the default choice.
            assertEquals(color, shown(edit).getPixel(ox, oy));
            assertEquals(0, shown(edit).getPixel(0, 0));
            for (int j = 0; j < checks.length; j++) {
                assertEquals(j == i + 1 ? View.VISIBLE : View.GONE, edit.findViewById(checks[j]).getVisibility());
            }
        }
        edit.findViewById(R.id.btn_back).performClick();
        assertTrue(edit.isFinishing());

        // A sticker that never arrives (its file is no picture): swatch and opacity bar change nothing,
        // and OK, with nothing to save, says so and stays.
        File broken = new File(editor.getFilesDir(), "broken.png");
        Files.write(broken.toPath(), "not a picture".getBytes());
        StikerEdit empty = Robolectric.buildActivity(StikerEdit.class,
                new Intent(editor, StikerEdit.class).putExtra("sticker_path", broken.getPath())).setup().get();
        empty.findViewById(R.id.c6).performClick();
        ((SeekBar) empty.findViewById(R.id.seekbar_color)).setProgress(77);
        empty.findViewById(R.id.btn_ok).performClick();
        // The wait matches the toast's text, so an earlier toast cannot satisfy it.
        AppFlow.waitFor(() -> empty.getString(R.string.failed_to_save).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(empty.isFinishing());
    }

    @Test
    public void okLandsStickerThatMovesScalesRotatesAndDeletes() throws Exception {
        Edit_photo editor = openEditor();
        editor.findViewById(R.id.img_men).performClick();
        StickerList list = AppFlow.follow(editor, StickerList.class).get();
        GridView grid = list.findViewById(R.id.sticker_list_grid);
        AppFlow.waitFor(() -> grid.getChildCount() == 2);
        // The first item of the first tab opens the sticker screen, and c6 tints it before it
        // lands.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        StikerEdit edit = waitLoaded(AppFlow.follow(list, StikerEdit.class).get());
        edit.findViewById(R.id.c6).performClick();
        StickerView first = land(editor, edit);
        // Landing must close the list screen as well as the sticker screen.
        assertTrue(list.isFinishing());
        assertNotNull(spot(first, swatch(edit, R.id.c6)));
        float[] red = spot(first, RED_HANDLE);
        float[] blue = spot(first, BLUE_HANDLE);
        // The handles sit on opposite corners, so their midpoint is the sticker's centre. Dragging
        // from there by (30,20) must move the red handle by the same amount.
        float cx = (red[0] + blue[0]) / 2, cy = (red[1] + blue[1]) / 2;
        drag(editor, cx, cy, cx + 30, cy + 20);
        assertNear(new float[]{red[0] + 30, red[1] + 20}, spot(first, RED_HANDLE), 1.5f);
        // The scale handle, turned a quarter about the centre and drawn out by half.
        cx += 30;
        cy += 20;
        // v runs from red to blue. Moving blue from c + v/2 to c + 0.75·(−vy, vx) turns it a
        // quarter and sets it 1.5 times as far out, so red, on the opposite side, should end at c
        // − 0.75·(−vy, vx).
        float vx = blue[0] - red[0], vy = blue[1] - red[1];
        drag(editor, blue[0] + 30, blue[1] + 20, cx - 0.75f * vy, cy + 0.75f * vx);
        assertNear(new float[]{cx + 0.75f * vy, cy - 0.75f * vx}, spot(first, RED_HANDLE), 2f);
        // A tap at x 4, outside the sticker, must hide its handles. A tap at its centre must bring
        // them back.
        drag(editor, 4, cy, 4, cy);
        assertNull(spot(first, RED_HANDLE));
        drag(editor, cx, cy, cx, cy);
        assertNotNull(spot(first, RED_HANDLE));
        // Landing a second sticker deselects the first. Tapping the second's red handle then
        // deletes it and leaves only the first.
        StickerView second = land(editor, celebrity(editor, 0));
        assertNull(spot(first, RED_HANDLE));
        float[] delete = spot(second, RED_HANDLE);
        drag(editor, delete[0], delete[1], delete[0], delete[1]);
        assertEquals(1, stickers(editor).size());
        assertEquals(first, stickers(editor).get(0));
    }

    @Test
    public void lockSwitchesImageTouch() throws Exception {
        Edit_photo editor = openEditor();
        ImageView lock = editor.findViewById(R.id.img_lock);
        ImageView main = editor.findViewById(R.id.img_main);
        int[] at = new int[2];
        main.getLocationInWindow(at);
        // Unlocking shows btn_unlock and lets a drag move the image by the full offset, (40,30).
        lock.performClick();
        assertEquals(R.drawable.btn_unlock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        drag(editor, at[0] + 20, at[1] + 20, at[0] + 60, at[1] + 50);
        assertEquals(40, main.getTranslationX(), 0.5f);
        assertEquals(30, main.getTranslationY(), 0.5f);
        // Locking again shows btn_lock, and a further drag must leave the translation at 40.
        lock.performClick();
        assertEquals(R.drawable.btn_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        drag(editor, at[0] + 60, at[1] + 50, at[0] + 90, at[1] + 90);
        assertEquals(40, main.getTranslationX(), 0.5f);
    }

    @Test
    public void nextSavesPhotoWithStickerAndOpensCrop() throws Exception {
        Edit_photo editor = openEditor();
        StickerView sticker = land(editor, celebrity(editor, 0));
        View frame = editor.findViewById(R.id.layout_main_frame);
        // Next is expected to save the frame with the sticker and open the crop screen on the
        // saved file.
        editor.findViewById(R.id.img_next).performClick();
        AppFlow.waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
        Bitmap saved = BitmapFactory.decodeFile(AppFlow.started(editor, CropActivity.class).getStringExtra("image_uri"));
        assertEquals(frame.getWidth(), saved.getWidth());
        assertEquals(frame.getHeight(), saved.getHeight());
        // Row 2 near the top edge, away from the centred sticker, must show the photo within 8 per
        // channel. The centre must match the sticker's own rendered centre within 1.
        assertColor(PHOTO, saved.getPixel(saved.getWidth() / 2, 2), 8);
        Bitmap drawn = draw(sticker);
        assertColor(drawn.getPixel(drawn.getWidth() / 2, drawn.getHeight() / 2),
                saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2), 1);
    }

    @Test
    public void backAsksOnlyAfterChange() throws Exception {
        SplashActivity home = AppFlow.launch();
        Edit_photo editor = pick(home);
        // With nothing changed, back is expected to finish at once.
        editor.onBackPressed();
        assertTrue(editor.isFinishing());
        editor = pick(home);
        // After a tap on the image, back must ask. Positive closes the dialog and keeps editing,
        // and negative finishes.
        editor.findViewById(R.id.img_main).performClick();
        editor.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(ask.isShowing() || editor.isFinishing());
        editor.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void unzipSkipsEntriesOutsideItsFolder() throws Exception {
        Edit_photo editor = openEditor();
        File base = new File(Constants.BASE_DIR);
        File zip = new File(base, "sticker.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Three entries climb out with "..": one directly, one after a "sticker/" prefix, and
            // one into a sibling folder whose name only begins with the base folder's name. Only
            // "sticker/z.png" stays inside.
            for (String name : new String[]{"../x.png", "sticker/../../y.png", "../" + base.getName() + "2/w.png", "sticker/z.png"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(1);
                out.closeEntry();
            }
        }
        // unzipFile runs directly on the base folder. None of the climbing entries may appear
        // beside it, and the inside entry must be written.
        editor.unzipFile(zip.getPath(), Constants.BASE_DIR);
        assertFalse(new File(base.getParentFile(), "x.png").exists());
        assertFalse(new File(base.getParentFile(), "y.png").exists());
        assertFalse(new File(base.getParentFile(), base.getName() + "2").exists());
        assertTrue(new File(base, "sticker/z.png").isFile());
    }

    @Test
    public void tintKeepsTransparentPixelsAndColoursOpaqueOnes() {
        Bitmap source = Bitmap.createBitmap(3, 1, Bitmap.Config.ARGB_8888);
        // Pixel 0 stays fully transparent, pixel 1 is half-alpha blue and pixel 2 is opaque red.
        source.setPixel(1, 0, Color.argb(128, 0, 0, 255));
        source.setPixel(2, 0, Color.RED);
        int swatch = Color.parseColor("#8d5524");
        // Tinting must keep each pixel's alpha and take the swatch's RGB. The half-alpha blue
        // becomes the swatch at alpha 128, and the source bitmap stays unchanged.
        Bitmap tinted = StikerEdit.tintBitmap(source, swatch);
        assertEquals(0, tinted.getPixel(0, 0));
        assertColor(Color.argb(128, 0x8d, 0x55, 0x24), tinted.getPixel(1, 0), 2);
        assertEquals(swatch, tinted.getPixel(2, 0));
        assertEquals(Color.RED, source.getPixel(2, 0));
        // With TRANSPARENT as the colour, the tint must return every pixel as it was.
        Bitmap plain = StikerEdit.tintBitmap(source, Color.TRANSPARENT);
        assertColor(source.getPixel(1, 0), plain.getPixel(1, 0), 2);
        assertEquals(Color.RED, plain.getPixel(2, 0));
    }

    private static int filtered(ColorFilter filter, int color) {
        // Fills a one-pixel bitmap with a paint of the colour through the filter and reads it
        // back. A null filter leaves the colour as is.
        Bitmap bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(color);
        paint.setColorFilter(filter);
        new Canvas(bitmap).drawPaint(paint);
        return bitmap.getPixel(0, 0);
    }

    @Test
    public void opacityBarIsAlphaAndHueBarIsCentredOnHundred() throws Exception {
        StikerEdit edit = celebrity(openEditor(), 0);
        SeekBar opacity = edit.findViewById(R.id.seekbar_color);
        SeekBar hue = edit.findViewById(R.id.seekbar_adjust_color);
        ImageView sticker = edit.findViewById(R.id.img_stiker);
        View swatch = edit.findViewById(R.id.c6);
        int color = swatch(edit, R.id.c6);
        swatch.performClick();
        int cx = shown(edit).getWidth() / 2, cy = shown(edit).getHeight() / 2;
        // The opacity bar maps straight to alpha: 0 hides the centre, and 77 gives alpha 77 with
        // the swatch's RGB within 4.
        opacity.setProgress(0);
        assertEquals(0, Color.alpha(shown(edit).getPixel(cx, cy)));
        opacity.setProgress(77);
        assertColor(Color.argb(77, Color.red(color), Color.green(color), Color.blue(color)), shown(edit).getPixel(cx, cy), 4);
        // Pressing the same swatch again must reset opacity to 255 and the full colour.
        swatch.performClick();
        assertEquals(255, opacity.getProgress());
        assertEquals(color, shown(edit).getPixel(cx, cy));
        // The hue bar is centred on 100: 100 leaves the colour within 1, and 130 must match
        // ColorFilterUtils.hue(30). Both 200 and 0 must turn red into (0,109,109), the same value
        // the magic screen's hue gives at 200.
        hue.setProgress(100);
        assertColor(color, filtered(sticker.getColorFilter(), color), 1);
        hue.setProgress(130);
        assertEquals(filtered(ColorFilterUtils.hue(30), color), filtered(sticker.getColorFilter(), color));
        hue.setProgress(200);
        assertColor(Color.rgb(0, 109, 109), filtered(sticker.getColorFilter(), Color.RED), 2);
        hue.setProgress(0);
        assertColor(Color.rgb(0, 109, 109), filtered(sticker.getColorFilter(), Color.RED), 2);
    }

    @Test
    public void stickerListShowsFoldersNamedByEachGroup() throws Exception {
        Edit_photo editor = openEditor();
        int[] groups = {R.id.img_men, R.id.img_women, R.id.img_other, R.id.img_kids};
        // These are the tab counts and first tab labels for the men, women, other and kids groups.
        // Each list's grid must start with two items.
        int[] counts = {16, 18, 10, 1};
        String[] firsts = {"Hair style", "Hairstyle", "Birthday", "Kid"};
        for (int i = 0; i < groups.length; i++) {
            editor.findViewById(groups[i]).performClick();
            StickerList list = AppFlow.follow(editor, StickerList.class).get();
            ViewGroup tabs = list.findViewById(R.id.sticker_list_tabs);
            assertEquals(counts[i], tabs.getChildCount());
            assertEquals(firsts[i], ((TextView) tabs.getChildAt(0)).getText().toString());
            GridView grid = list.findViewById(R.id.sticker_list_grid);
            AppFlow.waitFor(() -> grid.getChildCount() == 2);
        }
    }
}
