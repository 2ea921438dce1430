/*
 * Exercises the photo editor MagicActivity and the screens it opens for results: the sticker
 * picker and recolour screen, the text composer, adding and cropping a photo, effects, lock, and
 * the update broadcast that sets the ad and service flags. Each test builds the editor the way the
 * crop step would, with a file path in "image_uri", and waits for the image to load. Child screens
 * are then built from the intent the editor started, and their results are fed back through
 * receiveResult. Request codes connect the parts: 333 stickers, 444 text, 292 add photo, 393 crop.
 */
package com.dallatro.filters.forselfies;

import static com.dallatro.filters.forselfies.AppFlow.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.dallatro.filters.forselfies.Activity.*;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/**
 * The qualifiers fix the screen at 360x640dp with xhdpi density, so the pixel sizes and centre
 * samples stay the same on every run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMediaScanner.class, qualifiers = "w360dp-h640dp-xhdpi")
public class MagicExtrasJobsTest {

    private static final int ORANGE = Color.rgb(200, 120, 60);

    /** The editor as CropActivity opens it: "image_uri" names the file it wrote. */
    private static MagicActivity magic() throws Exception {
        launch();
        grantStorage();
        Intent intent = new Intent(app(), MagicActivity.class).putExtra("image_uri", photo("cropped.png").getAbsolutePath());
        MagicActivity magic = Robolectric.buildActivity(MagicActivity.class, intent).setup().get();
        waitFor(() -> ((ImageView) magic.findViewById(R.id.img_main_background)).getDrawable() != null);
        return magic;
    }

    /**
     * Samples the centre pixel of the background's bitmap. This works only while the background
     * holds a BitmapDrawable, because the cast fails for any other drawable.
     */
    private static int shown(Activity a) {
        Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.img_main_background)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Draws the whole view, stickers included, into a bitmap of the view's size. The view must be
     * laid out, because createBitmap rejects a zero width or height.
     */
    private static int centre(View view) {
        Bitmap b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /**
     * Pops the next activity started for a result, so each started intent can be read only once;
     * the tests call these in the order the editor started them.
     */
    private static ShadowActivity.IntentForResult next(Activity a, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return started;
    }

    /**
     * The first cell's tag is the asset file name shown there, and it stays null until the
     * category has loaded.
     */
    private static Object tag(Activity picker) {
        return picker.findViewById(R.id.image01).getTag();
    }

    /**
     * The emoji button starts the picker with code 333. The picker is built from that exact
     * intent, so its later result can be routed back to the editor.
     */
    private static StickerActivity picker(MagicActivity magic) {
        magic.findViewById(R.id.img_emoji).performClick();
        StickerActivity picker = Robolectric.buildActivity(StickerActivity.class, next(magic, 333).intent).setup().get();
        waitFor(() -> tag(picker) != null);
        return picker;
    }

    /**
     * Children of canvasView are the stickers placed on the photo, so this count is the number of
     * stickers.
     */
    private static int viewCount(Activity a, int id) {
        return ((ViewGroup) a.findViewById(id)).getChildCount();
    }

    @Test
    public void textResultBecomesSticker() throws Exception {
        MagicActivity magic = magic();
        magic.findViewById(R.id.img_textplus).performClick();
        Intent textIntent = next(magic, 444).intent;
        TextActivity text = Robolectric.buildActivity(TextActivity.class, textIntent).setup().get();
        // Pressing ok with nothing typed still returns RESULT_OK, and that result alone adds one
        // sticker.
        text.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        shadowOf(magic).receiveResult(textIntent, Activity.RESULT_OK, shadowOf(text).getResultIntent());
        assertEquals(1, viewCount(magic, R.id.canvasView));
    }

    @Test
    public void recolouredEmojiLandsOnCanvas() throws Exception {
        MagicActivity magic = magic();
        StickerActivity picker = picker(magic);
        // Places is the default category, and its first page fills cells image01 through image12.
        assertEquals("places_01.png", tag(picker));
        assertEquals("places_12.png", picker.findViewById(R.id.image12).getTag());
        picker.findViewById(R.id.frm_nature_emoji).performClick();
        assertEquals("nature_01.png", tag(picker));
        // The cell is clicked only once its bitmap has loaded; clicking before that could pass on
        // an unloaded sticker.
        waitFor(() -> ((ImageView) picker.findViewById(R.id.image01)).getDrawable() instanceof BitmapDrawable);
        picker.findViewById(R.id.image01).performClick();
        Intent edit = started(picker, StikerEdit.class);
        assertTrue(edit.getStringExtra("sticker_path").endsWith("emoji/nature/nature_01.png"));
        StikerEdit editor = Robolectric.buildActivity(StikerEdit.class, edit).setup().get();
        waitFor(() -> ((ImageView) editor.findViewById(R.id.img_stiker)).getDrawable() != null);
        // c6 is a colour swatch. The canvas centre must then show that colour, which proves the
        // recoloured sticker, not the original, landed on the canvas.
        editor.findViewById(R.id.c6).performClick();
        editor.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> viewCount(magic, R.id.canvasView) == 1);
        assertEquals(Color.parseColor("#8d5524"), centre(magic.findViewById(R.id.canvasView)));
        // The picker's own result (333) brings back the banner taken down before it opened.
        shadowOf(magic).receiveResult(picker.getIntent(), Activity.RESULT_CANCELED, null);
        // The banner comes back after a delay, so the main looper is run five seconds ahead before
        // the ad layout is checked.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(5));
        assertTrue(viewCount(magic, R.id.adLayout) > 0);
    }

    /**
     * Places holds 14 stickers, so its second page shows places_13 and places_14 and leaves the
     * third cell empty. Going forward from the last page wraps through objects, symbols, nature
     * and smiley (two pages), then back to places. Going backward enters each category at its last
     * page: smiley_13, then places_13 after objects.
     */
    @Test
    public void pickerCyclesThroughCategoriesAtBothEnds() throws Exception {
        StickerActivity picker = picker(magic());
        picker.findViewById(R.id.frm_next).performClick();
        assertEquals("places_14.png", picker.findViewById(R.id.image02).getTag());
        assertNull(picker.findViewById(R.id.image03).getTag());
        String[] forward = {"objects_01", "symbols_01", "nature_01", "smiley_01", "smiley_13", "places_01"};
        for (String name : forward) {
            picker.findViewById(R.id.frm_next).performClick();
            waitFor(() -> (name + ".png").equals(tag(picker)));
        }
        String[] back = {"smiley_13", "smiley_01", "nature_01", "symbols_01", "objects_01", "places_13", "places_01"};
        for (String name : back) {
            picker.findViewById(R.id.frm_previous).performClick();
            waitFor(() -> (name + ".png").equals(tag(picker)));
        }
    }

    /**
     * Sends down at (10,10), a move by dx along x, then up, with rising event times, so the view
     * sees one horizontal drag.
     */
    private static void drag(View view, float dx) {
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10 + dx, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10 + dx, 10, 0));
    }

    /**
     * Crop starts nothing until a photo has been added; afterwards it sends code 393 with the
     * added file's path. Removing stickers also brings back the unfiltered photo. Dragging moves
     * the image only after the first lock press, and the second press stops movement but keeps the
     * offset.
     */
    @Test
    public void addPhotoCropClearAndLock() throws Exception {
        MagicActivity magic = magic();
        magic.findViewById(R.id.img_crop).performClick();
        assertNull(shadowOf(magic).getNextStartedActivity());

        magic.findViewById(R.id.img_add_photo).performClick();
        ShadowActivity.IntentForResult pick = next(magic, 292);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The file sits in external storage and is passed as a file Uri, so the pick resolves to a
        // real path.
        File added = photo(new File(app().getExternalFilesDir(null), "added.png"), Color.BLUE);
        shadowOf(magic).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(added)));
        waitFor(() -> shown(magic) == Color.BLUE);

        magic.findViewById(R.id.img_crop).performClick();
        assertEquals(added.getAbsolutePath(), next(magic, 393).intent.getStringExtra("image_uri"));
        // A later pick whose Uri gives no path says so, rather than loading the earlier pick again.
        magic.findViewById(R.id.img_add_photo).performClick();
        ShadowToast.reset();
        shadowOf(magic).receiveResult(next(magic, 292).intent, Activity.RESULT_OK, new Intent().setData(FileProvider
                .getUriForFile(app(), app().getPackageName() + ".provider", new File(app().getFilesDir(), "gone.png"))));
        waitFor(() -> magic.getString(R.string.Picture_not_exist_in_memory_card).equals(ShadowToast.getTextOfLatestToast()));

        magic.findViewById(R.id.img_effect).performClick();
        ViewGroup strip = magic.findViewById(R.id.effects_layout);
        waitFor(() -> strip.getChildCount() > 0);
        ((ViewGroup) ((ViewGroup) strip.getChildAt(0)).getChildAt(0)).getChildAt(1).performClick();
        waitFor(() -> shown(magic) != Color.BLUE);
        magic.findViewById(R.id.img_textplus).performClick();
        shadowOf(magic).receiveResult(next(magic, 444).intent, Activity.RESULT_OK,
                new Intent().putExtra("text_path", photo("text.png").getAbsolutePath()));
        assertEquals(1, viewCount(magic, R.id.canvasView));
        magic.findViewById(R.id.img_emojiremove).performClick();
        assertEquals(0, viewCount(magic, R.id.canvasView));
        assertEquals(Color.BLUE, shown(magic));

        View image = magic.findViewById(R.id.img_main_background);
        drag(image, 30);
        assertEquals(0f, image.getTranslationX(), 0.01f);
        magic.findViewById(R.id.img_lock).performClick();
        drag(image, 30);
        assertEquals(30f, image.getTranslationX(), 0.01f);
        magic.findViewById(R.id.img_lock).performClick();
        drag(image, 30);
        assertEquals(30f, image.getTranslationX(), 0.01f);
    }

    /**
     * Builds the text composer from the editor's 444 intent, so its result can be returned to that
     * editor.
     */
    private static TextActivity textScreen() throws Exception {
        MagicActivity magic = magic();
        magic.findViewById(R.id.img_textplus).performClick();
        return Robolectric.buildActivity(TextActivity.class, next(magic, 444).intent).setup().get();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Clicks a button of the latest alert dialog, then runs the main looper so that any work the
     * click posted has finished before the asserts.
     */
    private static void press(int which) {
        dialog().getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Paints a 1x100 column with the text paint's shader, so y 0 reads the top of the gradient and
     * y 99 the bottom; with no shader the rect is drawn in the paint's default colour.
     */
    private static int shaderColourAt(Paint text, int y) {
        Bitmap b = Bitmap.createBitmap(1, 100, Bitmap.Config.ARGB_8888);
        Paint p = new Paint();
        p.setShader(text.getShader());
        new Canvas(b).drawRect(0, 0, 1, 100, p);
        return b.getPixel(0, y);
    }

    @Test
    public void textScreenComposesAndReturnsPng() throws Exception {
        TextActivity text = textScreen();
        TextView preview = text.findViewById(R.id.textView);
        text.findViewById(R.id.inputKet).performClick();
        ((EditText) shadowOf(dialog()).getView()).setText("Hello");
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Hello", preview.getText().toString());

        String[] fonts = text.getResources().getStringArray(R.array.FontFamily);
        Gallery fontGallery = text.findViewById(R.id.fontGallery);
        for (int i = 0; i < fonts.length; i++) {
            fontGallery.performItemClick(null, i, i);
            Paint expected = new Paint();
            expected.setTypeface(Typeface.createFromAsset(text.getAssets(), fonts[i]));
            expected.setTextSize(preview.getTextSize());
            // Measuring "Hello iW", which mixes narrow and wide glyphs, tells the fonts apart by
            // width; the font file name is the failure message.
            assertEquals(fonts[i], expected.measureText("Hello iW"), preview.getPaint().measureText("Hello iW"), 0.01f);
        }
        float fontWidth = preview.getPaint().measureText("Hello iW");

        String[] colours = text.getResources().getStringArray(R.array.colorArray);
        Gallery colourGallery = text.findViewById(R.id.colorGallery);
        // Colour 3 is chosen before multi-colour mode, and colour 6 after it. With the checkbox
        // off, the shader is a single colour, so the bottom still reads colour 3.
        colourGallery.performItemClick(null, 3, 3);
        text.findViewById(R.id.btn_multiColor).performClick();
        colourGallery.performItemClick(null, 6, 6);
        assertEquals(Color.parseColor(colours[3]), shaderColourAt(preview.getPaint(), 99));
        CheckBox two = text.findViewById(R.id.colorCheckBox);
        // With the checkbox on, the gradient runs from colour 3 at the top to colour 6 at the
        // bottom; turning it off again returns to colour 3 alone.
        two.performClick();
        assertEquals(Color.parseColor(colours[3]), shaderColourAt(preview.getPaint(), 0));
        assertEquals(Color.parseColor(colours[6]), shaderColourAt(preview.getPaint(), 99));
        two.performClick();
        assertEquals(Color.parseColor(colours[3]), shaderColourAt(preview.getPaint(), 99));

        ((Gallery) text.findViewById(R.id.shadowcolorGallery)).performItemClick(null, 5, 5);
        assertEquals(Color.parseColor(colours[5]), preview.getShadowColor());
        // Choosing a shadow colour also clears the multi-colour shader.
        assertNull(preview.getPaint().getShader());

        text.findViewById(R.id.btn_normal_bold_font).performClick();
        ((ListView) shadowOf(dialog()).getView()).performItemClick(null, 3, 3);
        assertEquals(Typeface.BOLD_ITALIC, preview.getTypeface().getStyle());
        assertFalse(dialog().isShowing());
        text.findViewById(R.id.btn_normal_bold_font).performClick();
        ((ListView) shadowOf(dialog()).getView()).performItemClick(null, 0, 0);
        assertEquals(Typeface.NORMAL, preview.getTypeface().getStyle());
        assertEquals(fontWidth, preview.getPaint().measureText("Hello iW"), 0.01f);

        text.findViewById(R.id.btn_ok).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
        // The ok result carries a path to an image file that BitmapFactory can decode.
        assertNotNull(BitmapFactory.decodeFile(shadowOf(text).getResultIntent().getStringExtra("text_path")));

        // A second composer built from the same intent checks cancel on its own: it gives
        // RESULT_CANCELED and finishes.
        TextActivity other = Robolectric.buildActivity(TextActivity.class, text.getIntent()).setup().get();
        other.findViewById(R.id.btn_cancel).performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(other).getResultCode());
        assertTrue(other.isFinishing());
    }

    @Test
    public void textBarsMapAsTheCodeComputes() throws Exception {
        TextActivity text = textScreen();
        TextView preview = text.findViewById(R.id.textView);
        ((SeekBar) text.findViewById(R.id.seekBar)).setProgress(40);
        assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 40, text.getResources().getDisplayMetrics()),
                preview.getTextSize(), 0.01f);
        ((SeekBar) text.findViewById(R.id.textOpacitySeekBar)).setProgress(40);
        assertEquals(0.4f, preview.getAlpha(), 0.001f);
        SeekBar offset = text.findViewById(R.id.shadwoXYSeekBar);
        SeekBar radius = text.findViewById(R.id.shadowRadiosSeekBar);
        // The expected offsets fit progress / 5 - 10 with integer division: 7 gives 1 - 10 = -9,
        // 50 gives 0, and 100 gives 10. Dx and dy always match.
        int[][] offsets = {{0, -10}, {7, -9}, {50, 0}, {100, 10}};
        for (int[] o : offsets) {
            offset.setProgress(o[0]);
            assertEquals(o[1], preview.getShadowDx(), 0.001f);
            assertEquals(o[1], preview.getShadowDy(), 0.001f);
        }
        // The radius values fit progress / 5 with integer division: 23 gives 4, and 4 gives 0.
        radius.setProgress(23);
        assertEquals(4f, preview.getShadowRadius(), 0.001f);
        radius.setProgress(4);
        assertEquals(0f, preview.getShadowRadius(), 0.001f);
    }

    /**
     * Sends the update as a local broadcast with a JSON extra, using package-prefixed action and
     * key names, then runs the main looper so the receiver has handled it before the asserts.
     */
    private static void update(String json) {
        String pkg = app().getPackageName();
        LocalBroadcastManager.getInstance(app()).sendBroadcast(
                new Intent(pkg + ".UPDATE_ACTION").putExtra(pkg + ".SPLASH_DATA", json));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean pref(String key) {
        return AppUtils.getBoolean(app(), key, null);
    }

    /**
     * Status 1 with adsEnabled 0 turns ads off, leaves the service unblocked and shows a type-2
     * notice's message. Status 3 blocks the service and shows the no-service dialog, whose
     * positive button finishes the editor.
     */
    @Test
    public void updateBroadcastSetsPreferencesAndShowsMessages() throws Exception {
        MagicActivity magic = magic();
        update("{\"status\":1,\"adsEnabled\":0,\"notice\":{\"type\":2,\"version\":99,\"message\":\"New frames\"}}");
        assertFalse(pref(AppConstants.KEY_AD_ENABLED));
        assertFalse(pref(AppConstants.KEY_SERVICE_BLOCKED));
        assertEquals("New frames", shadowOf(dialog()).getMessage().toString());

        update("{\"status\":3}");
        assertTrue(pref(AppConstants.KEY_SERVICE_BLOCKED));
        assertEquals(magic.getString(R.string.no_service_available), shadowOf(dialog()).getMessage().toString());
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(magic.isFinishing());
    }

    /**
     * Status 2 unblocks and applies adsEnabled, but a version-1 notice shows no new dialog. A
     * type-3 notice shows none either. Status 4 leaves the ad flag as it was, so adsEnabled 0 does
     * not turn ads off, and no new dialog appears.
     */
    @Test
    public void splashStatusBranches() throws Exception {
        magic();
        update("{\"status\":3}");
        AlertDialog blocked = dialog();
        update("{\"status\":2,\"adsEnabled\":1,\"notice\":{\"type\":1,\"version\":1,\"message\":\"old\"}}");
        assertFalse(pref(AppConstants.KEY_SERVICE_BLOCKED));
        assertTrue(pref(AppConstants.KEY_AD_ENABLED));
        assertSame(blocked, dialog());
        update("{\"status\":1,\"adsEnabled\":1,\"notice\":{\"type\":3,\"version\":99,\"message\":\"x\"}}");
        assertSame(blocked, dialog());
        update("{\"status\":4,\"adsEnabled\":0}");
        assertFalse(pref(AppConstants.KEY_SERVICE_BLOCKED));
        assertTrue(pref(AppConstants.KEY_AD_ENABLED));
        assertSame(blocked, dialog());
    }
}
