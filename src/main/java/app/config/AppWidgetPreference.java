/*
 * Holds a widget's label style and three display flags, compares them by value, and converts them
 * to and from a JSON object whose keys come from string resources. Companion.getDefault builds an
 * instance from the current ReadingModePreferences values. apply writes labelStyle,
 * disableBackground and padding back to those same preferences, so the two map the same three
 * settings in opposite directions. updateExactly takes no part in that mapping.
 */
package app.config;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import app.json.PreferenceFileConverter;
import app.prefs2.ReadingModePreferences;
import app.res.StringIds;

public final class AppWidgetPreference {

    public static final Companion Companion = new Companion(null);

    private final String labelStyle;
    private final boolean disableBackground;
    private final boolean padding;
    /**
     * Assigned only by the constructor; toJson stores true for this key whatever the value here.
     */
    private boolean updateExactly;

    public AppWidgetPreference(String labelStyle, boolean disableBackground, boolean padding, boolean updateExactly) {
        this.labelStyle = labelStyle;
        this.disableBackground = disableBackground;
        this.padding = padding;
        this.updateExactly = updateExactly;
    }

    /**
     * This is the default-argument constructor. Each set bit in mask replaces its argument with the
     * default: bit 0 gives a null labelStyle, and bits 1 to 3 give false.
     */
    public AppWidgetPreference(String labelStyle, boolean disableBackground, boolean padding, boolean updateExactly, int mask, DefaultConstructorMarker defaultConstructorMarker) {
        this((mask & 1) != 0 ? null : labelStyle, (mask & 2) != 0 ? false : disableBackground, (mask & 4) != 0 ? false : padding, (mask & 8) != 0 ? false : updateExactly);
    }

    public final boolean getDisableBackground() {
        return this.disableBackground;
    }

    public final String getLabelStyle() {
        return this.labelStyle;
    }

    public final boolean getPadding() {
        return this.padding;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AppWidgetPreference)) {
            return false;
        }
        AppWidgetPreference other = (AppWidgetPreference) obj;
        // Intrinsics.areEqual treats two null label styles as equal.
        if (!Intrinsics.areEqual(this.labelStyle, other.labelStyle) || this.disableBackground != other.disableBackground || this.padding != other.padding || this.updateExactly != other.updateExactly) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.labelStyle;
        int i = 0;
        // Combines the fields with multiplier 31, booleans counting as 1 or 0 and a null label as
        // 0; a null label with all three flags true hashes to ((1 * 31) + 1) * 31 + 1 = 993.
        int hashCode = (((str == null ? 0 : str.hashCode()) * 31) + (this.disableBackground ? 1 : 0)) * 31;
        int i2 = this.padding ? 1 : 0;
        int i3 = (hashCode + i2) * 31;
        if (this.updateExactly) {
            i = 1;
        }
        return i3 + i;
    }

    @Override
    public String toString() {
        return "AppWidgetPreference(labelStyle=" + this.labelStyle + ", disableBackground=" + this.disableBackground + ", padding=" + this.padding + ", updateExactly=" + this.updateExactly + ")";
    }


    public static final class Companion {
        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        private Companion() {
        }

        public final AppWidgetPreference fromJson(Context context, JSONObject jsonObject) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            // Passes "none" as fallback along with the six accepted label styles; the three flags
            // fall back to false, false and true.
            String labelStyle = PreferenceFileConverter.loader.getStringValueOrNull(jsonObject, context.getString(StringIds.widgetLabelStyleKey), "none", new String[]{"title", "time", "time_am_pm", "time24", "time_as_reading_mode", "none"});
            boolean optBoolean = jsonObject.optBoolean(context.getString(StringIds.widgetDisableBackgroundKey), false);
            boolean optBoolean2 = jsonObject.optBoolean(context.getString(StringIds.widgetPaddingKey), false);
            boolean optBoolean3 = jsonObject.optBoolean(context.getString(StringIds.widgetUpdateExactlyKey), true);
            return new AppWidgetPreference(labelStyle, optBoolean, optBoolean2, optBoolean3);
        }

        public final AppWidgetPreference getDefault(Context context) {
            Intrinsics.checkNotNullParameter(context, "context");
            // Mask 8 replaces updateExactly with its default false. labelStyle, disableBackground
            // and padding come from the reading mode, reading-time and reading-notice preferences.
            return new AppWidgetPreference(ReadingModePreferences.getRawReadingMode(context), ReadingModePreferences.isReadingTimeEnabled(context), ReadingModePreferences.isReadingNoticeEnabled(context), false, 8, (DefaultConstructorMarker) null);
        }

        public final void toJson(Context context, AppWidgetPreference model, JSONObject jsonObject) throws JSONException {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            Intrinsics.checkNotNullParameter(jsonObject, "jsonObject");
            PreferenceFileConverter.loader.putStringValue(jsonObject, context.getString(StringIds.widgetLabelStyleKey), model.getLabelStyle());
            jsonObject.put(context.getString(StringIds.widgetDisableBackgroundKey), model.getDisableBackground());
            jsonObject.put(context.getString(StringIds.widgetPaddingKey), model.getPadding());
            // Always stores true, so reading the result back with fromJson gives updateExactly
            // true even when the model held false.
            jsonObject.put(context.getString(StringIds.widgetUpdateExactlyKey), true);
        }

        public final void apply(Context context, AppWidgetPreference model) {
            Intrinsics.checkNotNullParameter(context, "context");
            Intrinsics.checkNotNullParameter(model, "model");
            String labelStyle = model.getLabelStyle();
            // A null style is stored as "title", unlike fromJson, whose fallback is "none".
            if (labelStyle == null) {
                labelStyle = "title";
            }
            ReadingModePreferences.setReadingMode(context, labelStyle);
            ReadingModePreferences.setReadingTimeEnabled(context, model.getDisableBackground());
            ReadingModePreferences.setReadingNoticeEnabled(context, model.getPadding());
        }
    }
}
