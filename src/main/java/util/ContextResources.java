/*
 * Static lookups of a drawable or a colour by resource id, both resolved through ContextCompat
 * against the given context and its theme.
 */
package util;

import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

/**
 * Drawables and colours of the context's theme.
 */
public final class ContextResources {
    private ContextResources() {
    }

    public static Drawable getDrawable(Context context, int id) {
        return ContextCompat.getDrawable(context, id);
    }

    public static int getColor(Context context, int id) {
        return ContextCompat.getColor(context, id);
    }
}
