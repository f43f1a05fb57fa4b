package com.zalbetro.bankotp.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * The app's fonts, each loaded from assets/fonts once and then kept.
 *
 * The IRANYekan fonts are not to be had: the files shipped under their names in
 * src/main/assets/fonts are DejaVu Sans placeholders.
 */
public final class TypefaceLoader {

    /**
     * The fonts; values()[i] follows the enum order of PersianTextView's textFont attribute
     * (0 English_Bold, 1 IRANYekanBold, 2 IRANYekanLight, 3 IRANYekanRegular).
     */
    public enum FontFace {
        EnglishBold("fonts/English_Bold.ttf"),
        IRANYekanBold0FaNum1("fonts/IRANYekanBold.ttf"),
        IRANYekanLight0FaNum1("fonts/IRANYekanLight.ttf"),
        IRANYekanRegular0FaNum1("fonts/IRANYekanRegular.ttf");

        private final String assetPath;

        FontFace(String assetPath) {
            this.assetPath = assetPath;
        }

        public String getAssetPath() {
            return assetPath;
        }
    }

    private static final HashMap<FontFace, Typeface> CACHE = new HashMap<>();

    private TypefaceLoader() {
    }

    /** the typeface of font, loaded on the first call; Typeface.DEFAULT when the asset can't be loaded */
    public static Typeface getTypeface(FontFace font, Context context) {
        synchronized (CACHE) {
            Typeface typeface = CACHE.get(font);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), font.getAssetPath());
                } catch (RuntimeException e) {
                    // asset missing or not a font
                    typeface = null;
                }
                if (typeface == null) {
                    typeface = Typeface.DEFAULT;
                }
                CACHE.put(font, typeface);
            }
            return typeface;
        }
    }
}
