package com.dallatro.filters.forselfies.CommonDataUtils.stickerview.StaticUitls;

import android.os.Environment;

/**
 * Fixed locations.
 */
public class Constants {

    /**
     * The app's working folder on external storage, ending with a separator. The sticker zip is
     * unpacked here. The folder is hidden (leading dot) so its stickers stay out of the gallery.
     */
    public static final String BASE_DIR = Environment.getExternalStorageDirectory() + "/.SparklePhotoBooth/";
}
