/*
 * Loads the small warning drawable and tints it with the warningIconTint color through a MULTIPLY
 * color filter, throwing a RuntimeException when the drawable cannot be loaded.
 */
package app.alarm;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import app.res.ColorIds;
import net.seldatro.android.voiceclock.R;

import kotlin.jvm.internal.Intrinsics;

import util.ContextResources;

public final class WarningIconFactory {

    public static final WarningIconFactory INSTANCE = new WarningIconFactory();

    private WarningIconFactory() {
        // object
    }

    public final Drawable createWarningIcon(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");

        Drawable icon = ContextResources.getDrawable(context, R.drawable.ic_baseline_warning_12);
        int iconColor = ContextResources.getColor(context, ColorIds.warningIconTint);
        if (icon == null) {
            throw new RuntimeException("drawable resource ic_baseline_warning_12 is not exist");
        }
        // MULTIPLY multiplies each pixel by the tint, so white areas take the tint color and
        // transparent areas stay transparent.
        icon.setColorFilter(new PorterDuffColorFilter(iconColor, PorterDuff.Mode.MULTIPLY));
        return icon;
    }
}
