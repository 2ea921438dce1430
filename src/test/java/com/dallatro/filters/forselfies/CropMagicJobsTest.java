/*
 * Robolectric tests that drive the crop and magic screens through their buttons and check the
 * pictures they produce. The first test walks the whole flow: home, gallery pick, editor, every
 * crop ratio, a done that depends on permission, the magic screen, and then the magic screen's own
 * crop round trip. The other tests start from openMagic, which writes a 125×60 five-stripe PNG
 * into the public album and opens MagicActivity on it. Helpers read the shown bitmap, sample
 * stripe centres, pass one pixel through a ColorFilter and replay drags, so the checks compare
 * exact or near colours.
 */
package com.dallatro.filters.forselfies;

import static com.dallatro.filters.forselfies.AppFlow.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dallatro.filters.forselfies.Activity.CropActivity;
import com.dallatro.filters.forselfies.Activity.Edit_photo;
import com.dallatro.filters.forselfies.Activity.MagicActivity;
import com.dallatro.filters.forselfies.Activity.SharePhoto;
import com.dallatro.filters.forselfies.Activity.SplashActivity;
import com.isseiaoki.simplecropview.CropImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class)
public class CropMagicJobsTest {

    // The stripes of the test photo: black, white, grey, red, navy.
    private static final int[] STRIPES = {Color.BLACK, Color.WHITE, Color.rgb(100, 100, 100),
            Color.RED, Color.rgb(0, 0, 128)};

