/*
 * Wraps a Context in the theme overlay that a view's attributes or default style name through
 * materialThemeOverlay. Any android:theme or app theme from the same attributes is then layered on
 * top. wrapWithStyle is the entry point, and the two readers each obtain and recycle their own
 * TypedArray.
 */
package app.theme;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.view.ContextThemeWrapper;

import net.seldatro.android.voiceclock.R;

public abstract class ThemeOverlayHelper {
    private static final int[] themeAttrs = {
            android.R.attr.theme,
            R.attr.theme
    };

    private static final int[] styleAttrs = {
            R.attr.materialThemeOverlay
    };

    private static int readThemeOverlay(Context context, AttributeSet attrs) {
        var ta = context.obtainStyledAttributes(attrs, themeAttrs);
        int androidThemeId = ta.getResourceId(0, 0);
        int appThemeId = ta.getResourceId(1, 0);
        ta.recycle();
        // android:theme takes precedence; if only the app theme attribute is set, that theme is
        // returned, and if neither is set the result is 0.
        return (androidThemeId == 0) ? appThemeId : androidThemeId;
    }

    private static int readStyleResource(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        var ta = context.obtainStyledAttributes(attrs, styleAttrs, defStyleAttr, defStyleRes);
        int style = ta.getResourceId(0, 0);
        ta.recycle();
        return style;
    }

    public static Context wrapWithStyle(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        int style = readStyleResource(context, attrs, defStyleAttr, defStyleRes);

        // No wrapping when there is no style or the context already uses it.
        boolean alreadyWrapped = (context instanceof ContextThemeWrapper) &&
                (((ContextThemeWrapper) context).getThemeResId() == style);
        if ((style == 0) || alreadyWrapped) {
            return context;
        }

        var wrapper = new ContextThemeWrapper(context, style);
        int themeId = readThemeOverlay(context, attrs);
        if (themeId != 0) {
            // force=true lets the view's own theme override values set by the overlay.
            wrapper.getTheme().applyStyle(themeId, true);
        }

        return wrapper;
    }
}
