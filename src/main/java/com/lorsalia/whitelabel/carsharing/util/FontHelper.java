/*
 * Loads a font file from the app's assets and assigns it, via reflection, to a named static
 * Typeface field. Code that reads that field afterwards gets the loaded font. A missing or
 * inaccessible field leaves everything unchanged.
 */
package com.lorsalia.whitelabel.carsharing.util;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

public final class FontHelper {
    public static void loadFont(Context context, String typefaceFieldName, String assetPath) {
        final Typeface myTypeface = Typeface.createFromAsset(context.getAssets(), assetPath);
        setTypefaceField(typefaceFieldName, myTypeface);
    }

    protected static void setTypefaceField(String typefaceFieldName, Typeface myTypeface)  {

        final Field staticField;
        try {
            staticField = Typeface.class
                    .getDeclaredField(typefaceFieldName);
            staticField.setAccessible(true);
            // Passes a null target because the field is static.
            staticField.set(null, myTypeface);
        } catch (NoSuchFieldException e) {

        } catch (IllegalAccessException e) {

        }

    }
}
