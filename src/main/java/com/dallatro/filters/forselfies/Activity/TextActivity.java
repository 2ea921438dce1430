/*
 * Builds a text sticker: the user types text and styles it with a font, a one- or two-color
 * vertical gradient, opacity, size and a drop shadow, all shown live on a preview TextView. The
 * click, gallery, seek-bar and checkbox listeners each change shared fields (textColor,
 * multiColor, shadowColor, typeface, textSize, shadow values) and then restyle the preview from
 * those fields. onCreate must run first, because it binds the views, fills the font and color
 * lists and sets the starting colors that the listeners read. On done or OK the preview's layout
 * is drawn to a PNG in the app's files directory, and its path goes back to the caller as the
 * "text_path" extra.
 */
package com.dallatro.filters.forselfies.Activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.dallatro.filters.forselfies.R;
import com.dallatro.filters.forselfies.adapter.ColorAdapter;
import com.dallatro.filters.forselfies.adapter.FontAdapter;
import com.dallatro.filters.forselfies.model.ParamValue;
import com.dallatro.filters.forselfies.model.TaggedFlag;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class TextActivity extends BaseAdActivity {
    ImageView cancelButton, doneButton;
    Button okButton;
    TextView previewText;
    RelativeLayout textViewLayout;
    ImageView inputButton, fontButton, colorButton, styleButton;
    LinearLayout fontPanel, colorPanel, stylePanel;
    ImageView boldButton, singleColorButton, singleColorSelected, multiColorButton, multiColorSelected;
    Gallery fontGallery;
    FontAdapter fontAdapter;
    Gallery colorGallery;
    ColorAdapter colorAdapter;
    Gallery shadowColorGallery;
    ColorAdapter shadowColorAdapter;
    SeekBar sizeSeekBar, opacitySeekBar, shadowXYSeekBar, shadowRadiusSeekBar;
    CheckBox colorCheckBox;
    File outputFile;
    /**
     * Log tag taken from the runtime class name, used when the saved path is logged.
     */
    private String tag = this.getClass().getSimpleName();
    /**
     * Current text size, in the unit TextView.setTextSize expects; applyGradient also uses it as
     * the start and end y of the gradient.
     */
    private int textSize = 30;
    /**
     * shadowOffset is used for both dx and dy, so the shadow always moves diagonally.
     */
    private int shadowOffset = 0, shadowRadius = 0;
    /**
     * When true, a palette pick sets textColor (first gradient color); when false, it sets
     * multiColor (second gradient color).
     */
    private boolean isSingleColor = true;
    /**
     * When true, the gradient runs from textColor to itself, so the text shows one flat color.
     */
    private boolean useSameColor = true;
    private String textColor, multiColor, shadowColor;
    private Typeface typeface;
    /**
     * Font entries whose visible flag marks the selected font; onCreate sets the first one.
     */
    ArrayList<TaggedFlag> fontItems = new ArrayList<>();
    /**
     * One list backs both the text-color and shadow-color adapters, so an enabled flag set through
     * either gallery shows in both.
     */
    ArrayList<ParamValue> colorItems = new ArrayList<>();
    /**
     * Holds at most one open dialog; closeDialog clears it before a new one is built.
     */
    private AlertDialog dialog;
    /**
     * The checkbox switches between a two-color gradient (checked) and a flat textColor fill
     * (unchecked), redrawing at once.
     */
    View.OnClickListener colorCheckListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CheckBox checkBox = (CheckBox) v;
            if (checkBox.isChecked()) {
                useSameColor = false;
                applyGradient(textColor, multiColor);
            } else {
                useSameColor = true;
                applyGradient(textColor, textColor);
            }
        }
    };
    /**
     * Marks only the tapped font as selected, reloads the adapter, then loads the typeface from
     * the asset path in that entry's tag. Any bold or italic chosen earlier is dropped, since
     * setTypeface is called without a style.
     */
    AdapterView.OnItemClickListener fontClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < fontItems.size(); i++) {
                fontItems.get(i).visible = false;
            }
            fontItems.get(position).visible = true;
            fontAdapter.setFonts(fontItems);
            typeface = Typeface.createFromAsset(getActivityContext().getAssets(), fontAdapter.getFont(position).tag);
            previewText.setTypeface(typeface);
        }
    };
    /**
     * A palette pick goes to textColor or multiColor depending on isSingleColor. The preview then
     * redraws with one or two colors depending on useSameColor, and both color buttons are tinted
     * to their current values.
     */
    AdapterView.OnItemClickListener colorClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Log.i("check", "in textcolor text" + position);

            for (int i = 0; i < colorItems.size(); i++) {
                colorItems.get(i).enabled = false;
            }
            colorItems.get(position).enabled = true;
            colorAdapter.setItems(colorItems);
            if (isSingleColor) {
                textColor = colorAdapter.getEntry(position).value;
            } else {
                multiColor = colorAdapter.getEntry(position).value;
            }
            if (useSameColor) {
                applyGradient(textColor, textColor);
            } else {
                applyGradient(textColor, multiColor);
            }
            // Color.parseColor throws on a value it cannot parse, so the tinting is guarded and
            // only logged.
            try {
                singleColorButton.setColorFilter(Color.parseColor(textColor));
                multiColorButton.setColorFilter(Color.parseColor(multiColor));
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    };
    /**
     * Selecting a shadow color also removes the gradient shader, so the text shows as flat
     * textColor until a text color or the checkbox is used again.
     */
    AdapterView.OnItemClickListener shadowColorClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            for (int i = 0; i < colorItems.size(); i++) {
                colorItems.get(i).enabled = false;
            }
            colorItems.get(position).enabled = true;
            shadowColorAdapter.setItems(colorItems);
            shadowColor = shadowColorAdapter.getEntry(position).value;
            previewText.getPaint().setShader(null);
            previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
            previewText.setTextColor(Color.parseColor(textColor));
            previewText.invalidate();
        }
    };
    /**
     * One listener serves all four seek bars and tells them apart by view id.
     */
    SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            switch (seekBar.getId()) {
                case R.id.seekBar:
                    textSize = progress;
                    previewText.setTextSize(textSize);
                    break;
                case R.id.textOpacitySeekBar:
                    try {
                        // Progress is treated as a percent: 50 gives alpha 0.5.
                        previewText.setAlpha((float) progress / 100);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                    break;
                case R.id.shadwoXYSeekBar:
                    // Integer division maps progress into offset steps centered on 10, e.g. 0
                    // gives -10, 50 gives 0 and 7 gives 1 - 10 = -9.
                    shadowOffset = (progress / 5) - 10;
                    previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    previewText.invalidate();
                    break;
                case R.id.shadowRadiosSeekBar:
                    // Radius is a fifth of progress with integer division, e.g. 23 gives 4.
                    shadowRadius = (progress / 5);
                    previewText.setShadowLayer(shadowRadius, shadowOffset, shadowOffset, Color.parseColor(shadowColor));
                    previewText.invalidate();
                    break;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    };
    /**
     * Shared by every toolbar button. Each tap resets the "Common_Counter" value, records a click
     * and tries the interstitial and ad rotation, all before the button itself is handled.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                AppUtils.saveInt(getActivityContext(), "Common_Counter", 0);
                AppUtils.trackClick(getActivityContext());
            } catch (Exception e) {
                Logger.logException(e);
            }

            tryShowInterstitial();

            rotateAd();


            // Without storage permission, any button, cancel included, only requests permission
            // and does nothing else; the user must tap again after granting it.
            boolean storagePermissionDenied = false;
            if (!hasStoragePermission()) {
                requestStoragePermissions(AppConstants.PERMISSION_REQUEST_CODE);
                storagePermissionDenied = true;
            }
            if (!storagePermissionDenied) {

                if (v == okButton || v == doneButton) {
                    // The output file has a fixed name in internal storage, so each save
                    // overwrites the last one.
                    outputFile = new File(getFilesDir(), "Nature_1.png");
                    Intent data = new Intent();
                    // saveTextImage must run after outputFile is set just above, because it writes
                    // to that file.
                    data.putExtra("text_path", saveTextImage());
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } else if (v == cancelButton) {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                } else if (v == inputButton) {
                    showTextInputDialog();
                } else if (v == fontButton) {
                    hideAllPanels();
                    fontPanel.setVisibility(View.VISIBLE);
                    fontButton.setImageResource(R.drawable.btn_text_style);
                } else if (v == colorButton) {
                    hideAllPanels();
                    colorPanel.setVisibility(View.VISIBLE);
                    singleColorSelected.setVisibility(View.VISIBLE);
                } else if (v == styleButton) {
                    hideAllPanels();
                    stylePanel.setVisibility(View.VISIBLE);
                    styleButton.setImageResource(R.drawable.btn_text_glow);
                } else if (v == boldButton) {
                    showFontStyleDialog();
                } else if (v == singleColorButton) {
                    singleColorSelected.setVisibility(View.VISIBLE);
                    multiColorSelected.setVisibility(View.GONE);
                    isSingleColor = true;
                    singleColorButton.setImageResource(R.drawable.btn_color1_hover);
                    multiColorButton.setImageResource(R.drawable.btn_color2);
                } else if (v == multiColorButton) {
                    multiColorSelected.setVisibility(View.VISIBLE);
                    singleColorSelected.setVisibility(View.GONE);
                    isSingleColor = false;
                    singleColorButton.setImageResource(R.drawable.btn_color1);
                    multiColorButton.setImageResource(R.drawable.btn_color2_hover);
                }

            }
        }
    };
    /**
     * Index of the last chosen font style; it preselects the dialog's radio item (0 normal, 1
     * bold, 2 italic, 3 bold italic).
     */
    private int styleIndex = 0;

    /**
     * Both dismisses and cancels the dialog, then drops the reference so later calls do nothing;
     * errors are only logged.
     */
    private void closeDialog() {
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog.cancel();
                dialog = null;
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Opens a non-cancelable dialog prefilled with the current preview text. OK copies the entered
     * text to the preview, and Cancel leaves it as it was.
     */
    private void showTextInputDialog() {
        try {
            closeDialog();
            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivityContext()));

            builder.setTitle(R.string.enter_text);
            builder.setCancelable(false);

            final EditText inputEditText = new EditText(getActivityContext());
            inputEditText.setHint(R.string.enter_your_text);
            inputEditText.setHintTextColor(Color.BLACK);
            inputEditText.setTextColor(Color.BLACK);
            inputEditText.setText(previewText.getText().toString());
            inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);

            builder.setView(inputEditText);
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    try {
                        String text = inputEditText.getText().toString();
                        try {
                            previewText.setText(text);
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                        // The dialog here is the callback's parameter, which shadows the dialog
                        // field.
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    if (dialog != null) {
                        try {
                            dialog.dismiss();
                        } catch (Exception e) {
                            Logger.logException(e);
                        }
                    }
                }
            });
            dialog = builder.create();
            dialog.show();

        } catch (Exception e) {
            Logger.logException(e);
        }

    }

    /**
     * Shows the single-choice style list; a tap applies that style at once and closes the dialog.
     */
    private void showFontStyleDialog() {
        try {
            closeDialog();

            AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getDialogContext(getActivityContext()));

            builder.setTitle(R.string.titlefontstyle);
            builder.setSingleChoiceItems(R.array.FontStyle, styleIndex, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == 3) {
                        styleIndex = 3;
                        // Bold and italic styles are built on the preview's current typeface, so
                        // they build on the chosen font.
                        previewText.setTypeface(previewText.getTypeface(), Typeface.BOLD_ITALIC);
                        previewText.invalidate();
                    } else if (which == 2) {
                        styleIndex = 2;
                        previewText.setTypeface(previewText.getTypeface(), Typeface.ITALIC);
                        previewText.invalidate();
                    } else if (which == 1) {
                        styleIndex = 1;
                        previewText.setTypeface(previewText.getTypeface(), Typeface.BOLD);
                        previewText.invalidate();
                    } else {
                        styleIndex = 0;
                        // Normal goes back to the font picked in the gallery (the typeface field)
                        // rather than the current styled typeface, which clears any bold or
                        // italic.
                        previewText.setTypeface(typeface, Typeface.NORMAL);
                        previewText.invalidate();
                    }
                    closeDialog();
                }
            });
            dialog = builder.create();
            dialog.show();


        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * Lays the preview container out at its measured size, takes its drawing cache as a bitmap and
     * writes it as PNG to outputFile. It then asks the media scanner to index the file. The
     * absolute path is returned even when the write fails with an IOException, which is only
     * logged.
     */
    private String saveTextImage() {

        textViewLayout.setDrawingCacheEnabled(true);
        textViewLayout.layout(0, 0, textViewLayout.getMeasuredWidth(), textViewLayout.getMeasuredHeight());
        Bitmap bitmap = textViewLayout.getDrawingCache(true);
        try (FileOutputStream out = new FileOutputStream(outputFile)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

        } catch (IOException e) {
            Logger.logException(e);
        }
        AppUtils.scanMediaFile(getActivityContext(), outputFile);
        Logger.log(tag, "text_path:" + outputFile.getAbsolutePath());

        return outputFile.getAbsolutePath();
    }

    /**
     * The font, color and style panels are shown one at a time: callers hide all three and then
     * show one.
     */
    private void hideAllPanels() {
        colorPanel.setVisibility(View.GONE);
        fontPanel.setVisibility(View.GONE);
        stylePanel.setVisibility(View.GONE);
    }

    // Paints the text with a vertical gradient running from color1 to color2
    public void applyGradient(String color1, String color2) {
        previewText.getPaint().setShader(new LinearGradient(0, textSize, 0, textSize * 2,
                new int[]{Color.parseColor(color1), Color.parseColor(color2)},
                new float[]{0, 1}, Shader.TileMode.CLAMP));
        // Sets a 5px stroke width on the paint; it only has a visible effect when the paint style
        // draws strokes.
        previewText.getPaint().setStrokeWidth(5f);
        previewText.invalidate();
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);




        // The banner and the start interstitial are set up only when ads are enabled.
        if(AppUtils.isAdEnabled(getActivityContext())) {
            setupBannerAd(R.id.adLayout);
            showInterstitialOnStart();
        }


        cancelButton = (ImageView) findViewById(R.id.btn_cancel);
        doneButton = (ImageView) findViewById(R.id.btn_done);
        okButton = (Button) findViewById(R.id.btn_ok);
        textViewLayout = (RelativeLayout) findViewById(R.id.textviewLayout);
        previewText = (TextView) findViewById(R.id.textView);
        // Tapping the preview text opens the same input dialog as the input button.
        previewText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTextInputDialog();
            }
        });

        inputButton = (ImageView) findViewById(R.id.inputKet);
        fontButton = (ImageView) findViewById(R.id.btn_font);
        colorButton = (ImageView) findViewById(R.id.btn_textColor);
        styleButton = (ImageView) findViewById(R.id.btn_textStyle);
        fontPanel = (LinearLayout) findViewById(R.id.fontLayout);
        colorPanel = (LinearLayout) findViewById(R.id.colorLayout);
        stylePanel = (LinearLayout) findViewById(R.id.textStyleLayout);
        boldButton = (ImageView) findViewById(R.id.btn_normal_bold_font);
        singleColorButton = (ImageView) findViewById(R.id.btn_singleColor);
        singleColorSelected = (ImageView) findViewById(R.id.btn_singleColor_seleted);
        multiColorButton = (ImageView) findViewById(R.id.btn_multiColor);
        multiColorSelected = (ImageView) findViewById(R.id.btn_multiColor_seleted);

        cancelButton.setOnClickListener(clickListener);
        doneButton.setOnClickListener(clickListener);
        okButton.setOnClickListener(clickListener);
        inputButton.setOnClickListener(clickListener);
        fontButton.setOnClickListener(clickListener);
        colorButton.setOnClickListener(clickListener);
        styleButton.setOnClickListener(clickListener);
        boldButton.setOnClickListener(clickListener);
        singleColorButton.setOnClickListener(clickListener);
        multiColorButton.setOnClickListener(clickListener);

        // The lists are cleared before being filled, so entries are never duplicated if onCreate
        // runs again on this instance.
        fontItems.clear();
        String[] fontArray = getResources().getStringArray(R.array.FontFamily);
        for (int i = 0; i < fontArray.length; i++) {
            fontItems.add(new TaggedFlag(fontArray[i], false));
        }

        colorItems.clear();
        String[] colorArray = getResources().getStringArray(R.array.colorArray);
        for (int i = 0; i < colorArray.length; i++) {
            colorItems.add(new ParamValue(colorArray[i], false));
        }

        fontAdapter = new FontAdapter(getActivityContext());
        fontGallery = (Gallery) findViewById(R.id.fontGallery);
        fontGallery.setAdapter(fontAdapter);
        // The first font and first color are flagged as selected only when the lists are not
        // empty.
        if (fontItems.size() > 0) {
            fontItems.get(0).visible = true;
        }
        fontAdapter.setFonts(fontItems);
        fontGallery.setOnItemClickListener(fontClickListener);

        colorAdapter = new ColorAdapter(getActivityContext());
        colorGallery = (Gallery) findViewById(R.id.colorGallery);
        colorGallery.setAdapter(colorAdapter);
        if (colorItems.size() > 0) {
            colorItems.get(0).enabled = true;
        }
        colorAdapter.setItems(colorItems);
        colorGallery.setOnItemClickListener(colorClickListener);
        // The starting text and second colors both come from palette entry 10, not from the entry
        // flagged as selected, so colorArray must hold at least 11 entries.
        textColor = colorAdapter.getEntry(10).value;
        multiColor = colorAdapter.getEntry(10).value;
        try {
            singleColorButton.setColorFilter(Color.parseColor(textColor));
            multiColorButton.setColorFilter(Color.parseColor(multiColor));
        } catch (Exception e) {
            Logger.logException(e);
        }

        shadowColorAdapter = new ColorAdapter(getActivityContext());
        shadowColorGallery = (Gallery) findViewById(R.id.shadowcolorGallery);
        shadowColorGallery.setAdapter(shadowColorAdapter);
        shadowColorAdapter.setItems(colorItems);
        shadowColorGallery.setOnItemClickListener(shadowColorClickListener);
        // The starting shadow color is palette entry 20, so the array needs at least 21 entries.
        shadowColor = shadowColorAdapter.getEntry(20).value;

        sizeSeekBar = (SeekBar) findViewById(R.id.seekBar);
        sizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        opacitySeekBar = (SeekBar) findViewById(R.id.textOpacitySeekBar);
        opacitySeekBar.setOnSeekBarChangeListener(seekBarListener);
        shadowXYSeekBar = (SeekBar) findViewById(R.id.shadwoXYSeekBar);
        shadowXYSeekBar.setOnSeekBarChangeListener(seekBarListener);
        shadowRadiusSeekBar = (SeekBar) findViewById(R.id.shadowRadiosSeekBar);
        shadowRadiusSeekBar.setOnSeekBarChangeListener(seekBarListener);
        colorCheckBox = (CheckBox) findViewById(R.id.colorCheckBox);
        colorCheckBox.setOnClickListener(colorCheckListener);
        // The starting font is asset 0; its typeface and the flat starting gradient are applied
        // last, after textColor has a value. Failures are only printed.
        try {
            typeface = Typeface.createFromAsset(getActivityContext().getAssets(), fontAdapter.getFont(0).tag);
            previewText.setTypeface(typeface);
            if (useSameColor) {
                applyGradient(textColor, textColor);
            } else {
                applyGradient(textColor, multiColor);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ad views are removed before super.onDestroy, and a failure there is logged so teardown still
     * continues.
     */
    @Override
    public void onDestroy() {
        try {
            removeAdViews(true);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

}