    @Test
    public void cropFromHomeOpensMagicWithTheCroppedCopy() throws Exception {
        AppFlow.grantStorage();
        SplashActivity home = AppFlow.launch();
        home.findViewById(R.id.imgStart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.ll_select_from_gallery).performClick();
        // Robolectric starts no gallery, so the pick intent is answered by hand with a file URI to
        // a freshly written photo.
        Intent pick = shadowOf(home).getNextStartedActivity();
        File photo = AppFlow.photo("pick.png");
        shadowOf(home).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Edit_photo edit = AppFlow.follow(home, Edit_photo.class).get();
        ImageView editImage = edit.findViewById(R.id.img_main);
        // Next is pressed only after the editor has put a drawable in its main view.
        AppFlow.waitFor(() -> editImage.getDrawable() != null);
        edit.findViewById(R.id.img_next).performClick();
        AppFlow.waitFor(() -> shadowOf(edit).peekNextStartedActivity() != null);

        CropActivity crop = AppFlow.follow(edit, CropActivity.class).get();
        CropImageView view = crop.findViewById(R.id.cropimageview);
        AppFlow.waitFor(() -> view.getDrawable() != null);
        Bitmap whole = ((BitmapDrawable) view.getDrawable()).getBitmap();
        // Each row holds a ratio button and the width and height whose ratio the cut must match.
        // Free crop expects the picture's own ratio, and 4:3 expects 1.333 with a tolerance of
        // 0.02.
        int[][] modes = {{R.id.free_crop_btn, whole.getWidth(), whole.getHeight()}, {R.id.crop_11_btn, 1, 1},
                {R.id.crop_43_btn, 4, 3}, {R.id.crop_169_btn, 16, 9}, {R.id.crop_916_btn, 9, 16},
                {R.id.crop_34_btn, 3, 4}};
        for (int[] mode : modes) {
            crop.findViewById(mode[0]).performClick();
            Bitmap cut = view.getCroppedBitmap();
            assertEquals((float) mode[1] / mode[2], (float) cut.getWidth() / cut.getHeight(), 0.02f);
        }

        // With write permission denied, done must neither finish nor start anything. The check
        // runs after a 300 ms settle, so a late start would still be caught.
        shadowOf(app()).denyPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        crop.findViewById(R.id.btn_done).performClick();
        AppFlow.settle(300);
        assertFalse(crop.isFinishing());
        assertNull(shadowOf(crop).peekNextStartedActivity());
        // Once permission is granted again, done is expected to finish the crop screen and open
        // the magic screen.
        AppFlow.grantStorage();
        crop.findViewById(R.id.btn_done).performClick();
        AppFlow.waitFor(crop::isFinishing);

        MagicActivity magic = AppFlow.follow(crop, MagicActivity.class).get();
        String out = magic.getIntent().getStringExtra("image_uri");
        AppFlow.waitFor(() -> shown(magic) != null);
        File copy = new File(out);
        // The copy handed on lies in the public album and has a byte-identical twin in the app's
        // files directory. Exactly one twin is expected, so a second saved file would fail the
        // count.
        assertEquals(album(), copy.getParentFile());
        assertTrue(copy.getName().matches("cropped_\\d+\\.png"));
        File[] saved = crop.getFilesDir().listFiles((d, n) -> n.matches("cropped_\\d+\\.png"));
        assertEquals(1, saved.length);
        assertTrue(java.util.Arrays.equals(Files.readAllBytes(saved[0].toPath()), Files.readAllBytes(copy.toPath())));
        Bitmap result = BitmapFactory.decodeFile(out);
        // The 3:4 ratio comes from crop_34_btn, the last mode clicked in the loop. The centre
        // pixel keeps the picked photo's colour.
        assertEquals(3f / 4, (float) result.getWidth() / result.getHeight(), 0.02f);
        assertEquals(Color.rgb(200, 120, 60), result.getPixel(result.getWidth() / 2, result.getHeight() / 2));

        // The magic editor's own crop (request 393) comes back to it; no second editor starts.
        magic.findViewById(R.id.img_add_photo).performClick();
        // A blue photo answers the add-photo request so that the final centre check can tell it
        // from the first photo.
        File added = AppFlow.photo(new File(app().getExternalFilesDir(null), "added.png"), Color.BLUE);
        shadowOf(magic).receiveResult(shadowOf(magic).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(added)));
        magic.findViewById(R.id.img_crop).performClick();
        Intent again = shadowOf(magic).getNextStartedActivity();
        // The second crop screen is built by hand from the intent the magic screen started, with
        // the magic screen set as caller, so it is expected to return a result rather than start
        // anything.
        ActivityController<CropActivity> controller = Robolectric.buildActivity(CropActivity.class, again);
        shadowOf(controller.get()).setCallingActivity(magic.getComponentName());
        CropActivity second = controller.setup().get();
        CropImageView secondView = second.findViewById(R.id.cropimageview);
        AppFlow.waitFor(() -> secondView.getDrawable() != null);
        // The public copy cannot be made (a file stands where the album was): the app's own copy goes back.
        assertTrue(album().renameTo(new File(album().getParentFile(), "album-moved")) && album().createNewFile());
        // Done must finish without starting anything and return "cropp_path" naming an existing
        // file, even though the album path is now a plain file.
        second.findViewById(R.id.btn_done).performClick();
        AppFlow.waitFor(second::isFinishing);
        assertNull(shadowOf(second).peekNextStartedActivity());
        assertTrue(new File(shadowOf(second).getResultIntent().getStringExtra("cropp_path")).isFile());
        // The result is delivered back by hand. The wait then expects a square picture, and its
        // blue centre shows that it is the added photo's crop.
        shadowOf(magic).receiveResult(again, shadowOf(second).getResultCode(), shadowOf(second).getResultIntent());
        AppFlow.waitFor(() -> shown(magic) != null && shown(magic).getWidth() == shown(magic).getHeight());
        assertEquals(Color.BLUE, shown(magic).getPixel(shown(magic).getWidth() / 2, shown(magic).getHeight() / 2));
    }

    @Test
    public void cropClosesWithoutImageAndReportsAnUnreadableOne() throws Exception {
        AppFlow.grantStorage();
        // An intent without "image_uri" is expected to close the crop screen at once.
        assertTrue(Robolectric.buildActivity(CropActivity.class, new Intent(app(), CropActivity.class))
                .setup().get().isFinishing());
        // Clearing earlier toasts keeps the wait below from passing on an old one.
        ShadowToast.reset();
        File broken = new File(app().getFilesDir(), "broken.png");
        // These bytes decode as no image, so the screen is expected to show Fail_to_load_image and
        // stay open.
        Files.write(broken.toPath(), "not a picture".getBytes());
        CropActivity crop = Robolectric.buildActivity(CropActivity.class,
                new Intent(app(), CropActivity.class).putExtra("image_uri", broken.getPath())).setup().get();
        AppFlow.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(crop.getString(R.string.Fail_to_load_image), ShadowToast.getTextOfLatestToast());
        assertFalse(crop.isFinishing());
    }

    @Test
    public void effectsApplyLookupTablesAndPositionZeroRestores() throws Exception {
        MagicActivity magic = openMagic();
        Bitmap original = shown(magic);
        magic.findViewById(R.id.img_effect).performClick();
        // Twenty-one thumbnails are expected, and thumbnail k must equal drawable filter_k pixel
        // for pixel.
        AppFlow.waitFor(() -> AppFlow.find(magic.findViewById(R.id.effects_layout), View.class, R.id.iv_main_gallery).size() == 21);
        List<View> items = AppFlow.find(magic.findViewById(R.id.effects_layout), View.class, R.id.iv_main_gallery);
        for (int k = 0; k < 21; k++) {
            assertTrue(BitmapFactory.decodeResource(magic.getResources(), drawable(magic, "filter_" + k))
                    .sameAs(((BitmapDrawable) ((ImageView) items.get(k)).getDrawable()).getBitmap()));
        }
        // Thumbnails 3 and 12 are expected to apply lookup2 and lookup11, so thumbnail k uses
        // table k - 1.
        for (int k : new int[]{3, 12}) {
            Bitmap before = shown(magic);
            items.get(k).performClick();
            // The wait is for a different bitmap object, so each effect is expected to produce a
            // new bitmap rather than draw into the old one.
            AppFlow.waitFor(() -> shown(magic) != before);
            Bitmap lut = BitmapFactory.decodeResource(magic.getResources(), drawable(magic, "lookup" + (k - 1)));
            Bitmap out = shown(magic);
            // The table is 512×512 with 64 tiles of 64×64 in an 8×8 grid. Black reads tile 0's
            // corner (0,0), white reads the last tile's far corner (511,511), and pure red reads
            // tile 0's right edge (63,0).
            assertEquals(lut.getPixel(0, 0), stripe(out, 0));
            assertEquals(lut.getPixel(511, 511), stripe(out, 1));
            assertEquals(lut.getPixel(63, 0), stripe(out, 3));
            // navy: blue 128 lies 0.62 of the way from tile 31 (448,192) to tile 32 (0,256)
            int a = lut.getPixel(448, 192);
            int b = lut.getPixel(0, 256);
            // 128/255*63 is about 31.624, so t is about 0.624. Tile 31 sits at column 31 mod 8 = 7
            // (x 448) and row 31 div 8 = 3 (y 192). Tile 32 starts row 4 (y 256). Red and green
            // are 0, so each tile's top-left pixel is used.
            float t = 128 / 255f * 63 - 31;
            int navy = stripe(out, 4);
            assertEquals(Color.red(a) + (Color.red(b) - Color.red(a)) * t, Color.red(navy), 1f);
            assertEquals(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t, Color.blue(navy), 1f);
        }
        // Position 0 must bring back the very bitmap shown before any effect, which is checked by
        // identity.
        items.get(0).performClick();
        AppFlow.waitFor(() -> shown(magic) == original);
    }

    @Test
    public void imageIsScaledToTheScreenWidth() throws Exception {
        MagicActivity magic = openMagic();
        ImageView main = magic.findViewById(R.id.img_main_background);
        android.widget.RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) main.getLayoutParams();
        // The expected width is the display width less the view's side margins, and scale
        // stretches the 125-pixel photo to it. For example, width 320 gives scale 2.56, width 320
        // and height (int)153.6 = 153.
        int width = magic.getWindowManager().getDefaultDisplay().getWidth() - p.leftMargin - p.rightMargin;
        float scale = (float) width / 125;
        Bitmap bitmap = shown(magic);
        assertEquals((int) (125 * scale), bitmap.getWidth());
        assertEquals((int) (60 * scale), bitmap.getHeight());
        // Float rounding in 125 * scale can lose a pixel, hence the tolerance of 1.
        assertEquals(width, bitmap.getWidth(), 1);
    }

    @Test
    public void adjustSetsLiveFiltersCancelDropsAndSaveBakes() throws Exception {
        MagicActivity magic = openMagic();
        ImageView main = magic.findViewById(R.id.img_main_background);
        SeekBar bar = magic.findViewById(R.id.seekbar_adjust);
        magic.findViewById(R.id.img_adj).performClick();
        AppFlow.settle(300);
        int grey = Color.rgb(100, 100, 100);
        int orange = Color.rgb(200, 100, 50);
        // Each row holds a tool, a bar position, an input colour and the expected output within 2
        // per channel. Brightness at 150 lifts grey 100 to 164, and exposure at 200 doubles
        // (100,60,20) to (200,120,40).
        Object[][] cases = {
                {R.id.ll_img_brightness, 150, grey, Color.rgb(164, 164, 164)},
                {R.id.ll_img_contrast, 150, Color.rgb(100, 200, 100), Color.rgb(86, 236, 86)},
                {R.id.ll_img_saturation, 0, orange, Color.rgb(118, 118, 118)},
                {R.id.ll_img_exposure, 200, Color.rgb(100, 60, 20), Color.rgb(200, 120, 40)},
                {R.id.ll_img_hue, 200, Color.RED, Color.rgb(0, 109, 109)},
        };
        for (Object[] c : cases) {
            magic.findViewById((Integer) c[0]).performClick();
            // Every tool is expected to reset the bar to 100, and there its filter must return the
            // input unchanged.
            assertEquals(100, bar.getProgress());
            assertEquals((int) c[2], through(main.getColorFilter(), (int) c[2]));
            bar.setProgress((Integer) c[1]);
            assertClose((int) c[3], through(main.getColorFilter(), (int) c[2]));
        }
        magic.findViewById(R.id.ll_img_temp).performClick();
        View temp = magic.findViewById(R.id.seekbar_adjustTemp);
        assertEquals(View.VISIBLE, temp.getVisibility());
        AppFlow.settle(100);
        long now = SystemClock.uptimeMillis();
        // A single down at the bar's left end, half way up, is expected to set a filter that turns
        // grey 200 into (200,118,39).
        temp.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, temp.getHeight() / 2f, 0));
        assertClose(Color.rgb(200, 118, 39), through(main.getColorFilter(), Color.rgb(200, 200, 200)));

        // Cancel must drop the live filter. The bitmap shown at that point is kept to compare
        // after saving.
        magic.findViewById(R.id.img_cancel).performClick();
        assertNull(main.getColorFilter());
        Bitmap before = shown(magic);

        magic.findViewById(R.id.ll_img_brightness).performClick();
        bar.setProgress(150);
        // Save is expected to bake brightness into a new bitmap and clear the live filter. The
        // centre lies at x 62 of 125, inside the grey stripe (50 to 74), so it reads 164 as in the
        // brightness row.
        magic.findViewById(R.id.img_saveEffect).performClick();
        assertNull(main.getColorFilter());
        Bitmap baked = shown(magic);
        assertFalse(baked == before);
        assertClose(Color.rgb(164, 164, 164), baked.getPixel(baked.getWidth() / 2, baked.getHeight() / 2));
    }

    @Test
    public void magicBrushDrawsUndoesClearsAndStops() throws Exception {
        MagicActivity magic = openMagic();
        View overlay = magic.findViewById(R.id.brushoverlay);
        magic.findViewById(R.id.img_magic_brush).performClick();
        assertEquals(View.GONE, magic.findViewById(R.id.bottom_menu).getVisibility());
        View strip = magic.findViewById(R.id.brush_effects_layout);
        // The brush hides the bottom menu. The wait needs all ten thumbnails to hold drawables
        // before one is picked.
        AppFlow.waitFor(() -> AppFlow.find(strip, View.class, R.id.iv_main_gallery).size() == 10
                && AppFlow.find(strip, View.class, R.id.iv_main_gallery).stream().allMatch(v -> ((ImageView) v).getDrawable() != null));
        List<View> thumbs = AppFlow.find(strip, View.class, R.id.iv_main_gallery);
        thumbs.get(4).performClick(); // brushthumb/b5.png, cyan 00bcd4
        AppFlow.settle(600);
        float y = overlay.getHeight() / 3f;
        // Two strokes run across the overlay at one third and two thirds of its height. draw then
        // renders the overlay so their pixels can be read.
        drag(overlay, 20, y, overlay.getWidth() - 20, y);
        drag(overlay, 20, 2 * y, overlay.getWidth() - 20, 2 * y);
        Bitmap drawn = draw(overlay);
        assertTrue(Color.alpha(drawn.getPixel(overlay.getWidth() / 2, (int) y)) > 0);
        int[] row = new int[overlay.getWidth()];
        drawn.getPixels(row, 0, row.length, 0, (int) (2 * y), row.length, 1);
        // The second row must hold at least one fully opaque pixel of exactly the chosen brush
        // colour.
        assertTrue(java.util.Arrays.stream(row).anyMatch(p -> p == 0xff00bcd4));

        // Undo is expected to remove only the last stroke, leaving the first one visible.
        magic.findViewById(R.id.layMagicBrushUndo).performClick();
        drawn = draw(overlay);
        assertTrue(Color.alpha(drawn.getPixel(overlay.getWidth() / 2, (int) y)) > 0);
        assertEquals(0, Color.alpha(drawn.getPixel(overlay.getWidth() / 2, (int) (2 * y))));
        magic.findViewById(R.id.layMagicBrushDelete).performClick();
        assertTrue(blank(draw(overlay)));

        // Done restores the bottom menu and hides the brush bar. Later drags must leave the
        // overlay blank.
        magic.findViewById(R.id.layMagicBrushDone).performClick();
        assertEquals(View.VISIBLE, magic.findViewById(R.id.bottom_menu).getVisibility());
        assertEquals(View.GONE, magic.findViewById(R.id.ll_bursh).getVisibility());
        drag(overlay, 20, y, overlay.getWidth() - 20, y);
        assertTrue(blank(draw(overlay)));
    }

    @Test
    public void saveCapturesImageWithStickersAndOpensShare() throws Exception {
        MagicActivity magic = openMagic();
        magic.findViewById(R.id.img_textplus).performClick();
        // The text screen's result is faked with a 40×40 green PNG whose path comes back as
        // "text_path".
        Intent text = shadowOf(magic).getNextStartedActivityForResult().intent;
        Bitmap label = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        label.eraseColor(Color.GREEN);
        File png = new File(magic.getCacheDir(), "text.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            label.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(magic).receiveResult(text, Activity.RESULT_OK, new Intent().putExtra("text_path", png.getPath()));
        AppFlow.settle(100);
        magic.findViewById(R.id.img_save).performClick();
        // Save is expected to finish the screen and start SharePhoto with the saved file's path.
        AppFlow.waitFor(magic::isFinishing);
        String out = AppFlow.started(magic, SharePhoto.class).getStringExtra("image_uri");
        File saved = new File(out);
        assertEquals(album(), saved.getParentFile());
        assertTrue(saved.getName().matches("Sparkle Photo Booth_\\d+\\.png"));
        Bitmap b = BitmapFactory.decodeFile(out);
        View frame = magic.findViewById(R.id.layout_main_frame);
        // The saved width equals the frame's. The centre shows the green text sticker, and x =
        // width/10 falls in the black first stripe, which spans the first fifth.
        assertEquals(frame.getWidth(), b.getWidth());
        assertEquals(Color.GREEN, b.getPixel(b.getWidth() / 2, b.getHeight() / 2));
        assertEquals(Color.BLACK, b.getPixel(b.getWidth() / 10, b.getHeight() / 2));
    }

    @Test
    public void backClosesEffectsFirstThenAsksToSaveOrDiscard() throws Exception {
        MagicActivity magic = openMagic();
        magic.findViewById(R.id.img_effect).performClick();
        AppFlow.settle(300);
        // The first back while the effects strip is open only hides it and keeps the screen. The
        // second back asks, and negative discards: the screen finishes and starts nothing.
        magic.onBackPressed();
        AppFlow.settle(300);
        assertEquals(View.INVISIBLE, magic.findViewById(R.id.effects_hor).getVisibility());
        assertFalse(magic.isFinishing());
        magic.onBackPressed();
        android.app.AlertDialog ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(android.content.DialogInterface.BUTTON_NEGATIVE).performClick();
        AppFlow.waitFor(magic::isFinishing);
        assertNull(shadowOf(magic).peekNextStartedActivity());

        MagicActivity other = openMagic();
        other.findViewById(R.id.img_back).performClick();
        ask = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Positive saves into the album and finishes, again without opening the share screen.
        ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        AppFlow.waitFor(other::isFinishing);
        assertNull(shadowOf(other).peekNextStartedActivity());
        assertTrue(album().listFiles((d, n) -> n.startsWith("Sparkle Photo Booth_")).length > 0);
    }

    /** MagicActivity as CropActivity opens it: "image_uri" names the cropped copy in the album. */
    private static MagicActivity openMagic() throws Exception {
        AppFlow.grantStorage();
        // The photo is 125×60 with five 25-pixel stripes. A fresh Canvas per stripe keeps each
        // clip from narrowing the next one.
        Bitmap photo = Bitmap.createBitmap(125, 60, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < STRIPES.length; i++) {
            Canvas c = new Canvas(photo);
            c.clipRect(i * 25, 0, i * 25 + 25, 60);
            c.drawColor(STRIPES[i]);
        }
        // The name follows the "cropped_<digits>.png" pattern the crop screen writes. mkdirs runs
        // before the write because the album may not exist yet.
        File file = new File(album(), "cropped_" + System.currentTimeMillis() / 1000 + ".png");
        album().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class,
                new Intent(app(), MagicActivity.class).putExtra("image_uri", file.getPath())).setup().get();
        // The method returns only once the main view holds a bitmap.
        AppFlow.waitFor(() -> shown(magic) != null);
        return magic;
    }

    /**
     * The folder "Sparkle Photo Booth" under the public Pictures directory, where openMagic writes
     * and where the save checks look.
     */
    private static File album() {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Sparkle Photo Booth");
    }

    private static Bitmap shown(MagicActivity magic) {
        ImageView main = magic.findViewById(R.id.img_main_background);
        // Returns null while the view holds no drawable or one that is not a BitmapDrawable, so
        // the waits can poll it.
        return main.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) main.getDrawable()).getBitmap() : null;
    }

    private static int stripe(Bitmap b, int i) {
        // Reads the centre of stripe i, x = i*25+12 in the 125-wide photo, scaled to the shown
        // width and taken at mid height. For stripe 4 in a 250-wide bitmap, x = 112*250/125 = 224.
        return b.getPixel((i * 25 + 12) * b.getWidth() / 125, b.getHeight() / 2);
    }

    /**
     * Draws a one-pixel bitmap of the colour through a paint carrying the filter and reads it
     * back. A null filter returns the colour unchanged.
     */
    private static int through(ColorFilter filter, int color) {
        Bitmap src = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        src.eraseColor(color);
        Bitmap dst = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColorFilter(filter);
        new Canvas(dst).drawBitmap(src, 0, 0, paint);
        return dst.getPixel(0, 0);
    }

    /**
     * Checks red, green and blue each within 2 and ignores alpha. The message shows both colours
     * in hex.
     */
    private static void assertClose(int expected, int actual) {
        String msg = Integer.toHexString(expected) + " vs " + Integer.toHexString(actual);
        assertEquals(msg, Color.red(expected), Color.red(actual), 2);
        assertEquals(msg, Color.green(expected), Color.green(actual), 2);
        assertEquals(msg, Color.blue(expected), Color.blue(actual), 2);
    }

    private static int drawable(Activity a, String name) {
        // Looks up a drawable's id by name in this package; getIdentifier gives 0 when none
        // exists.
        return a.getResources().getIdentifier(name, "drawable", a.getPackageName());
    }

    /**
     * Sends a down at the start, one move straight to the end 50 ms later, and an up there, with
     * no points in between.
     */
    private static void drag(View v, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x1, y1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    private static Bitmap draw(View v) {
        // Renders the view at its current size into a new transparent bitmap.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        return b;
    }

    /**
     * Samples every fourth pixel in each direction and returns true only when every sample is
     * fully transparent.
     */
    private static boolean blank(Bitmap b) {
        for (int x = 0; x < b.getWidth(); x += 4) {
            for (int y = 0; y < b.getHeight(); y += 4) {
                if (Color.alpha(b.getPixel(x, y)) != 0) {
                    return false;
                }
            }
        }
        return true;
    }
}
