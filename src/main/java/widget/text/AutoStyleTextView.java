/*
 * Text view that takes its line height from its text appearance when the theme allows it. At
 * construction the context is first wrapped by ThemeOverlayHelper. Next, if the theme attribute
 * textAppearanceLineHeightEnabled resolves true (the default when unset), the view looks for a
 * line height set on the view or its style. Only if none is found does it read the text
 * appearance's resource id and apply that appearance's line height. setTextAppearance repeats the
 * last step whenever the appearance is changed later.
 */
package widget.text;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.resources.MaterialResources;
import net.seldatro.android.voiceclock.R;
import app.theme.ThemeOverlayHelper;

public class AutoStyleTextView extends AppCompatTextView {

    public AutoStyleTextView(Context context, AttributeSet attrs) {
        // The inflation path uses the platform textViewStyle as the default style attribute and no
        // default style resource.
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public AutoStyleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(ThemeOverlayHelper.wrapWithStyle(context, attrs, defStyleAttr, 0), attrs, defStyleAttr);
        applyAutoStyle(attrs, defStyleAttr, 0);
    }

    /**
     * Tries android:lineHeight before the app lineHeight attribute. A negative result means
     * neither is set, and the current line height is left unchanged.
     */
    private void applyLineHeight(Resources.Theme theme, int styleResId) {
        TypedArray lineHeightAttrs = theme.obtainStyledAttributes(styleResId, R.styleable.MaterialTextAppearance);
        int lineHeight = readFirstAttribute(
                getContext(),
                lineHeightAttrs,
                R.styleable.MaterialTextAppearance_android_lineHeight,
                R.styleable.MaterialTextAppearance_lineHeight
        );
        lineHeightAttrs.recycle();

        if (lineHeight >= 0) {
            setLineHeight(lineHeight);
        }
    }

    private static boolean isAutoStyleEnabled(Context context) {
        return MaterialAttributes.resolveBoolean(context, R.attr.textAppearanceLineHeightEnabled, true);
    }

    private static int readStyleResourceId(
            Resources.Theme theme,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        TypedArray autoStyleAttrs = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int styleResId = autoStyleAttrs.getResourceId(R.styleable.MaterialTextView_android_textAppearance, -1);
        autoStyleAttrs.recycle();
        return styleResId;
    }

    private void applyAutoStyle(AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        Context context = getContext();
        if (!isAutoStyleEnabled(context)) {
            return;
        }

        Resources.Theme theme = context.getTheme();
        // An explicit line height in the view's attributes or style takes priority, so none is
        // taken from the text appearance.
        if (hasLineHeightAttribute(context, theme, attrs, defStyleAttr, defStyleRes)) {
            return;
        }

        int styleResId = readStyleResourceId(theme, attrs, defStyleAttr, defStyleRes);
        // -1 is the getResourceId fallback, meaning no text appearance was given, so there is
        // nothing to apply.
        if (styleResId != -1) {
            applyLineHeight(theme, styleResId);
        }
    }

    /**
     * Returns the first attribute in order with a non-negative pixel size, or -1 if none has one.
     * For example, with ids (a, b) where a is missing, a gives -1, so b is read; if b is 12px the
     * result is 12 and the loop stops.
     */
    private static int readFirstAttribute(Context context, TypedArray attrs, int... attrResIds) {
        int value = -1;
        for (int index = 0; index < attrResIds.length && value < 0; index++) {
            value = MaterialResources.getDimensionPixelSize(context, attrs, attrResIds[index], -1);
        }
        return value;
    }

    private static boolean hasLineHeightAttribute(
            Context context,
            Resources.Theme theme,
            AttributeSet attrs,
            int defStyleAttr,
            int defStyleRes
    ) {
        TypedArray autoStyleAttrs = theme.obtainStyledAttributes(attrs, R.styleable.MaterialTextView, defStyleAttr, defStyleRes);
        int lineHeight = readFirstAttribute(context, autoStyleAttrs, R.styleable.MaterialTextView_android_lineHeight, R.styleable.MaterialTextView_lineHeight);
        autoStyleAttrs.recycle();
        // Any resolved size other than -1 counts as an explicit line height, which then blocks the
        // text appearance's value.
        return lineHeight != -1;
    }

    @Override
    public void setTextAppearance(Context context, int resId) {
        // Runs after super, so the appearance's line height is applied last. Unlike construction,
        // it does not check for a line height set on the view, so a set appearance replaces it.
        super.setTextAppearance(context, resId);
        if (isAutoStyleEnabled(context)) {
            applyLineHeight(context.getTheme(), resId);
        }
    }
}
